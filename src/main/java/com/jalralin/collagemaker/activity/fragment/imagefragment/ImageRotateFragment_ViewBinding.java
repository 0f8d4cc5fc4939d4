/*
 * Connects an ImageRotateFragment to the scale bar, zoom buttons and text labels in its layout,
 * and attaches click listeners to nine buttons. Eight buttons — zoom in, zoom out, rotate 90, up,
 * down, left, right and reset — all call onBtnClick, which tells them apart by view id. Apply
 * calls onClickBtnApply instead. Each clickable view is also kept in a field here so unbind can
 * remove its listener. unbind then clears the fragment's view fields and every listener, and it
 * may run only once.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.activity.widget.RotateScaleBar;
import com.jalralin.collagemaker.R;

public class ImageRotateFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the binding as already cleared.
     */
    private ImageRotateFragment target;
    /**
     * These nine fields hold the clickable views only so their listeners can be removed on unbind.
     */
    private View zoomInView;
    private View zoomOutView;
    private View rotate90View;
    private View upView;
    private View downView;
    private View leftView;
    private View rightView;
    private View resetView;
    private View applyView;

    public ImageRotateFragment_ViewBinding(final ImageRotateFragment target, View source) {
        this.target = target;
        target.mRotateScaleBar = Utils.findRequiredViewAsType(source, R.id.rotate_scalebar, "field 'mRotateScaleBar'", RotateScaleBar.class);
        // Zoom in and zoom out are bound both as fields, so the fragment can enable or tint them,
        // and as click targets.
        View view = Utils.findRequiredView(source, R.id.btn_zoomin, "field 'mBtnZoomIn' and method 'onBtnClick'");
        target.mBtnZoomIn = Utils.castView(view, R.id.btn_zoomin, "field 'mBtnZoomIn'", AppCompatImageView.class);
        this.zoomInView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onBtnClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_zoomout, "field 'mBtnZoomOut' and method 'onBtnClick'");
        target.mBtnZoomOut = Utils.castView(view, R.id.btn_zoomout, "field 'mBtnZoomOut'", AppCompatImageView.class);
        this.zoomOutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onBtnClick(clicked);
            }
        });
        // The three text labels are fields only, with no listeners.
        target.mTvZoomIn = Utils.findRequiredViewAsType(source, R.id.tv_zoomin, "field 'mTvZoomIn'", TextView.class);
        target.mTvZoomOut = Utils.findRequiredViewAsType(source, R.id.tv_zoomout, "field 'mTvZoomOut'", TextView.class);
        target.mTvRotate90 = Utils.findRequiredViewAsType(source, R.id.tv_rotate90, "field 'mTvRotate90'", TextView.class);
        // The rotate-90 and direction buttons are bound only for clicks, so the fragment holds no
        // reference to them.
        view = Utils.findRequiredView(source, R.id.btn_rotate90, "method 'onBtnClick'");
        this.rotate90View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onBtnClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_up, "method 'onBtnClick'");
        this.upView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onBtnClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_down, "method 'onBtnClick'");
        this.downView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onBtnClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_left, "method 'onBtnClick'");
        this.leftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onBtnClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_right, "method 'onBtnClick'");
        this.rightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onBtnClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_reset, "method 'onBtnClick'");
        this.resetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onBtnClick(clicked);
            }
        });
        // Apply is the one button routed to a separate handler instead of onBtnClick.
        view = Utils.findRequiredView(source, R.id.btn_apply, "method 'onClickBtnApply'");
        this.applyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onClickBtnApply(clicked);
            }
        });
    }

    @Override
    public final void unbind() {
        ImageRotateFragment target = this.target;
        // A second unbind call throws, because target is already null.
        if (null == target) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mRotateScaleBar = null;
        // Once these fields are null, later calls to setZoomInEnabled or setZoomOutEnabled on the
        // fragment do nothing, because of their null checks.
        target.mBtnZoomIn = null;
        target.mBtnZoomOut = null;
        target.mTvZoomIn = null;
        target.mTvZoomOut = null;
        target.mTvRotate90 = null;
        // Removing each listener stops these views from holding the fragment through the anonymous
        // listener classes.
        this.zoomInView.setOnClickListener(null);
        this.zoomInView = null;
        this.zoomOutView.setOnClickListener(null);
        this.zoomOutView = null;
        this.rotate90View.setOnClickListener(null);
        this.rotate90View = null;
        this.upView.setOnClickListener(null);
        this.upView = null;
        this.downView.setOnClickListener(null);
        this.downView = null;
        this.leftView.setOnClickListener(null);
        this.leftView = null;
        this.rightView.setOnClickListener(null);
        this.rightView = null;
        this.resetView.setOnClickListener(null);
        this.resetView = null;
        this.applyView.setOnClickListener(null);
        this.applyView = null;
    }
}
