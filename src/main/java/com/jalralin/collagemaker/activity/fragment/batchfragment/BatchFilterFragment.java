/*
 * Lets the user pick and tune one filter for every photo of a batch, in a panel that opens and
 * closes with a reveal animation around a centre point passed in the arguments. The presenter
 * calls applyFilter with the thumbnail source, the applied index and its adjuster; that call
 * builds or refreshes the thumbnail adapter. Taps, downloads finished by StoreManager and the
 * Apply button change currentFilterIndex and filterAdjuster, and updateFilter hands a clone of the
 * adjuster back to the presenter. needPay and previewFilterName record whether the applied filter
 * belongs to a paid pack; they decide whether Apply closes the panel or shows the unlock view.
 */
package com.jalralin.collagemaker.activity.fragment.batchfragment;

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
import com.jalralin.baseutils.utils.RevealAnimationUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.HandlerUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.RecyclerItemClickSupport;
import com.jalralin.collagemaker.activity.adapter.FilterThumbnailAdapter;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.filter.bean.FilterItem;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.mvpbatchview.FreeFilterView;
import com.jalralin.collagemaker.mvppresenter.BatchFilterPresenter;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.store.FilterStoreFragment;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.jalralin.collagemaker.R;
import jp.co.cyberagent.android.gpuimage.a.c_2;

import java.util.List;

public class BatchFilterFragment extends BaseBatchFragment implements SharedPreferences.OnSharedPreferenceChangeListener, FreeFilterView, StoreManager.StoreListener {
    private TextView filterTipView;
    private View topToolBarLayout;
    /**
     * Centre of the reveal animation, read from the CENTRE_X and CENTRE_Y arguments; it is used
     * both to open and to close the panel.
     */
    private int centreX;
    private int centreY;
    private FilterThumbnailAdapter thumbnailAdapter;

    /**
     * Package name of the paid pack whose filter is applied, or null; it is kept in step with
     * needPay by updatePayState and resetToNoFilter.
     */
    private String previewFilterName;
    private boolean needPay;
    /**
     * Set by the first exitWithAnimation so that later calls do not start the reveal-out a second
     * time.
     */
    private boolean applyPending = false;

    /**
     * Hides the filter name tip unless the view is gone or the activity is finishing.
     */
    private Runnable hideTipRunnable = () -> {
        if (filterTipView != null && mActivity != null && !mActivity.isFinishing()) {
            filterTipView.setVisibility(View.GONE);
        }
    };

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_filter_batch_layout;
    }

    @Override
    protected final BasePresenter createPresenter() {
        return new BatchFilterPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable root consumes touches, so taps on the panel do not reach the views beneath
        // it.
        view.setClickable(true);

        if (getArguments() != null) {
            centreX = getArguments().getInt("CENTRE_X");
            centreY = getArguments().getInt("CENTRE_Y");
        }

        // The list, its layout manager and scrollOffset must exist before the presenter loads the
        // panel, because applyFilter uses them.
        initViews();

        filterTipView = (TextView) mActivity.findViewById(R.id.tv_filter_tip);
        topToolBarLayout = mActivity.findViewById(R.id.top_tool_bar_layout);

        // The reveal centre is moved up by the status bar height, and the screen width is the
        // radius.
        final int offset = DimensionUtils.getStatusBarHeight(mContext);
        RevealAnimationUtils.revealIn(view, centreX, centreY - offset, DimensionUtils.getScreenWidth(mContext));

        if (mPresenter != null) ((BatchFilterPresenter) mPresenter).loadFilterPanel();

        // Both listeners are removed again in onDestroyView.
        StoreManager.getInstance().addListener(this);
        BillingPrefs.registerListener(this);
    }

    /**
     * "No Filter" is shown under the localized name of the original; each call restarts the
     * one-second timer that hides the tip.
     */
    private void showFilterTip(String filterName) {
        if (filterName.equalsIgnoreCase("No Filter")) {
            filterName = ViewUtils.getLocalizedString(getContext(), R.string.original);
        }

        filterTipView.setText(filterName);
        filterTipView.setVisibility(View.VISIBLE);
        // Removing the pending runnable first means only the latest tip sets the hiding time.
        HandlerUtils.removeRunnable(hideTipRunnable);
        HandlerUtils.postDelayed(hideTipRunnable, 1000L);

        LogUtils.log("TesterLog-Filter", "选取滤镜类型：" + filterName);
    }

    /**
     * Applies the first listed filter whose name matches; if none matches, nothing changes.
     */
    public final void selectFilterByName(String filterName) {
        if (thumbnailAdapter == null || thumbnailAdapter.getItems() == null) return;
        thumbnailAdapter.addNewLooks();

        for (int i = 0; i < thumbnailAdapter.getItems().size(); i++) {
            final FilterItem filter = thumbnailAdapter.getItem(i);
            if (filter != null && TextUtils.equals(filter.getName(), filterName)) {
                updatePayState(filter);
                thumbnailAdapter.setSelectedPosition(i);
                filterLayoutManager.scrollToPositionWithOffset(i, scrollOffset);
                // Puts 1f, the value the intensity bar shows as 100, back into the adjuster of the
                // filter that was applied. It must run before currentFilterIndex changes.
                thumbnailAdapter.getItem(currentFilterIndex).getFilterAdjuster().n(1f);
                filterAdjuster = filter.getFilterAdjuster();
                currentFilterIndex = i;
                selectedSubIndex = 0;
                updateFilterAdjuster();
                showFilterTip(filter.getDisplayName());
                updateFilter();
                break;
            }
        }
    }

    /**
     * A filter needs paying only when it is a pay item, the preference under its pack's package
     * name is true and the user is not subscribed to pro. In every other case the unlock view is
     * hidden and the top toolbar shown again.
     */
    private void updatePayState(FilterItem filterItem) {
        if (filterItem.isPayItem() && BillingPrefs.getBooleanPref(mContext, filterItem.getStoreItem().packageName) && !BillingPrefs.isSubscribePro(mContext)) {
            needPay = true;
            previewFilterName = filterItem.getStoreItem().packageName;
        } else {
            hideUnlockView();
            ViewUtils.setVisible(topToolBarLayout, true);
            needPay = false;
            previewFilterName = null;
        }
    }

    /**
     * The first call builds the adapter, its click handling and the selection; later calls keep
     * the adapter and only change its source bitmap, base name and selection.
     */
    @Override
    public final void applyFilter(ThumbnailCache thumbnailCache,
                            String baseName, int currentFilterIndex, c_2 filterAdjuster, Bitmap bitmap) {
        // Stored first, because the click listener and updatePayState below read these fields.
        this.currentFilterIndex = currentFilterIndex;
        this.filterAdjuster = filterAdjuster;
        if (thumbnailAdapter == null) {
            LogUtils.log("BatchFilterFragment", "onCreateFilterThumbnailAdapter mAdapter = null");
            List<FilterItem> filterItems = loadFilterItems();
            // With no filters nothing is built, so the next call tries again.
            if (filterItems == null || filterItems.size() == 0) {
                return;
            }

            thumbnailAdapter = new FilterThumbnailAdapter(mContext, filterItems, bitmap, thumbnailCache, baseName);
            // Copies the intensity of the presenter's adjuster into the thumbnail of the applied
            // filter.
            thumbnailAdapter.getItems().get(this.currentFilterIndex).getFilterAdjuster().n(this.filterAdjuster.t());
            filterRecyclerView.setAdapter(thumbnailAdapter);
            // This scroll happens once: the preference is switched off right after it is posted.
            if (AppPreferences.isMove2NewFilterEnabled(mContext) && !StoreManager.getInstance().getStoreItems().isEmpty()) {
                filterRecyclerView.post(() -> filterRecyclerView.smoothScrollToPosition(23));
                AppPreferences.disableMove2NewFilter(mContext);
            }

            updatePayState(thumbnailAdapter.getItems().get(this.currentFilterIndex));
            // The last position opens the filter store, a tap on the applied filter opens its
            // intensity bar, and any other position selects and applies a filter. For example,
            // with 30 items, position 29 opens the store.
            RecyclerItemClickSupport.addTo(filterRecyclerView).setOnItemClickListener((recyclerView, viewHolder, position) -> {
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                hideUnlockView();
                if (position == thumbnailAdapter.getItemCount() - 1) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out)
                            .replace(R.id.full_screen_fragment_for_store, new FilterStoreFragment(), FilterStoreFragment.class.getName())
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else if (position == this.currentFilterIndex) {
                    // The original at position 0 opens nothing when the adapter does not allow
                    // selecting it.
                    if (position == 0 && !thumbnailAdapter.canSelectFirst()) {
                        return;
                    }

                    confirmCurrentFilter();
                } else {
                    thumbnailAdapter.setSelectedPosition(position);
                    FilterItem filter = thumbnailAdapter.getItem(position);
                    // Resets the adjuster of the old filter before the index moves on, as in
                    // selectFilterByName.
                    thumbnailAdapter.getItem(this.currentFilterIndex).getFilterAdjuster().n(1f);
                    updatePayState(filter);
                    // A store filter whose file is not yet on disk is downloaded instead of
                    // applied. The thumbnail stays selected, so onDownloadSuccess applies it when
                    // the download finishes.
                    if (filter.getStoreItem() != null && !FileUtils.exists(filter.getFilterAdjuster().b())) {
                        LogUtils.log("BatchFilterFragment", "onClickAdapter begin download");
                        StoreManager.getInstance().download(filter.getStoreItem(), filter.getDownloadKey());
                    } else {
                        try {
                            // A clone is applied, so moving the intensity bar changes the working
                            // adjuster, and the thumbnail only takes it over through
                            // refreshCurrentItem.
                            this.filterAdjuster = (c_2) filter.getFilterAdjuster().clone();
                            this.currentFilterIndex = position;
                            selectedSubIndex = 0;
                            updateFilterAdjuster();
                            showFilterTip(filter.getDisplayName());
                            updateFilter();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Selects the applied filter, sets the intensity tab state and scrolls it to about the
            // middle of the screen.
            this.thumbnailAdapter.setSelectedPosition(this.currentFilterIndex);
            updateFilterSelection();
            filterLayoutManager.scrollToPositionWithOffset(this.currentFilterIndex, scrollOffset);
        } else {
            // The cached thumbnails are cleared so that they are drawn again from the new bitmap.
            thumbnailAdapter.clearCache();
            thumbnailAdapter.setBitmap(bitmap);
            thumbnailAdapter.setBaseName(baseName);
            thumbnailAdapter.getItems().get(this.currentFilterIndex).getFilterAdjuster().n(this.filterAdjuster.t());
            thumbnailAdapter.setSelectedPosition(this.currentFilterIndex);
            thumbnailAdapter.notifyDataSetChanged();
            filterLayoutManager.scrollToPositionWithOffset(this.currentFilterIndex, scrollOffset);
            updateFilterSelection();
            refreshThumbnails();
        }
    }

    /**
     * Only keys that start with "filter_" belong to this panel; the matching thumbnail is redrawn
     * to show the download state.
     */
    @Override
    public final void onDownloadStart(String key) {
        if (thumbnailAdapter != null) {
            if (key != null && key.startsWith("filter_")) {
                final int index = thumbnailAdapter.getPositionByName(key);
                thumbnailAdapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public final void onDownloadProgress(String key, int progress) {
    }

    @Override
    public final void onDownloadSuccess(String key) {
        LogUtils.log("BatchFilterFragment", "downloadSuccess stikerName = " + key);
        if (thumbnailAdapter != null) {
            if (key != null && key.startsWith("filter_")) {
                final int index = thumbnailAdapter.getPositionByName(key);
                if (index == -1) {
                    return;
                }

                thumbnailAdapter.notifyItemChanged(index);
                // The downloaded filter is applied only if its thumbnail is still the selected
                // one; otherwise only its thumbnail is redrawn.
                if (index == thumbnailAdapter.getSelectedPosition()) {
                    LogUtils.log("BatchFilterFragment", "downloadSuccess apply filter");
                    filterRecyclerView.smoothScrollToPosition(index);
                    FilterItem filter = thumbnailAdapter.getItem(index);
                    thumbnailAdapter.getItem(currentFilterIndex).getFilterAdjuster().n(1f);
                    currentFilterIndex = index;
                    filterAdjuster = filter.getFilterAdjuster();
                    selectedSubIndex = 0;
                    updateFilterAdjuster();
                    showFilterTip(filter.getDisplayName());
                    updateFilter();
                }
            }
        }
    }

    @Override
    public final void onDownloadFailed(String key) {
        if (thumbnailAdapter != null) {
            if (key != null && key.startsWith("filter_")) {
                final int index = thumbnailAdapter.getPositionByName(key);
                thumbnailAdapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * The pay state is kept across recreation, so Apply still shows the unlock view afterwards.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("mPreviewFilterName", previewFilterName);
            outState.putBoolean("mNeedPay", needPay);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            previewFilterName = savedInstanceState.getString("mPreviewFilterName");
            needPay = savedInstanceState.getBoolean("mNeedPay");
        }
    }

    /**
     * If the intensity layout shows, only the current thumbnail is refreshed. Otherwise the panel
     * closes, unless the previewed filter's preference is still true, in which case the choice
     * falls back to no filter.
     */
    public final void updateFilterState() {
        // hideIntensity also switches to the list tab, and refreshCurrentItem then copies the
        // edited intensity into the thumbnail.
        if (ViewUtils.isVisible(intensityLayout)) {
            hideIntensity();
            refreshCurrentItem();
        } else {
            // With no paid preview, or with its preference now false, the panel closes.
            if (previewFilterName == null || !BillingPrefs.getBooleanPref(mContext, previewFilterName)) {
                exitWithAnimation();
            } else {
                resetToNoFilter();
            }
        }
    }

    /**
     * Copies the working adjuster's intensity into the applied thumbnail and redraws only that
     * item.
     */
    @Override
    protected final void refreshCurrentItem() {
        if (thumbnailAdapter == null) return;
        thumbnailAdapter.getItem(currentFilterIndex).getFilterAdjuster().n(filterAdjuster.t());
        thumbnailAdapter.notifyItemChanged(currentFilterIndex);
    }

    /**
     * Index 0 is the original: the old filter's adjuster gets 1f again, a new adjuster replaces
     * the working one, the bar is reset, and the intensity tab is disabled because the index is 0.
     */
    private void resetToNoFilter() {
        needPay = false;
        previewFilterName = null;
        hideUnlockView();
        ViewUtils.setVisible(topToolBarLayout, true);
        thumbnailAdapter.getItem(currentFilterIndex).getFilterAdjuster().n(1f);
        filterAdjuster = new c_2();
        currentFilterIndex = 0;
        selectedSubIndex = 0;
        thumbnailAdapter.setSelectedPosition(currentFilterIndex);
        filterLayoutManager.scrollToPositionWithOffset(currentFilterIndex, scrollOffset);
        updateFilterAdjuster();
        updateFilterSelection();
        refreshThumbnails();
        showFilterTip("No Filter");
        updateFilter();
    }

    /**
     * If the previewed pack's preference turns false, the panel closes. If the user becomes a pro
     * subscriber, the panel closes while the unlock view is shown; otherwise payment is cleared
     * and the thumbnails are redrawn.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (TextUtils.equals(key, previewFilterName)) {
            LogUtils.log("BatchFilterFragment", "onSharedPreferenceChanged key = " + key);
            if (!BillingPrefs.getBooleanPref(mContext, key)) {
                exitWithAnimation();
            }
        } else if (TextUtils.equals("SubscribePro", key) && BillingPrefs.isSubscribePro(mContext)) {
            if (isUnlockViewShowing()) {
                exitWithAnimation();
            } else {
                needPay = false;
                thumbnailAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final String getFragmentName() {
        return "BatchFilterFragment";
    }

    /**
     * revealOut runs the closing animation around the same centre that the opening used.
     */
    private void exitWithAnimation() {
        if (!applyPending) {
            applyPending = true;
            RevealAnimationUtils.revealOut(mActivity, this, centreX, centreY);
        }
    }

    /**
     * The tab state is set first, and the presenter gets a clone, so later moves of the bar do not
     * change what it holds.
     */
    @Override
    protected final void updateFilter() {
        updateFilterSelection();
        LogUtils.log("BatchFilterFragment", "updateFilter");
        try {
            ((BatchFilterPresenter) mPresenter).applyFilter(currentFilterIndex, (c_2) filterAdjuster.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onFilterPanelHidden() {

    }

    @Override
    protected final void onNoFilterSelected() {

    }

    /**
     * Clears both thumbnail caches, shows the batch tools menu and toolbar again and removes the
     * listeners added in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.log("BatchFilterFragment", "onDestroyView");
        if (thumbnailAdapter != null && mPresenter != null) {
            thumbnailAdapter.clearCache();
            ((BatchFilterPresenter) mPresenter).clearThumbnailCache();
        }

        showBatchToolsMenu();
        hideUnlockView();
        ViewUtils.setVisible(topToolBarLayout, true);

        StoreManager.getInstance().removeListener(this);
        BillingPrefs.unregisterListener(this);
        ScreenTracker.trackScreen("Filter");
    }

    /**
     * A paid filter switches back to the list tab and shows the unlock view with the pack's filter
     * count. The toolbar is hidden with INVISIBLE, which keeps its space. Without a store item the
     * choice falls back to the original. An unpaid filter just closes the panel.
     */
    @OnClick
    public void onClickBtnApply(View view) {
        if (needPay) {
            if (tabIndex == 1) {
                tabIndex = 0;
                ((TabLayout) mRootView.findViewById(R.id.tabs)).getTabAt(tabIndex).select();
            }

            LogUtils.log("BatchFilterFragment", "点击应用按钮时显示购买弹窗");
            final StoreItem storeItem = StoreManager.getInstance().findItem(previewFilterName);
            if (storeItem != null) {
                showUnlockView(storeItem, getString(R.string.filter_count_desc, storeItem.count));
                ViewUtils.setVisibility(topToolBarLayout, View.INVISIBLE);
            } else {
                LogUtils.log("BatchFilterFragment", "获取StoreBean失败，无法显示购买弹窗，应用原图");
                resetToNoFilter();
            }
        } else {
            exitWithAnimation();
            LogUtils.log("TesterLog-Filter", "点击应用滤镜按钮");
        }
    }
}
