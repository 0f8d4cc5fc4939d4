/*
 * Connects the btn_apply view in the fragment's layout to onClickBtnApply through a debouncing
 * listener, and unbind drops that listener and both references.
 */
package com.jalralin.collagemaker.activity.fragment.batchfragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.R;

public class BatchFilterFragment_ViewBinding implements Unbinder {
    private BatchFilterFragment target;

    private View btnApplyView;

    public BatchFilterFragment_ViewBinding(final BatchFilterFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_apply, "method 'onClickBtnApply'");
        btnApplyView = view;
        // DebouncingOnClickListener passes clicks on to doClick only after a click has not just
        // been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clickedView) {
                target.onClickBtnApply(clickedView);
            }
        });
    }

    @Override
    public final void unbind() {
        BatchFilterFragment target = this.target;
        // A second unbind throws, because the target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        btnApplyView.setOnClickListener(null);
        btnApplyView = null;
    }
}
