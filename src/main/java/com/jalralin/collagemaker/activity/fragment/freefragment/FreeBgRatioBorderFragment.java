/*
 * Hosts three editing pages in the child fragment manager and switches between them with
 * selectTab, which shows the chosen page and hides or removes the rest in one synchronous
 * transaction. The current tab survives recreation through the saved state. A lifecycle callback
 * watches the ratio page, so that when the page leaves on its own the whole panel closes. Back is
 * offered to the visible page first, and closePanel goes through ImageFreeActivity when that is
 * the host; otherwise the panel removes itself.
 */
package com.jalralin.collagemaker.activity.fragment.freefragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.activity.fragment.base.BaseFragment;

/**
 * The free editor's bottom panel with three tabs, Background (FreeBgListFragment), Border
 * (FreeBorderFragment) and Ratio (FreeRatioFragment), hosted in the child fragment manager. The
 * ratio page closes itself on Apply or Cancel, and the panel with it.
 */
public class FreeBgRatioBorderFragment extends BaseFragment {
    /**
     * Argument key for the tab to open first; saved state takes precedence over it.
     */
    public static final String ARG_TAB = "FREE_PANEL_TAB";
    public static final int TAB_BACKGROUND = 0;
    public static final int TAB_BORDER = 1;
    public static final int TAB_RATIO = 2;
    /**
     * Bundle key under which mCurrentTab is saved.
     */
    private static final String KEY_TAB = "mCurrentTab";

    TextView mBtnBackground;
    TextView mBtnBorder;
    TextView mBtnRatio;
    View mSelectedBackground;
    View mSelectedBorder;
    View mSelectedRatio;

    /**
     * Stays -1 until the first selectTab, so that first call never takes the early return.
     */
    private int mCurrentTab = -1;
    /**
     * True only while selectTab's transaction runs, so a ratio page removed by a tab switch does
     * not close the panel.
     */
    private boolean mSwitching;

    private final FragmentManager.FragmentLifecycleCallbacks mChildCallbacks =
            new FragmentManager.FragmentLifecycleCallbacks() {
                // Besides needing the ratio page to leave while the ratio tab is current and no
                // switch is running, the panel itself must be attached and not leaving, so a panel
                // that is already closing, and takes its pages with it, does not run closePanel
                // again.
                @Override
                public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                    // The ratio page removed itself (Apply or Cancel): the panel closes too.
                    if (f instanceof FreeRatioFragment && !mSwitching && f.isRemoving()
                            && mCurrentTab == TAB_RATIO && isAdded() && !isRemoving()) {
                        closePanel();
                    }
                }
            };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_free_bg_ratio_border;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered non-recursively, so only direct child pages are watched; it is unregistered
        // in onDestroyView, which keeps one registration per view.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(mChildCallbacks, false);
        // Saved state wins over the argument, and both default to the background tab.
        int tab = TAB_BACKGROUND;
        if (savedInstanceState != null) {
            tab = savedInstanceState.getInt(KEY_TAB, TAB_BACKGROUND);
        } else if (getArguments() != null) {
            tab = getArguments().getInt(ARG_TAB, TAB_BACKGROUND);
        }
        selectTab(tab);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TAB, mCurrentTab);
    }

    @Override
    public void onDestroyView() {
        getChildFragmentManager().unregisterFragmentLifecycleCallbacks(mChildCallbacks);
        super.onDestroyView();
    }

    /**
     * Matches the clicked view by identity against the three tab buttons and ignores any other
     * view.
     */
    public void onClickView(View view) {
        if (view == mBtnBackground) {
            selectTab(TAB_BACKGROUND);
        } else if (view == mBtnBorder) {
            selectTab(TAB_BORDER);
        } else if (view == mBtnRatio) {
            selectTab(TAB_RATIO);
        }
    }

    /**
     * Any value other than the border and ratio tabs, -1 included, maps to the background list, so
     * callers always get a page class.
     */
    private static Class<? extends Fragment> pageOf(int tab) {
        switch (tab) {
            case TAB_BORDER:
                return FreeBorderFragment.class;
            case TAB_RATIO:
                return FreeRatioFragment.class;
            default:
                return FreeBgListFragment.class;
        }
    }

    /**
     * Shows the tab's page (made on first use), hides the others and marks the tab.
     */
    public void selectTab(int tab) {
        // A tap on the current tab does nothing while its page exists; checking that the page
        // exists lets a lost page be made again.
        if (tab == mCurrentTab && getChildFragmentManager().findFragmentByTag(pageOf(tab).getName()) != null) {
            return;
        }
        LogUtils.log("FreeBgRatioBorderFragment", "selectTab " + tab);
        mSwitching = true;
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = TAB_BACKGROUND; i <= TAB_RATIO; i++) {
            Fragment page = manager.findFragmentByTag(pageOf(i).getName());
            if (i == tab) {
                if (page == null) {
                    try {
                        // Pages are made by reflection from their class, which needs an accessible
                        // no-argument constructor; if that fails, this page is skipped and the
                        // rest of the switch goes on.
                        page = pageOf(i).newInstance();
                    } catch (java.lang.InstantiationException | IllegalAccessException e) {
                        LogUtils.error("FreeBgRatioBorderFragment", "cannot make page " + i, e);
                        continue;
                    }
                    // Each page is tagged with its class name, which is how the later lookups find
                    // it.
                    transaction.add(R.id.free_panel_container, page, pageOf(i).getName());
                } else {
                    transaction.show(page);
                }
            } else if (page != null) {
                // The ratio page is made anew each time, so it reads the current ratio.
                if (i == TAB_RATIO) {
                    transaction.remove(page);
                } else {
                    transaction.hide(page);
                }
            }
        }
        // Committed at once rather than later, so the ratio page's removal and its lifecycle
        // callback happen while mSwitching is still true, and the new page is in place before the
        // markers change.
        transaction.commitNowAllowingStateLoss();
        mSwitching = false;
        mCurrentTab = tab;
        // Only the current tab's marker is visible; INVISIBLE keeps the space of the other
        // markers.
        mSelectedBackground.setVisibility(tab == TAB_BACKGROUND ? View.VISIBLE : View.INVISIBLE);
        mSelectedBorder.setVisibility(tab == TAB_BORDER ? View.VISIBLE : View.INVISIBLE);
        mSelectedRatio.setVisibility(tab == TAB_RATIO ? View.VISIBLE : View.INVISIBLE);
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    private void closePanel() {
        if (mActivity instanceof ImageFreeActivity) {
            ((ImageFreeActivity) mActivity).closePage(FreeBgRatioBorderFragment.class);
        } else if (getFragmentManager() != null) {
            // Without an ImageFreeActivity host, the panel removes itself through its own manager;
            // with no manager, nothing happens.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Back goes to the open page first, then closes the panel.
     */
    @Override
    public boolean onBackPressed() {
        // Looks up the current tab's page by its class-name tag; only a BaseFragment page is
        // offered Back, and a true result from it keeps the panel open.
        Fragment page = getChildFragmentManager().findFragmentByTag(pageOf(mCurrentTab).getName());
        if (page instanceof BaseFragment && ((BaseFragment) page).onBackPressed()) {
            return true;
        }
        closePanel();
        // Always returns true, so Back never goes past the panel.
        return true;
    }
}
