package com.jalralin.collagemaker.activity;

import android.support.annotation.CallSuper;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jalralin.collagemaker.activity.widget.EditLayoutView;
import com.jalralin.collagemaker.activity.widget.EditToolsMenuLayout;
import com.jalralin.collagemaker.photoproc.graphicsitems.BackgroundView;
import com.jalralin.collagemaker.photoproc.graphicsitems.DoodleView;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;
import com.jalralin.collagemaker.photoproc.graphicsitems.SwapOverlapView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.R;

/**
 * Binds the views of activity_edit to ImageEditActivity's @BindView fields (ButterKnife.bind in
 * BaseMvpActivity loads this class). Each lookup throws if the id is missing or has another type.
 */
public class ImageEditActivity_ViewBinding implements Unbinder {
    private ImageEditActivity target;

    public ImageEditActivity_ViewBinding(ImageEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ImageEditActivity_ViewBinding(ImageEditActivity target, View source) {
        this.target = target;

        target.mTopToolBarLayout = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mTopToolBarLayout'", RelativeLayout.class);
        target.mIvRotate = Utils.findRequiredViewAsType(source, R.id.iv_rotate, "field 'mIvRotate'", AppCompatImageView.class);
        target.mRatioAndBgLayout = Utils.findRequiredViewAsType(source, R.id.ll_ratio_background, "field 'mRatioAndBgLayout'", LinearLayout.class);
        target.mBannerAdLayout = Utils.findRequiredViewAsType(source, R.id.adLayout, "field 'mBannerAdLayout'", ViewGroup.class);
        target.mBtnRatio = Utils.findRequiredViewAsType(source, R.id.btn_ratio, "field 'mBtnRatio'", TextView.class);
        target.mBtnBackground = Utils.findRequiredViewAsType(source, R.id.btn_background, "field 'mBtnBackground'", View.class);
        target.mTvBackground = Utils.findRequiredViewAsType(source, R.id.tv_background, "field 'mTvBackground'", TextView.class);
        target.mTvRotate = Utils.findRequiredViewAsType(source, R.id.tv_rotate, "field 'mTvRotate'", TextView.class);
        target.mBtnSave = Utils.findRequiredViewAsType(source, R.id.fl_btn_save, "field 'mBtnSave'", FrameLayout.class);
        target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.ll_btn_back, "field 'mBtnBack'", LinearLayout.class);
        target.mDoodleView = Utils.findRequiredViewAsType(source, R.id.doodleview, "field 'mDoodleView'", DoodleView.class);
        target.mItemView = Utils.findRequiredViewAsType(source, R.id.item_view, "field 'mItemView'", ItemView.class);
        target.mEditToolsMenu = Utils.findRequiredViewAsType(source, R.id.ly_result_tools, "field 'mEditToolsMenu'", EditToolsMenuLayout.class);
        target.mSwapOverlapView = Utils.findRequiredViewAsType(source, R.id.sview_swap_overlap, "field 'mSwapOverlapView'", SwapOverlapView.class);
        target.mSwapToastView = Utils.findRequiredViewAsType(source, R.id.tv_swap_toast, "field 'mSwapToastView'", TextView.class);
        target.mEditLayoutView = Utils.findRequiredViewAsType(source, R.id.el_progress, "field 'mEditLayoutView'", EditLayoutView.class);
        target.mMenuMask = Utils.findRequiredViewAsType(source, R.id.view_menu_mask, "field 'mMenuMask'", View.class);
        target.mPreviewLayout = Utils.findRequiredViewAsType(source, R.id.fl_preview_layout, "field 'mPreviewLayout'", FrameLayout.class);
        target.mCollageMenu = Utils.findRequiredViewAsType(source, R.id.collage_menu, "field 'mCollageMenu'", ViewGroup.class);
        target.mCollageMenuLayout = Utils.findRequiredViewAsType(source, R.id.collage_menu_layout, "field 'mCollageMenuLayout'", ViewGroup.class);
        target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.fl_bottom_layout, "field 'mBottomLayout'", FrameLayout.class);
        target.mGalleryLayout = Utils.findRequiredViewAsType(source, R.id.gallery_layout, "field 'mGalleryLayout'", View.class);
        target.mBackgroundView = Utils.findRequiredViewAsType(source, R.id.background_view, "field 'mBackgroundView'", BackgroundView.class);
        target.mImgAlignLineV = Utils.findRequiredViewAsType(source, R.id.text_alignment_v, "field 'mImgAlignLineV'", ImageView.class);
        target.mImgAlignLineH = Utils.findRequiredViewAsType(source, R.id.text_alignment_h, "field 'mImgAlignLineH'", ImageView.class);
        target.mSwapLayout = Utils.findRequiredViewAsType(source, R.id.swap_layout, "field 'mSwapLayout'", View.class);
        target.mCropLayout = Utils.findRequiredViewAsType(source, R.id.crop_layout, "field 'mCropLayout'", View.class);
        target.mFilterLayout = Utils.findRequiredViewAsType(source, R.id.filter_layout, "field 'mFilterLayout'", View.class);
        target.mFlipHLayout = Utils.findRequiredViewAsType(source, R.id.flip_h_layout, "field 'mFlipHLayout'", View.class);
        target.mFlipVLayout = Utils.findRequiredViewAsType(source, R.id.flip_v_layout, "field 'mFlipVLayout'", View.class);
        target.mRotateLayout = Utils.findRequiredViewAsType(source, R.id.rotate_layout, "field 'mRotateLayout'", View.class);
        target.mDeleteLayout = Utils.findRequiredViewAsType(source, R.id.delete_layout, "field 'mDeleteLayout'", View.class);
        target.mInsideLayout = Utils.findRequiredViewAsType(source, R.id.inside_layout, "field 'mInsideLayout'", LinearLayout.class);
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mEditText'", EditText.class);
        target.mEditTextLayout = Utils.findRequiredViewAsType(source, R.id.text_layout, "field 'mEditTextLayout'", ViewGroup.class);
        target.mEditPage = Utils.findRequiredViewAsType(source, R.id.tv_edit_page, "field 'mEditPage'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImageEditActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTopToolBarLayout = null;
        target.mIvRotate = null;
        target.mRatioAndBgLayout = null;
        target.mBannerAdLayout = null;
        target.mBtnRatio = null;
        target.mBtnBackground = null;
        target.mTvBackground = null;
        target.mTvRotate = null;
        target.mBtnSave = null;
        target.mBtnBack = null;
        target.mDoodleView = null;
        target.mItemView = null;
        target.mEditToolsMenu = null;
        target.mSwapOverlapView = null;
        target.mSwapToastView = null;
        target.mEditLayoutView = null;
        target.mMenuMask = null;
        target.mPreviewLayout = null;
        target.mCollageMenu = null;
        target.mCollageMenuLayout = null;
        target.mBottomLayout = null;
        target.mGalleryLayout = null;
        target.mBackgroundView = null;
        target.mImgAlignLineV = null;
        target.mImgAlignLineH = null;
        target.mSwapLayout = null;
        target.mCropLayout = null;
        target.mFilterLayout = null;
        target.mFlipHLayout = null;
        target.mFlipVLayout = null;
        target.mRotateLayout = null;
        target.mDeleteLayout = null;
        target.mInsideLayout = null;
        target.mEditText = null;
        target.mEditTextLayout = null;
        target.mEditPage = null;
    }
}
