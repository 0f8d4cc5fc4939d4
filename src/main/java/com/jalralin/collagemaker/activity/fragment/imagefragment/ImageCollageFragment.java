/*
 * Runs the collage editing panel, which has three tabs (layout, border and background), each
 * backed by a child fragment in the child fragment manager. onViewCreated picks the starting tab
 * from the FRAGMENT_TAG argument and sends it through onClickView. That method highlights the tab,
 * adds its child fragment the first time or shows it again later, and hides the other two. The
 * apply button and the circle view close the panel unless the photo grid is still loading.
 * getContentRect reserves 180dp at the bottom of the board for the panel.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.widget.AnimCircleView;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentStack;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentTransactionUtils;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.appdata.BundleUtils;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.presenter.imageedit.ImageCollagePresenter;
import com.jalralin.collagemaker.ga.GaManager;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.share.EventTracker;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.R;

public class ImageCollageFragment extends BaseImageFragment
        implements View.OnClickListener {
    private static final String TAG = "ImageCollageFragment";
    @BindView(R.id.grid_layout)
    TextView mBtnLayout;
    @BindView(R.id.grid_border)
    TextView mBtnBorder;
    @BindView(R.id.grid_background)
    TextView mBtnBackground;

    @BindView(R.id.selected_layout)
    View mSelectedLayout;
    @BindView(R.id.selected_border)
    View mSelectedBorder;
    @BindView(R.id.selected_background)
    View mSelectedBackground;
    /**
     * Starts as the layout tab. When arguments exist this value is overwritten, with null if the
     * key is absent, and null also falls through to the layout tab.
     */
    private String fragmentTag = "LayoutFragment";
    /**
     * Passed unchanged to BackgroundListFragment under the same key, and may be null.
     */
    private String storeAutoShowName;

    @Override
    public final String getFragmentName() {
        return TAG;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_grid_layout;
    }

    @Override
    protected final BasePresenter createPresenter() {
        return new ImageCollagePresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the base class reports an invalid state, the panel removes itself from the activity
        // (only if its root view was inflated) and skips all the setup below.
        if (!isValidState()) {
            if (mRootView != null) {
                FragmentFactory.removeFragment(mActivity, ImageCollageFragment.class);
            }
            return;
        }
        // Labels shrink to 12 only when the reported screen width is exactly 480; every other
        // width keeps the size set in the layout.
        if (DimensionUtils.getScreenWidth(mContext) == 480) {
            mBtnLayout.setTextSize(12);
            mBtnBorder.setTextSize(12);
            mBtnBackground.setTextSize(12);
        }
        ViewUtils.applyTypeface(mBtnLayout, mContext);
        ViewUtils.applyTypeface(mBtnBorder, mContext);
        ViewUtils.applyTypeface(mBtnBackground, mContext);

        Bundle bundle = getArguments();
        if (bundle != null) {
            fragmentTag = getArguments().getString("FRAGMENT_TAG");
            storeAutoShowName = getArguments().getString("STORE_AUTOSHOW_NAME");
        }
        // For example, FRAGMENT_TAG "BorderFragment" calls onClickView(mBtnBorder), which adds
        // BorderFragment and hides the other two; any other value, including null, opens the
        // layout tab.
        if (TextUtils.equals(fragmentTag, "BackgroundListFragment")) {
            onClickView(mBtnBackground);
        } else if (TextUtils.equals(fragmentTag, "BorderFragment")) {
            onClickView(mBtnBorder);
        } else {
            onClickView(mBtnLayout);
        }

        View applyButton = view.findViewById(R.id.grid_apply);
        AnimCircleView animCircle = (AnimCircleView) mRootView.findViewById(R.id.circle_view);
        // Both controls go to onClick, which handles them the same way.
        ViewUtils.setClickListener(applyButton, this);
        ViewUtils.setClickListener(animCircle, this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The analytics session matches the visible lifetime: it starts here and ends in onStop.
        GaManager.startSession();
    }

    @Override
    public void onStop() {
        super.onStop();
        GaManager.endSession();
    }

    @OnClick({
            R.id.grid_layout,
            R.id.grid_border,
            R.id.grid_background
    })

    public void onClickView(View view) {
        // Each branch does nothing if its child is already showing, so tapping the current tab
        // again logs no event and runs no transaction.
        if (view == mBtnLayout) { // Layout
            if (!FragmentStack.isShowing(getChildFragmentManager(), LayoutFragment.class)) { // Layout
                EventTracker.logEvent(mContext, "ImageEdit", "Collage", "Layout");
                ViewUtils.setViewSelected(mSelectedLayout, true);
                ViewUtils.setViewSelected(mSelectedBorder, false);
                ViewUtils.setViewSelected(mSelectedBackground, false);
                // The active tab is drawn at full opacity and the other two at 0.4.
                ViewUtils.setViewAlpha(mBtnLayout, 1.0f);
                ViewUtils.setViewAlpha(mBtnBorder, 0.4f);
                ViewUtils.setViewAlpha(mBtnBackground, 0.4f);

                // Child fragments are tagged with their class names, so this lookup decides
                // between adding a new child once and showing the existing one again, which keeps
                // its state while hidden.
                Fragment f = getChildFragmentManager().findFragmentByTag(LayoutFragment.class.getName());
                if (f == null) { // Layout
                    FragmentTransactionUtils.addFragment(getChildFragmentManager(),
                            new LayoutFragment(), LayoutFragment.class);
                } else {
                    FragmentTransactionUtils.setFragmentVisible(getChildFragmentManager(),
                            LayoutFragment.class, true);
                }

                FragmentTransactionUtils.setFragmentVisible(getChildFragmentManager(),
                        BorderFragment.class, false);
                FragmentTransactionUtils.setFragmentVisible(getChildFragmentManager(),
                        BackgroundListFragment.class, false);
            }
        } else if (view == mBtnBorder) { // Border
            if (!FragmentStack.isShowing(getChildFragmentManager(), BorderFragment.class)) { // Border
                EventTracker.logEvent(mContext, "ImageEdit", "Collage", "Border");
                ViewUtils.setViewSelected(mSelectedLayout, false);
                ViewUtils.setViewSelected(mSelectedBorder, true);
                ViewUtils.setViewSelected(mSelectedBackground, false);
                ViewUtils.setViewAlpha(mBtnLayout, 0.4f);
                ViewUtils.setViewAlpha(mBtnBorder, 1.0f);
                ViewUtils.setViewAlpha(mBtnBackground, 0.4f);
                Fragment f = getChildFragmentManager().findFragmentByTag(BorderFragment.class.getName());
                if (f == null) { // Border
                    FragmentTransactionUtils.addFragment(getChildFragmentManager(),
                            new BorderFragment(), BorderFragment.class);
                } else {
                    FragmentTransactionUtils.setFragmentVisible(getChildFragmentManager(),
                            BorderFragment.class, true);
                }
                FragmentTransactionUtils.setFragmentVisible(getChildFragmentManager(),
                        LayoutFragment.class, false);
                FragmentTransactionUtils.setFragmentVisible(getChildFragmentManager(),
                        BackgroundListFragment.class, false);
            }
        } else if (view == mBtnBackground) { // Background
            if (!FragmentStack.isShowing(getChildFragmentManager(), BackgroundListFragment.class)) { // Background
                EventTracker.logEvent(mContext, "ImageEdit", "Collage", "Background");
                ViewUtils.setViewSelected(mSelectedLayout, false);
                ViewUtils.setViewSelected(mSelectedBorder, false);
                ViewUtils.setViewSelected(mSelectedBackground, true);
                ViewUtils.setViewAlpha(mBtnLayout, 0.4f);
                ViewUtils.setViewAlpha(mBtnBorder, 0.4f);
                ViewUtils.setViewAlpha(mBtnBackground, 1.0f);

                // This bundle is used only when BackgroundListFragment is first created; a child
                // that is shown again keeps the arguments it was given then.
                Bundle bundle = new Bundle();
                bundle.putBoolean("FROM_LAYOUT", true);
                bundle.putString("STORE_AUTOSHOW_NAME", storeAutoShowName);

                Fragment f = getChildFragmentManager().findFragmentByTag(BackgroundListFragment.class.getName());
                if (f == null) { // Background
                    Fragment fragment = new BackgroundListFragment();
                    fragment.setArguments(bundle);
                    FragmentTransactionUtils.addFragment(getChildFragmentManager(),
                            fragment, BackgroundListFragment.class);
                } else {
                    FragmentTransactionUtils.setFragmentVisible(getChildFragmentManager(),
                            BackgroundListFragment.class, true);
                }
                FragmentTransactionUtils.setFragmentVisible(getChildFragmentManager(),
                        BorderFragment.class, false);
                FragmentTransactionUtils.setFragmentVisible(getChildFragmentManager(),
                        LayoutFragment.class, false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Besides the fragment's own state, the current layout and background state from
        // GraphicsItemHelper2 go into the bundle.
        BundleUtils.saveLayoutState(outState, GraphicsItemHelper2.getLayoutState());
        BundleUtils.saveBackgroundState(outState, GraphicsItemHelper2.getBackgroundState());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onReleaseViews();

        // Screen tracking for the collage screen ends together with the view.
        ScreenTracker.endTrack("ImageCollageScreen");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.grid_apply:
            case R.id.circle_view:
                // While the grid is loading, a tap is only logged and the panel stays open.
                if (PhotoGridManager.getInstance(mContext).isLoading()) {
                    LogUtils.log(TAG, "Click when isLoading");
                    return;
                }
                // Applying turns off the animated circle hint and stores the current version code
                // with that choice.
                AppPreferences.setShowAnimCircleEnabled(mContext, false);
                AppPreferences.setShowAnimCircleVersion(mContext, DimensionUtils.getVersionCode(mContext));
                FragmentFactory.removeFragment(mActivity, ImageCollageFragment.class);
                EventTracker.logEvent(mContext, "ImageEdit", "Collage", "Apply");
                break;
        }
    }

    @Override
    protected final Rect getContentRect(int boardWidth, int boardHeight) {
        // The content area is the full board width minus 180dp of height. For example, at a
        // density where 180dp is 540 px, a 1920-tall board gives Rect(0, 0, width, 1380).
        int newHeight = boardHeight - DimensionUtils.dpToPx(mContext, 180);
        return new Rect(0, 0, boardWidth, newHeight);
    }
}
