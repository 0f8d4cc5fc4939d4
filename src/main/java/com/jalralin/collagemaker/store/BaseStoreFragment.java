/*
 * Shows a scrolling list of downloadable store packs under up to two promotional banner rows, and
 * turns button taps into download, unlock, purchase, use or font-import actions. Subclasses supply
 * the item source, the row layout and the sizing values, and this class handles lifecycle, loading
 * and failure states and the storage permission flow. Data arrives through StoreManager's data
 * callback, is filtered into the shared items list, and StoreAdapter renders items after its
 * banner rows. Download, billing-preference and background-change callbacks only rebind rows.
 * Listeners are registered in onViewCreated and removed in onDestroyView, so callbacks reach this
 * fragment only while its view exists.
 */
package com.jalralin.collagemaker.store;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalralin.baseutils.image.ImageSize;
import com.jalralin.baseutils.utils.ClickGuard;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.EventBusHelper;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.PermissionUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.activity.fragment.commonfragment.AllowStorageAccessFragment;
import com.jalralin.collagemaker.activity.fragment.commonfragment.ProCelebrateFrament;
import com.jalralin.collagemaker.activity.fragment.commonfragment.SubscribeProFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentStack;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.event.BgChangedEvent;
import com.jalralin.collagemaker.share.EventLogger;
import com.jalralin.collagemaker.share.EventLogger2;
import com.jalralin.collagemaker.share.FontPanelUtils;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.store.bean.StoreColorItem;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.bean.StoreItemLinks;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.jalralin.collagemaker.R;
import com.jalralin.baseutils.utils.NetworkUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseStoreFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, StoreManager.StoreListener, StoreManager.StoreDataListener {
    /**
     * Filtered store items shared by the fragment and its adapter; adapter row index equals list
     * index plus the adapter's header count.
     */
    protected List<StoreItem> items = new ArrayList<StoreItem>() ;
    protected StoreAdapter adapter;
    protected RecyclerView recyclerView;
    private View loadFailedLayout;
    private AppCompatImageView reloadButton;
    private AppCompatImageView loadingView;
    /**
     * Whether a permission rationale was due before the last request; a denial shows the
     * explanation dialog only if it was still due both before and after the request.
     */
    protected boolean rationaleWasDue;
    /**
     * Set once the storage explanation dialog has been shown for the current request, so the
     * request and its result together show it at most once.
     */
    protected boolean storageDialogShown;
    // Action to resume once storage permission is granted: 1 download, 2 unlock, 3 buy, 4 import fonts
    protected int pendingAction;
    /**
     * The item a download, unlock or buy click targets, kept so the action can resume after the
     * permission result.
     */
    protected StoreItem selectedItem;
    /**
     * Read from the STORE_SHOW_TOPBAR argument; it also decides whether the first visible row is
     * pushed down by the toolbar height.
     */
    protected boolean showTopBar = true;
    protected TextView backButtonText;

    /**
     * Hook for the font-import banner and pending action 4; does nothing unless a subclass
     * overrides it.
     */
    protected void onImportFonts() {
    }

    /**
     * True only when the user has no Pro subscription and the boolean billing preference stored
     * under the pack's packageName is true; subscribers always get false. Binding uses this to
     * choose between the download/use button and an unlock or buy button.
     */
    protected static boolean isLockedForUser(StoreItem item) {
        return !BillingPrefs.isSubscribePro(CollageMakerApplication.getAppContext()) && BillingPrefs.getBooleanPref(CollageMakerApplication.getAppContext(), item.packageName);
    }

    /**
     * Rebuilds the list in place, so the adapter keeps seeing the same list object, and skips
     * items whose activeType is -1. Clearing first stops repeated loads from adding duplicates; an
     * empty input leaves an empty list.
     */
    protected void filterVisibleItems(List<StoreItem> storeItems) {
        items.clear();
        for (StoreItem storeItem : storeItems) {
            if(storeItem.activeType!=-1) {
                items.add(storeItem);
            }
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_store_list, container, false);
    }

    /**
     * Wires up the toolbar, list, scroll-to-top button and load-state views, then registers with
     * the event bus, billing preferences and StoreManager; onDestroyView undoes each registration.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBusHelper.getInstance().register(BaseStoreFragment.this);
       if (items != null){
           if (getArguments() != null) {
                this.showTopBar = getArguments().getBoolean("STORE_SHOW_TOPBAR", true);
            }
            View toolbarLayout = view.findViewById(R.id.toolbar_layout);
            toolbarLayout.setAlpha(0.9f);
            ViewUtils.setVisible(toolbarLayout, this.showTopBar);
            this.backButtonText = (TextView) toolbarLayout.findViewById(R.id.btn_text_back);
            toolbarLayout.findViewById(R.id.btn_back).setOnClickListener(this);
            this.recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.recyclerView.getContext());
            this.recyclerView.setLayoutManager(linearLayoutManager);
            this.adapter = new StoreAdapter();
            this.recyclerView.setAdapter(this.adapter);
            final View toTopButton = view.findViewById(R.id.btn_to_top);
            toTopButton.setOnClickListener(this);
            // The scroll-to-top button appears as soon as the first visible row is no longer
            // position 0 and hides again once the top row is back in view.
            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) BaseStoreFragment.this.recyclerView.getLayoutManager();
                    ViewUtils.setVisible(toTopButton, layoutManager.findFirstVisibleItemPosition() > 0);
                }
            });
            this.loadFailedLayout = view.findViewById(R.id.store_load_failed_layout);
            this.reloadButton = (AppCompatImageView) view.findViewById(R.id.store_reload);
            this.loadingView = (AppCompatImageView) view.findViewById(R.id.store_loading);
            this.reloadButton.setOnClickListener(this);
            // The spinner runs until onDataLoaded reports the load's result.
            if (this.items == null || this.items.isEmpty()) {
                ViewUtils.setVisible(this.loadingView, true);
                ViewUtils.startLoadingAnimation(this.loadingView);
                ViewUtils.setVisible(this.loadFailedLayout, false);
            } else {
                ViewUtils.stopLoadingAnimation(this.loadingView);
                ViewUtils.setVisible(this.loadingView, false);
            }
            // Registration comes last, after the adapter exists, so callbacks that rebind rows
            // have an adapter to use.
            BillingPrefs.registerListener(this);
            StoreManager.getInstance().addListener(this);
            StoreManager.getInstance().addDataListener(this);
        }
    }

    /**
     * If items is null when the fragment resumes, it removes itself with a commit that tolerates
     * saved state instead of showing a list it cannot fill.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.items != null || getActivity()==null) {
            return;
        }
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * Dropping the adapter first makes refreshAdapter, refreshItem and onSharedPreferenceChanged
     * skip callbacks that arrive while the listeners below are being removed.
     */
    @Override
    public void onDestroyView() {
        this.adapter = null;
        super.onDestroyView();
        EventBusHelper.getInstance().unregister(this);
        BillingPrefs.unregisterListener(this);
        StoreManager.getInstance().removeListener(this);
        StoreManager.getInstance().removeDataListener(this);
    }

    /**
     * Frees Glide's memory cache of banner images when the fragment is finally destroyed, as long
     * as it is still attached to an activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            Glide.get(getActivity()).clearMemory();
        }
    }

    /**
     * Background changes only trigger a full rebind when the event reports an actual change.
     */
    @Subscribe
    public void onEvent(BgChangedEvent bgChangedEvent) {
        if (bgChangedEvent.isChanged()) {
            refreshAdapter();
        }
    }

    /**
     * When a pager makes this page visible, it logs a screen event under the subclass's simple
     * name and shows either the spinner (no data yet) or the list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            EventLogger.logEvent(getContext(), "Screen", getClass().getSimpleName());
            if (this.items == null || this.items.isEmpty()) {
                ViewUtils.setVisible(this.loadingView, true);
                ViewUtils.startLoadingAnimation(this.loadingView);
                ViewUtils.setVisible(this.loadFailedLayout, false);
                return;
            }
            ViewUtils.stopLoadingAnimation(this.loadingView);
            ViewUtils.setVisible(this.loadingView, false);
        }
    }

    /**
     * Dispatches by the clicked view's id, which the adapter changes per row state, so a button's
     * id selects its action. The ClickGuard key and the activity checks drop rapid double taps and
     * taps that arrive while the activity is finishing.
     */
    @Override
    public void onClick(View view) {
        if (ClickGuard.isClickAllowed("sclick:button-click") && isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            if (this.items != null) {
                switch (view.getId()) {
                    case R.id.btn_back:
                        // Closes this store screen via FragmentFactory, using the concrete
                        // subclass as the key.
                        FragmentFactory.removeFragment((AppCompatActivity) getActivity(), getClass());
                        return;
                    case R.id.btn_to_top:
                        this.recyclerView.smoothScrollToPosition(0);
                        return;
                    // Whole-row taps: a StoreItem tag opens the subclass's detail page over the
                    // list, and String tags mark the remove-ads, Pro subscription and font-import
                    // banners; any other tag is ignored.
                    case R.id.store_id_banner:
                        if (view.getTag() instanceof StoreItem) {
                            EventLogger.logEvent(getContext(), "Click_Store_Banner", ((StoreItem) view.getTag()).packageName);
                            EventLogger2.logFeature(getContext(), "Store", "Banner", ((StoreItem) view.getTag()).packageName);
                            StoreDetailFragment detailFragment = createDetailFragment();
                            detailFragment.init((StoreItem) view.getTag(), getClass().getSimpleName());
                            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out).add(R.id.full_screen_fragment_for_store, detailFragment, detailFragment.getClass().getName()).addToBackStack(null).commitAllowingStateLoss();
                            return;
                        } else if (!(view.getTag() instanceof String)) {
                            return;
                        } else {
                            // The remove-ads banner opens its own detail page rather than buying
                            // directly.
                            if ("photocollage.photoeditor.collagemaker.removeads".equals(view.getTag())) {
                                EventLogger.logEvent(getContext(), "Click_Store_Banner", "EntryRemoveAds");
                                EventLogger2.logFeature(CollageMakerApplication.getAppContext(), "Store", "EntryRemoveAds", "List");
                                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out).add(R.id.full_screen_fragment_for_store, new RemoveAdsDetailFragment()).addToBackStack(null).commitAllowingStateLoss();
                                return;
                            }
                            // The Pro banner opens the subscription screen and passes "Store" as
                            // its origin.
                            if ("photocollage.photoeditor.collagemaker.vip.yearly".equals(view.getTag())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("PRO_FROM", "Store");
                                FragmentFactory.addFragment((AppCompatActivity) getActivity(), SubscribeProFragment.class, bundle, R.id.full_screen_fragment_for_pro, true);
                                return;
                            } else if (!"ImportFonts".equals(view.getTag())) {
                                return;
                            } else {
                                // Font import needs storage access; without it, action 4 is saved
                                // and resumed from onRequestPermissionsResult.
                                if (PermissionUtils.hasStoragePermission(getContext())) {
                                    onImportFonts();
                                    return;
                                } else {
                                    this.pendingAction = 4;
                                    requestStoragePermission();
                                    return;
                                }
                            }
                        }
                    // A String tag comes from a banner's buy button and is bought directly by that
                    // id; a StoreItem needs storage permission first (pending action 3), and any
                    // other tag is ignored.
                    case R.id.store_id_buy:
                        if (view.getTag() instanceof String) {
                            StoreManager.getInstance().purchase(getActivity(), (String) view.getTag());
                            return;
                        } else if (view.getTag() instanceof StoreItem) {
                            this.selectedItem = (StoreItem) view.getTag();
                            if (PermissionUtils.hasStoragePermission(getContext())) {
                                StoreManager.getInstance().purchase(getActivity(), this.selectedItem.packageId);
                                return;
                            }
                            this.pendingAction = 3;
                            requestStoragePermission();
                            return;
                        } else {
                            return;
                        }
                    // Connectivity is checked before selectedItem is updated, so an offline tap
                    // leaves any earlier selection untouched and only shows a toast.
                    case R.id.store_id_download:
                        EventLogger.logEvent(getContext(), "Click_Store", "Download");
                        EventLogger2.logFeature(getContext(), "Store", "Download", "List");
                        if (!NetworkUtils.isNetworkAvailable(CollageMakerApplication.getAppContext())) {
                            Toast.makeText(CollageMakerApplication.getAppContext(), R.string.network_unavailable, Toast.LENGTH_LONG).show();
                            return;
                        }
                        this.selectedItem = (StoreItem) view.getTag();
                        if (PermissionUtils.hasStoragePermission(getActivity())) {
                            StoreManager.getInstance().download(this.selectedItem);
                            return;
                        }
                        this.pendingAction = 1;
                        requestStoragePermission();
                        return;
                    // Unlocking also needs storage permission; without it, action 2 is saved and
                    // the unlock screen opens after permission is granted.
                    case R.id.store_id_unlock:
                        this.selectedItem = (StoreItem) view.getTag();
                        if (PermissionUtils.hasStoragePermission(getContext())) {
                            FragmentFactory.showUnlockFragment((AppCompatActivity) getActivity(), this.selectedItem);
                            return;
                        }
                        this.pendingAction = 2;
                        requestStoragePermission();
                        return;
                        // The Use button hands the downloaded pack to the subclass.
                        case R.id.store_id_use:
                        EventLogger.logEvent(getContext(), "Click_Store", "Use");
                        onUseItem((StoreItem) view.getTag());
                        return;
                    // Reload hides the failure view, restarts the spinner and fetches again;
                    // onDataLoaded then shows the result.
                    case R.id.store_reload:
                        ViewUtils.setVisible(this.loadFailedLayout, false);
                        ViewUtils.setVisible(this.loadingView, true);
                        ViewUtils.startLoadingAnimation(this.loadingView);
                        StoreManager.getInstance().fetchStoreData();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Every recognised key ends in a full adapter refresh, which re-reads the remove-ads and Pro
     * flags and rebinds every row; nothing happens if the view is gone or the key is null.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        LogUtils.log("BaseStoreFragment", "onSharedPreferenceChanged key = " + key);
        if (this.items != null && this.adapter != null && key != null) {
            if (key.equals("photocollage.photoeditor.collagemaker.removeads")) {
                this.adapter.refreshState();
            } else if (key.equals("SubscribePro")) {
                this.adapter.refreshState();
                // Shows the Pro celebration at most once: the preference is turned off before the
                // fragment is added, and nothing is shown while the subscription screen is still
                // on screen.
                if (BillingPrefs.isSubscribePro(getContext()) && AppPreferences.isProCelebrateEnabled(getContext()) && !FragmentStack.isShowing((AppCompatActivity) getActivity(), SubscribeProFragment.class)) {
                    AppPreferences.disableProCelebrate(getContext());
                    FragmentFactory.addFragment((AppCompatActivity) getActivity(), ProCelebrateFrament.class, null, R.id.full_screen_fragment_for_pro, true);
                }
            } else {
                // A pack's own key (bought or unlocked) or a price: its row is rebound.
                this.adapter.refreshState();
            }
        }
    }

    /**
     * Safe to call after onDestroyView, because a null adapter makes it a no-op.
     */
    public final void refreshAdapter() {
        if (this.adapter != null) {
            this.adapter.refreshState();
        }
    }

    /**
     * All four download callbacks rebind only the matching rows, using the "progress" payload.
     */
    @Override
    public final void onDownloadStart(String packageName) {
        refreshItem(packageName);
    }

    @Override
    public final void onDownloadProgress(String packageName, int progress) {
        refreshItem(packageName);
    }

    @Override
    public final void onDownloadSuccess(String packageName) {
        refreshItem(packageName);
    }

    @Override
    public final void onDownloadFailed(String packageName) {
        refreshItem(packageName);
    }

    /**
     * Finds every row whose packageName matches and asks for a partial rebind; with a header count
     * of 2, the item at list index 3 is adapter position 5. TextUtils.equals also matches two null
     * names.
     */
    private void refreshItem(String packageName) {
        if (this.adapter != null && this.items != null) {
            int size = this.items.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(packageName, this.items.get(i).packageName)) {
                    this.adapter.notifyItemChanged(this.adapter.headerCount + i, "progress");
                }
            }
        }
    }

    /**
     * On success, items are refiltered from the subclass source and both the spinner and failure
     * views are hidden. On failure, the failure view appears only when nothing is loaded yet, so a
     * failed reload keeps the list already on screen.
     */
    @Override
    public void onDataLoaded(int type, boolean isConnectionSuccessful) {
        if (isConnectionSuccessful) {
            filterVisibleItems(getStoreItems());
            ViewUtils.stopLoadingAnimation(this.loadingView);
            ViewUtils.setVisible(this.loadingView, false);
            ViewUtils.setVisible(this.loadFailedLayout, false);
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        } else if (this.items == null || this.items.isEmpty()) {
            ViewUtils.stopLoadingAnimation(this.loadingView);
            ViewUtils.setVisible(this.loadingView, false);
            ViewUtils.setVisible(this.loadFailedLayout, true);
        }
    }

    /**
     * Each call resets the dialog flag and records whether a rationale was due before asking. A
     * user who denied access before first sees the explanation dialog, and its Allow starts the
     * system request; if no dialog is returned, no request is made. Otherwise the system request
     * starts at once.
     */
    private void requestStoragePermission() {
        if (getActivity() != null) {
            this.storageDialogShown = false;
            this.rationaleWasDue = PermissionUtils.shouldShowRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
            if (AppPreferences.hasDeniedStorageAccess(getActivity())) {
                AllowStorageAccessFragment storageAccessFragment = getStorageAccessFragment();
                if (storageAccessFragment != null) {
                    storageAccessFragment.setAccessCallback(new AllowStorageAccessFragment.AccessCallback() {
                        @Override
                        public final void onAllow() {
                            PermissionUtils.requestStoragePermission(BaseStoreFragment.this);
                        }

                        @Override
                        public final void onDeny() {
                        }
                    });
                    return;
                }
                return;
            }
            PermissionUtils.requestStoragePermission(this);
        }
    }

    // Returns the explanation dialog only once per permission request
    private AllowStorageAccessFragment getStorageAccessFragment() {
        if (this.storageDialogShown) {
            return null;
        }
        this.storageDialogShown = true;
        return FragmentFactory.showAllowStorageAccess((AppCompatActivity) getActivity());
    }

    /**
     * Only the storage request code is handled here. When access is granted, it refetches store
     * data, rebinds the rows and resumes the action saved in pendingAction, using selectedItem.
     * When access is denied, it may show the explanation dialog or the settings guide, then
     * records the denial so the next request goes through the dialog first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtils.REQUEST_STORAGE) {
            if (PermissionUtils.isGranted(grantResults)) {
                // Store data is fetched again after access is granted, before the saved action is
                // resumed.
                StoreManager.getInstance().fetchStoreData();
                refreshAdapter();
                if (this.pendingAction == 1) {
                    StoreManager.getInstance().download(this.selectedItem);
                } else if (this.pendingAction == 2) {
                    FragmentFactory.showUnlockFragment((AppCompatActivity) getActivity(), this.selectedItem);
                } else if (this.pendingAction == 3) {
                    StoreManager.getInstance().purchase(getActivity(), this.selectedItem.packageId);
                } else if (this.pendingAction == 4) {
                    onImportFonts();
                }
                EventLogger.logEvent(getActivity(), "Permission", "Storage/true");
                return;
            }
            EventLogger.logEvent(getActivity(), "Permission", "Storage/false");
            // The explanation dialog, whose Allow opens the settings guide, is shown only after an
            // earlier denial and only if a rationale is still due and was already due before this
            // request.
            if (AppPreferences.hasDeniedStorageAccess(getActivity()) && PermissionUtils.shouldShowRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") && this.rationaleWasDue) {
                AllowStorageAccessFragment storageAccessFragment = getStorageAccessFragment();
                if (storageAccessFragment != null) {
                    storageAccessFragment.setAccessCallback(new AllowStorageAccessFragment.AccessCallback() {
                        @Override
                        public final void onAllow() {
                            FragmentFactory.showStorageSettingsGuide((AppCompatActivity) BaseStoreFragment.this.getActivity());
                        }

                        @Override
                        public final void onDeny() {
                        }
                    });
                } else {
                    // If the explanation dialog was already shown during this request, the user
                    // goes straight to the settings guide.
                    FragmentFactory.showStorageSettingsGuide((AppCompatActivity) getActivity());
                }
            }
            AppPreferences.setStorageAccessDenied(getActivity());
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Source list filtered by filterVisibleItems after each successful load.
     */
    protected abstract List<StoreItem> getStoreItems();

    /**
     * Fills a row's count view from the item's count during a full bind.
     */
    protected abstract void setCountText(TextView textView, int count);

    protected abstract void onUseItem(StoreItem storeItem);

    /**
     * Detail page opened when a store row's body is tapped; it is initialised with the item and
     * this fragment's simple class name.
     */
    protected abstract StoreDetailFragment createDetailFragment();

    /**
     * Layout inflated for every row, banners included, so it must carry the views that
     * ItemViewHolder looks up.
     */
    protected abstract int getItemLayoutId();

    /**
     * Number of banner rows before the first store item; the adapter reads it once, in its
     * constructor.
     */
    protected abstract int getHeaderCount();

    /**
     * Base top gap of the first visible row; the adapter adds the toolbar height when the top bar
     * is shown.
     */
    protected abstract int getTopMarginBase();

    /**
     * Gap above every row except the first visible one.
     */
    protected abstract int getBannerMargin();

    // Rows before headerCount are banners (pro, remove ads / font import); the rest are store items
    @SuppressLint("DefaultLocale")
    protected final class StoreAdapter extends RecyclerView.Adapter {
        /**
         * Screen width minus both side margins; for example, 1080 px with a 24 px margin gives
         * 1032 px. Every banner image is sized to this width.
         */
        private int bannerWidth;
        private int drawablePadding;
        private int firstItemTop;
        /**
         * hasRemoveAds and isPro are re-read by refreshState; the banner-host flags below stay
         * fixed for the adapter's lifetime.
         */
        private boolean hasRemoveAds;
        private int headerCount;
        private boolean isPro;
        /**
         * Pro and remove-ads banners appear only for StoreListFragment hosted in StoreActivity.
         */
        private boolean isProBanner;
        /**
         * The font-import banner appears only for FontStoreFragment hosted outside StoreActivity.
         */
        private boolean isFontBanner;
        private int sideMargin;
        private int topMargin;

        /**
         * Works out every size and flag once. The first visible row's top gap is the subclass base
         * plus 56 dp when the toolbar is shown, so the list starts below it.
         */
        StoreAdapter() {
            this.headerCount = BaseStoreFragment.this.getHeaderCount();
            int screenWidth = CollageMakerApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
            this.sideMargin = CollageMakerApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.store_item_margin);
            this.topMargin = BaseStoreFragment.this.getBannerMargin();
            int firstItemTop = BaseStoreFragment.this.getTopMarginBase();
            if (BaseStoreFragment.this.showTopBar) {
                firstItemTop += DimensionUtils.dpToPx(CollageMakerApplication.getAppContext(), 56.0f);
            }
            this.firstItemTop = firstItemTop;
            this.bannerWidth = screenWidth - (this.sideMargin * 2);
            this.drawablePadding = DimensionUtils.dpToPx(CollageMakerApplication.getAppContext(), 5.0f);
            this.hasRemoveAds = BillingPrefs.isRemoveAds(CollageMakerApplication.getAppContext());
            this.isPro = BillingPrefs.isSubscribePro(CollageMakerApplication.getAppContext());
            this.isProBanner = (BaseStoreFragment.this instanceof StoreListFragment) && (BaseStoreFragment.this.getActivity() instanceof StoreActivity);
            this.isFontBanner = (BaseStoreFragment.this instanceof FontStoreFragment) && !(BaseStoreFragment.this.getActivity() instanceof StoreActivity);
        }

        /**
         * Re-reads both billing flags and rebinds every row, so banners hide or reappear after a
         * purchase or subscription.
         */
        public final void refreshState() {
            this.hasRemoveAds = BillingPrefs.isRemoveAds(CollageMakerApplication.getAppContext());
            this.isPro = BillingPrefs.isSubscribePro(CollageMakerApplication.getAppContext());
            notifyDataSetChanged();
        }

        /**
         * Returns 0 until items exist, so the banners stay hidden during loading too; 5 items with
         * a header count of 2 give 7 rows.
         */
        @Override
        public final int getItemCount() {
            if (BaseStoreFragment.this.items == null || BaseStoreFragment.this.items.isEmpty()) {
                return 0;
            }
            return BaseStoreFragment.this.items.size() + this.headerCount;
        }

        /**
         * All rows share a single view type and layout, so a recycled holder can come from a
         * banner or an item row; onBindViewHolder resets each property it may have changed.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(BaseStoreFragment.this.getItemLayoutId(), viewGroup, false));
        }

        /**
         * Fully binds one row. Position 0 is the Pro banner, position 1 is the font-import or
         * remove-ads banner, and later positions are store items. Nothing is bound while the
         * activity is finishing or the list is empty.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
            if (BaseStoreFragment.this.getActivity() != null && !BaseStoreFragment.this.getActivity().isFinishing() && !BaseStoreFragment.this.items.isEmpty()) {
                ViewGroup.MarginLayoutParams itemLayoutParams = (ViewGroup.MarginLayoutParams) itemHolder.itemView.getLayoutParams();
                itemLayoutParams.leftMargin = this.sideMargin;
                itemLayoutParams.rightMargin = this.sideMargin;
                itemLayoutParams.topMargin = this.topMargin;
                // -2 is WRAP_CONTENT, and visibility is restored here, because recycled holders
                // may come from a banner collapsed to height 0 and GONE.
                itemLayoutParams.height = -2;
                itemHolder.itemView.setVisibility(View.VISIBLE);
                // The row's id defaults to the banner id so a tap on the row body goes to
                // onClick's banner case; only the button's id changes per state.
                itemHolder.itemView.setId(R.id.store_id_banner);
                // Recycled rows may carry the ad icon's padding or the white text of a download
                // state, so both are reset.
                itemHolder.buyButton.setCompoundDrawablePadding(0);
                itemHolder.buyButton.setTextColor(-14671840);
                ViewUtils.setVisible(itemHolder.countView, false);
                ViewUtils.setVisible(itemHolder.proLayout, false);
                if(isFontBanner){
                    ViewUtils.setVisible(itemHolder.titleView, false);
                    ViewUtils.setVisible(itemHolder.buyButton, true);
                }
                if (position == 0) {
                    // The Pro banner collapses to zero height for subscribers and in hosts that
                    // don't show it.
                    if (isPro || !isProBanner) {
                        itemLayoutParams.topMargin = 0;
                        itemLayoutParams.height = 0;
                        itemHolder.itemView.setVisibility(View.GONE);
                        return;
                    }
                    itemLayoutParams.topMargin = this.firstItemTop;
                    ViewUtils.setVisible(itemHolder.proLayout, true);
                    ImageSize bannerSize = new ImageSize(668, 216);
                    itemHolder.titleView.setText(ViewUtils.formatTitle(BaseStoreFragment.this.getString(R.string.pro_setting_title), BaseStoreFragment.this.getContext()));
                    int bannerWidth = this.bannerWidth;
                    // Banner height keeps the 668:216 image ratio at the row width; a width of
                    // 1032 gives round(1032 * 216 / 668) = 334 px.
                    int bannerHeight = Math.round((float) this.bannerWidth * bannerSize.getHeight() / bannerSize.getWidth());
                    itemHolder.bannerView.getLayoutParams().width = bannerWidth;
                    itemHolder.bannerView.getLayoutParams().height = bannerHeight;
                    itemHolder.buyButton.setText(BaseStoreFragment.this.getString(R.string.pro_buy_store));
                    itemHolder.buyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    itemHolder.buyButton.setBackgroundResource(R.drawable.bg_banner_buy);
                    itemHolder.buyButton.setId(R.id.store_id_buy);
                    itemHolder.buyButton.setTag("photocollage.photoeditor.collagemaker.vip.yearly");
                    itemHolder.buyButton.setOnClickListener(BaseStoreFragment.this);
                    itemHolder.itemView.setTag("photocollage.photoeditor.collagemaker.vip.yearly");
                    itemHolder.itemView.setOnClickListener(BaseStoreFragment.this);
                    Glide.with(BaseStoreFragment.this).load(Integer.valueOf(R.drawable.banner_pro_shop)).dontAnimate().override(bannerWidth, bannerHeight).into(itemHolder.bannerView);
                    itemHolder.itemLoadingView.setVisibility(View.GONE);
                    itemHolder.itemReloadView.setVisibility(View.GONE);
                    return;
                } else if (position == 1) {
                    // The font banner uses a 668:98 ratio, so a width of 1032 gives round(151.4) =
                    // 151 px. Its row is tagged "ImportFonts" and its buy button is hidden.
                    if (isFontBanner) {
                        itemLayoutParams.topMargin = this.firstItemTop;
                        int bannerHeight = Math.round(this.bannerWidth * 98.0f / 668.0f);
                        itemHolder.bannerView.getLayoutParams().width = this.bannerWidth;
                        itemHolder.bannerView.getLayoutParams().height = bannerHeight;
                        itemHolder.bannerView.setImageResource(R.drawable.banner_import);
                        itemHolder.titleView.setText(ViewUtils.formatTitle(BaseStoreFragment.this.getString(R.string.font_import), BaseStoreFragment.this.getContext()));
                        ViewUtils.setVisible(itemHolder.titleView, true);
                        ViewUtils.setVisible(itemHolder.buyButton, false);
                        itemHolder.itemView.setTag("ImportFonts");
                        itemHolder.itemView.setOnClickListener(BaseStoreFragment.this);
                    }else if (this.hasRemoveAds || this.isPro || !this.isProBanner) {
                        itemLayoutParams.topMargin = 0;
                        itemLayoutParams.height = 0;
                        itemHolder.itemView.setVisibility(View.GONE);
                    } else {
                        ImageSize bannerSize = new ImageSize(668, 216);
                        String title = BaseStoreFragment.this.getString(R.string.remove_ads);
                        itemHolder.titleView.setText(title);
                        int bannerWidth = this.bannerWidth;
                        int bannerHeight = Math.round((float) this.bannerWidth * bannerSize.getHeight() / bannerSize.getWidth());
                        itemHolder.bannerView.getLayoutParams().width = bannerWidth;
                        itemHolder.bannerView.getLayoutParams().height = bannerHeight;
                        // The button shows the remove-ads price from StoreManager; the literal is
                        // the default text passed to it.
                        itemHolder.buyButton.setText(StoreManager.getInstance().getPrice("photocollage.photoeditor.collagemaker.removeads", "$2.99", false));
                        itemHolder.buyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        itemHolder.buyButton.setBackgroundResource(R.drawable.bg_banner_buy);
                        itemHolder.buyButton.setId(R.id.store_id_buy);
                        itemHolder.buyButton.setTag("photocollage.photoeditor.collagemaker.removeads");
                        itemHolder.buyButton.setOnClickListener(BaseStoreFragment.this);
                        itemHolder.itemView.setTag("photocollage.photoeditor.collagemaker.removeads");
                        itemHolder.itemView.setOnClickListener(BaseStoreFragment.this);
                        Glide.with(BaseStoreFragment.this).load(Integer.valueOf(R.drawable.banner_remove_ads)).dontAnimate().override(bannerWidth, bannerHeight).into(itemHolder.bannerView);
                        itemHolder.itemLoadingView.setVisibility(View.GONE);
                        itemHolder.itemReloadView.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    // The first store row takes the first-row gap only when no banner is visible
                    // above it, meaning Pro or non-banner hosts outside the font host. Every other
                    // row takes the normal gap.
                    if ((!isPro && isProBanner) || isFontBanner || position != 2) {
                        itemLayoutParams.topMargin = this.topMargin;
                    } else {
                        itemLayoutParams.topMargin = this.firstItemTop;
                    }
                    // The adapter position is turned into a list index by subtracting the header
                    // rows; position 2 with two headers is item 0.
                    int dataPosition = position - this.headerCount;
                   StoreItem storeItem =  BaseStoreFragment.this.items.get(dataPosition);
                    String label = storeItem.salePage.titleColor;
                    // An empty title colour falls back to the default dark text colour.
                    itemHolder.titleView.setTextColor(TextUtils.isEmpty(label) ? -14671840: Color.parseColor(label));
                    StoreItemLinks storeItemLinks = FontPanelUtils.getItemLinks(storeItem);
                    BaseStoreFragment.this.setCountText(itemHolder.countView, storeItem.count);
                    String colorHex;
                    // Only colour packs with a non-empty hex value show the swatch; all other rows
                    // hide it.
                    if ((storeItem instanceof StoreColorItem) && !TextUtils.isEmpty(colorHex = ((StoreColorItem) storeItem).colorHex)) {
                        itemHolder.colorView.setBackgroundColor(Color.parseColor(colorHex));
                        ViewUtils.setVisible(itemHolder.colorView, true);
                    } else {
                        ViewUtils.setVisible(itemHolder.colorView, false);
                    }
                    // Clears any ad icon left on a recycled button by an earlier activeType 1 row.
                    itemHolder.buyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (storeItemLinks != null) {
                        itemHolder.titleView.setText(ViewUtils.formatTitle(storeItemLinks.key, BaseStoreFragment.this.getContext()));
                    }
                    // A non-null progress means a download is tracked; -1 shows Retry wired to
                    // download, and any other value shows a percentage, for example 42 as "42%",
                    // with clicks removed.
                    Integer progress = StoreManager.getInstance().getDownloadProgress(storeItem.packageName);
                    if (progress != null) {
                        if (progress == -1) {
                            itemHolder.buyButton.setText(R.string.retry);
                            itemHolder.buyButton.setTextColor(BaseStoreFragment.this.getResources().getColor(R.color.white_color));
                            itemHolder.buyButton.setBackgroundResource(R.drawable.btn_red_selector);
                            itemHolder.buyButton.setId(R.id.store_id_download);
                            itemHolder.buyButton.setOnClickListener(BaseStoreFragment.this);
                        } else {
                            itemHolder.buyButton.setText(String.format("%d%%", progress));
                            itemHolder.buyButton.setTextColor(BaseStoreFragment.this.getResources().getColor(R.color.white_color));
                            itemHolder.buyButton.setBackgroundResource(R.drawable.btn_black_selector);
                            itemHolder.buyButton.setOnClickListener(null);
                        }
                    } else if (!BaseStoreFragment.isLockedForUser(storeItem)) {
                        if (StoreManager.isDownloaded(storeItem)) {
                            itemHolder.buyButton.setText(R.string.use);
                            itemHolder.buyButton.setTextColor(BaseStoreFragment.this.getResources().getColor(R.color.white_color));
                            itemHolder.buyButton.setBackgroundResource(R.drawable.btn_black_selector);
                            itemHolder.buyButton.setId(R.id.store_id_use);
                        } else {
                            itemHolder.buyButton.setText(R.string.free);
                            itemHolder.buyButton.setBackgroundResource(R.drawable.btn_gray_selector);
                            itemHolder.buyButton.setId(R.id.store_id_download);
                        }
                    } else if (storeItem.activeType == 1) {
                        itemHolder.buyButton.setText(R.string.free);
                        itemHolder.buyButton.setId(R.id.store_id_unlock);
                        itemHolder.buyButton.setBackgroundResource(R.drawable.btn_gray_selector);
                        itemHolder.buyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_playad1, 0, 0, 0);
                        itemHolder.buyButton.setCompoundDrawablePadding(this.drawablePadding);
                    } else if (storeItem.activeType == 2) {
                        if (storeItemLinks != null) {
                            itemHolder.buyButton.setText(StoreManager.getInstance().getPrice(storeItem.packageId, storeItemLinks.label, false));
                        }
                        itemHolder.buyButton.setId(R.id.store_id_buy);
                        itemHolder.buyButton.setBackgroundResource(R.drawable.btn_gray_selector);
                    } else {
                        itemHolder.buyButton.setText(R.string.free);
                        itemHolder.buyButton.setBackgroundResource(R.drawable.btn_gray_selector);
                        itemHolder.buyButton.setId(R.id.store_id_download);
                    }
                    // The click listener is attached only when no download is tracked, so the
                    // percentage button stays inert; Retry already attached its own.
                    if (progress == null) {
                        itemHolder.buyButton.setOnClickListener(BaseStoreFragment.this);
                    }
                    itemHolder.buyButton.setTag(storeItem);
                    final String imageUrl = storeItem.salePage.headImageUrl;
                    ImageSize bannerSize = storeItem.salePage.headImageSize;
                    int bannerWidth = this.bannerWidth;
                    // Item banners keep the aspect ratio of their own header image size, scaled to
                    // the row width; 600x300 at 1032 px wide gives 516 px.
                    int bannerHeight = Math.round((float) this.bannerWidth * bannerSize.getHeight() / bannerSize.getWidth());
                    itemHolder.bannerView.getLayoutParams().width = bannerWidth;
                    itemHolder.bannerView.getLayoutParams().height = bannerHeight;
                    itemHolder.itemView.setTag(storeItem);
                    itemHolder.itemView.setOnClickListener(BaseStoreFragment.this);
                    // The last item repeats its top gap as bottom margin so the list ends with the
                    // same spacing; other rows reset it to 0 because holders are recycled.
                    if (position == (BaseStoreFragment.this.items.size() - 1) + this.headerCount) {
                        itemLayoutParams.bottomMargin = itemLayoutParams.topMargin;
                    } else {
                        itemLayoutParams.bottomMargin = 0;
                    }
                    // SOURCE disk caching keeps the original download, and the white placeholder
                    // fills the sized slot. NetworkImageTarget receives the row's loading and
                    // reload views along with the URL.
                    Glide.with(BaseStoreFragment.this).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(new ColorDrawable(Color.WHITE)).dontAnimate().override(bannerWidth, bannerHeight).into(new NetworkImageTarget(
                            itemHolder.bannerView, itemHolder.itemLoadingView, itemHolder.itemReloadView,imageUrl));
                }
            }
        }

        /**
         * Partial rebind for the "progress" payload from refreshItem. Banner rows, an empty list
         * and any other payload fall back to the base adapter, which does a full bind.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List list) {
            ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
            // Positions below the header count are banners, which the payload path never updates.
            if (position <= this.headerCount - 1 || BaseStoreFragment.this.items.isEmpty()) {
                super.onBindViewHolder(itemHolder, position, list);
                return;
            }
            int dataIndex = position - this.headerCount;
            StoreItem storeItem =  BaseStoreFragment.this.items.get(dataIndex);
            // Resets the default dark text so a finished download doesn't keep the white text of
            // the progress state.
            itemHolder.buyButton.setTextColor(-14671840);
            // Partial rebind: only the download state of the button changes
            if (list.indexOf("progress") >= 0) {
                itemHolder.buyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                Integer progress = StoreManager.getInstance().getDownloadProgress(storeItem.packageName);
                // Same button states as the full bind: -1 is Retry, any other value is a
                // percentage with no click listener, and Use or Free once no download is tracked.
                if (progress != null) {
                    if (progress == -1) {
                        itemHolder.buyButton.setText(R.string.retry);
                        itemHolder.buyButton.setTextColor(BaseStoreFragment.this.getResources().getColor(R.color.white_color));
                        itemHolder.buyButton.setBackgroundResource(R.drawable.btn_red_selector);
                        itemHolder.buyButton.setId(R.id.store_id_download);
                        itemHolder.buyButton.setTag(storeItem);
                        itemHolder.buyButton.setOnClickListener(BaseStoreFragment.this);
                        return;
                    }
                    itemHolder.buyButton.setText(String.format("%d%%", progress));
                    itemHolder.buyButton.setTextColor(BaseStoreFragment.this.getResources().getColor(R.color.white_color));
                    itemHolder.buyButton.setBackgroundResource(R.drawable.btn_black_selector);
                    itemHolder.buyButton.setTag(storeItem);
                    itemHolder.buyButton.setOnClickListener(null);
                } else if (BaseStoreFragment.isLockedForUser(storeItem)) {
                    // A locked pack keeps its unlock or buy button: the full bind sets it.
                    onBindViewHolder(itemHolder, position);
                } else if (StoreManager.isDownloaded(storeItem)) {
                    itemHolder.buyButton.setText(R.string.use);
                    itemHolder.buyButton.setTextColor(BaseStoreFragment.this.getResources().getColor(R.color.white_color));
                    itemHolder.buyButton.setBackgroundResource(R.drawable.btn_black_selector);
                    itemHolder.buyButton.setTag(storeItem);
                    itemHolder.buyButton.setId(R.id.store_id_use);
                    itemHolder.buyButton.setOnClickListener(BaseStoreFragment.this);
                } else {
                    itemHolder.buyButton.setText(R.string.free);
                    itemHolder.buyButton.setBackgroundResource(R.drawable.btn_gray_selector);
                    itemHolder.buyButton.setTag(storeItem);
                    itemHolder.buyButton.setId(R.id.store_id_download);
                    itemHolder.buyButton.setOnClickListener(BaseStoreFragment.this);
                }
                return;
            }
            // Payloads other than "progress" include the empty payload list from
            // notifyDataSetChanged.
            super.onBindViewHolder(itemHolder, position, list);
        }
    }

    /**
     * Holds the views of a row, found once per inflated layout, so binding doesn't search the view
     * tree again.
     */
    private final class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView bannerView;
        private final TextView buyButton;
        private final View colorView;
        private final TextView countView;
        private final View itemLoadingView;
        private final View itemReloadView;
        private final View proLayout;
        private final TextView titleView;

        ItemViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.store_title);
            this.countView = (TextView) view.findViewById(R.id.store_count);
            this.colorView = view.findViewById(R.id.store_color);
            this.buyButton = (TextView) view.findViewById(R.id.btn_buy);
            this.bannerView = (ImageView) view.findViewById(R.id.store_banner);
            this.itemLoadingView = view.findViewById(R.id.image_loading);
            this.itemReloadView = view.findViewById(R.id.image_reload);
            this.proLayout = view.findViewById(R.id.layout_pro);
        }
    }
}
