/*
 * Lets the user choose an aspect ratio for the collage from a horizontal RatioAdapter list. Each
 * pick stores the ratio through GraphicsItemHelper2 and passes a rect fitted to contentView to
 * RatioPresenter. The ratio and image position mode in effect on entry are kept, and carried
 * through saved state, so that Cancel can ask the presenter to revert to them. When opened with
 * the FROM_LAYOUT argument, it hides the top and bottom bars and their buttons, and enters and
 * leaves with a circular reveal centred at CENTRE_X/CENTRE_Y. Otherwise it removes itself through
 * FragmentFactory.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.baseutils.utils.RevealAnimationUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.adapter.RatioAdapter;
import com.jalralin.collagemaker.activity.adapter.SpaceItemDecoration;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.appdata.RatioStateStore;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.presenter.imageedit.RatioPresenter;
import com.jalralin.collagemaker.mvp.view.RatioView;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.share.EventTracker;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.R;

public class ImageRatioFragment
        extends BaseImageFragment
        implements RatioAdapter.OnRatioSelectedListener, RatioView {

    private RatioAdapter ratioAdapter;
    @BindView(R.id.ratio_recyclerView)
    RecyclerView mRatioRecyclerView;
    @BindView(R.id.ratio_title)
    TextView mRatioTitle;
    /**
     * Holds the ratio that was in effect on entry. It is -1 until onViewCreated sets it, and
     * onRatioChanged never updates it, so Cancel reverts to this value.
     */
    private float currentRatio = -1.0F;
    /**
     * Image position mode read from AppPreferences on entry. It is handed to revertRatio on
     * Cancel.
     */
    private int previousPositionMode = 0;
    /**
     * True when the FROM_LAYOUT argument is set. It switches off every canShow* hook and selects
     * the reveal animation for entry and exit.
     */
    private boolean fromLayout = false;

    private int centreX;
    private int centreY;
    /**
     * Set once by finishRatioEdit and never cleared, so the exit path runs at most once.
     */
    private boolean exiting = false;

    @Override
    protected final BasePresenter createPresenter() {
        return new RatioPresenter();
    }

    @Override
    protected final Rect getContentRect(int width, int height) {
        // Leaves a 180dp strip at the bottom for the ratio controls. For example, at 3 px per dp
        // and a height of 1920, the rect is 1920 − 540 = 1380 px tall.
        return new Rect(0, 0, width, height - DimensionUtils.dpToPx(mContext, 180.0F));
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_ratio_layout;
    }


    @Override
    protected final boolean canShowBottomBar() {
        return !this.fromLayout;
    }

    @Override
    protected final boolean canShowTopBar() {
        return !this.fromLayout;
    }

    @Override
    protected final boolean canShowDoneButton() {
        return !this.fromLayout;
    }

    @Override
    protected final boolean canShowUndoButton() {
        return !this.fromLayout;
    }

    @Override
    protected final boolean canShowSaveButton() {
        return !this.fromLayout;
    }

    @Override
    protected final boolean canShowCancelButton() {
        return !this.fromLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read before super.onViewCreated, which asks the canShow* hooks.
        // Without arguments, fromLayout stays false and the reveal centre stays at 0,0.
        if (getArguments() != null) {
            this.fromLayout = getArguments().getBoolean("FROM_LAYOUT", false);
            this.centreX = getArguments().getInt("CENTRE_X");
            this.centreY = getArguments().getInt("CENTRE_Y");
        }
        super.onViewCreated(view, savedInstanceState);

        LogUtils.log("ImageRatioFragment", "onViewCreated: savedInstanceState=" + savedInstanceState);
        LogUtils.log("ImageRatioFragment", "isGridContainerItemValid=" + GraphicsItemHelper2.isGridContainerItemValid());

        ViewUtils.applyTypeface(mContext, this.mRatioTitle);

        // The same ratio for the current single/non-single mode is given to the adapter and stored
        // as currentRatio.
        float ratio = GraphicsItemHelper2.getRatio(mContext, GraphicsItemHelper2.isSingleMode());
        this.mRatioRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        this.mRatioRecyclerView.addItemDecoration(new SpaceItemDecoration(
                DimensionUtils.dpToPx(mContext, 15.0F)));

        this.ratioAdapter = new RatioAdapter(mContext, ratio);
        this.mRatioRecyclerView.setAdapter(this.ratioAdapter);
        this.ratioAdapter.setListener(this);

        this.currentRatio = ratio;
        this.previousPositionMode = AppPreferences.getImagePositionMode(mContext,
                GraphicsItemHelper2.isSingleMode());

        if (fromLayout) {
            // Uses the screen width as the reveal radius, so the circle grows from the given
            // centre to at least that width.
            int radius = DimensionUtils.getScreenWidth(this.mContext);

            RevealAnimationUtils.revealIn(view, centreX, centreY, radius);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // onViewStateRestored runs after onViewCreated, so any saved value here replaces the one
        // just read from GraphicsItemHelper2.
        this.currentRatio = RatioStateStore.restoreRatio(savedInstanceState, this.currentRatio);
        int positionMode = previousPositionMode;
        // If there is no bundle, or the bundle has no key, the mode read in onViewCreated is kept.
        if (savedInstanceState != null) {
            positionMode = savedInstanceState.getInt("KEY_PREVIOUS_POSITION_MODE", positionMode);
        }

        LogUtils.log("ImageRatioBundle", "restorePreviousPositionModeValue=" + positionMode);
        previousPositionMode = positionMode;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        RatioStateStore.saveRatio(outState, currentRatio);

        LogUtils.log("ImageRatioBundle", "savePreviousPositionModeValue=" + previousPositionMode);
        // This key must match the one read in onViewStateRestored.
        outState.putInt("KEY_PREVIOUS_POSITION_MODE", previousPositionMode);
    }

    public final void finishRatioEdit() {
        // Guards against Apply and Cancel both triggering the exit, or one button firing twice.
        if (!this.exiting) {
            this.exiting = true;
            if (this.fromLayout) {
                // The return skips the direct removal below when the fragment was opened from the
                // layout.
                RevealAnimationUtils.revealOut(this.mActivity, this, this.centreX, this.centreY);
                return;
            }
            FragmentFactory.removeFragment(this.mActivity, ImageRatioFragment.class);
        }
    }

    @Override
    public void onDestroyView() {
        // Only delegates to the base class, and adds no cleanup of its own.
        super.onDestroyView();
    }

    @Override
    protected final String getFragmentName() {
        return "ImageRatioFragment";
    }

    @OnClick
    public void onClickBtnApply(View view) {
        finishRatioEdit();
        EventTracker.logEvent(this.mContext, "ImageEdit", "Ratio", "Apply");
    }

    /**
     * The revert must run before finishRatioEdit, while the presenter and contentView are still
     * in place.
     */
    @OnClick
    public void onClickBtnCancel(View view) {
        ((RatioPresenter) mPresenter).revertRatio(previousPositionMode, this.currentRatio, contentView);

        finishRatioEdit();
        EventTracker.logEvent(this.mContext, "ImageEdit", "Ratio", "Cancel");
    }

    //选择的宽高比
    @Override
    public final void onRatioChanged(int width, int height) {
        // Uses float division, so 4:3 gives 1.333 and 16:9 gives 1.778. A height of 0 gives
        // Infinity rather than an exception.
        float ratio = width * 1.0F / height;

        // Stores the ratio for the current mode, which is the value onViewCreated reads the next
        // time the fragment opens.
        GraphicsItemHelper2.setRatio(this.mContext, ratio, GraphicsItemHelper2.isSingleMode());
        // The fitted rect keeps a 30dp margin inside contentView.
        int margin = DimensionUtils.dpToPx(mContext, 30.0F);

        // The rect is computed from contentView's current size at the moment of the pick.
        Rect cropRect = ViewUtils.calculateRatioRect(contentView, ratio, margin);
        ((RatioPresenter) mPresenter).applyContainerRect(cropRect);
    }

}
