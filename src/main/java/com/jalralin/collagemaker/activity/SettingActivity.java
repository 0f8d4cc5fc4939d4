/*
 * Lists the help and legal pages and opens the chosen one in SettingWebViewActivity, passing its
 * name as the "content" extra; the back button closes the screen.
 */
package com.jalralin.collagemaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalralin.collagemaker.R;

/**
 * The settings screen: it opens each of the pages SettingWebViewActivity shows.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parallel to PAGE_CONTENTS: the view at index i opens the page at the same index, e.g.
     * setting_thankyou (index 1) sends "ThankYou".
     */
    private static final int[] PAGE_VIEWS = {R.id.setting_faq, R.id.setting_thankyou,
            R.id.setting_privacypolicy, R.id.setting_legal};
    private static final String[] PAGE_CONTENTS = {"FAQ", "ThankYou", "PrivacyPolicy", "Legal"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.btn_back).setOnClickListener(this);
        for (int id : PAGE_VIEWS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < PAGE_VIEWS.length; i++) {
            if (view.getId() == PAGE_VIEWS[i]) {
                startActivity(new Intent(this, SettingWebViewActivity.class)
                        .putExtra("content", PAGE_CONTENTS[i]));
                return;
            }
        }
        // Reached by any clicked view not in PAGE_VIEWS, which here is only btn_back.
        finish();
    }
}
