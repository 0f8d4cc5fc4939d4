/*
 * Shows the sticker picker: a pager of sticker panels, a tab indicator, a grid of recent stickers
 * and a button that opens the store. The panel lists are static and shared. loadStickerPanels
 * fills them, and onDataLoaded or onStoreItemAdded rebuild them, each time followed by notifying
 * the pager adapter and the indicator. onResume turns off selecting and dragging of graphics
 * items, and onDestroyView turns them back on. onDestroyView also unregisters both store listeners
 * and saves the recent sticker paths to preferences.
 */
package com.jalralin.collagemaker.activity.fragment.stickerfragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.baseutils.utils.JsonUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.activity.adapter.StickerPagerAdapter;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.widget.HistoryStickerView;
import com.jalralin.collagemaker.activity.widget.HorizontalTabPageIndicator;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.model.stickermodel.BaseStickerModel;
import com.jalralin.collagemaker.model.stickermodel.RecentStickerManager;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.share.EventLogger2;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.store.StoreListFragment;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.bean.StoreStickerItem;
import com.jalralin.collagemaker.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers with the store for two things: item changes, handled in onStoreItemAdded, and the data
 * load result, handled in onDataLoaded. Both registrations are undone in onDestroyView.
 */
public class StickerFragment extends StickerPanelBase implements HorizontalTabPageIndicator.OnTabClickListener,
        StoreManager.StoreListener, StoreManager.StoreDataListener {

    @BindView(R.id.top_tab_layout)
    ViewGroup mTopTabLayout;

    @BindView(R.id.page_indicator)
    HorizontalTabPageIndicator mPageIndicator;

    @BindView(R.id.btn_apply)
    AppCompatImageButton mBtnApply;

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    @BindView(R.id.history_sticker_view)
    HistoryStickerView mHistoryStickerView;

    /**
     * Label of the last page picked by the user, logged once in onDestroyView. It stays "Unknown"
     * until a page is selected.
     */
    private String mCurrentLabel = "Unknown";

    /**
     * True only while onStoreItemAdded is calling the adapter's notifyDataSetChanged.
     */
    public boolean mUpdatingPanels = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_sticker_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Store data still loading: rebuild the panels once it has arrived
        if (StoreManager.getInstance().isLoadingData()) {
            StoreManager.getInstance().addDataListener(this);
        }
        // The adapter is created in sticker mode for this fragment's child fragment manager.
        StickerPagerAdapter pagerAdapter = new StickerPagerAdapter(getChildFragmentManager(), MODE_STICKER);

        mHistoryStickerView.getGridView().setOnItemClickListener(this);

        // Fills the shared panel lists before the adapter is attached and before the saved page
        // index is applied.
        loadStickerPanels();
        mViewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current page alive.
        mViewPager.setOffscreenPageLimit(1);
        mPageIndicator.setViewPager(mViewPager);
        mPageIndicator.setOnTabClickListener(this);
        // Opens on the last selected page. A STORE_AUTOSHOW_NAME argument overrides that once with
        // the index the store reports for that pack.
        int item = AppPreferences.getPrefs(CollageMakerApplication.getAppContext()).getInt("DefaultStickerPager", 0);
        if (null != getArguments()) {
            String name = getArguments().getString("STORE_AUTOSHOW_NAME");
            if (null != name) {
                item = StoreManager.getInstance().indexOfStickerPanel(name);
                // The key is removed so that a later onViewCreated with the same arguments falls
                // back to the saved page.
                getArguments().remove("STORE_AUTOSHOW_NAME");
            }
        }
        mViewPager.setCurrentItem(item);

        View storeBtn = view.findViewById(R.id.btn_store);
        final View newMarkMore = view.findViewById(R.id.new_mark_more);
        ViewUtils.setVisible(newMarkMore, AppPreferences.isMoreNew(mContext));
        View shadowStore = view.findViewById(R.id.shadow_line_store);
        List<StoreItem> items = StoreManager.getInstance().getItems();
        // When the store reports no items (null or empty), the store button and its shadow are
        // hidden and no click listener is attached.
        if (null == items || items.isEmpty()) {
            storeBtn.setVisibility(View.GONE);
            shadowStore.setVisibility(View.GONE);
        } else {
            storeBtn.setVisibility(View.VISIBLE);
            shadowStore.setVisibility(View.VISIBLE);
            storeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    EventLogger2.logFeature(mContext, "Store", "Entry", "Sticker");
                    // The first click clears the "new" mark and records that in preferences, so
                    // the mark stays hidden on later opens.
                    if (ViewUtils.isVisible(newMarkMore)) {
                        ViewUtils.setVisible(newMarkMore, false);
                        AppPreferences.disableMoreNew(mContext);
                    }

                    StoreListFragment storeListFragment = new StoreListFragment();
                    storeListFragment.setFromPage("StickerFragment");
                    // The store list replaces the full-screen container and is put on the back
                    // stack, so Back closes it. commitAllowingStateLoss lets the commit go through
                    // even after state has been saved.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out)
                            .replace(R.id.full_screen_fragment_for_store, storeListFragment, StoreListFragment.class.getName())
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            });
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public final void onPageSelected(int position) {
                String label = getPanelLabel(position);
                // Apply/Cancel/Return only replace the initial "Unknown" label
                if ((!label.equals("Apply") && !label.equals("Cancel") && !label.equals("Return"))
                        || mCurrentLabel.equals("Unknown")) {
                    mCurrentLabel = label;
                }
                // The position is saved on every selection, so the next onViewCreated opens on
                // this page.
                AppPreferences.getPrefs(CollageMakerApplication.getAppContext()).edit().putInt("DefaultStickerPager", position).apply();
            }

            @Override
            public final void onPageScrollStateChanged(int state) {

            }
        });

        // Registered last, after the pager and indicator are set up, because onStoreItemAdded uses
        // both.
        StoreManager.getInstance().addListener(this);
    }

    /**
     * Jumps to the pager index that the store recorded for the pack in setStickerPanelIndex. Does
     * nothing before the view is bound.
     */
    public final void selectPanel(String itemName) {
        if (mViewPager != null)
            mViewPager.setCurrentItem(StoreManager.getInstance().indexOfStickerPanel(itemName));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sticker editing on the item view stays on while this fragment is showing, and
        // onDestroyView turns it off.
        if (mItemView != null)
            mItemView.setStickerEditing(true);

        GraphicsItemHelper2.setSelectEnabled(false);
        GraphicsItemHelper2.setDragEnabled(false);
    }

    @Override
    protected final void onStickerApplied(String label, Uri uri, float scale) {
        // The base class applies the sticker first, then the history grid is refreshed so it can
        // show the sticker just used.
        super.onStickerApplied(label, uri, scale);
        if (mHistoryStickerView != null)
            mHistoryStickerView.refresh();
    }

    @Override
    protected final String getHistoryKey(int position) {
        // Every position uses the same key. onDestroyView saves the recent paths under this same
        // key.
        return "RecentSticker";
    }

    @Override
    protected final BaseStickerModel getHistoryModel(int position) {
        BaseStickerModel model = null;
        if (mHistoryStickerView != null) {
            final List<BaseStickerModel> recentStickers = RecentStickerManager.getRecentStickers();
            // Returns null when the history view is not bound, the recent list is null, or the
            // position is outside 0 to size minus 1.
            if (null != recentStickers && position >= 0 && position < recentStickers.size())
                model = recentStickers.get(position);
        }
        return model;
    }

    /**
     * The five lists are parallel and always grow together, so index i in each of them describes
     * pager page i.
     */
    private static void loadStickerPanels() {
        sStickerPanelIcon.clear();
        sStickerPanelClass.clear();
        sStickerPanelLabel.clear();
        sStickerPanelNew.clear();
        sStickerPanelPro.clear();

        // The emoji panel always comes first, followed by the downloaded sticker packs
        sStickerPanelIcon.add(R.drawable.stickerpack_emoji);
        sStickerPanelClass.add("TwitterStickerPanel");
        sStickerPanelLabel.add("EMOJI");
        sStickerPanelNew.add(false);
        sStickerPanelPro.add(false);
        for (StoreStickerItem item : StoreManager.getInstance().getStickerItems()) {
            // Skips packs with stickerType 2, packs whose package name is already a label, and
            // packs that are not downloaded.
            if (item.stickerType != 2 && !sStickerPanelLabel.contains(item.packageName)
                    && StoreManager.isDownloaded(item)) {
                // The size taken before the add is the page index the new panel will get. With
                // only emoji present, the first pack gets 1 and the next gets 2.
                StoreManager.getInstance().setStickerPanelIndex(item, sStickerPanelClass.size());

                // Cloud panels carry icon 0 rather than a drawable id.
                sStickerPanelIcon.add(0);
                sStickerPanelClass.add("CloudStickerPanel");
                sStickerPanelLabel.add(item.packageName);
                sStickerPanelNew.add(false);
                // A panel is marked pro when activeType is 1 or 2.
                sStickerPanelPro.add(item.activeType == 1 ||
                        item.activeType == 2);
            }
        }

        LogUtils.log("StickerFragment", "BaseStickerPanel.sStickerPanelLabel = " + sStickerPanelLabel.size());
    }

    @Override
    public final void onTabClicked(int position) {
        LogUtils.log("TesterLog-Sticker", "点击Tab切换贴纸页面：" + getPanelLabel(position));
    }

    @Override
    public final String getFragmentName() {
        return "StickerFragment";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The data listener is removed again here, in case loading never finished while the view
        // existed.
        StoreManager.getInstance().removeListener(this);
        StoreManager.getInstance().removeDataListener(this);
        View canvasView = mActivity.findViewById(R.id.preview_layout);
        if (canvasView != null) {
            // Assumes the preview sits in a FrameLayout, and resets its margins to zero.
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)(canvasView.getLayoutParams());
            param.setMargins(0, 0, 0, 0);
            canvasView.setLayoutParams(param);
        }

        if (mItemView != null)
            mItemView.setStickerEditing(false);

        // Reverses the disabling done in onResume.
        GraphicsItemHelper2.setSelectEnabled(true);
        GraphicsItemHelper2.setDragEnabled(true);
        resetPanelState();

        // Recent sticker paths are saved as JSON under "RecentSticker" before release. If
        // serializing fails, nothing is saved but release still runs.
        ArrayList<String> recentPaths = RecentStickerManager.getRecentStickerPaths();
        try {
            String serialized = JsonUtils.serialize(recentPaths);
            AppPreferences.getPrefs(mContext).edit().putString("RecentSticker", serialized).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
        RecentStickerManager.release();

        EventLogger2.logFeature(CollageMakerApplication.getAppContext(), "ImageEdit-StickerFragment", "SwitchEmojiLabel", mCurrentLabel);

        ScreenTracker.endTrack("ImageStickerScreen");
    }

    @OnClick(R.id.btn_apply)
    public void onClickBtnApply(View view) {
        // Apply closes the panel by removing this fragment from the activity.
        FragmentFactory.removeFragment(mActivity, StickerFragment.class);
        LogUtils.log("TesterLog-Sticker", "点击应用贴纸按钮");
        EventLogger2.logFeature(mContext, "ImageEdit", "Sticker", "Apply");
    }

    /**
     * Download events are ignored here. Only onStoreItemAdded rebuilds the panels.
     */
    @Override
    public final void onDownloadSuccess(String item) { }

    @Override
    public final void onDownloadProgress(String item, int progress) { }

    @Override
    public final void onStoreItemAdded(String item) {
        // Skipped when the view is gone or the item is already a panel label.
        if (mViewPager != null && !sStickerPanelLabel.contains(item)) {
            int currentItem = mViewPager.getCurrentItem();
            // Clamps a stale index. With 3 labels and current 5, it becomes 2. With an empty list
            // it becomes -1, but the isEmpty guard below then leaves selectedItem as "".
            if (currentItem >= sStickerPanelLabel.size()) {
                currentItem = sStickerPanelLabel.size() - 1;
                EventLogger2.logFeature(mContext, "StickerError", "IndexOutOfBoundsException", sStickerPanelLabel.toString());
            } else if (currentItem < 0) {
                currentItem = 0;
            }

            // The selection is remembered by label rather than index, because a rebuild can shift
            // page indices.
            String selectedItem = "";
            if (!sStickerPanelLabel.isEmpty())
                selectedItem = sStickerPanelLabel.get(currentItem);

            sStickerPanelIcon.clear();
            sStickerPanelClass.clear();
            sStickerPanelLabel.clear();
            sStickerPanelNew.clear();
            sStickerPanelPro.clear();

            // Same build as loadStickerPanels, with the extra step of finding the new index of the
            // previously selected pack.
            sStickerPanelIcon.add(R.drawable.stickerpack_emoji);
            sStickerPanelClass.add("TwitterStickerPanel");
            sStickerPanelLabel.add("EMOJI");
            sStickerPanelNew.add(false);
            sStickerPanelPro.add(false);

            // Stays 0, the emoji page, if the previously selected pack is not in the rebuilt list.
            int selectedIndex = 0;

            for (StoreStickerItem storeItem : StoreManager.getInstance().getStickerItems()) {
                if (storeItem.stickerType != 2 && !sStickerPanelLabel.contains(storeItem.packageName)
                        && StoreManager.isDownloaded(storeItem)) {
                    if (TextUtils.equals(storeItem.packageName, selectedItem))
                        selectedIndex = sStickerPanelClass.size();

                    StoreManager.getInstance().setStickerPanelIndex(storeItem, sStickerPanelClass.size());

                    sStickerPanelIcon.add(0);
                    sStickerPanelClass.add("CloudStickerPanel");
                    sStickerPanelLabel.add(storeItem.packageName);
                    sStickerPanelNew.add(false);
                    sStickerPanelPro.add(storeItem.activeType == 1 ||
                            storeItem.activeType == 2);
                }
            }

            mUpdatingPanels = true;
            mViewPager.getAdapter().notifyDataSetChanged();
            mUpdatingPanels = false;

            // Jumps without animation to the recomputed page, then refreshes the indicator and
            // syncs it to the same page.
            mViewPager.setCurrentItem(selectedIndex, false);
            mPageIndicator.notifyDataSetChanged();
            mPageIndicator.setCurrentItem(selectedIndex);
        }
    }

    @Override
    public final void onStoreItemRemoved(String item) { }

    @Override
    public final void onDataLoaded(int code, boolean finish) {
        LogUtils.log("StickerFragment", "onDataLoaded : " + finish);
        // Rebuilds only on code 0 with finish true. The listener is then removed, so the rebuild
        // happens once.
        if (code == 0 && finish) {
            loadStickerPanels();
            mViewPager.getAdapter().notifyDataSetChanged();
            mPageIndicator.notifyDataSetChanged();

            StoreManager.getInstance().removeDataListener(this);
        }
    }

}
