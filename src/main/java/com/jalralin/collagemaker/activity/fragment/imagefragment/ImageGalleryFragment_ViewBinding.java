/*
 * Connects an ImageGalleryFragment to the views of its inflated layout and undoes that connection
 * in unbind. The constructor looks up each view by id through Butter Knife's required-view
 * lookups, stores the cancel button, apply button, folder label, more/less sign and gallery view
 * in the fragment's fields, and sends clicks on cancel, apply and the folder chooser to the
 * matching handlers. Only the three clickable views are kept here, so that unbind can detach their
 * listeners.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.activity.gallery.ui.GalleryMultiSelectGroupView;
import com.jalralin.collagemaker.R;

public class ImageGalleryFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private ImageGalleryFragment target;
    /**
     * These three views are kept only so unbind can remove the click listeners set on them.
     */
    private View cancelView;
    private View applyView;
    private View folderView;

    public ImageGalleryFragment_ViewBinding(final ImageGalleryFragment target, View source) {
        this.target = target;
        View view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'mBtnCancel' and method 'onClickBtnCancel'");
        target.mBtnCancel = Utils.castView(view, R.id.btn_cancel, "field 'mBtnCancel'", AppCompatImageView.class);
        this.cancelView = view;
        // Butter Knife's debouncing listener ignores a click that comes while an earlier click is
        // still being handled, so a double tap does not cancel twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onClickBtnCancel(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_apply, "field 'mBtnApply' and method 'onClickBtnApply'");
        target.mBtnApply = Utils.castView(view, R.id.btn_apply, "field 'mBtnApply'", AppCompatImageView.class);
        this.applyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onClickBtnApply(clicked);
            }
        });
        target.mBtnSelectedFolder = Utils.findRequiredViewAsType(source, R.id.photo_folder, "field 'mBtnSelectedFolder'", TextView.class);
        target.mSignMoreLessView = Utils.findRequiredViewAsType(source, R.id.sign_more_less_view, "field 'mSignMoreLessView'", AppCompatImageView.class);
        target.mGalleryGroupView = Utils.findRequiredViewAsType(source, R.id.gallery_view, "field 'mGalleryGroupView'", GalleryMultiSelectGroupView.class);
        // The folder chooser is bound only for its click, so it sets no field on the fragment.
        view = Utils.findRequiredView(source, R.id.btn_choose_folder, "method 'onClickBtnFolder'");
        this.folderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onClickBtnFolder(clicked);
            }
        });
    }

    @Override
    public final void unbind() {
        ImageGalleryFragment target = this.target;
        // unbind may run only once per binding, and a second call throws.
        if (null == target) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mBtnCancel = null;
        target.mBtnApply = null;
        target.mBtnSelectedFolder = null;
        target.mSignMoreLessView = null;
        target.mGalleryGroupView = null;
        // Removing the listeners means the views no longer hold the fragment through the anonymous
        // listener classes.
        this.cancelView.setOnClickListener(null);
        this.cancelView = null;
        this.applyView.setOnClickListener(null);
        this.applyView = null;
        this.folderView.setOnClickListener(null);
        this.folderView = null;
    }
}
