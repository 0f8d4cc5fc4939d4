/*
 * Connects the fragment's apply and cancel buttons to its onBtnClick through debouncing click
 * listeners, and keeps both views so unbind can detach them.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.R;

public class ImageFrameFragment_ViewBinding implements Unbinder {
    private ImageFrameFragment target;
    private View cancelButton;
    private View applyButton;

    /**
     * Each lookup names the method it feeds, for the error raised when a required view is absent
     * from source.
     */
    public ImageFrameFragment_ViewBinding(ImageFrameFragment target, View source) {
        this.target = target;
        View view = Utils.findRequiredView(source, R.id.btn_apply, "method 'onBtnClick'");
        this.applyButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onBtnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onBtnClick'");
        this.cancelButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onBtnClick(v);
            }
        });
    }

    @Override
    public final void unbind() {
        // A second unbind throws, because the first one sets target to null.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            // Removing the listeners and clearing the fields drops the references to the fragment
            // and its buttons.
            this.applyButton.setOnClickListener(null);
            this.applyButton = null;
            this.cancelButton.setOnClickListener(null);
            this.cancelButton = null;
        }
    }
}
