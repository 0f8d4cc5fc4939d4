/*
 * Shows one of several fixed web pages in an embedded WebView, picked by the launching intent's
 * "content" string extra, and sets a matching title. onCreate inflates the layout; if that throws,
 * ResourceErrorHandler takes over and no view setup runs. Otherwise it wires the back button,
 * chooses the URL and title, attaches progress and navigation clients, applies WebView settings
 * and loads the page. The on-screen back button and the hardware Back key both return to
 * SettingActivity and finish this activity.
 */
package com.jalralin.collagemaker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalralin.collagemaker.share.ResourceErrorHandler;
import com.jalralin.collagemaker.R;

public class SettingWebViewActivity extends BaseActivity {
    /**
     * Static, so one value is shared by every instance of this activity, and it outlives any
     * single one.
     */
    private static boolean openInExternalBrowser = false;
    private WebView webView;
    private String pageUrl;
    private TextView titleView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gates every findViewById call below, because none of the views exist when the layout
        // failed to inflate.
        boolean exception = false;
        try {
            setContentView(R.layout.settings_webview);
        } catch (Exception e) {
            e.printStackTrace();
            exception = true;

            ResourceErrorHandler errorHandler = new ResourceErrorHandler(this);
            errorHandler.handle();
        }
        if (!exception) {
            View backBtn = findViewById(R.id.btn_back);
            backBtn.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    Intent intent = new Intent();
                    // With Intent.FLAG_ACTIVITY_CLEAR_TOP, an existing
                    // SettingActivity is brought forward rather than stacked again.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(SettingWebViewActivity.this, SettingActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            progressBar = (ProgressBar) findViewById(R.id.web_loading_progress);
            webView = (WebView) findViewById(R.id.webview);
            titleView = (TextView) findViewById(R.id.setting_title);
            String content = getIntent().getStringExtra("content");
            // Without the extra, the FAQ page and title are shown.
            if (content == null) {
                content = "FAQ";
            }
            // Keys are compared exactly and case-sensitively, so "faq" matches none of these
            // branches.
            if (content.equals("FAQ")) {
                pageUrl = "https://www.collage-app.example/faq.html";
                titleView.setText(getString(R.string.setting_faq_title));
            } else if (content.equals("ThankYou")) {
                pageUrl = "https://www.collage-app.example/thankyou.html";
                titleView.setText(getString(R.string.setting_thankyou_title));
            } else if (content.equals("PrivacyPolicy")) {
                pageUrl = "https://company.example/website/policy.html";
                titleView.setText(getString(R.string.setting_privacypolicy_title));
            } else if (content.equals("Legal")) {
                pageUrl = "https://www.collage-app.example/legal.html";
                titleView.setText(getString(R.string.setting_legal_title));
            }
            // The progress bar is hidden once progress reaches 100, and nothing here makes it
            // visible again for later pages loaded in the same WebView.
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView webView, int newProgress) {
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            // Loading the URL here and returning true keeps clicked links inside this WebView
            // instead of passing them to another app.
            webView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    webView.loadUrl(url);
                    return true;
                }
            });
            // These settings are applied before the loadUrl call below, so the first page load
            // already uses them: JavaScript and zoom controls are on, and password and form-data
            // saving are off.
            WebSettings webSettings = webView.getSettings();
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webView.loadUrl(pageUrl);
            // When set, the same page also opens through an ACTION_VIEW intent in a new task. The
            // flag is then reset, so it triggers only once until it is set again.
            if (openInExternalBrowser) {
                Uri uri = Uri.parse(pageUrl);
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setData(uri);
                startActivity(it);
                openInExternalBrowser = false;
            }
        }
    }

    /**
     * Returning false means this activity never shows an options menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }


    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Back is consumed, returning true, and sends the user to SettingActivity just like the
     * on-screen button. Every other key falls through to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, SettingActivity.class);
            startActivity(intent);
            finish();
            return true;
        } else return super.onKeyDown(keyCode, event);
    }
}
