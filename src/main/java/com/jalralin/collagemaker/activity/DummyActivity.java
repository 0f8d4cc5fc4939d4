package com.jalralin.collagemaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.appdata.AppConfig;

import java.util.ArrayList;

/**
 * Hands photos shared in from another app (the ShareEntry screens) to an editor: EXTRA_KEY_MODE 2
 * opens the grid editor, 16 MultiFit and 32 the free editor. It sets AppConfig's mode and share
 * flag, forwards EXTRA_KEY_LIST_PATHS and closes itself.
 */
public class DummyActivity extends AppCompatActivity {
    private static final String TAG = "DummyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (savedInstanceState == null && intent != null) {
            int mode = intent.getIntExtra("EXTRA_KEY_MODE", AppConfig.MODE_COLLAGE);
            ArrayList<String> paths = intent.getStringArrayListExtra("EXTRA_KEY_LIST_PATHS");
            Class<?> editor = mode == AppConfig.MODE_MULTIFIT ? BatchEditActivity.class
                    : mode == AppConfig.MODE_FREE ? ImageFreeActivity.class : ImageEditActivity.class;
            if (mode != AppConfig.MODE_MULTIFIT && mode != AppConfig.MODE_FREE) {
                mode = AppConfig.MODE_COLLAGE;
            }
            LogUtils.log(TAG, "open " + editor.getSimpleName() + ", mode=" + mode + ", paths=" + paths);
            AppConfig.setMode(mode);
            AppConfig.fromShare = intent.getBooleanExtra("EXTRA_KEY_FROM_SHARE_ACTIVITY", false);
            Intent open = new Intent(this, editor);
            open.putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", paths != null ? paths : new ArrayList<String>());
            startActivity(open);
        }
        finish();
    }
}
