/*
 * Shows the finished collage, saving it first when needed, then offers preview, share targets, a
 * rate prompt and navigation back to the editor or home. onCreate decides between two paths: with
 * no saved path and a valid grid, it starts PhotoGridManager's save with this activity as both
 * request and callback; otherwise it needs an existing file or it leaves for home. During a save,
 * onProgress advances the circular bar and onComplete records the output path, enables Home and
 * sharing, and shows the thumbnail or an error dialog. The Home button's enabled state doubles as
 * the "save finished" flag that onResume reads, and the rate prompt, Home visibility and saved
 * path survive recreation through the instance-state bundle.
 */
package com.jalralin.collagemaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.HandlerUtils;
import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.MediaScanUtils;
import com.jalralin.baseutils.utils.RecyclerItemClickSupport;
import com.jalralin.collagemaker.activity.adapter.ItemSpaceDecoration;
import com.jalralin.collagemaker.activity.adapter.ShareAdapter;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.widget.CircularProgressView;
import com.jalralin.collagemaker.advertisement.card.AdCardManager;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppDataUtils;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.ga.GaManager;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.presenter.imageedit.ResultPresenter;
import com.jalralin.collagemaker.presenter.view.ResultShareListener;
import com.jalralin.collagemaker.share.EventLogger;
import com.jalralin.collagemaker.share.EventTracker;
import com.jalralin.collagemaker.share.ThumbnailLoader;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.R;

import java.util.ArrayList;

public class ImageResultActivity extends BaseResultActivity
  implements RecyclerItemClickSupport.OnItemClickListener, ResultShareListener, PhotoGridManager.SaveRequest, PhotoGridManager.SaveCallback
{

  @BindView(R.id.btn_back)
  AppCompatImageView mBtnBack;
  @BindView(R.id.btn_home)
  AppCompatImageView mBtnHome;
  @BindView(R.id.results_page_preview)
  AppCompatImageView mImagePreview;
  @BindView(R.id.results_page_preview_layout)
  FrameLayout mImagePreviewLayout;
  @BindView(R.id.results_page_thumbnail)
  ImageView mImageThumbnail;
  @BindView(R.id.results_page_save_progressbar)
  ProgressBar mPreViewProgressbar;
  @BindView(R.id.preview_layout)
  LinearLayout mPreviewLayout;
  @BindView(R.id.results_page_save_complete)
  TextView mSaveCompleteTV;
  @BindView(R.id.save_hint_layout)
  LinearLayout mSaveHintLayout;
  @BindView(R.id.save_progressbar)
  CircularProgressView mSaveProgressBar;
  @BindView(R.id.save)
  TextView mSaveText;
  @BindView(R.id.share_recycler_view)
  RecyclerView mShareRecyclerView;
  /**
   * Set by showHomeButton and carried through the instance-state bundle.
   */
  private boolean mEnabledShowBtnHome;
  /**
   * Guards the rate dialog so onResume and onComplete together show it at most once per activity
   * instance, including across recreation.
   */
  private boolean mHasPopupRate;
  /**
   * True between onPause and onResume; onComplete skips the rate dialog while paused, and the next
   * onResume shows it instead.
   */
  private boolean mPaused;
  /**
   * Null until a save finishes or a restored bundle supplies it; onComplete sets it to "" first
   * and keeps that value on any failure code.
   */
  private String mSavedImagePath;
  private ShareAdapter mShareAdapter;

  public ImageResultActivity()
  {
    mHasPopupRate = false;
    mEnabledShowBtnHome = false;
  }

  /**
   * Shared by onCreate and onRestoreInstanceState so both read the key written in
   * onSaveInstanceState; a null bundle on first launch gives null, which onCreate treats as "not
   * saved yet".
   */
  private static String getSavedImagePath(Bundle bundle)
  {
    return bundle != null ? bundle.getString("mSavedImagePath") : null;
  }

  @Override
  protected final String getPageName()
  {
    return "ImageResultPageActivity";
  }

  @Override
  protected final int getLayoutId()
  {
    return R.layout.activity_result;
  }

  @OnClick
  public void onClick(View view) {
    switch(view.getId())
    {
    case R.id.btn_back:
      returnToEditor();
      // Returns to the editor before logging, since returnToEditor starts the editor and finishes
      // this activity.
      LogUtils.log("TesterLog-Result Page", "点击Back按钮");
      EventTracker.logEvent(this, "ImageResultPageActivity", "Return", "BtnBack");
      EventLogger.logEvent(this, "Click_Result", "Back");
      break;
    case R.id.btn_home:
      LogUtils.log("TesterLog-Result Page", "点击Home按钮");
      EventTracker.logEvent(this, "ImageResultPageActivity", "Home", "BtnHome");
      EventLogger.logEvent(this, "Click_Result", "Home");
      // Removes the temporary folder under the save directory before leaving for home; the
      // editor-return path keeps it.
      FileUtils.deleteFiles(this, AppPreferences.getSavePath(this) + "/.tattooTemp");
      goHome();
      break;
    case R.id.results_page_preview:
      LogUtils.log("TesterLog-Result Page", "点击预览按钮");
      EventTracker.logEvent(this, "ImageResultPageActivity", "Thumbnail", "Review");
      EventLogger.logEvent(this, "Click_Result", "Preview");
      previewImage(mSavedImagePath);
      break;
    default:
      break;
    }
  }

  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    LogUtils.log("ImageResultPageActivity", "onCreate=" + this + ", savedInstanceState=" + bundle);
    LogUtils.log("ImageResultPageActivity", "isGridContainerItemValid=" + GraphicsItemHelper2.isGridContainerItemValid());
    // When the base class sets mSkipInit, no views are wired and no save starts.
    if (this.mSkipInit)
      return;
    mSavedImagePath = getSavedImagePath(bundle);
    mShareRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    mShareAdapter = new ShareAdapter(this);
    RecyclerItemClickSupport.addTo(mShareRecyclerView).setOnItemClickListener(this);
    mShareRecyclerView.setAdapter(mShareAdapter);
    mShareRecyclerView.addItemDecoration(new ItemSpaceDecoration());
    // needSave is true only for a fresh start with a valid grid; a restored path, or an invalid
    // grid, goes to the file check instead.
    boolean needSave;
    if ((mSavedImagePath == null) && (GraphicsItemHelper2.isGridContainerItemValid()))
      needSave = true;
    else
      needSave = false;
    if (needSave)
    {
      PhotoGridManager gridManager = PhotoGridManager.getInstance(this);
      // On this branch mSavedImagePath is null, because needSave requires it.
      gridManager.setSavePath(mSavedImagePath);
      // Returns at once; progress and the result arrive later through onProgress and onComplete.
      gridManager.savePhotoGrid(this, this);
    }
    else if (!FileUtils.exists(mSavedImagePath))
    {
      // Leaves when there is nothing to save and no existing file to show, for example when the
      // stored file has been deleted since the activity was recreated.
      goHome();
      return;
    }
    ViewUtils.applyTypeface(mSaveText, this);
    mSaveProgressBar.setIndeterminate(false);
    // The percentage label and save hint show only while saving; the preview shows only when a
    // file already exists.
    ViewUtils.setVisible(mSaveCompleteTV, needSave);
    ViewUtils.setVisible(mPreviewLayout, !needSave);
    ViewUtils.setVisible(mSaveHintLayout, needSave);
    // While saving, sharing and Home stay disabled. onComplete enables Home again, and onResume
    // treats an enabled Home button as "save finished".
    mShareAdapter.setItemsEnabled(!needSave);
    mBtnHome.setEnabled(!needSave);
  }

  @Override
  public final void onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int position)
  {
    ((ResultPresenter)mPresenter).share(this, viewHolder, mSavedImagePath);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    mPaused = true;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    mPaused = false;
    // Home is enabled either by onCreate when the file already existed or by onComplete after a
    // save, so this runs only once a result exists; the thumbnail is reloaded on each such resume.
    if (mBtnHome.isEnabled())
    {
      if (!mHasPopupRate)
      {
        mHasPopupRate = true;
        ((ResultPresenter)mPresenter).showRateDialog(false, this);
      }
      loadThumbnail();
    }
    LogUtils.log("ImageResultPageActivity", "onResume pid=" + android.os.Process.myPid());
  }

  @Override
  protected void onRestoreInstanceState(Bundle bundle)
  {
    super.onRestoreInstanceState(bundle);
    // Restores the values that onSaveInstanceState wrote, so a recreated page neither re-prompts
    // for a rating nor loses the saved path.
    mHasPopupRate = AppDataUtils.hasPopupRate(bundle);
    mEnabledShowBtnHome = AppDataUtils.isEnabledShowBtnHome(bundle);
    mSavedImagePath = getSavedImagePath(bundle);
  }

  @Override
  protected void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    bundle.putBoolean("KEY_HAS_POPUP_RATE", mHasPopupRate);
    bundle.putBoolean("KEY_ENABLED_SHOW_BTN_HOME", mEnabledShowBtnHome);
    bundle.putString("mSavedImagePath", mSavedImagePath);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    ScreenTracker.trackScreen("ImageResultActivity");
    GaManager.dispatch();
  }

  @Override
  public final void onProgress(final int progress)
  {
    runOnUiThread(new Runnable()
    {
      @Override
      public final void run()
      {
        // Only larger values are applied, so the bar never moves back: at 55, a late 40 is ignored
        // and 60 shows "60%".
        if (progress > mSaveProgressBar.getProgress())
        {
          mSaveProgressBar.setProgress(progress);
          mSaveCompleteTV.setText(progress + "%");
        }
      }
    });
  }

  @Override
  public final void onComplete(int resultCode, String savedPath)
  {
    mBtnHome.setEnabled(true);
    this.mSavedImagePath = "";
    ViewUtils.setVisible(mSaveCompleteTV, false);
    switch (resultCode)
    {
      // Code 0 is success; the other cases match the hints they show: 256 card not mounted, 257
      // not enough space, 261 out of memory.
      case 0:
              if (!AppPreferences.isRated(this))
              {
                // The saved count grows only while the user has not rated yet.
                AppPreferences.setSavedCount(this, AppPreferences.getSavedCount(this) + 1);
              }
              // When paused, the dialog is deferred: mHasPopupRate stays false and the next
              // onResume shows it.
              if ((!mHasPopupRate) && (!mPaused))
              {
                ((ResultPresenter)mPresenter).showRateDialog(false, this);
                mHasPopupRate = true;
              }
              // Set before loadThumbnail, which reads the field to load the preview.
              this.mSavedImagePath = savedPath;
              loadThumbnail();

              ViewUtils.setVisible(mPreviewLayout, true);
              ViewUtils.setVisible(mSaveHintLayout, false);
              mSaveProgressBar.stopAnimation();
              mShareAdapter.setItemsEnabled(true);
              GraphicsItemHelper2.setSaveFailed(false);
              // Asks the media scanner to index the new file so it can appear in gallery apps.
              MediaScanUtils.scanFile(this, savedPath);
              LogUtils.log("TesterLog-Save", "图片保存成功");
        break;
      case 256:
              LogUtils.log("TesterLog-Save", "保存图片弹出ReportErr对话框，错误提示：保存图片SD卡没有挂载");
              FragmentFactory.showErrorReportDialog(this, getString(R.string.sd_card_not_mounted_hint), resultCode);
              EventTracker.logEvent(this, "ImageResultPageActivity", "SaveResult", "SDCardNotMounted");
        break;
      case 257:
              LogUtils.log("TesterLog-Save", "保存图片弹出ReportErr对话框，错误提示：保存图片SD卡没有充分空间");
              FragmentFactory.showErrorReportDialog(this, getString(R.string.sd_card_space_not_enough_hint), resultCode);
              EventTracker.logEvent(this, "ImageResultPageActivity", "SaveResult", "NoEnoughSpace");
        break;
      case 261:
              LogUtils.log("TesterLog-Save", "保存图片弹出ReportErr对话框，错误提示：保存图片发生OOM");
              FragmentFactory.showErrorReportDialog(this, getString(R.string.oom_tip), resultCode, null);
              EventTracker.logEvent(this, "ImageResultPageActivity", "SaveResult", "OOM");
        break;
      default:
              LogUtils.log("TesterLog-Save", "保存图片弹出ReportErr对话框，错误提示：保存图片失败！");
              FragmentFactory.showErrorReportDialog(this, getString(R.string.save_image_failed_hint), resultCode, null);
              EventTracker.logEvent(this, "ImageResultPageActivity", "SaveResult", "FailedForOtherReason_" + resultCode);
              // Only unlisted failures set the failed flag; the three named errors leave it
              // unchanged.
              GraphicsItemHelper2.setSaveFailed(true);
    }
  }

  @Override
  public final boolean returnToEditor()
  {
    boolean result = true;
    // Stops any save still running before the page is left.
    PhotoGridManager.getInstance(this).cancel();
    if (this != null)
    {
      LogUtils.log("AppExitUtils", "appBackEditProcess");
      Intent intent = getIntent();
      Intent editIntent = new Intent();
      AdCardManager.getInstance().loadAd(4);
      // CLEAR_TOP with an explicit class returns to an editor instance already on the back stack
      // and removes the activities above it, instead of stacking a new editor.
      editIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      editIntent.putExtra("EXTRA_KEY_FROM_RESULT_PAGE", true);
      editIntent.setClass(this, ImageEditActivity.class);
      // carry the edited image paths back to the editor
      if (intent != null && intent.hasExtra("EXTRA_KEY_LIST_PATHS"))
      {
        // Empty entries are stripped before the list is handed back to the editor.
        ArrayList<String> filePaths = intent.getStringArrayListExtra("EXTRA_KEY_LIST_PATHS");
        ListUtils.removeEmpty(filePaths);
        editIntent.putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", filePaths);
        LogUtils.log("AppExitUtils", "filePaths=" + filePaths);
        editIntent.putExtra("STORE_AUTOSHOW_NAME", intent.getStringExtra("STORE_AUTOSHOW_NAME"));
      }
      startActivity(editIntent);
      finish();
    }
    else
      result = false;
    // The editor has been started and this page finished by the time true is returned.
    return result;
  }

  @Override
  public final void showHomeButton()
  {
    mEnabledShowBtnHome = true;
    ViewUtils.setVisibility(mBtnHome, View.VISIBLE);
  }

  @Override
  public final String getSaveName()
  {
    // File name prefix handed to the save request.
    return "inCollage_";
  }

  @Override
  public final String getSaveFolder()
  {
    return AppPreferences.getSavePath(this);
  }

  @Override
  public final boolean isCollageMode()
  {
    return AppConfig.isCollageMode();
  }

  private void loadThumbnail()
  {
    // Hiding the progress bar is posted through HandlerUtils instead of being done inline.
    HandlerUtils.post(new Runnable()
    {
      @Override
      public final void run()
      {
        // The progress bar is hidden through the handler rather than inline.
        ViewUtils.setVisibility(mPreViewProgressbar, View.GONE);
      }
    });
    // Square 70 dp bound; on a 3x density screen that is about 210 px per side.
    int thumbnailSize = DimensionUtils.dpToPx(this, 70.0F);
    ThumbnailLoader.loadThumbnailWithFrame(this, mImagePreview, mImageThumbnail, mSavedImagePath, thumbnailSize, thumbnailSize);
  }
}
