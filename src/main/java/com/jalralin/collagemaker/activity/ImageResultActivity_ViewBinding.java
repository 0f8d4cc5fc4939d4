/*
 * Connects ImageResultActivity's fields to the views of its layout and sends taps on the back,
 * home and preview views to the activity's onClick. The constructor does all the lookups at once,
 * and unbind undoes them. Between the two calls, target holds the activity and the three click
 * views are kept so that their listeners can be removed.
 */
package com.jalralin.collagemaker.activity;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.activity.widget.CircularProgressView;
import com.jalralin.collagemaker.R;

public class ImageResultActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from the constructor until unbind; unbind uses null to detect that it already ran.
     */
    private ImageResultActivity target;
    /**
     * Kept only so unbind can remove the click listeners from these three views.
     */
    private View btnBackView;
    private View btnHomeView;
    private View previewView;

    /**
     * Each lookup throws if the id is missing from the layout or the view has the wrong type, so
     * layout changes must keep these ids.
     */
    public ImageResultActivity_ViewBinding(final ImageResultActivity target, View source) {
        this.target = target;

        View view;
        // The description string only appears in the exception message when the id is not found.
        view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'onClick'");
        // castView checks the type of a view that also needs a listener; the other fields use
        // findRequiredViewAsType, which finds and casts in one call.
        target.mBtnBack = Utils.castView(view, R.id.btn_back, "field 'mBtnBack'", AppCompatImageView.class);
        this.btnBackView = view;
        // The debouncing listener drops rapid repeat clicks, so one tap cannot, for example, start
        // two navigations.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_home, "field 'mBtnHome' and method 'onClick'");
        target.mBtnHome = Utils.castView(view, R.id.btn_home, "field 'mBtnHome'", AppCompatImageView.class);
        this.btnHomeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views without a click handler are only found, cast and stored.
        target.mSaveText = Utils.findRequiredViewAsType(source, R.id.save, "field 'mSaveText'", TextView.class);
        target.mShareRecyclerView = Utils.findRequiredViewAsType(source, R.id.share_recycler_view, "field 'mShareRecyclerView'", RecyclerView.class);
        target.mPreViewProgressbar = Utils.findRequiredViewAsType(source, R.id.results_page_save_progressbar, "field 'mPreViewProgressbar'", ProgressBar.class);
        target.mImageThumbnail = Utils.findRequiredViewAsType(source, R.id.results_page_thumbnail, "field 'mImageThumbnail'", ImageView.class);
        target.mPreviewLayout = Utils.findRequiredViewAsType(source, R.id.preview_layout, "field 'mPreviewLayout'", LinearLayout.class);
        // The preview view needs both a field and a click listener, so it follows the same steps
        // as the back and home buttons.
        view = Utils.findRequiredView(source, R.id.results_page_preview, "field 'mImagePreview' and method 'onClick'");
        target.mImagePreview = Utils.castView(view, R.id.results_page_preview, "field 'mImagePreview'", AppCompatImageView.class);
        this.previewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
        // Frame and linear layouts are bound with their own classes, so the layout must keep these
        // view types under these ids.
        target.mImagePreviewLayout = Utils.findRequiredViewAsType(source, R.id.results_page_preview_layout, "field 'mImagePreviewLayout'", FrameLayout.class);
        target.mSaveHintLayout = Utils.findRequiredViewAsType(source, R.id.save_hint_layout, "field 'mSaveHintLayout'", LinearLayout.class);
        target.mSaveProgressBar = Utils.findRequiredViewAsType(source, R.id.save_progressbar, "field 'mSaveProgressBar'", CircularProgressView.class);
        target.mSaveCompleteTV = Utils.findRequiredViewAsType(source, R.id.results_page_save_complete, "field 'mSaveCompleteTV'", TextView.class);
    }

    /**
     * Clears view references and removes the three click listeners, so views no longer call back
     * into the activity.
     */
    @Override
    public final void unbind() {
        ImageResultActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared first, so a second unbind throws instead of nulling fields twice.
        this.target = null;

        // Every field set in the constructor is cleared here, so the activity keeps no view
        // references after unbind.
        target.mBtnBack = null;
        target.mBtnHome = null;
        target.mSaveText = null;
        target.mShareRecyclerView = null;
        target.mPreViewProgressbar = null;
        target.mImageThumbnail = null;
        target.mPreviewLayout = null;
        target.mImagePreview = null;
        target.mImagePreviewLayout = null;
        target.mSaveHintLayout = null;
        target.mSaveProgressBar = null;
        target.mSaveCompleteTV = null;
        
        this.btnBackView.setOnClickListener(null);
        this.btnBackView = null;
        this.btnHomeView.setOnClickListener(null);
        this.btnHomeView = null;
        this.previewView.setOnClickListener(null);
        this.previewView = null;
    }
}
