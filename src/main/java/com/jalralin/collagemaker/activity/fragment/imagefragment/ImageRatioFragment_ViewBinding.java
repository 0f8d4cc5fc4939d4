/*
 * Connects an ImageRatioFragment to the ratio list and title in its layout, and sends clicks on
 * the apply and cancel buttons to its handlers. The buttons are stored only so unbind can remove
 * their listeners. unbind can be called once, and a second call throws.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.R;

public class ImageRatioFragment_ViewBinding implements Unbinder {
    private ImageRatioFragment target;
    private View applyView;
    private View cancelView;

    public ImageRatioFragment_ViewBinding(final ImageRatioFragment target, View source) {
        this.target = target;
        // The list and the title are fields only; no click handling is attached to them.
        this.target.mRatioRecyclerView = Utils.findRequiredViewAsType(source, R.id.ratio_recyclerView, "field 'mRatioRecyclerView'", RecyclerView.class);
        this.target.mRatioTitle = Utils.findRequiredViewAsType(source, R.id.ratio_title, "field 'mRatioTitle'", TextView.class);
        // Apply and cancel are bound only for their clicks, so the fragment gets no field for
        // either button.
        View view = Utils.findRequiredView(source, R.id.btn_apply, "method 'onClickBtnApply'");
        this.applyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onClickBtnApply(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClickBtnCancel'");
        this.cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onClickBtnCancel(clicked);
            }
        });
    }

    @Override
    public final void unbind() {
        ImageRatioFragment target = this.target;
        // target becomes null after the first unbind, which makes a repeat call fail here.
        if (null == target) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mRatioRecyclerView = null;
        target.mRatioTitle = null;
        this.applyView.setOnClickListener(null);
        this.applyView = null;
        this.cancelView.setOnClickListener(null);
        this.cancelView = null;
    }
}
