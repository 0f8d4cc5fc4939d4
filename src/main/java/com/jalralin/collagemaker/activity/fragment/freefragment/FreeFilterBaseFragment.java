/*
 * Gives filter pages a shared panel. setupViews binds the list, tabs, intensity slider and unlock
 * bar from mRootView, and the subclass reacts through four hooks. Choosing the second tab shows
 * the slider and calls showAdjustPanel, and each move of the slider by the user goes into
 * mFilterAdjuster and then updateFilter. Code that changes mTabIndex itself uses refreshTabs,
 * which marks the tab without firing the hooks. mSelectedIndex, which the subclass sets, decides
 * whether the intensity tab can be used.
 */
package com.jalralin.collagemaker.activity.fragment.freefragment;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.filter.FilterCatalog;
import com.jalralin.collagemaker.filter.bean.FilterItem;
import com.jalralin.collagemaker.store.bean.StoreItem;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.a.c_2;

/**
 * The filter panel of the free editor: the filter row list (mRecyclerView), two tabs (0 filters,
 * 1 intensity) and the intensity slider (mIntensityLayout) that sets the working settings' alpha,
 * plus the unlock bar of a paid filter. The subclass applies the filter in its hooks.
 */
public abstract class FreeFilterBaseFragment extends FreeBaseFragment {
    /**
     * 0 for the filter list tab and 1 for the intensity tab; both the tab listener and
     * hideIntensityLayout write it.
     */
    protected int mTabIndex;
    /**
     * Row of the current filter in the list; row 0 disables the intensity tab in refreshUi.
     */
    protected int mSelectedIndex;
    /** The adjustment being edited on the intensity tab (0: the filter's intensity). */
    protected int mIntensity;
    /**
     * Pixel offset, computed in setupViews, used to scroll rows into place; 100dp is 300px at a
     * density of 3.
     */
    protected int mScrollOffset;
    /**
     * The slider's moves go into this object through n, and updateSeekBar reads it back through t.
     */
    protected c_2 mFilterAdjuster = new c_2();
    protected LinearLayoutManager mLayoutManager;
    protected RecyclerView mRecyclerView;
    /** The intensity layout. */
    protected View mIntensityLayout;

    private TabLayout mTabLayout;
    private SeekBar mIntensitySeekBar;
    private TextView mIntensityValue;
    private View mUnlockView;
    private TextView mUnlockText;
    private StoreItem mUnlockItem;
    /**
     * True while refreshTabs selects a tab from code, so the tab listener skips its hooks.
     */
    private boolean mSettingTabs;

    /** The intensity layout was closed (Back). */
    protected abstract void onIntensityLayoutHidden();

    /** The user picked tab mTabIndex. */
    protected abstract void onTabChanged();

    /** Apply mFilterAdjuster at row mSelectedIndex. */
    protected abstract void updateFilter();

    /** The intensity tab opened. */
    protected abstract void showAdjustPanel();

    /**
     * Binds the list, tabs, slider and unlock bar of the layout.
     */
    protected void setupViews() {
        // mRootView must already be inflated when this runs, because every view below is found in
        // it.
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.free_filter_recycler);
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Rows scroll to about a third of the screen width from the left.
        mScrollOffset = DimensionUtils.dpToPx(mContext, 100);
        mIntensityLayout = mRootView.findViewById(R.id.free_filter_intensity_layout);
        mIntensitySeekBar = (SeekBar) mRootView.findViewById(R.id.free_filter_intensity_seekbar);
        mIntensityValue = (TextView) mRootView.findViewById(R.id.free_filter_intensity_value);
        mUnlockView = mRootView.findViewById(R.id.free_filter_unlock_layout);
        mUnlockText = (TextView) mRootView.findViewById(R.id.free_filter_unlock_text);
        mRootView.findViewById(R.id.free_filter_unlock_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mUnlockItem is null after hideUnlockView, so a tap on the bar does nothing
                // unless a paid filter is shown.
                if (mUnlockItem != null) {
                    FragmentFactory.showUnlockFragment(mActivity, mUnlockItem);
                }
            }
        });
        // The slider runs from 0 to 100, and user positions are divided by 100; for example, 40
        // becomes 0.4f.
        mIntensitySeekBar.setMax(100);
        mIntensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mIntensityValue.setText(String.valueOf(progress));
                // Only moves made by the user reach mFilterAdjuster and updateFilter, so when
                // updateSeekBar sets the slider from code, only the number is refreshed.
                if (fromUser) {
                    mFilterAdjuster.n(progress / 100f);
                    updateFilter();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mTabLayout = (TabLayout) mRootView.findViewById(R.id.tabs);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.free_filter_tab));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.free_adjust_tab));
        // The listener is attached after both tabs are added, so the automatic selection of the
        // first added tab fires no hook.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (mSettingTabs) {
                    return;
                }
                mTabIndex = tab.getPosition();
                // The intensity tab shows the slider before showAdjustPanel runs, and any other
                // tab hides it; onTabChanged runs in both cases, after the layout has changed.
                if (mTabIndex == 1) {
                    showIntensityLayout();
                    showAdjustPanel();
                } else {
                    hideIntensityLayout();
                }
                onTabChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Shows the working settings' intensity on the slider.
     */
    protected void applyIntensity() {
        updateSeekBar();
    }

    /**
     * Sets the slider to the working settings' intensity (alpha 0..1 as 0..100).
     */
    protected void updateSeekBar() {
        if (mIntensitySeekBar != null && mFilterAdjuster != null) {
            // The value from t is scaled by 100 and rounded; for example, 0.756 gives 76.
            int progress = Math.round(mFilterAdjuster.t() * 100f);
            mIntensitySeekBar.setProgress(progress);
            mIntensityValue.setText(String.valueOf(progress));
        }
    }

    /**
     * The intensity tab works only for a filter row other than the original (or an adjustable
     * original).
     */
    protected void refreshUi() {
        if (mTabLayout != null && mTabLayout.getTabCount() > 1) {
            // The second tab's view is reached through the TabLayout's first child, the strip that
            // holds the tab views; it is disabled and faded to 0.4 while row 0 is selected.
            View tabView = ((android.view.ViewGroup) mTabLayout.getChildAt(0)).getChildAt(1);
            if (tabView != null) {
                tabView.setEnabled(mSelectedIndex != 0);
                tabView.setAlpha(mSelectedIndex != 0 ? 1f : 0.4f);
            }
        }
    }

    /**
     * Marks tab mTabIndex without running the tab hooks.
     */
    protected void refreshTabs() {
        // Out-of-range indexes and an already selected tab are ignored.
        if (mTabLayout != null && mTabIndex < mTabLayout.getTabCount()) {
            TabLayout.Tab tab = mTabLayout.getTabAt(mTabIndex);
            if (tab != null && !tab.isSelected()) {
                mSettingTabs = true;
                tab.select();
                mSettingTabs = false;
            }
        }
    }

    protected void showIntensityLayout() {
        updateSeekBar();
        if (mIntensityLayout != null) {
            mIntensityLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void hideIntensityLayout() {
        if (mIntensityLayout != null) {
            mIntensityLayout.setVisibility(View.GONE);
        }
        // Closing the layout while the intensity tab is current also moves the tab mark back to
        // the filter tab, through refreshTabs, so no hooks run.
        if (mTabIndex == 1) {
            mTabIndex = 0;
            refreshTabs();
        }
    }

    /**
     * The filter rows: the built-in filters then the downloaded ones (row index = filter type).
     */
    protected List<FilterItem> getFilterItems() {
        // Fetched from FilterCatalog on every call.
        return FilterCatalog.getFilterItems(mContext);
    }

    /**
     * Shows the unlock bar of a paid filter with its description.
     */
    protected void showUnlockView(StoreItem item, String description) {
        // The item is stored even when the bar view is missing, so the unlock button's target
        // stays in step with the last call.
        mUnlockItem = item;
        if (mUnlockView != null) {
            mUnlockText.setText(description);
            mUnlockView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideUnlockView() {
        mUnlockItem = null;
        if (mUnlockView != null) {
            mUnlockView.setVisibility(View.GONE);
        }
    }

    protected boolean isUnlockViewShowing() {
        // True only when the bar exists and is VISIBLE; GONE and INVISIBLE both count as not
        // showing.
        return mUnlockView != null && mUnlockView.getVisibility() == View.VISIBLE;
    }
}
