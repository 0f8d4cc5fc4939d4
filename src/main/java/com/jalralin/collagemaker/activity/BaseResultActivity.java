package com.jalralin.collagemaker.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.advertisement.interstitial.AdBannerHelper;
import com.jalralin.collagemaker.appdata.FileProvider;
import com.jalralin.collagemaker.mvp.base.MvpPresenter;
import com.jalralin.collagemaker.presenter.imageedit.ResultPresenter;
import com.jalralin.collagemaker.presenter.view.ResultShareListener;
import com.jalralin.collagemaker.share.AppUtils;

import java.io.File;

/**
 * Base of the three result pages (grid, free, MultiFit): a ResultPresenter for sharing and the
 * rate prompt, Home, the preview of a saved image, and Back to the editor.
 */
public abstract class BaseResultActivity extends BaseMvpActivity<ResultShareListener, ResultPresenter>
        implements ResultShareListener {

    @Override
    protected MvpPresenter createPresenter() {
        return new ResultPresenter();
    }

    /** The page opens with the interstitial that the editor loaded ahead, when there is one. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            AdBannerHelper.showInterstitial(AdBannerHelper.SLOT_RESULT);
        }
    }

    /**
     * Back returns to the editor with the same photos, like the page's Back button.
     */
    @Override
    public void onBackPressed() {
        if (!returnToEditor()) {
            super.onBackPressed();
        }
    }

    /**
     * Back to the home screen (MainActivity, brought to the front with what is above it closed).
     */
    protected void goHome() {
        LogUtils.log(getPageName(), "goHome");
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the saved image in the device's image viewer.
     */
    protected void previewImage(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            LogUtils.log(getPageName(), "previewImage: no file " + path);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        try {
            if (Build.VERSION.SDK_INT > 23) {
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + AppUtils.fileProviderSuffix, file);
                intent.setDataAndType(uri, "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(file), "image/*");
            }
            startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Toast.makeText(this, R.string.no_app_to_preview, Toast.LENGTH_SHORT).show();
        }
    }
}
