/*
 * Shows the outcome of saving a batch of edited photos. On a fresh start it asks
 * BatchPhotosManager to save them, passing itself as the SaveCallback, and fills a circular
 * progress indicator and percentage text as progress arrives. When onSaveResult reports success it
 * keeps the saved file paths and shows the first one as a thumbnail, along with a saved count and
 * the preview and share controls; any other result code opens an error dialog. The saved path list
 * is kept across recreation through the instance-state bundle, so a restored page skips saving,
 * and goes home if none of its files still exist. Buttons lead back to the batch editor, home, a
 * preview of the first image, or sharing of all saved images.
 */
package com.jalralin.collagemaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.baseutils.utils.AnalyticsUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.widget.CircularProgressView;
import com.jalralin.collagemaker.advertisement.card.AdCardManager;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppDataUtils;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.ga.GaManager;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.photoproc.glitems.BatchPhotosManager;
import com.jalralin.collagemaker.photoproc.glitems.GlItemManager;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.presenter.imageedit.ResultPresenter;
import com.jalralin.collagemaker.share.AppUtils;
import com.jalralin.collagemaker.share.EventTracker;
import com.jalralin.collagemaker.share.ThumbnailLoader;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.R;

import java.util.ArrayList;
import java.util.List;

public class BatchResultActivity extends BaseResultActivity implements BatchPhotosManager.SaveCallback {

	@BindView(R.id.btn_back)
	AppCompatImageView mBtnBack;

	@BindView(R.id.btn_home)
	AppCompatImageView mBtnHome;

	@BindView(R.id.save)
	TextView mSaveText;
	@BindView(R.id.results_page_thumbnail)
	ImageView mImageThumbnail;
	@BindView(R.id.results_page_preview_layout)
	FrameLayout mImagePreviewLayout;
	@BindView(R.id.share_to)
	TextView mShareTo;
	@BindView(R.id.tv_instagram)
	TextView mTvInstagram;
	@BindView(R.id.btn_instagram)
	ImageView mBtnInstagram;
	@BindView(R.id.preview_layout)
	LinearLayout mPreviewLayout;
	@BindView(R.id.results_page_preview)
	AppCompatImageView mImagePreview;
	@BindView(R.id.save_hint_layout)
	LinearLayout mSaveHintLayout;
	@BindView(R.id.save_progressbar)
	CircularProgressView mSaveProgressBar;
	@BindView(R.id.results_page_save_complete)
	TextView mSaveCompleteTV;

	/* 是否允许显示返回主按钮*/
	private boolean showHomeButton = false;
	/**
	 * Passed to and returned from the presenter's showRateDialog after each successful save, and
	 * written to the instance state, so the rate prompt state survives recreation.
	 */
	private boolean hasPopupRate = false;

	/**
	 * Null or empty until a save completes; set by onSaveResult or restored from the bundle key
	 * "mSavedImagePaths", and its first entry drives the thumbnail and preview.
	 */
	private ArrayList<String> savedImagePaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.log("BatchResultActivity", "isGridContainerItemValid=" + GraphicsItemHelper2.isGridContainerItemValid());
		mShareTo.setTypeface(ViewUtils.getTypeface(this));
		mTvInstagram.setTypeface(ViewUtils.getTypeface(this));

		// Only a recreated activity can have paths here; a first launch yields null and starts the
		// save below.
		savedImagePaths = savedInstanceState == null ? null : savedInstanceState.getStringArrayList("mSavedImagePaths");
		// Saving runs only when no paths are known. Restored paths skip the save, but if none of
		// their files exist any more the page goes home and the rest of setup is skipped.
		if (!hasSavedImages()) {
			BatchPhotosManager.getInstance().saveMultiFitPhotos(this, this);
		} else if (!areSavedImagesValid()) {
			goHome();
			return;
		}

		// Before a save completes only the progress hint shows; once paths exist the preview,
		// share and home controls show instead, the same switch onSaveResult makes after a fresh
		// save.
		ViewUtils.setVisible(mTvInstagram, hasSavedImages());
		ViewUtils.setVisible(mBtnInstagram, hasSavedImages());
		ViewUtils.setVisible(mBtnHome, hasSavedImages());
		ViewUtils.setVisible(mPreviewLayout, hasSavedImages());
		ViewUtils.setVisible(mSaveHintLayout, !hasSavedImages());
	}

	private boolean hasSavedImages() {
		return savedImagePaths != null && savedImagePaths.size() > 0;
	}

	/**
	 * Returns true as soon as one listed file exists, so a batch with some deleted files still
	 * counts as valid; a null or empty list gives false.
	 */
	private boolean areSavedImagesValid() {
		if (savedImagePaths != null && savedImagePaths.size() > 0) {
			for (String savedImagePath : savedImagePaths) {
				if (FileUtils.exists(savedImagePath)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected final String getPageName() {
		return "BatchResultActivity";
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.batch_photos_result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ScreenTracker.trackScreen("BatchResultActivity");
		GaManager.startSession();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.log("BatchResultActivity", "onResume pid=" + android.os.Process.myPid());
		// Clears the preview reference set by the preview click, and the pending-save flag, each
		// time the page comes back to the foreground; with no saved paths yet, showThumbnail does
		// nothing.
		AppConfig.previewActivity = null;
		AppConfig.pendingSave = false;
		showThumbnail(savedImagePaths);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("KEY_HAS_POPUP_RATE", hasPopupRate);
		outState.putBoolean("KEY_ENABLED_SHOW_BTN_HOME", showHomeButton);
		// Written under the same key that onCreate and onRestoreInstanceState read, which is what
		// lets a recreated page skip saving again.
		outState.putStringArrayList("mSavedImagePaths", savedImagePaths);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The two flags are read back through AppDataUtils helpers that are given the whole
		// bundle.
		hasPopupRate = AppDataUtils.hasPopupRate(savedInstanceState);
		showHomeButton = AppDataUtils.isEnabledShowBtnHome(savedInstanceState);
		savedImagePaths = savedInstanceState.getStringArrayList("mSavedImagePaths");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The generated view binding routes the back, home, share and preview views here, and they are
	 * told apart by view id.
	 */
	@OnClick
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.results_page_preview:
				if (savedImagePaths != null && savedImagePaths.size() > 0) {
					LogUtils.log("TesterLog-Result Page", "点击预览按钮");
					EventTracker.logEvent(this, "BatchResultActivity", "Thumbnail", "Review");
					AnalyticsUtils.logEvent("BatchResultPage:Review");
					// Only the first saved image is previewed; previewActivity holds this page
					// until onResume clears it.
					AppConfig.previewActivity = this;
					previewImage(savedImagePaths.get(0));
				}
				break;
			case R.id.btn_back:
				returnToEditor();
				LogUtils.log("TesterLog-Result Page", "点击Back按钮");
				EventTracker.logEvent(this, "BatchResultActivity", "Return", "BtnBack");
				AnalyticsUtils.logEvent("BatchResultPage:Back");
				break;
			case R.id.btn_home:
				LogUtils.log("TesterLog-Result Page", "点击Home按钮");
				EventTracker.logEvent(this, "BatchResultActivity", "Home", "BtnHome");
				AnalyticsUtils.logEvent("BatchResultPage:Home");
				// Clears GlItemManager's items before going home; the back path leaves them in
				// place and returns to the editor.
				GlItemManager.getInstance().clear();
				goHome();
				break;
			case R.id.btn_instagram:
				LogUtils.log("TesterLog-Result Page", "点击Instagram按钮");
				EventTracker.logEvent(this, "BatchResultActivity", "Share", "Instagram");
				// Passes the whole saved list, so every saved image is shared, not just the first.
				AppUtils.shareToInstagram(this, savedImagePaths, "image/*");
				break;
			default:
				break;
		}
	}

	/**
	 * Loads the first path at a 70 dp square. A single image gets its background and padding
	 * cleared and goes through the framed loader together with the preview view, while several
	 * images use the plain loader on the thumbnail only. A null or empty list, or an empty first
	 * path, does nothing.
	 */
	private void showThumbnail(List<String> filepaths) {
		if (filepaths != null && filepaths.size() > 0) {
			String filepath = filepaths.get(0);
			if (!TextUtils.isEmpty(filepath)) {
				int thumbnailSize = DimensionUtils.dpToPx(this, 70.0f);
				if (filepaths.size() == 1) {
					mImageThumbnail.setBackgroundColor(0);
					mImageThumbnail.setPadding(0, 0, 0, 0);
					ThumbnailLoader.loadThumbnailWithFrame(this, mImagePreview, mImageThumbnail, filepath, thumbnailSize, thumbnailSize);
				} else {
					ThumbnailLoader.loadThumbnail(this, mImageThumbnail, filepath, thumbnailSize, thumbnailSize);
				}
			}
		}
	}

	@Override
	public final void setSaveEnabled(boolean enabled) {
		// Resets the circular indicator to a determinate state at 0%, ready for onSaveProgress
		// updates.
		mSaveProgressBar.resetAnimation();
		mSaveProgressBar.setIndeterminate(false);
		mSaveCompleteTV.setText("0%");
	}

	@Override
	public final void onSaveError(String result) {
	}

	@Override
	public final void onSaveProgress(int code, int progress) {
		mSaveProgressBar.setProgress(progress);
		// Progress is shown as a percentage, e.g. 42 gives the text "42%".
		mSaveCompleteTV.setText(progress + "%");
	}

	@Override
	public final void onSaveResult(int code, ArrayList<String> savedPaths) {
		// Copies the callback's list so that later changes to it by the caller do not change the
		// paths this page keeps; a null list leaves the page without saved paths.
		this.savedImagePaths = savedPaths != null ? new ArrayList<>(savedPaths) : null;
		ArrayList<String> dstSavedPath = savedImagePaths;
		LogUtils.log("BatchResultActivity", "processPhotoSaveResult result=" + code);
		// Any non-zero code replaces the percentage with the failure text before the specific
		// dialog below opens; the home button becomes visible whatever the outcome.
		if (code != 0) mSaveCompleteTV.setText(R.string.save_failed);
		ViewUtils.setVisible(mBtnHome, true);
		// 0: saved, 256: SD card not mounted, 257: not enough space, 261: out of memory
		switch (code) {
			case 0:
				LogUtils.log("BatchResultActivity", "dstSavedPath=" + dstSavedPath);
				// The save counter grows only while the user has not rated, and the presenter
				// decides whether to show the rate dialog, returning the updated popup flag.
				if (!AppPreferences.isRated(this)) {
					AppPreferences.setSavedCount(this, AppPreferences.getSavedCount(this) + 1);
				}
				hasPopupRate = ((ResultPresenter) mPresenter).showRateDialog(hasPopupRate, this);

				ScreenTracker.logEvent("SaveImageSuccess");
				if (savedImagePaths != null && savedImagePaths.size() > 0) {
					showThumbnail(savedImagePaths);

					String savedText = getString(R.string.saved);
					// Drops the last character of the saved string and appends the count, e.g. a
					// string "Saved!" with three images becomes "Saved (3) !".
					mSaveText.setText(savedText.substring(0, savedText.length() - 1) + " (" + savedImagePaths.size() + ") !");
					ViewUtils.applyTypeface(mSaveText, this);
				}
				ViewUtils.setVisible(mPreviewLayout, true);
				ViewUtils.setVisible(mSaveHintLayout, false);
				ViewUtils.setVisible(mTvInstagram, true);
				ViewUtils.setVisible(mBtnInstagram, true);
				LogUtils.log("TesterLog-Save", "图片保存成功");
				break;

			// Codes 257 and 256 use the three-argument dialog call, 261 and all others the
			// four-argument form with null; unknown codes are logged with the code appended to the
			// event label.
			case 257:
				LogUtils.log("TesterLog-Save", "保存图片弹出ReportErr对话框，错误提示：保存图片SD卡没有充分空间");
				FragmentFactory.showErrorReportDialog(this, getString(R.string.sd_card_space_not_enough_hint), code);
				EventTracker.logEvent(this, "BatchResultActivity", "SaveResult", "NoEnoughSpace");
				break;
			case 256:
				LogUtils.log("TesterLog-Save", "保存图片弹出ReportErr对话框，错误提示：保存图片SD卡没有挂载");
				FragmentFactory.showErrorReportDialog(this, getString(R.string.sd_card_not_mounted_hint), code);
				EventTracker.logEvent(this, "BatchResultActivity", "SaveResult", "SDCardNotMounted");
				break;
			case 261:
				LogUtils.log("TesterLog-Save", "保存图片弹出ReportErr对话框，错误提示：保存图片发生OOM");
				FragmentFactory.showErrorReportDialog(this, getString(R.string.oom_tip), code, null);
				EventTracker.logEvent(this, "BatchResultActivity", "SaveResult", "OOM");
				break;
			default:
				LogUtils.log("TesterLog-Save", "保存图片弹出ReportErr对话框，错误提示：保存图片失败！");
				FragmentFactory.showErrorReportDialog(this, getString(R.string.save_image_failed_hint), code, null);
				EventTracker.logEvent(this, "BatchResultActivity", "SaveResult", "FailedForOtherReason_" + code);
				break;
		}
	}

	@Override
	public final boolean returnToEditor() {
		boolean res = false;
		AppConfig.backFromResult = true;
		Activity activity = this;
		if (activity != null) {
			LogUtils.log("AppExitUtils", "appBackEditProcess");
			Intent i = getIntent();
			Intent resultIntent = new Intent();

			AdCardManager.getInstance().loadAd(4);
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			resultIntent.putExtra("EXTRA_KEY_FROM_RESULT_PAGE", true);
			resultIntent.setClass(this, BatchEditActivity.class);
			// Paths are forwarded only if the launching intent carried them.
			if (i != null && i.hasExtra("EXTRA_KEY_LIST_PATHS")) {
				ArrayList<String> filePaths = i.getStringArrayListExtra("EXTRA_KEY_LIST_PATHS");
				ListUtils.removeEmpty(filePaths);
				resultIntent.putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", filePaths);
				LogUtils.log("AppExitUtils", "filePaths=" + filePaths);
			}

			activity.startActivity(resultIntent);
			activity.finish();
			res = true;
		}
		return res;
	}

	@Override
	public final void showHomeButton() {
		// The flag goes into the instance state, so the shown home button outlives recreation.
		showHomeButton = true;
		ViewUtils.setVisibility(mBtnHome, View.VISIBLE);
	}
}
