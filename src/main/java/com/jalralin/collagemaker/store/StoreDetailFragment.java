/*
 * Shows the detail page of one store package: a list of sample images with a description row, and
 * a bottom bar whose button follows the package's download, lock and subscription state. A caller
 * sets the item through init before the view exists. onViewCreated then picks localized text,
 * builds the list and registers with StoreManager and BillingPrefs, and onDestroyView unregisters.
 * Download callbacks and preference changes call updateButtons, which swaps the download button's
 * view id so that onClick picks the matching action. Download, unlock and buy first need storage
 * permission, and pendingAction remembers which of them to resume after the permission result.
 */
package com.jalralin.collagemaker.store;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalralin.baseutils.image.ImageSize;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.PermissionUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.activity.adapter.GridSpacingItemDecoration;
import com.jalralin.collagemaker.activity.fragment.commonfragment.AllowStorageAccessFragment;
import com.jalralin.collagemaker.activity.fragment.commonfragment.SubscribeProFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.share.EventLogger;
import com.jalralin.collagemaker.share.FontPanelUtils;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.jalralin.collagemaker.store.bean.SalePage;
import com.jalralin.collagemaker.store.bean.StoreColorItem;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.bean.StoreItemLinks;
import com.jalralin.collagemaker.store.bean.StoreLetterItem;
import com.jalralin.collagemaker.R;
import com.jalralin.baseutils.utils.NetworkUtils;

/**
 * Abstract base for the per-category detail screens, which supply the use action, saved-state
 * restore and store tab index. It listens for download events for its own packageName and for
 * billing preference changes.
 */
public abstract class StoreDetailFragment extends Fragment implements View.OnClickListener, StoreManager.StoreListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The package on display; while it is null, onViewCreated skips all view setup and onClick
     * ignores every click.
     */
    protected StoreItem storeBean;

    /**
     * When true, a successful download of this package removes the fragment; init sets it false
     * and saved state restores it.
     */
    private boolean closeWhenDownloadOk;

    /**
     * Defaults to true but init sets it false, so only an instance that never went through init
     * clears Glide's memory cache in onDestroy.
     */
    private boolean clearMemoryWhenDestroy = true;

    private String className = getClass().getSimpleName();

    /**
     * Its view id is rewritten by updateButtons to store_id_download, store_id_use or
     * store_id_unlock, and onClick switches on that id.
     */
    protected View downloadButton;

    protected TextView storeText;

    protected ProgressBar progressBar;
    private View bottomLayoutUnlock;

    private View bottomLayoutPro;

    /**
     * Read once in onViewCreated to show store_more and attach its listener, so subclasses must
     * set it before the view is created.
     */
    protected boolean showMoreButton;

    /**
     * Localized title text chosen in onViewCreated; the description row shows its key and shows
     * nothing while it is null.
     */
    protected StoreItemLinks storeInfo;

    /**
     * Saved and restored with the other flags in the state bundle.
     */
    protected String from;

    /**
     * These three codes are values for pendingAction, not permission request codes; the result is
     * matched on PermissionUtils.REQUEST_STORAGE.
     */
    protected static final int REQUEST_PERMISSION_DOWNLOAD = 1;

    protected static final int REQUEST_PERMISSION_UNLOCK = 2;

    protected static final int REQUEST_PERMISSION_BUY = 3;

    protected RecyclerView recyclerView;

    /**
     * Action to resume once storage permission is granted; onClick sets it just before
     * checkStoragePermission.
     */
    protected int pendingAction;

    /**
     * Whether a rationale was due when the current check began; the denial path shows the access
     * screen only if this is still true.
     */
    protected boolean rationaleWasDue;
    /**
     * Set by the first getStoragePermissionFragment call of a check, so the access screen opens at
     * most once per check.
     */
    protected boolean permissionRequested;

    /**
     * Runs when the button reads Use, i.e. the package is unlocked and already downloaded.
     */
    abstract void useStoreItem();

    /**
     * Gets the same bundle as onViewCreated, possibly null, and runs before the storeBean null
     * check.
     */
    abstract void loadSavedState(Bundle savedInstanceState);

    /**
     * Tab passed to StoreActivity when More is tapped.
     */
    abstract int getStoreTabIndex();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_detail, container, false);
    }

    /**
     * Must run before the view is created, because onViewCreated reads storeBean; it returns this
     * so it can chain onto construction. Resetting both flags means a fragment opened this way
     * keeps the Glide cache and stays open after download.
     */
    public final StoreDetailFragment init(StoreItem detail, String from) {
        storeBean = detail;
        clearMemoryWhenDestroy = false;
        closeWhenDownloadOk = false;
        this.from = from;
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Logs a screen event named after the concrete subclass.
        EventLogger.logEvent(getContext(), "Screen", getClass().getSimpleName());

        // A missing key reads as false, and onSaveInstanceState writes these keys only when
        // storeBean was set.
        if (savedInstanceState != null) {
            closeWhenDownloadOk = savedInstanceState.getBoolean("closeWhenDownloadOK");
            clearMemoryWhenDestroy = savedInstanceState.getBoolean("clearMemoryWhenDestory");
            from = savedInstanceState.getString("from");
        }

        // Runs before the null check, so whatever the subclass restores here, storeBean included,
        // is seen by the setup below.
        loadSavedState(savedInstanceState);

        if (storeBean != null) {
            // 获取当前国家语言下文字描述
            storeInfo = storeBean.salePage.textMap.get(DimensionUtils.getLanguage(getContext()));
            if (storeInfo == null || TextUtils.isEmpty(storeInfo.key)) {
                storeInfo = storeBean.salePage.textMap.get("en");
                if (storeInfo == null && storeBean.salePage.textMap.size() > 0) {
                    storeInfo = storeBean.salePage.textMap.entrySet().iterator().next().getValue();
                }
            }

            downloadButton = view.findViewById(R.id.store_download_btn);
            storeText = (TextView) view.findViewById(R.id.store_text);
            progressBar = (ProgressBar) view.findViewById(R.id.store_progress);
            bottomLayoutUnlock = view.findViewById(R.id.bottom_layout_unlock);
            bottomLayoutPro = view.findViewById(R.id.bottom_layout_pro);

            // Must follow the view lookups above, since it writes to those views.
            updateButtons();

            view.findViewById(R.id.store_back).setOnClickListener(this);
            View moreButton = view.findViewById(R.id.store_more);
            // Hidden when the subclass did not ask for a More button; the listener is then not
            // attached.
            ViewUtils.setVisible(moreButton, showMoreButton);
            if (showMoreButton) {
                moreButton.setOnClickListener(this);
            }

            recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            // Spacing decoration built from 60dp and 90dp converted to pixels.
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(DimensionUtils.dpToPx(getContext(), 60), DimensionUtils.dpToPx(getContext(), 90)));
            recyclerView.setAdapter(new StoreAdapter(storeBean.salePage));

            // Registered only when storeBean is set; onDestroyView removes both listeners without
            // that check.
            BillingPrefs.registerListener(this);
            StoreManager.getInstance().addListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null && storeBean != null) {
            outState.putBoolean("closeWhenDownloadOK", closeWhenDownloadOk);
            outState.putBoolean("clearMemoryWhenDestory", clearMemoryWhenDestroy);
            outState.putString("from", from);
            outState.putString("mStoreBean", storeBean.json);
        }
    }


    @SuppressLint("DefaultLocale")
    private void updateButtons() {
        if (downloadButton != null && storeBean != null) {
            ViewUtils.setVisible(bottomLayoutUnlock, true);
            ViewUtils.setVisible(bottomLayoutPro, false);
            storeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            storeText.setTextColor(getResources().getColor(R.color.white_color));

            // Null means StoreManager is not tracking a download for this package, which leads to
            // the lock and ownership checks.
            Integer progress = StoreManager.getInstance().getDownloadProgress(storeBean.packageName);
            if (progress != null) {
                if (progress == -1) {
                    progressBar.setVisibility(View.GONE);

                    storeText.setText(R.string.retry);
                    // Pointing the id at download makes a tap on Retry start the download again.
                    downloadButton.setId(R.id.store_id_download);
                    downloadButton.setBackgroundResource(R.drawable.btn_red_selector);
                    downloadButton.setOnClickListener(this);
                    downloadButton.setEnabled(true);
                } else {
                    progressBar.setVisibility(View.VISIBLE);

                    progressBar.setProgress(progress);

                    storeText.setText(String.format("%d%%", progress));
                    storeText.setTextColor(getResources().getColor(R.color.white_color));
                    // Clearing background and listener while disabled stops taps during the
                    // download; the tail of the other branch restores both.
                    downloadButton.setBackgroundDrawable(null);
                    downloadButton.setOnClickListener(null);
                    downloadButton.setEnabled(false);
                }
            } else {
                progressBar.setVisibility(View.GONE);

                // The billing flag for packageName marks a locked package; a Pro subscription
                // overrides it.
                if (!BillingPrefs.getBooleanPref(getContext(), storeBean.packageName) || BillingPrefs.isSubscribePro(getContext())) {
                    if (StoreManager.isDownloaded(storeBean)) {
                        storeText.setText(R.string.use);
                        storeText.setTextColor(getResources().getColor(R.color.white_color));
                        downloadButton.setBackgroundResource(R.drawable.btn_black_selector);
                        downloadButton.setId(R.id.store_id_use);
                    } else {
                        storeText.setText(R.string.free_download);
                        downloadButton.setBackgroundResource(R.drawable.btn_black_selector);
                        downloadButton.setId(R.id.store_id_download);
                    }

                } else {
                    // activeType 1: unlocked by watching an ad, 2: bought
                    if (storeBean.activeType == 1) {
                        // Ad unlock: the label shows the watch-ads icon with 10dp padding, and a
                        // tap goes to the unlock case in onClick.
                        storeText.setText(R.string.free);
                        downloadButton.setBackgroundResource(R.drawable.btn_black_selector);
                        downloadButton.setId(R.id.store_id_unlock);
                        storeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_watchads, 0, 0, 0);
                        storeText.setCompoundDrawablePadding(DimensionUtils.dpToPx(getContext(), 10));
                    } else if (storeBean.activeType == 2) {
                        // 更新底部按钮的显示
                        final StoreItem storeBean = this.storeBean;
                        if (storeBean != null) {
                            TextView title = (TextView) bottomLayoutPro.findViewById(R.id.title);
                            TextView desc = (TextView) bottomLayoutPro.findViewById(R.id.desc);
                            TextView price = (TextView) bottomLayoutPro.findViewById(R.id.price);
                            View btnPro = bottomLayoutPro.findViewById(R.id.btn_pro);
                            View btnBuy = bottomLayoutPro.findViewById(R.id.btn_buy);
                            // Both bottom buttons are forced to 52dp height before the Pro bar
                            // becomes visible.
                            btnPro.getLayoutParams().height = DimensionUtils.dpToPx(getContext(), 52);
                            btnBuy.getLayoutParams().height = DimensionUtils.dpToPx(getContext(), 52);

                            ViewUtils.setVisible(bottomLayoutUnlock, false);
                            ViewUtils.setVisible(bottomLayoutPro, true);

                            // If no links are found, title and price keep their previous text, but
                            // the description and listeners are still set.
                            final StoreItemLinks links = FontPanelUtils.getItemLinks(storeBean);

                            if (links != null) {
                                title.setText(links.key);

                                // Locked packages show a store price for paid items or Free with
                                // the ad icon for ad unlocks. Otherwise the price field mirrors
                                // download state: null gives Free, -1 gives Retry, and e.g. 30
                                // gives "30%".
                                if (BillingPrefs.getBooleanPref(getContext(), storeBean.packageName)) {
                                    if (storeBean.activeType == 2) {
                                        price.setText(StoreManager.getInstance().getPrice(storeBean.packageId, links.label, false));
                                        price.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                                        price.setCompoundDrawablePadding(0);
                                    } else if (storeBean.activeType == 1) {
                                        price.setText(R.string.free);
                                        price.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_watchads, 0, 0, 0);
                                        price.setCompoundDrawablePadding(DimensionUtils.dpToPx(getContext(), 2));
                                    }

                                } else {
                                    Integer downloadState = StoreManager.getInstance().getDownloadProgress(storeBean.packageName);
                                    if (downloadState == null) {
                                        price.setText(R.string.free);
                                    } else if (downloadState == -1) {
                                        price.setText(R.string.retry);
                                    } else {
                                        price.setText(String.format("%d%%", downloadState));
                                    }
                                    price.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                                    price.setCompoundDrawablePadding(0);
                                }
                            }

                            // The count description format depends on the item subtype, with the
                            // sticker format as default; storeBean.count fills the format.
                            int descFormatResId = R.string.sticker_count_desc;
                            if (storeBean instanceof StoreLetterItem) {
                                // 背景
                                descFormatResId = R.string.bg_count_desc;
                            } else if (storeBean instanceof StoreColorItem) {
                                // 滤镜
                                descFormatResId = R.string.filter_count_desc;
                            }
                            desc.setText(getString(descFormatResId, storeBean.count));

                            // Opens the Pro subscription screen in the full-screen Pro container
                            // and tags where it came from.
                            bottomLayoutPro.findViewById(R.id.btn_pro).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle args = new Bundle();
                                    args.putString("PRO_FROM", "Detail");
                                    FragmentFactory.addFragment((AppCompatActivity) getActivity(), SubscribeProFragment.class, args, R.id.full_screen_fragment_for_pro, true);
                                }
                            });
                            // The billing flag is checked at tap time, not when the bar was built,
                            // so a flag changed in between still picks the right action. Paid
                            // items start a purchase, ad items open the unlock screen, and an open
                            // package downloads.
                            bottomLayoutPro.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (BillingPrefs.getBooleanPref(getContext(), storeBean.packageName)) {
                                        if (storeBean.activeType == 2) {
                                            StoreManager.getInstance().purchase(getActivity(), storeBean.packageId);
                                        } else if (storeBean.activeType == 1) {
                                            FragmentFactory.showUnlockFragment((AppCompatActivity) getActivity(), storeBean);
                                        }
                                    } else {
                                        StoreManager.getInstance().download(storeBean);
                                    }
                                }
                            });

                        }
                    } else {
                        // Any other activeType is offered as a plain free download.
                        storeText.setText(R.string.free_download);
                        downloadButton.setBackgroundResource(R.drawable.btn_black_selector);
                        downloadButton.setId(R.id.store_id_download);
                    }
                }

                // Shared tail for all non-download states: it re-enables the button and restores
                // the listener cleared during an active download.
                progressBar.setVisibility(View.GONE);

                downloadButton.setOnClickListener(this);
                downloadButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BillingPrefs.unregisterListener(this);
        StoreManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clearMemoryWhenDestroy && getActivity() != null) {
            Glide.get(getActivity()).clearMemory();

        }
    }

    /**
     * Row layout by screen type, with n sample images. Sticker screens: row 0 is the head image,
     * row 1 the text, and row p≥2 shows sample p-2. Filter screens: rows 0..n-1 are samples and
     * row n is the text. Others: row 0 is sample 0, row 1 the text, and row p≥2 shows sample p-1.
     * Example: 3 samples on a plain screen give rows sample0, text, sample1, sample2.
     */
    private final class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private SalePage storeDetail;
        private int screenWidth;
        private boolean twoColumns;
        private boolean filterTab;
        private int itemMargin;
        final int headerCount;

        StoreAdapter(SalePage detail) {
            storeDetail = detail;
            // Width of the display in pixels, used to size every image row.
            screenWidth = CollageMakerApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
            twoColumns = StoreDetailFragment.this instanceof StoreStickerDetailFragment;
            filterTab = StoreDetailFragment.this instanceof FilterDetailFragment;
            // 设置item间距
            itemMargin = DimensionUtils.dpToPx(getContext(), filterTab ? 20 : 45);
            // The number of non-sample rows; getItemCount adds it to the sample count.
            headerCount = twoColumns ? 2 : 1;
        }


        @Override
        public int getItemViewType(int position) {
            if (filterTab) {
                // 滤镜最后一项显示颜色
                if (position == getItemCount() - 1) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                // Outside the filter tab each position gets its own view type, so position 0
                // inflates item_store_image, position 1 becomes the text row and every later
                // position uses item_store_image2. Without sample images the only row is the text.
                return (storeDetail == null || storeDetail.sampleImages == null) ? 1 : position;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder;
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_desc, parent, false);
                holder = new TextViewHolder(view);
            } else {
                if (viewType == 0) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_image, parent, false);
                    holder = new ImageViewHolder(view);
                } else {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_image2, parent, false);
                    holder = new ImageViewHolder(view);
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final String url;
            ImageSize size;
            if (holder instanceof TextViewHolder) {
                // Binds nothing when storeInfo could not be found, leaving the layout's default
                // text.
                if (storeBean != null && storeInfo != null) {
                    final TextViewHolder textHolder = (TextViewHolder) holder;
                    textHolder.titleView.setText(ViewUtils.formatTitle(storeInfo.key));

                    if (storeBean instanceof StoreColorItem) {
                        // Color items show a swatch from colorHex, which Color.parseColor must be
                        // able to parse. The size line becomes a range such as "F1-F12" for letter
                        // F and count 12.
                        textHolder.itemView.setPadding(DimensionUtils.dpToPx(getContext(), 2.5f), DimensionUtils.dpToPx(getContext(), 20), DimensionUtils.dpToPx(getContext(), 2.5f), 0);
                        ViewUtils.setVisible(textHolder.colorView, true);
                        textHolder.colorView.setBackgroundColor(Color.parseColor(((StoreColorItem) storeBean).colorHex));
                        ViewUtils.setText(
                                textHolder.sizeView,
                                getString(R.string.filter_count_desc, storeBean.count) +
                                        "  " + ((StoreColorItem) storeBean).letter + "1-" + ((StoreColorItem) storeBean).letter+ storeBean.count);

                    } else {
                        ViewUtils.setVisible(textHolder.colorView, false);
                        // Non-color items show the package size instead and hide the swatch.
                        textHolder.sizeView.setText(getString(R.string.size, storeDetail.packageSize));
                    }

                }

            } else {
                if (twoColumns) {
                    if (position == 0) {
                        // Only row 0 uses the head image; row 1 is the text, so sample rows start
                        // two positions later.
                        url = storeDetail.headImageUrl;
                        size = storeDetail.headImageSize;
                    } else {
                        Pair<String, ImageSize> pair = storeDetail.sampleImages.get(position - 2);
                        url = pair.first;
                        size = pair.second;
                    }
                } else {
                    // One column: sample 0 at position 0, the text row at 1, samples 1.. from 2.
                    Pair<String, ImageSize> pair = storeDetail.sampleImages.get(filterTab || position == 0 ? position : position - headerCount);
                    url = pair.first;
                    size = pair.second;
                }
                final ImageViewHolder imageHolder = (ImageViewHolder) holder;
                // 设置图片宽度，根据图片大小比例显示图片
                int itemWidth = screenWidth - itemMargin;
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                params.width = itemWidth;
                params.height = Math.round((float) itemWidth * size.getHeight() / size.getWidth());
                params.leftMargin = itemMargin / 2;
                params.rightMargin = itemMargin / 2;

                // 图片加载
                Glide.with(StoreDetailFragment.this).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(new ColorDrawable(0xFFFFFFFF))
                        .dontAnimate()
                        .into(new NetworkImageTarget(imageHolder.imageView, imageHolder.imageLoading, imageHolder.imageReload, url));
            }
        }

        @Override
        public int getItemCount() {
            return storeDetail == null || storeDetail.sampleImages == null ? headerCount
                    : storeDetail.sampleImages.size() + headerCount;
        }
    }

    /**
     * Holds the image plus the loading and reload views that NetworkImageTarget toggles.
     */
    protected final class ImageViewHolder extends RecyclerView.ViewHolder {
        protected final ImageView imageView;
        final View imageLoading, imageReload;

        ImageViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.store_image);
            imageLoading = view.findViewById(R.id.image_loading);
            imageReload = view.findViewById(R.id.image_reload);
        }
    }

    /**
     * Holds the title, the size line and the color swatch that only color items show.
     */
    final class TextViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView, sizeView;
        final View colorView;

        TextViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.store_title);
            sizeView = (TextView) view.findViewById(R.id.store_size);
            colorView = view.findViewById(R.id.store_color);
        }
    }

    /**
     * Starts a new check: it clears the once-per-check guard and records whether a rationale is
     * due. After an earlier denial it shows the access screen and requests permission only on
     * Allow. Otherwise it requests right away. The outcome arrives in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        this.permissionRequested = false;
        this.rationaleWasDue = PermissionUtils.shouldShowRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (AppPreferences.hasDeniedStorageAccess(getActivity())) {
            AllowStorageAccessFragment accessFragment = getStoragePermissionFragment();
            if (accessFragment != null)
                accessFragment.setAccessCallback(new AllowStorageAccessFragment.AccessCallback() {
                    @Override
                    public void onAllow() {
                        PermissionUtils.requestStoragePermission(StoreDetailFragment.this);
                    }

                    @Override
                    public void onDeny() {

                    }
                });
        } else {
            PermissionUtils.requestStoragePermission(StoreDetailFragment.this);
        }
    }

    private AllowStorageAccessFragment getStoragePermissionFragment() {
        // A second call in the same check returns null; the first shows the access screen and
        // returns what FragmentFactory gives back.
        if (this.permissionRequested) return null;
        this.permissionRequested = true;
        return FragmentFactory.showAllowStorageAccess((AppCompatActivity) getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PermissionUtils.REQUEST_STORAGE) {
            if (PermissionUtils.isGranted(grantResults)) {// 获取权限
                StoreManager.getInstance().fetchStoreData();
                if (pendingAction == REQUEST_PERMISSION_DOWNLOAD) {
                    StoreManager.getInstance().download(storeBean);
                } else if (pendingAction == REQUEST_PERMISSION_UNLOCK) {
                    FragmentFactory.showUnlockFragment((AppCompatActivity) getActivity(), storeBean);
                } else if (pendingAction == REQUEST_PERMISSION_BUY) {
                    StoreManager.getInstance().purchase(getActivity(), storeBean.packageId);
                }
                EventLogger.logEvent(getActivity(), "Permission", "Storage/true");
            } else {
                EventLogger.logEvent(getActivity(), "Permission", "Storage/false");
                // The access screen is shown only after an earlier denial and when a rationale is due
                // both now and when the check started.
                if (AppPreferences.hasDeniedStorageAccess(getActivity())
                        && PermissionUtils.shouldShowRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && rationaleWasDue) {
                    // A null here, because the screen was already shown this check or could not be
                    // created, leads straight to the settings guide.
                    AllowStorageAccessFragment accessFragment = getStoragePermissionFragment();
                    if (accessFragment != null)
                        accessFragment.setAccessCallback(new AllowStorageAccessFragment.AccessCallback() {
                            @Override
                            public void onAllow() {
                                FragmentFactory.showStorageSettingsGuide((AppCompatActivity) getActivity());
                            }

                            @Override
                            public void onDeny() {

                            }
                        });
                    else
                        FragmentFactory.showStorageSettingsGuide((AppCompatActivity) getActivity());
                }

                // Recorded on every denial, so the next check goes through the access screen
                // first.
                AppPreferences.setStorageAccessDenied(getActivity());
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View view) {
        if (!isAdded() || getActivity() == null || getActivity().isFinishing() || storeBean == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.store_back:
                FragmentFactory.removeFragment((AppCompatActivity) getActivity(), getClass());
                break;
            case R.id.store_id_download:
                EventLogger.logEvent(getActivity(), "Click_Store_Detail", "Download");
                // Only download needs a network, checked before permission so no permission flow
                // starts while offline.
                if (!NetworkUtils.isNetworkAvailable(CollageMakerApplication.getAppContext())) {
                    Toast.makeText(CollageMakerApplication.getAppContext(), R.string.network_unavailable, Toast.LENGTH_LONG).show();
                    return;
                }
                // With permission the action runs at once; without it the action is stored in
                // pendingAction and resumed only after a grant.
                if (PermissionUtils.hasStoragePermission(getActivity())) {
                    StoreManager.getInstance().download(storeBean);
                } else {
                    pendingAction = REQUEST_PERMISSION_DOWNLOAD;
                    checkStoragePermission();
                }
                break;

            case R.id.store_id_use:
                useStoreItem();
                break;
            case R.id.store_id_buy:
                if (PermissionUtils.hasStoragePermission(getContext())) {
                    StoreManager.getInstance().purchase(getActivity(), storeBean.packageId);
                } else {
                    pendingAction = REQUEST_PERMISSION_BUY;
                    checkStoragePermission();
                }
                break;
            case R.id.store_id_unlock:
                EventLogger.logEvent(getActivity(), "Click_Store_Detail", "Unlock");
                if (PermissionUtils.hasStoragePermission(getContext())) {
                    FragmentFactory.showUnlockFragment((AppCompatActivity) getActivity(), storeBean);
                } else {
                    pendingAction = REQUEST_PERMISSION_UNLOCK;
                    checkStoragePermission();
                }
                break;
            case R.id.store_more:
                EventLogger.logEvent(getActivity(), "Click_Store_Detail", "More");
                // Closes this detail screen first, then opens the full store on this subclass's
                // tab.
                FragmentFactory.removeFragment((AppCompatActivity) getActivity(), getClass());
                Intent intent = new Intent(getContext(), StoreActivity.class);
                intent.putExtra("EXTRA_KEY_STORE_TAB", getStoreTabIndex());
                getActivity().startActivity(intent);
                break;
        }
    }

    @Override
    public final void onDownloadStart(String packageName) {
        if (storeBean != null && TextUtils.equals(storeBean.packageName, packageName)) {
            updateButtons();
        }
    }

    @Override
    public final void onDownloadProgress(String packageName, int progress) {
        if (storeBean != null && TextUtils.equals(storeBean.packageName, packageName)) {
            updateButtons();
        }
    }

    @Override
    public final void onDownloadSuccess(String packageName) {
        if (storeBean != null && TextUtils.equals(storeBean.packageName, packageName)) {
            updateButtons();
            if (closeWhenDownloadOk) {
                FragmentFactory.removeFragment((AppCompatActivity) getActivity(), getClass());
            }
        }
    }

    @Override
    public final void onDownloadFailed(String packageName) {
        if (storeBean != null && TextUtils.equals(storeBean.packageName, packageName)) {
            updateButtons();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (TextUtils.equals(key, "SubscribePro") || TextUtils.equals(key, storeBean.packageName)) {
            updateButtons();
        }
    }
}
