/*
 * Shows a FunnyAdLoader ad full-screen inside funny_ad_container. Phones are locked to portrait,
 * tablets left unrestricted. Back finishes the activity, and the loader is destroyed in onDestroy.
 */
package com.jalralin.collagemaker.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.advertisement.FunnyAdLoader;
import com.jalralin.collagemaker.share.ContextWrapperUtils;
import com.jalralin.collagemaker.R;

public class FunnyAdActivity extends AppCompatActivity {

    private FunnyAdLoader adView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by ContextWrapperUtils before anything else uses it.
        super.attachBaseContext(ContextWrapperUtils.wrapContext(newBase));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(DimensionUtils.isTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Applied before setContentView so the layout is first drawn without the status bar.
        setFullScreen();

        this.setContentView(R.layout.funny_ad_activity);

        adView = new FunnyAdLoader(this);
        adView.show((FrameLayout) this.findViewById(R.id.funny_ad_container));
    }

    private void setFullScreen() {
        // Below API 16 the window fullscreen flag is used; from 16 the decor view's system UI flag
        // hides the status bar.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on resume because the system can clear the system UI flag while the activity
        // is in the background.
        setFullScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate always sets adView, so it is non-null here.
        adView.destroy();
        adView = null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back just finishes and the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
