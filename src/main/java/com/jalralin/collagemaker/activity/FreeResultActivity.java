/*
 * Shows the result page for a free-layout collage. When the launch intent carries a layout height,
 * width and save width and no saved path was restored, it starts a FreeSaveManager save. While
 * that runs it shows a progress hint and keeps the share items and the Home button disabled. The
 * save reports back through onProgress and onFinish, which hop to the UI thread. A success stores
 * the result path, scans it into the media store, loads the thumbnail and swaps the hint for the
 * preview. savedImagePath is the state that thumbnail loading, previewing and sharing all read,
 * and it is carried across recreation in the instance-state bundle.
 */
package com.jalralin.collagemaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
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
import com.jalralin.baseutils.utils.AnalyticsUtils;
import com.jalralin.collagemaker.activity.adapter.ItemSpaceDecoration;
import com.jalralin.collagemaker.activity.adapter.ShareAdapter;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.widget.CircularProgressView;
import com.jalralin.collagemaker.advertisement.card.AdCardManager;
import com.jalralin.collagemaker.appdata.AppDataUtils;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.presenter.imageedit.ResultPresenter;
import com.jalralin.collagemaker.presenter.view.ResultShareListener;
import com.jalralin.collagemaker.ga.GaManager;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItemManager;
import com.jalralin.collagemaker.photoproc.freeitem.FreeSaveManager;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.share.EventTracker;
import com.jalralin.collagemaker.share.ThumbnailLoader;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.R;

import java.util.ArrayList;

public class FreeResultActivity extends BaseResultActivity implements RecyclerItemClickSupport.OnItemClickListener, ResultShareListener, FreeSaveManager.ProgressListener {

    @BindView(R.id.btn_back)
    AppCompatImageView mBtnBack;
    @BindView(R.id.btn_home)
    AppCompatImageView mBtnHome;

    @BindView(R.id.save)
    TextView mSaveText;
    @BindView(R.id.share_recycler_view)
    RecyclerView mShareRecyclerView;
    @BindView(R.id.results_page_save_progressbar)
    ProgressBar mPreViewProgressbar;
    @BindView(R.id.results_page_thumbnail)
    ImageView mImageThumbnail;
    @BindView(R.id.preview_layout)
    LinearLayout mPreviewLayout;
    @BindView(R.id.results_page_preview)
    AppCompatImageView mImagePreview;
    @BindView(R.id.results_page_preview_layout)
    FrameLayout mImagePreviewLayout;
    @BindView(R.id.save_hint_layout)
    LinearLayout mSaveHintLayout;
    @BindView(R.id.save_progressbar)
    CircularProgressView mSaveProgressBar;
    @BindView(R.id.results_page_save_complete)
    TextView mSaveCompleteTV;

    /**
     * Saved under KEY_ENABLED_SHOW_BTN_HOME and read back through AppDataUtils, so a Home button
     * that showHomeButton revealed stays visible after recreation.
     */
    private boolean showHomeButton =false;
    /**
     * Handed to the presenter's showRateDialog and replaced by its return value, then kept across
     * recreation so the page carries it between instances.
     */
    private boolean hasPopupRate = false;
    /**
     * Null until a save succeeds or a value is restored; onFinish turns a remaining null into ""
     * after any result.
     */
    private String savedImagePath;
    private ShareAdapter shareAdapter;

    /**
     * Only created when onCreate decides to save, otherwise null, so every use is null-checked.
     */
    private FreeSaveManager saveManager;
    @Override
    protected final String getPageName() {
        return "FreeResultActivity";
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.log("FreeResultActivity", "onCreate=" + this + ", savedInstanceState=" + savedInstanceState);
        ViewUtils.applyTypeface(mSaveText, this);

        // Read here rather than waiting for onRestoreInstanceState, which runs after onCreate,
        // because the save-or-not decision below depends on it.
        savedImagePath = savedInstanceState != null ? savedInstanceState.getString("mSavedImagePath") : null;

        mShareRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        RecyclerItemClickSupport.addTo(mShareRecyclerView).setOnItemClickListener(this);
        shareAdapter = new ShareAdapter(this);
        mShareRecyclerView.setAdapter(shareAdapter);
        mShareRecyclerView.addItemDecoration(new ItemSpaceDecoration());

        // Missing extras leave these at 0, and any 0 rules out saving.
        int lastH = 0, lastW = 0, freeSaveWidth= 0;
        Intent intent = getIntent();
        if(intent != null){
            lastH = intent.getIntExtra("LAYOUT_HEIGHT",0);
            lastW = intent.getIntExtra("LAYOUT_WIDTH",0);
            freeSaveWidth = intent.getIntExtra("FREE_SAVE_WIDTH",0);
        }

        // The collage still has to be saved when no saved image exists yet and the layout size is known
        boolean needResave = savedImagePath == null && lastH != 0 && lastW != 0 && freeSaveWidth !=0;

        if (needResave) {
            saveManager = new FreeSaveManager(this, lastH, lastW, this);
            saveManager.setSaveWidth(freeSaveWidth);
            saveManager.save();
        } else {
            // With nothing to save, the page needs the earlier file; if it is gone the page goes
            // home and returns before the views are put into a state.
            if(!FileUtils.exists(savedImagePath)){
                goHome();
                return;
            }
        }
        // Determinate mode so the percentages from onProgress are drawn.
        mSaveProgressBar.setIndeterminate(false);
        // Example: a first launch with 1200x900 and save width 1080 gives needResave true, so the
        // hint shows and the preview, share items and Home stay disabled until onFinish; after
        // recreation with a restored path it is false and the preview shows at once.
        ViewUtils.setVisible(mPreviewLayout, !needResave);
        ViewUtils.setVisible(mSaveHintLayout, needResave);
        shareAdapter.setItemsEnabled(!needResave);
        mBtnHome.setEnabled(!needResave);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ScreenTracker.trackScreen("FreeResultActivity");
        GaManager.startSession();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A save still running reports to nobody once this page is gone.
        if (saveManager != null) {
            saveManager.clearListener();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume with whatever savedImagePath holds, which is still null while a
        // first save is in progress.
        loadThumbnail();
        LogUtils.log("FreeResultActivity", "onResume pid=" + Process.myPid());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones onRestoreInstanceState and onCreate read back.
        outState.putBoolean("KEY_HAS_POPUP_RATE", hasPopupRate);
        outState.putBoolean("KEY_ENABLED_SHOW_BTN_HOME", showHomeButton);
        outState.putString("mSavedImagePath", savedImagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        hasPopupRate = AppDataUtils.hasPopupRate(savedInstanceState);
        showHomeButton = AppDataUtils.isEnabledShowBtnHome(savedInstanceState);
        // Only reveals the button; a false flag leaves its visibility unchanged.
        if (showHomeButton) ViewUtils.setVisibility(mBtnHome, View.VISIBLE);
        savedImagePath = savedInstanceState.getString("mSavedImagePath");
    }
    private void loadThumbnail() {
        // Hiding the spinner is posted through HandlerUtils rather than done inline.
        HandlerUtils.post(new Runnable() {
            @Override
            public final void run() {
                ViewUtils.setVisibility(mPreViewProgressbar, View.GONE);
            }
        });

        // 70 dp is used for both width and height; on a 3x-density screen that is about 210 px.
        int size = DimensionUtils.dpToPx(this, 70.0F);
        ThumbnailLoader.loadThumbnailWithFrame(this, mImagePreview, mImageThumbnail, savedImagePath, size, size);
    }

    @OnClick
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The listener is cleared before leaving so a running save stops reporting to this
                // page; returnToEditor clears it again, which is harmless.
                if(saveManager!=null){
                    saveManager.clearListener();
                }
                returnToEditor();

                LogUtils.log("TesterLog-Result Page", "点击Back按钮");
                EventTracker.logEvent(this, "FreeResultActivity", "Return", "BtnBack");
                AnalyticsUtils.logEvent("ResultPage:Back");
                break;

            case R.id.results_page_preview:
                LogUtils.log("TesterLog-Result Page", "点击预览按钮");
                EventTracker.logEvent(this, "FreeResultActivity", "Thumbnail", "Review");
                AnalyticsUtils.logEvent("ResultPage:Review");
                previewImage(savedImagePath);
                break;

            case R.id.btn_home:
                LogUtils.log("TesterLog-Result Page", "点击Home按钮");
                EventTracker.logEvent(this, "FreeResultActivity", "Home", "BtnHome");
                AnalyticsUtils.logEvent("ResultPage:Home");
                // FreeItemManager is reset before going home.
                FreeItemManager.reset();
                goHome();
                break;
        }
    }

    @Override
    public final void onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int position) {
        ((ResultPresenter) mPresenter).share(this, viewHolder, savedImagePath);
    }

    @Override
    public final void onFinish() {
        // Moves the work to the UI thread because it touches views.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Home is re-enabled for every outcome, success or failure.
                mBtnHome.setEnabled(true);
                if (saveManager == null) {
                    LogUtils.log("FreeResultActivity", "onFinishSaved mSaveManager == null");
                    return;
                }

                switch (saveManager.getResultCode()) {
                    case "0":
                        // The saved count only grows while the user has not rated.
                        if (!AppPreferences.isRated(FreeResultActivity.this)) {
                            AppPreferences.setSavedCount(FreeResultActivity.this, AppPreferences.getSavedCount(FreeResultActivity.this) + 1);
                        }
                        hasPopupRate = ((ResultPresenter) mPresenter).showRateDialog(hasPopupRate, FreeResultActivity.this);

                        // The path must be set before the scan and thumbnail load, since both read
                        // it.
                        savedImagePath = saveManager.getResultPath();
                        MediaScanUtils.scanFile(FreeResultActivity.this, savedImagePath);
                        loadThumbnail();
                        ViewUtils.setVisible(mPreviewLayout, true);
                        ViewUtils.setVisible(mSaveHintLayout, false);
                        shareAdapter.setItemsEnabled(true);
                        break;

                    case "2":
                        LogUtils.log("TesterLog-Save", "保存图片弹出ReportErr对话框，错误提示：保存图片SD卡没有挂载");
                        // Code "2" shows the error dialog with the sd_card_not_mounted_hint text.
                        FragmentFactory.showErrorReportDialog(FreeResultActivity.this, getString(R.string.sd_card_not_mounted_hint), 2);
                        EventTracker.logEvent(FreeResultActivity.this, "FreeResultActivity", "SaveResult", "SDCardNotMounted");
                        break;

                    case "3":
                        LogUtils.log("TesterLog-Save", "保存图片弹出ReportErr对话框，错误提示：保存图片SD卡没有充分空间");
                        // Code "3" shows the error dialog with the sd_card_space_not_enough_hint
                        // text.
                        FragmentFactory.showErrorReportDialog(FreeResultActivity.this, getString(R.string.sd_card_space_not_enough_hint), 3);
                        EventTracker.logEvent(FreeResultActivity.this, "FreeResultActivity", "SaveResult", "NoEnoughSpace");
                        break;

                    default:
                        LogUtils.log("TesterLog-Save", "保存图片弹出ReportErr对话框，错误提示：保存图片失败！");
                        // Any other code shows the generic failure dialog and marks the save as
                        // failed in GraphicsItemHelper2.
                        FragmentFactory.showErrorReportDialog(FreeResultActivity.this, getString(R.string.save_image_failed_hint), 1, null);
                        EventTracker.logEvent(FreeResultActivity.this, "FreeResultActivity", "SaveResult", "FailedForOtherReason_1");
                        GraphicsItemHelper2.setSaveFailed(true);
                        break;
                }

                // After a failure the path becomes "", so a recreated page no longer meets
                // needResave and goes to the file check instead of saving again.
                if (savedImagePath == null) {
                    savedImagePath = "";
                }
            }
        });
    }

    @Override
    public final void onProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {

                // Progress only moves forward: at 40 a late 35 is ignored, while 55 sets the bar
                // and the text to "55%".
                if (progress > mSaveProgressBar.getProgress()) {
                    mSaveProgressBar.setProgress(progress);
                    mSaveCompleteTV.setText(progress + "%");
                }
            }
        });

    }

    @Override
    public final boolean returnToEditor() {
        if (this != null) {
            LogUtils.log("AppExitUtils", "appBackEditProcess");
            // The system Back comes here too: a save still running reports to nobody.
            if (saveManager != null) {
                saveManager.clearListener();
            }

            ArrayList<String> filePaths = null;

            Intent extraIntent = getIntent();
            Intent mainIntent = new Intent();

            // The ad card manager is reset before the editor is reopened.
            AdCardManager.getInstance().reset(4);
            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing ImageFreeActivity in
            // the task instead of stacking a new one on top.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Tells the editor it was reopened from the result page.
            mainIntent.putExtra("EXTRA_KEY_FROM_RESULT_PAGE", true);

            // Passes the original path list on to the editor, with empty entries removed by
            // ListUtils.removeEmpty.
            if (extraIntent != null && extraIntent.hasExtra("EXTRA_KEY_LIST_PATHS")) {
                filePaths = extraIntent.getStringArrayListExtra("EXTRA_KEY_LIST_PATHS");
                ListUtils.removeEmpty(filePaths);
                mainIntent.putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", filePaths);
                LogUtils.log("AppExitUtils", "filePaths=" + filePaths);
            }

            mainIntent.setClass(this, ImageFreeActivity.class);
            startActivity(mainIntent);
            // Finishes so the result page does not stay on the back stack.
            finish();

            return true;
        }

        return false;
    }

    @Override
    public final void showHomeButton() {
        // The flag is set so onSaveInstanceState keeps the button visible after recreation.
        showHomeButton = true;
        ViewUtils.setVisibility(mBtnHome, View.VISIBLE);
    }
}
