/*
 * Drives filter selection for the selected free item of the collage editor. The presenter loads
 * filters and answers through onAdapterCreated and onFilterSelected, which build or refresh the
 * thumbnail adapter. Thumbnail taps, selectFilter and finished downloads change mSelectedIndex and
 * mFilterAdjuster, then send a clone of the adjuster to the presenter through updateFilter. Pay
 * state lives in mNeedPay and mPreviewFilterName: while a paid preview is pending, the apply
 * button shows an unlock view instead of closing. StoreManager and BillingPrefs listeners
 * registered in onViewCreated and removed in onDestroyView react to downloads and billing
 * preference changes.
 */
package com.jalralin.collagemaker.activity.fragment.freefragment;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.jalralin.baseutils.cache.ThumbnailCache;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.RecyclerItemClickSupport;
import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.activity.adapter.FilterThumbnailAdapter;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.filter.bean.FilterItem;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.presenter.free.FreeFilterPresenter;
import com.jalralin.collagemaker.mvp.freeview.FilterView;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.store.FilterStoreFragment;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.jalralin.collagemaker.share.EventLogger2;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.R;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.a.c_2;

public class FreeFilterFragment extends FreeFilterBaseFragment implements
    SharedPreferences.OnSharedPreferenceChangeListener, FilterView, StoreManager.StoreListener {

    /**
     * Name of the paid filter being previewed, or null when none is. It survives recreation
     * through the saved instance state.
     */
    private String mPreviewFilterName;
    /**
     * True while the current selection must be bought before it can be applied; onClickBtnApply
     * checks it.
     */
    private boolean mNeedPay;
    /**
     * The activity's back and save controls, hidden while the unlock view is up and shown again
     * whenever pay state clears.
     */
    private View mBackView;
    private View mSaveView;
    private FilterThumbnailAdapter adapter;

    /**
     * The free item that the filter state was last synced for; refreshFilter compares it with the
     * current selection.
     */
    private FreeItem mFreeItem;
    private TextView mTipView;

    /**
     * Posted with a delay after each tip. The checks skip hiding once the tip view or activity is
     * gone or finishing.
     */
    private Runnable mHideTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTipView != null && mActivity != null && !mActivity.isFinishing()) {
                mTipView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected final String getFragmentName() {
        return "FreeFilterFragment";
    }

    @Override
    protected final BasePresenter createPresenter() {
        return new FreeFilterPresenter((ImageFreeActivity) getActivity());
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_filter_edit_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Recording the item now means a later refreshFilter sees no change until the selection
        // actually moves.
        mFreeItem = GraphicsItemHelper2.getSelectedFreeItem();
        mBackView = mActivity.findViewById(R.id.free_back);
        mSaveView = mActivity.findViewById(R.id.free_save);
        setupViews();

        mTipView = (TextView) mActivity.findViewById(R.id.tv_filter_tip);

        // Syncs only after the tip view is looked up, since the sync may lead to calls that show a
        // tip.
        syncFilterState();

        // Registered once per view here and removed in onDestroyView, so the two must stay paired.
        StoreManager.getInstance().addListener(this);
        BillingPrefs.registerListener(this);
    }

    private void showFilterTip(String filterName) {
        // "No Filter" is shown as the localized original label, and the match ignores case.
        if (filterName.equalsIgnoreCase("No Filter")) {
            filterName = ViewUtils.getLocalizedString(getContext(), R.string.original);
        }

        mTipView.setText(filterName);
        mTipView.setVisibility(View.VISIBLE);

        // Removing the pending callback first restarts the 1000 ms timer, so rapid selections keep
        // the tip until one second after the last one.
        mTipView.removeCallbacks(mHideTipRunnable);
        mTipView.postDelayed(mHideTipRunnable, 1000);

        LogUtils.log("TesterLog-Filter", "选取滤镜类型：" + filterName);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Preview name and pay flag are saved so a recreated fragment still blocks applying an
        // unpaid filter.
        if (outState != null) {
            outState.putString("mPreviewFilterName", mPreviewFilterName);
            outState.putBoolean("mNeedPay", mNeedPay);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            mPreviewFilterName = savedInstanceState.getString("mPreviewFilterName");
            mNeedPay = savedInstanceState.getBoolean("mNeedPay");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((FreeFilterPresenter) mPresenter).onEnterFilterMode();
    }

    /**
     * In the adjust tab (mTabIndex 1), the adjuster is taken from the selected item's existing
     * filter and its intensity applied before the presenter reloads the filter list. An item
     * without a filter keeps the current adjuster.
     */
    public final void syncFilterState() {
        if (mTabIndex == 1) {
            FreeItem freeItem = GraphicsItemHelper2.getSelectedFreeItem();
            if (freeItem != null && freeItem.getFilter() != null) {
                mFilterAdjuster = freeItem.getFilter().getAdjuster();
                applyIntensity();
            }
        }

        if (mPresenter != null) {
            ((FreeFilterPresenter) mPresenter).loadFilter();
        }
    }

    /**
     * Does nothing unless the selected free item changed since the last call. resetFilter gets the
     * item being left, so mFreeItem is updated only after it.
     */
    public final void refreshFilter() {
        FreeItem freeItem = GraphicsItemHelper2.getSelectedFreeItem();

        if (mFreeItem != freeItem) {
            // When leaving an item whose paid preview still has its billing pref set, the preview
            // is dropped and the presenter restores that item's filter before the new one is
            // synced.
            if(mPreviewFilterName != null && BillingPrefs.getBooleanPref(mContext, mPreviewFilterName)){
                mNeedPay = false;
                mPreviewFilterName = null;
                hideUnlockView();
                ((FreeFilterPresenter) mPresenter).restoreFilter(mFreeItem);
            }

            syncFilterState();
            mFreeItem = freeItem;
        }
    }

    /**
     * Finds filterName by exact match after addNewLooks, and applies the first match as a tap
     * would: selection, scroll, pay state, tip and presenter update. An unknown name or a missing
     * adapter changes nothing.
     */
    public final void selectFilter(String filterName) {
        if (adapter != null && adapter.getItems() != null) {
            adapter.addNewLooks();
            for (int i = 0; i < adapter.getItems().size(); i++) {
                FilterItem item = adapter.getItem(i);
                if (item != null && TextUtils.equals(item.getName(), filterName)) {
                    // Pay state is decided from the item before the rest of the selection is
                    // applied.
                    updateSelection(item);
                    adapter.setSelectedPosition(i);
                    mLayoutManager.scrollToPositionWithOffset(i, mScrollOffset);
                    mFilterAdjuster = item.getFilterAdjuster();
                    mFilterAdjuster.n(1f);
                    mSelectedIndex = i;
                    mIntensity = 0;
                    updateSeekBar();
                    showFilterTip(item.getDisplayName());
                    updateFilter();
                    return;
                }
            }
        }
    }

    /**
     * Back first closes the intensity layout while mIntensityLayout is visible. Next it reverts a
     * pending preview to the original. Only after that does it close the fragment.
     */
    public final void handleBack() {
        if (ViewUtils.isVisible(mIntensityLayout)) {
            hideIntensityLayout();
            // Reports tab 0 to the presenter and redraws the selected row.
            onIntensityLayoutHidden();
        } else if(mPreviewFilterName != null && BillingPrefs.getBooleanPref(mContext, mPreviewFilterName)){
            resetToOriginal();
        } else {
            FragmentFactory.removeFragment(mActivity, this.getClass());
        }
    }

    /**
     * Drops any paid preview and returns to index 0 with a newly built adjuster. It shows back and
     * save again, redraws the list and tabs, shows the original-name tip, then sends the new state
     * to the presenter.
     */
    private void resetToOriginal() {
        mNeedPay = false;
        mPreviewFilterName = null;
        mNeedPay = false;
        hideUnlockView();

        ViewUtils.setVisible(mBackView, true);
        ViewUtils.setVisible(mSaveView, true);

        // restore the intensity kept by the adapter for the previously previewed item
        adapter.getItem(mSelectedIndex).getFilterAdjuster().n(1f);

        // Index 0 gets a fresh adjuster instead of the adapter item's own one.
        mFilterAdjuster = new c_2();
        mSelectedIndex = 0;
        mIntensity = 0;
        adapter.setSelectedPosition(mSelectedIndex);
        mLayoutManager.scrollToPositionWithOffset(mSelectedIndex, mScrollOffset);
        updateSeekBar();
        refreshUi();
        refreshTabs();

        showFilterTip("No Filter");

        updateFilter();
    }

    /**
     * Undoes what a paid preview left on screen and tells the presenter that filter mode ended,
     * dropping both thumbnail caches. The presenter calls run only when an adapter was built;
     * tracking ends and listeners are removed either way.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.log("FreeFilterFragment", "onDestroyView");
        mNeedPay = false;
        hideUnlockView();
        ViewUtils.setVisible(mBackView, true);
        ViewUtils.setVisible(mSaveView, true);

        if (mPresenter != null && adapter != null) {
            ((FreeFilterPresenter) mPresenter).onExitFilterMode();

            adapter.clearCache();
            ((FreeFilterPresenter) mPresenter).clearThumbnailCache();
        }
        ScreenTracker.endTrack("Filter");
        StoreManager.getInstance().removeListener(this);
        BillingPrefs.unregisterListener(this);
    }

    /**
     * Ignored while the activity is processing. With a pending paid filter, it returns to tab 0
     * and shows the unlock view for the store item matching the preview name, hiding back and
     * save. If no store item matches, it reverts to the original; without pay state it closes the
     * fragment and logs the apply.
     */
    @OnClick(R.id.btn_apply)
    public void onClickBtnApply(View view) {
        if (mActivity instanceof ImageFreeActivity && ((ImageFreeActivity) mActivity)
            .isProcessing()) {
            return;
        }
        if (mNeedPay) {
            if (mTabIndex == 1) {
                mTabIndex = 0;
                // The TabLayout tab is selected too, so the strip matches mTabIndex.
                TabLayout tabLayout = (TabLayout) mRootView.findViewById(R.id.tabs);
                tabLayout.getTabAt(mTabIndex).select();
            }

            LogUtils.log("FreeFilterFragment", "点击应用按钮时显示购买弹窗");
            StoreItem bean = StoreManager.getInstance().findItem(mPreviewFilterName);
            if (bean != null) {
                showUnlockView(bean, getString(R.string.filter_count_desc, bean.count));
                ViewUtils.setVisibility(mBackView, View.INVISIBLE);
                ViewUtils.setVisibility(mSaveView, View.INVISIBLE);
            } else {
                LogUtils.log("FreeFilterFragment", "获取StoreBean失败，无法显示购买弹窗，应用原图");
                resetToOriginal();
            }
        } else {
            FragmentFactory.removeFragment(mActivity, FreeFilterFragment.class);
            LogUtils.log("TesterLog-Filter", "点击应用滤镜按钮");
            EventLogger2.logFeature(mContext, "FreeEdit", "Edit", "Filter/Apply");
        }
    }

    /**
     * Reports tab 0 to the presenter, then passes a value from mFilterAdjuster to the selected
     * adapter item's adjuster and redraws that row.
     */
    @Override
    protected final void onIntensityLayoutHidden() {
        ((FreeFilterPresenter) mPresenter).onFilterTabChanged(0);
        adapter.getItem(mSelectedIndex).getFilterAdjuster().n(mFilterAdjuster.t());
        adapter.notifyItemChanged(mSelectedIndex);
    }

    @Override
    protected final void onTabChanged() {
        ((FreeFilterPresenter) mPresenter).onFilterTabChanged(mTabIndex);
    }

    @Override
    protected final void updateFilter() {
        refreshUi();
        LogUtils.log("FreeFilterFragment", "updateFilter");
        try {
            ((FreeFilterPresenter) mPresenter).applyFilter(mSelectedIndex, (c_2) mFilterAdjuster.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void showAdjustPanel() {
        ((FreeFilterPresenter) mPresenter).onFilterTabChanged(1);
    }

    /**
     * A filter needs payment only when it is a pay item, its store package's billing pref is true
     * and there is no pro subscription; its name then becomes the preview. Any other filter clears
     * pay state, hides the unlock view and shows back and save.
     */
    private void updateSelection(FilterItem item) {
        if (item.isPayItem() && BillingPrefs.getBooleanPref(mContext, item.getStoreItem().packageName)
            && !BillingPrefs.isSubscribePro(mContext)) {
            mNeedPay = true;
            mPreviewFilterName = item.getName();
        } else {
            mNeedPay = false;
            hideUnlockView();
            ViewUtils.setVisible(mBackView, true);
            ViewUtils.setVisible(mSaveView, true);

            mPreviewFilterName = null;
        }
    }

    /**
     * Receives from the presenter the selected position, its adjuster, a thumbnail source bitmap,
     * a cache and a key prefix. The first call builds the adapter and installs the click handler
     * once. Later calls keep the adapter, clear its cached thumbnails, swap in the new bitmap,
     * prefix and cache, then reselect and scroll.
     */
    @Override
    public final void onAdapterCreated(ThumbnailCache cache, String keyPrefix, int position,
        c_2 adjuster, Bitmap selectedThumbnail) {
        mSelectedIndex = position;
        mFilterAdjuster = adjuster;
        if (adapter == null) {
            LogUtils.log("FreeFilterFragment", "onCreateFilterThumbnailAdapter mAdapter = null");
            List<FilterItem> filterBeans = getFilterItems();
            // With no filter items no adapter is made, so the next call takes this branch again.
            if (filterBeans == null || filterBeans.size() == 0) {
                return;
            }
            adapter = new FilterThumbnailAdapter(mContext, filterBeans, selectedThumbnail,
                cache, keyPrefix);
            adapter.getItems().get(mSelectedIndex).getFilterAdjuster().n(mFilterAdjuster.t());
            mRecyclerView.setAdapter(adapter);
            // The scroll to position 23 is posted so it runs after the adapter is set. It happens
            // only while the preference allows it and the store has items, and the preference is
            // cleared at once so it never repeats.
            if (AppPreferences.isMove2NewFilterEnabled(mContext)
                && !StoreManager.getInstance().getStoreItems().isEmpty()) {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.smoothScrollToPosition(23);
                    }
                });
                AppPreferences.disableMove2NewFilter(mContext);
            }

            updateSelection(adapter.getItems().get(mSelectedIndex));
            RecyclerItemClickSupport.addTo(mRecyclerView)
                .setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder holder,
                        int position) {
                        // && binds tighter than ||, so a tap is dropped on NO_POSITION, or when
                        // the activity is an ImageFreeActivity that is processing.
                        if (position == RecyclerView.NO_POSITION || mActivity instanceof ImageFreeActivity
                            && ((ImageFreeActivity) mActivity).isProcessing()) {
                            return;
                        }
                        hideUnlockView();
                        ViewUtils.setVisible(mBackView, true);
                        ViewUtils.setVisible(mSaveView, true);
                        // The last position opens the filter store fragment over the screen. This
                        // is checked before the same-index case, so the store entry never becomes
                        // the selection.
                        if (position == adapter.getItemCount() - 1) {
                            getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out,
                                    R.anim.bottom_in, R.anim.bottom_out)
                                .replace(R.id.full_screen_fragment_for_store,
                                    new FilterStoreFragment(),
                                    FilterStoreFragment.class.getName()).addToBackStack(null)
                                .commitAllowingStateLoss();
                            return;
                        }
                        // Tapping the current selection opens the intensity layout, except
                        // position 0 when the adapter forbids selecting it.
                        if (position == mSelectedIndex) {
                            if (position == 0 && !adapter.canSelectFirst()) {
                                return;
                            }
                            showIntensityLayout();
                            return;
                        }

                        adapter.setSelectedPosition(position);
                        FilterItem item = adapter.getItem(position);

                        // This runs on the item being left, so it must come before mSelectedIndex
                        // moves.
                        adapter.getItem(mSelectedIndex).getFilterAdjuster().n(1f);

                        updateSelection(item);

                        // If the store file is missing, only a download starts and mSelectedIndex
                        // stays on the old item. onDownloadSuccess applies the filter later if
                        // this position is still the adapter's selection.
                        if (item.getStoreItem() != null && !FileUtils.exists(item.getFilterAdjuster().b())) {
                            LogUtils.log("FreeFilterFragment", "onClickAdapter begin download");
                            StoreManager.getInstance().download(item.getStoreItem(), item.getDownloadKey());
                        } else {
                            try {
                                mFilterAdjuster = (c_2) item.getFilterAdjuster().clone();
                                mSelectedIndex = position;
                                mIntensity = 0;
                                updateSeekBar();
                                showFilterTip(item.getDisplayName());
                                updateFilter();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            // The initial selection is marked and scrolled into view once the handler is
            // installed.
            adapter.setSelectedPosition(mSelectedIndex);
            refreshUi();
            mLayoutManager.scrollToPositionWithOffset(mSelectedIndex, mScrollOffset);
        } else {
            adapter.clearCache();
            adapter.setBitmap(selectedThumbnail);
            adapter.setBaseName(keyPrefix);
            adapter.setThumbnailCache(cache);
            adapter.getItems().get(mSelectedIndex).getFilterAdjuster().n(mFilterAdjuster.t());
            adapter.setSelectedPosition(mSelectedIndex);
            adapter.notifyDataSetChanged();
            mLayoutManager.scrollToPositionWithOffset(mSelectedIndex, mScrollOffset);
            refreshUi();
            refreshTabs();
        }
    }

    /**
     * Presenter-driven selection: index and adjuster are updated and the list redrawn. Before an
     * adapter exists the call is ignored.
     */
    @Override
    public final void onFilterSelected(int position, c_2 adjuster) {
        if (adapter != null) {
            mSelectedIndex = position;
            mFilterAdjuster = adjuster;
            adapter.getItems().get(mSelectedIndex).getFilterAdjuster().n(mFilterAdjuster.t());
            adapter.setSelectedPosition(mSelectedIndex);
            adapter.notifyDataSetChanged();
            mRecyclerView.scrollToPosition(mSelectedIndex);
            refreshUi();
            refreshTabs();
        }
    }

    @Override
    public final void onDownloadStart(String key) {
        // Only keys starting with "filter_" belong to this list; other store downloads are
        // ignored.
        if (adapter != null && key != null && key.startsWith("filter_")) {
            int position = adapter.getPositionByName(key);
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public final void onDownloadProgress(String key, int progress) {
    }

    @Override
    public final void onDownloadSuccess(String key) {
        LogUtils.log("FreeFilterFragment", "downloadSuccess stikerName = " + key);

        if (adapter != null && key != null && key.startsWith("filter_")) {
            int position = adapter.getPositionByName(key);
            // -1 means the key is not in the adapter.
            if (position != -1) {
                adapter.notifyItemChanged(position);

                // Auto-applies only if no other thumbnail was picked after the download began.
                if (position == adapter.getSelectedPosition()) {
                    LogUtils.log("FreeFilterFragment", "downloadSuccess apply filter");
                    mRecyclerView.smoothScrollToPosition(position);
                    FilterItem item = adapter.getItem(position);
                    adapter.getItem(mSelectedIndex).getFilterAdjuster().n(1f);

                    // apply filter
                    mSelectedIndex = position;
                    // Unlike a tap, the item's adjuster is used directly here, without cloning.
                    mFilterAdjuster = item.getFilterAdjuster();
                    mIntensity = 0;
                    updateSeekBar();
                    showFilterTip(item.getDisplayName());
                    updateFilter();
                }
            }
        }
    }

    @Override
    public final void onDownloadFailed(String key) {
        if (adapter != null && key != null && key.startsWith("filter_")) {
            int position = adapter.getPositionByName(key);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * When the previewed filter's pref changes to false, the fragment closes. When a pro
     * subscription turns on, the fragment closes if the unlock view is showing; otherwise mNeedPay
     * clears and items redraw. Other keys, and pro turning off, change nothing.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (TextUtils.equals(key, mPreviewFilterName)) {
            LogUtils.log("FreeFilterFragment", "onSharedPreferenceChanged key = " + key);
            if (!BillingPrefs.getBooleanPref(mContext, key)) {
                FragmentFactory.removeFragment(mActivity, FreeFilterFragment.class);
            }
        } else if (TextUtils.equals("SubscribePro", key)) {
            if(BillingPrefs.isSubscribePro(mContext)) {
                if(isUnlockViewShowing()) {
                    FragmentFactory.removeFragment(mActivity, FreeFilterFragment.class);
                } else {
                    mNeedPay = false;
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
