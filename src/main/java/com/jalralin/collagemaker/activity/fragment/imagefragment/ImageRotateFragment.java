/*
 * Provides the rotate, zoom and move tool for the selected image. Dragging the RotateScaleBar, the
 * zoom and 90° buttons, the four nudge buttons and reset each log a feature event and then call
 * RotatePresenter. setZoomInEnabled and setZoomOutEnabled grey out a zoom button and its label
 * through the RotateView interface. syncRotationWithItem folds an item's angle into the scale
 * bar's range. While the fragment is shown it locks swap, delete, filter and flip on the bottom
 * bar. onDestroyView releases the presenter and unlocks them again, but unlocks filter only when
 * not in edit mode.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.widget.RotateScaleBar;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.presenter.imageedit.RotatePresenter;
import com.jalralin.collagemaker.mvp.view.RotateView;
import com.jalralin.collagemaker.photoproc.graphicsitems.ImageItem;
import com.jalralin.collagemaker.share.EventLogger2;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.R;

public class ImageRotateFragment extends BaseImageFragment implements RotateView {
    @BindView(R.id.rotate_scalebar)
    RotateScaleBar mRotateScaleBar;
    @BindView(R.id.btn_zoomin)
    AppCompatImageView mBtnZoomIn;
    @BindView(R.id.btn_zoomout)
    AppCompatImageView mBtnZoomOut;
    @BindView(R.id.tv_zoomin)
    TextView mTvZoomIn;
    @BindView(R.id.tv_zoomout)
    TextView mTvZoomOut;
    @BindView(R.id.tv_rotate90)
    TextView mTvRotate90;
    /**
     * Ensures the "Scale" event is logged only on the first drag of the bar for each fragment
     * instance.
     */
    private boolean userScaled;
    /**
     * The distance, in pixels, that one nudge button moves the image: 3dp, so 9 px at 3 px per dp.
     * It is 0 until onViewCreated sets it.
     */
    private int stepSize;

    @Override
    protected final BasePresenter createPresenter() {
        return new RotatePresenter();
    }

    @Override
    protected final Rect getContentRect(int width, int height) {
        return new Rect(0, 0, width, height - DimensionUtils.dpToPx(mContext, 180.0F));
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_rotate_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bottomBar can be null here, in which case no locks are set.
        if (bottomBar != null) {
            bottomBar.setSwapLocked(true);
            bottomBar.setDeleteLocked(true);
            bottomBar.setFilterLocked(true);
            bottomBar.setFlipLocked(true);
        }
        ViewUtils.applyTypeface(this.mTvRotate90, mContext);
        stepSize = DimensionUtils.dpToPx(mContext, 3.0F);
        // Posted, so init runs on a later pass of the UI thread rather than inside onViewCreated.
        this.mRotateScaleBar.post(new Runnable() {
            @Override
            public final void run() {
                ImageRotateFragment.this.mRotateScaleBar.init();
            }
        });
        this.mRotateScaleBar.setOnRotateListener(new RotateScaleBar.OnRotateListener() {
            @Override
            public final void onRotate(float degree) {
                // the scale event is only reported once per fragment
                if (!userScaled) {
                    EventLogger2.logFeature(CollageMakerApplication.getAppContext(), "ImageEdit", "Rotate", "Scale");
                    userScaled = true;
                }
                ((RotatePresenter) ImageRotateFragment.this.mPresenter).rotate(degree);
            }
        });
    }

    @OnClick
    public void onBtnClick(View view) {
        // The default case comes first but applies only to ids not listed, so clicks from unlisted
        // views do nothing.
        switch (view.getId()) {
            default:
                return;
            case R.id.btn_zoomin:
                EventLogger2.logFeature(CollageMakerApplication.getAppContext(), "ImageEdit", "Rotate", "Zoomin");
                ((RotatePresenter) this.mPresenter).zoom(1.05F);
                return;
            // 0.952381 is about 1/1.05, so one zoom in followed by one zoom out multiplies the
            // scale by about 1.00000005, which returns it to roughly where it started.
            case R.id.btn_zoomout:
                EventLogger2.logFeature(CollageMakerApplication.getAppContext(), "ImageEdit", "Rotate", "Zoomout");
                ((RotatePresenter) this.mPresenter).zoom(0.952381F);
                return;
            case R.id.btn_rotate90:
                EventLogger2.logFeature(CollageMakerApplication.getAppContext(), "ImageEdit", "Rotate", "Rotate90");
                ((RotatePresenter) this.mPresenter).rotate(90.0F);
                return;
            // Moving up uses a negative y because screen y grows downward.
            case R.id.btn_up:
                EventLogger2.logFeature(CollageMakerApplication.getAppContext(), "ImageEdit", "Rotate", "Up");
                ((RotatePresenter) this.mPresenter).translate(0.0F, -this.stepSize);
                return;
            case R.id.btn_down:
                EventLogger2.logFeature(CollageMakerApplication.getAppContext(), "ImageEdit", "Rotate", "Down");
                ((RotatePresenter) this.mPresenter).translate(0.0F, this.stepSize);
                return;
            case R.id.btn_left:
                EventLogger2.logFeature(CollageMakerApplication.getAppContext(), "ImageEdit", "Rotate", "Left");
                ((RotatePresenter) this.mPresenter).translate(-this.stepSize, 0.0F);
                return;
            case R.id.btn_right:
                EventLogger2.logFeature(CollageMakerApplication.getAppContext(), "ImageEdit", "Rotate", "Right");
                ((RotatePresenter) this.mPresenter).translate(this.stepSize, 0.0F);
                return;
            // The bar is zeroed here as well, since the presenter's reset does not move the bar
            // itself.
            case R.id.btn_reset:
                EventLogger2.logFeature(CollageMakerApplication.getAppContext(), "ImageEdit", "Rotate", "Reset");
                ((RotatePresenter) this.mPresenter).reset();
                this.mRotateScaleBar.setRotateDegree(0.0F);
                return;
        }
    }

    public final void syncRotationWithItem(ImageItem item) {
        if (item == null)
            return;
        // Refreshes the item's angle before it is read.
        item.updateRotateAngle();
        float degree = item.getRotateAngle();
        // Java's float % keeps the sign of the dividend. Thus 350 gives 80, which is above 25, so
        // the bar shows −10; 100 gives 10, which is kept; −30 stays −30. The result is the offset
        // from a multiple of 90°, in the range (−90, 25].
        float remainder = degree % 90.0F;
        degree = remainder;
        if (remainder > 25.0F)
            degree = remainder - 90.0F;
        this.mRotateScaleBar.setRotateDegree(degree);
    }

    @Override
    protected final String getFragmentName() {
        return "ImageRotateFragment";
    }

    @Override
    public void onDestroyView() {
        // The presenter is released and editing mode is turned off only after the base class has
        // torn down the view.
        super.onDestroyView();

        LogUtils.log("ImageRotateFragment", "onDestroyView");
        ((RotatePresenter) mPresenter).release();
        setEditingMode(false);
        if (bottomBar != null) {
            bottomBar.setSwapLocked(false);
            bottomBar.setDeleteLocked(false);
            // In edit mode, the filter button stays locked after leaving rotate.
            if (!AppConfig.isEditMode()) {
                bottomBar.setFilterLocked(false);
            }
            bottomBar.setFlipLocked(false);
        }
        ScreenTracker.trackScreen("Rotate");
    }

    @OnClick
    public void onClickBtnApply(View view) {
        FragmentFactory.removeFragment(mActivity, ImageRotateFragment.class);
        LogUtils.log("TesterLog-Filter", "点击应用滤镜按钮");
        EventLogger2.logFeature(mContext, "ImageEdit", "Edit", "Rotate/Apply");
    }

    @Override
    public final void setZoomInEnabled(boolean enabled) {
        // The null check matters because unbind clears these views. Acting only when the state
        // changes avoids re-tinting on repeated calls. Enabled is shown in white and disabled in
        // dark grey, for both the icon and its label.
        if ((this.mBtnZoomIn != null) && (this.mBtnZoomIn.isEnabled() != enabled)) {
            this.mBtnZoomIn.setEnabled(enabled);
            this.mBtnZoomIn.setColorFilter(enabled ? Color.rgb(255, 255, 255) : Color.rgb(72, 72, 72));
            this.mTvZoomIn.setTextColor(enabled ? Color.WHITE : Color.rgb(72, 72, 72));
        }
    }

    @Override
    public final void setZoomOutEnabled(boolean enabled) {
        // Works the same way as setZoomInEnabled, but for the zoom-out button and its label.
        if ((this.mBtnZoomOut != null) && (this.mBtnZoomOut.isEnabled() != enabled)) {
            this.mBtnZoomOut.setEnabled(enabled);
            this.mBtnZoomOut.setColorFilter(enabled ? Color.rgb(255, 255, 255) : Color.rgb(72, 72, 72));
            this.mTvZoomOut.setTextColor(enabled ? Color.WHITE : Color.rgb(72, 72, 72));
        }
    }
}
