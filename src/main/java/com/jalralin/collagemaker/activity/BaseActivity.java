/*
 * Every screen's base context passes through ContextWrapperUtils.wrapContext before
 * AppCompatActivity uses it, so resources resolve through the wrapped context.
 */
package com.jalralin.collagemaker.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.jalralin.collagemaker.share.ContextWrapperUtils;

/**
 * The app's screens, shown in the language chosen in the app.
 */
public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ContextWrapperUtils.wrapContext(context));
    }
}
