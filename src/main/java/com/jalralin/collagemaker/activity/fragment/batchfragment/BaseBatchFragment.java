package com.jalralin.collagemaker.activity.fragment.batchfragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.baseutils.widget.SpeedRecyclerView;
import com.jalralin.collagemaker.activity.fragment.commonfragment.BaseMvpFragment;
import com.jalralin.collagemaker.activity.fragment.commonfragment.SubscribeProFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentStack;
import com.jalralin.collagemaker.activity.widget.BatchLayoutView;
import com.jalralin.collagemaker.activity.widget.BatchToolsMenuLayout;
import com.jalralin.collagemaker.filter.FilterCatalog;
import com.jalralin.collagemaker.filter.bean.FilterItem;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.mvpbatchview.FreeItemBaseView;
import com.jalralin.collagemaker.mvpview.BaseBatchView;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.R;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.a.c_2;

/**
 * Base for batch editing panels. Shared views are looked up in the host activity, not in this
 * fragment's layout, so a view the activity lacks stays null. Page and message calls are passed on
 * to the activity.
 */
public abstract class BaseBatchFragment<V extends BaseBatchView, T extends BasePresenter<V>> extends BaseMvpFragment<V, T> implements FreeItemBaseView {
    protected FrameLayout bottomLayout;
    protected SpeedRecyclerView speedRecyclerView;
    protected BatchLayoutView fitLayoutView;
    protected BatchToolsMenuLayout batchToolsMenu;
    protected View middleLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        middleLayout = mActivity.findViewById(R.id.middle_layout);
        bottomLayout = (FrameLayout) mActivity.findViewById(R.id.bottom_layout);
        speedRecyclerView = (SpeedRecyclerView) mActivity.findViewById(R.id.speed_recyclerView);
        fitLayoutView = (BatchLayoutView) mActivity.findViewById(R.id.fit_layout_view);
        batchToolsMenu = (BatchToolsMenuLayout) mActivity.findViewById(R.id.batch_tools_menu);
        unlockView = view.findViewById(R.id.batch_unlock_layout);

        // The middle layout uses the front colour while a panel is open and switches back in
        // onDestroyView.
        setMiddleLayoutBackground(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setMiddleLayoutBackground(false);
    }

    private void setMiddleLayoutBackground(boolean isFront) {
        // Null when the activity has no middle_layout; the colour is then left unchanged.
        if (middleLayout != null) {
            final int colorId = isFront ? R.color.color_3b3d40 : R.color.color_25272a;
            middleLayout.setBackgroundColor(getResources().getColor(colorId));
        }
    }

    protected final void showBatchToolsMenu() {
        ViewUtils.setVisible(batchToolsMenu, true);
    }

    @Override
    public final void refreshView() {
        // Does nothing until the strip has an adapter.
        if (speedRecyclerView != null && speedRecyclerView.getAdapter() != null) {
            speedRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Busy and loading states are ignored by batch panels.
     */
    @Override
    public final void setBusy(boolean show) {

    }

    @Override
    public final void setLoading(boolean show) {

    }

    @Override
    public final void showMessage(String msg) {
        // Unlike the other lookups, fitLayoutView is used without a check, so these two calls
        // require the activity to contain fit_layout_view.
        fitLayoutView.showMessage(msg);
    }

    @Override
    public final void hideLoading() {
        fitLayoutView.hideLoading();
    }

    @Override
    public final void openPage(Class clazz, Bundle bundle, boolean isRoot, boolean ignoreCheck) {
        FragmentFactory.showFragment(mActivity, clazz, bundle, isRoot, ignoreCheck);
    }

    @Override
    public final void closePage(Class clazz) {
        FragmentFactory.removeFragment(mActivity, clazz);
    }

    @Override
    public final boolean isPageOpen(final Class clazz) {
        return FragmentStack.isShowing(mActivity, clazz);
    }


    // note: unlock view (a locked store pack: unlock it, or get pro)

    /** The panel's unlock view (batch_unlock_layout), null when its layout has none. */
    private View unlockView;

    /**
     * Shows the unlock view for a locked store pack, with desc (e.g. "12 filters") under its
     * title. "Unlock" opens the pack's unlock page, "Get Pro" the subscription page.
     */
    protected final void showUnlockView(final StoreItem storeItem, String desc) {
        if (unlockView == null || storeItem == null) {
            return;
        }
        TextView descView = (TextView) unlockView.findViewById(R.id.batch_unlock_desc);
        ViewUtils.setText(descView, desc);
        unlockView.findViewById(R.id.batch_btn_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentFactory.showUnlockFragment(mActivity, storeItem);
            }
        });
        unlockView.findViewById(R.id.batch_btn_pro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("PRO_FROM", "MultiFit");
                FragmentFactory.addFragment(mActivity, SubscribeProFragment.class, args,
                        R.id.full_screen_fragment_for_pro, true);
            }
        });
        unlockView.setVisibility(View.VISIBLE);
    }

    protected final void hideUnlockView() {
        ViewUtils.setVisible(unlockView, false);
    }

    protected final boolean isUnlockViewShowing() {
        return ViewUtils.isVisible(unlockView);
    }

    // note: filter panel (used by BatchFilterFragment; views looked up in the panel's layout)

    protected RecyclerView filterRecyclerView;
    protected LinearLayoutManager filterLayoutManager;
    /** Offset that scrollToPositionWithOffset gives the selected thumbnail: about the screen centre. */
    protected int scrollOffset;
    /** Adapter position of the filter applied to the photos. */
    protected int currentFilterIndex;
    /** The adjuster (intensity and tone values) of that filter. */
    protected c_2 filterAdjuster = new c_2();
    /** Intensity step chosen on the intensity bar for the current filter (0 = full strength). */
    protected int selectedSubIndex;
    /** 0 the filter list, 1 the intensity bar. */
    protected int tabIndex;
    /** The intensity layout; visible while the intensity of the current filter is edited. */
    protected View intensityLayout;
    private SeekBar intensitySeekBar;
    private TextView intensityValue;
    private TabLayout tabLayout;

    /** Sets up the filter list, the intensity bar and the two tabs of the panel's layout. */
    protected void initViews() {
        filterRecyclerView = (RecyclerView) mRootView.findViewById(R.id.filter_recyclerView);
        intensityLayout = mRootView.findViewById(R.id.filter_intensity_layout);
        intensitySeekBar = (SeekBar) mRootView.findViewById(R.id.filter_intensity_seekBar);
        intensityValue = (TextView) mRootView.findViewById(R.id.filter_intensity_value);
        tabLayout = (TabLayout) mRootView.findViewById(R.id.tabs);
        filterLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        scrollOffset = mContext.getResources().getDisplayMetrics().widthPixels / 2
                - Math.round(40 * mContext.getResources().getDisplayMetrics().density);
        if (filterRecyclerView != null) {
            filterRecyclerView.setLayoutManager(filterLayoutManager);
        }
        if (intensitySeekBar != null) {
            intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    ViewUtils.setText(intensityValue, String.valueOf(progress));
                    if (fromUser) {
                        filterAdjuster.n(progress / 100f);
                        selectedSubIndex = 100 - progress;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // the filter is applied to every photo once the thumb is let go
                    updateFilter();
                }
            });
        }
        if (tabLayout != null) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.batch_tab_filter));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.batch_tab_adjust));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tabIndex = tab.getPosition();
                    if (tabIndex == 1) {
                        showIntensity();
                    } else {
                        hideIntensity();
                        refreshCurrentItem();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
    }

    /** The filters the panel lists, in filter-type order. */
    protected List<FilterItem> loadFilterItems() {
        return FilterCatalog.getFilterItems(mContext);
    }

    /** Moves the intensity bar to the current adjuster's intensity. */
    protected void updateFilterAdjuster() {
        int progress = Math.round(filterAdjuster.t() * 100f);
        selectedSubIndex = 100 - progress;
        if (intensitySeekBar != null) {
            intensitySeekBar.setProgress(progress);
        }
        ViewUtils.setText(intensityValue, String.valueOf(progress));
    }

    /** The intensity tab can be used only when a filter (not the original) is applied. */
    protected void updateFilterSelection() {
        boolean adjustable = currentFilterIndex > 0;
        if (intensitySeekBar != null) {
            intensitySeekBar.setEnabled(adjustable);
        }
        if (tabLayout != null && tabLayout.getTabAt(1) != null) {
            View tabView = tabLayout.getTabAt(1).view;
            if (tabView != null) {
                tabView.setEnabled(adjustable);
                tabView.setAlpha(adjustable ? 1f : 0.4f);
            }
        }
    }

    /** Redraws the filter thumbnails. */
    protected void refreshThumbnails() {
        if (filterRecyclerView != null && filterRecyclerView.getAdapter() != null) {
            filterRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /** A second tap on the applied filter opens its intensity bar. */
    protected void confirmCurrentFilter() {
        if (currentFilterIndex <= 0) {
            return;
        }
        if (tabLayout != null && tabLayout.getTabAt(1) != null && tabIndex != 1) {
            tabLayout.getTabAt(1).select();
        } else {
            showIntensity();
        }
    }

    private void showIntensity() {
        if (currentFilterIndex <= 0) {
            // nothing to adjust on the original: back to the list
            if (tabLayout != null && tabLayout.getTabAt(0) != null) {
                tabLayout.getTabAt(0).select();
            }
            onNoFilterSelected();
            return;
        }
        tabIndex = 1;
        updateFilterAdjuster();
        ViewUtils.setVisible(intensityLayout, true);
    }

    /** Closes the intensity bar and returns to the filter list. */
    protected void hideIntensity() {
        tabIndex = 0;
        ViewUtils.setVisible(intensityLayout, false);
        if (tabLayout != null && tabLayout.getTabAt(0) != null && tabLayout.getSelectedTabPosition() != 0) {
            tabLayout.getTabAt(0).select();
        }
        onFilterPanelHidden();
    }

    /** Hooks of the filter panel. */
    protected void refreshCurrentItem() {
    }

    protected void updateFilter() {
    }

    protected void onFilterPanelHidden() {
    }

    protected void onNoFilterSelected() {
    }
}
