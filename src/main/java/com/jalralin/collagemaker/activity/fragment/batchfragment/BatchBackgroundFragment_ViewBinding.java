/*
 * A ButterKnife binder for BatchBackgroundFragment. The constructor finds each required view by id
 * in the given root, casts it and stores it in the fragment's fields. It also wires four views'
 * clicks through debouncing listeners to the fragment's onClick. unbind undoes all of this and may
 * run only once.
 */
package com.jalralin.collagemaker.activity.fragment.batchfragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.R;

public class BatchBackgroundFragment_ViewBinding implements Unbinder {
    private BatchBackgroundFragment target;

    /**
     * The four click-bound views are kept so unbind can detach their listeners.
     */
    private View selectCustomBgImageView;

    private View imageDeleteView;

    private View btnCancelView;

    private View btnApplyView;

    public BatchBackgroundFragment_ViewBinding(final BatchBackgroundFragment target, View view) {
        this.target = target;
        // The description string is used in the error raised when the id is missing from the
        // layout.
        View view2 = Utils.findRequiredView(view, R.id.select_customBgImage,
                "field 'selectCustomBgImage' and method 'onClick'");
        target.selectCustomBgImage = ((ImageView) Utils.castView(view2, R.id.select_customBgImage,
                "field 'selectCustomBgImage'", ImageView.class));
        this.selectCustomBgImageView = view2;
        // DebouncingOnClickListener filters rapid repeat clicks before calling the fragment's
        // onClick.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mPreviewImage = (Utils.findRequiredViewAsType(view, R.id.preview_image, "field 'mPreviewImage'",
                ImageView.class));
        view2 = Utils.findRequiredView(view, R.id.image_delete, "field 'imageDelete' and method 'onClick'");
        target.imageDelete = ((ImageView) Utils.castView(view2, R.id.image_delete, "field 'imageDelete'",
                ImageView.class));
        this.imageDeleteView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.blurImage = (Utils.findRequiredViewAsType(view, R.id.blur_image, "field 'blurImage'",
                LinearLayout.class));
        target.mBlurLeverSeekBar = (Utils.findRequiredViewAsType(view, R.id.blur_lever_seekBar,
                "field 'mBlurLeverSeekBar'", SeekBar.class));
        target.filterSelected = (Utils.findRequiredViewAsType(view, R.id.filter_selected, "field 'filterSelected'",
                RelativeLayout.class));
        target.colorBarView = (Utils.findRequiredViewAsType(view, R.id.color_bar_view, "field 'colorBarView'",
                RelativeLayout.class));
        target.mColorSelectorRv = (Utils.findRequiredViewAsType(view, R.id.color_selector_recyclerview,
                "field 'mColorSelectorRv'", RecyclerView.class));
        target.mTextCustom = (Utils.findRequiredViewAsType(view, R.id.tv_custom, "field 'mTextCustom'",
                TextView.class));
        target.mTvTitle = (Utils.findRequiredViewAsType(view, R.id.title, "field 'mTvTitle'", TextView.class));
        // Cancel and apply are bound only as click targets, with no fragment field.
        view2 = Utils.findRequiredView(view, R.id.btn_cancel, "method 'onClick'");
        this.btnCancelView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view2 = Utils.findRequiredView(view, R.id.btn_apply, "method 'onClick'");
        this.btnApplyView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    /**
     * Nulls the fragment's view fields and detaches every click listener.
     */
    @Override
    public void unbind() {
        BatchBackgroundFragment target = this.target;
        // A null target means unbind already ran, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The target is cleared first, so a later call fails through the check above.
            this.target = null;
            target.selectCustomBgImage = null;
            target.mPreviewImage = null;
            target.imageDelete = null;
            target.blurImage = null;
            target.mBlurLeverSeekBar = null;
            target.filterSelected = null;
            target.colorBarView = null;
            target.mColorSelectorRv = null;
            target.mTextCustom = null;
            target.mTvTitle = null;
            // Removing the listeners stops the click handlers from keeping a reference to the
            // fragment through the views.
            this.selectCustomBgImageView.setOnClickListener(null);
            this.selectCustomBgImageView = null;
            this.imageDeleteView.setOnClickListener(null);
            this.imageDeleteView = null;
            this.btnCancelView.setOnClickListener(null);
            this.btnCancelView = null;
            this.btnApplyView.setOnClickListener(null);
            this.btnApplyView = null;
        }
    }
}
