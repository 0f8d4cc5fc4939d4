/*
 * Wires BatchResultActivity's views from a layout root. Each required view is looked up by id,
 * cast to its field type and stored in the activity's field. The back, home, share and preview
 * views also get debouncing click listeners that all forward to the activity's single onClick, and
 * those four views are kept in fields so that unbind can detach their listeners. unbind nulls
 * every field it set and may run only once; a second call throws.
 */
package com.jalralin.collagemaker.activity;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.collagemaker.activity.widget.CircularProgressView;
import com.jalralin.collagemaker.R;

public class BatchResultActivity_ViewBinding implements Unbinder {
	private BatchResultActivity activity;
	private View btnBackView;
	private View btnHomeView;
	private View btnInstagramView;
	private View imagePreviewView;

	/**
	 * A missing view or wrong type fails here at binding time through ButterKnife's Utils lookups,
	 * whose description strings name the field and method for the error message.
	 */
	public BatchResultActivity_ViewBinding(final BatchResultActivity activity, View source) {
		this.activity = activity;
		View view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'onClick'");
		activity.mBtnBack = Utils.castView(view, R.id.btn_back, "field 'mBtnBack'", AppCompatImageView.class);
		btnBackView = view;
		// ButterKnife's DebouncingOnClickListener ignores further clicks until the main thread has
		// run again after the first, so a quick double tap on back is handled once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public final void doClick(View v) {
				activity.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_home, "field 'mBtnHome' and method 'onClick'");
		activity.mBtnHome = Utils.castView(view, R.id.btn_home, "field 'mBtnHome'", AppCompatImageView.class);
		btnHomeView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public final void doClick(View v) {
				activity.onClick(v);
			}
		});
		// Views without click handling are looked up and cast in one step.
		activity.mSaveText = Utils.findRequiredViewAsType(source, R.id.save, "field 'mSaveText'", TextView.class);
		activity.mImageThumbnail = Utils.findRequiredViewAsType(source, R.id.results_page_thumbnail, "field 'mImageThumbnail'", ImageView.class);
		activity.mImagePreviewLayout = Utils.findRequiredViewAsType(source, R.id.results_page_preview_layout, "field 'mImagePreviewLayout'", FrameLayout.class);
		activity.mShareTo = Utils.findRequiredViewAsType(source, R.id.share_to, "field 'mShareTo'", TextView.class);
		activity.mTvInstagram = Utils.findRequiredViewAsType(source, R.id.tv_instagram, "field 'mTvInstagram'", TextView.class);
		view = Utils.findRequiredView(source, R.id.btn_instagram, "field 'mBtnInstagram' and method 'onClick'");
		activity.mBtnInstagram = Utils.castView(view, R.id.btn_instagram, "field 'mBtnInstagram'", ImageView.class);
		btnInstagramView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public final void doClick(View v) {
				activity.onClick(v);
			}
		});
		activity.mPreviewLayout = Utils.findRequiredViewAsType(source, R.id.preview_layout, "field 'mPreviewLayout'", LinearLayout.class);
		view = Utils.findRequiredView(source, R.id.results_page_preview, "field 'mImagePreview' and method 'onClick'");
		activity.mImagePreview = Utils.castView(view, R.id.results_page_preview, "field 'mImagePreview'", AppCompatImageView.class);
		imagePreviewView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public final void doClick(View v) {
				activity.onClick(v);
			}
		});
		activity.mSaveHintLayout = Utils.findRequiredViewAsType(source, R.id.save_hint_layout, "field 'mSaveHintLayout'", LinearLayout.class);
		activity.mSaveProgressBar = Utils.findRequiredViewAsType(source, R.id.save_progressbar, "field 'mSaveProgressBar'", CircularProgressView.class);
		activity.mSaveCompleteTV = Utils.findRequiredViewAsType(source, R.id.results_page_save_complete, "field 'mSaveCompleteTV'", TextView.class);
	}

	@Override
	public final void unbind() {
		BatchResultActivity activity = this.activity;
		// activity is nulled below, so this check makes a repeated unbind fail loudly instead of
		// clearing fields that are already cleared.
		if (activity == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.activity = null;
		activity.mBtnBack = null;
		activity.mBtnHome = null;
		activity.mSaveText = null;
		activity.mImageThumbnail = null;
		activity.mImagePreviewLayout = null;
		activity.mShareTo = null;
		activity.mTvInstagram = null;
		activity.mBtnInstagram = null;
		activity.mPreviewLayout = null;
		activity.mImagePreview = null;
		activity.mSaveHintLayout = null;
		activity.mSaveProgressBar = null;
		activity.mSaveCompleteTV = null;

		// Listeners are removed through the stored views, because the activity fields were just
		// set to null.
		btnBackView.setOnClickListener(null);
		btnBackView = null;
		btnHomeView.setOnClickListener(null);
		btnHomeView = null;
		btnInstagramView.setOnClickListener(null);
		btnInstagramView = null;
		imagePreviewView.setOnClickListener(null);
		imagePreviewView = null;
	}
}
