/*
 * Checks SettingWebViewActivity, the page the settings screen opens for an entry. Opened by a real
 * click in SettingActivity, the page shows the entry's title and loads that entry's address in its
 * WebView. Started with no extras, it falls back to the FAQ page. Back restarts SettingActivity
 * with CLEAR_TOP and finishes the page.
 */
package com.jalralin.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalralin.collagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingWebViewActivityTest {
    /**
     * Clicks the entry in a live SettingActivity and starts the page with the intent that click
     * recorded, so the page gets whatever extras the settings screen sets.
     */
    private static SettingWebViewActivity openFromSettings(int entryId) {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(entryId).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(SettingWebViewActivity.class, intent).setup().get();
    }

    private static String title(SettingWebViewActivity page) {
        return ((TextView) page.findViewById(R.id.setting_title)).getText().toString();
    }

    private static String url(SettingWebViewActivity page) {
        // The WebView's shadow reports the last URL the activity asked it to load.
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void settingsOpenAPageWithItsUrlAndTitle() {
        SettingWebViewActivity legal = openFromSettings(R.id.setting_legal);
        assertEquals("Legal", title(legal));
        assertEquals("https://www.collage-app.example/legal.html", url(legal));
    }

    @Test
    public void pageWithoutContentShowsTheFaq() {
        // Started without an intent from settings, the page must choose the FAQ on its own.
        SettingWebViewActivity page = Robolectric.setupActivity(SettingWebViewActivity.class);
        assertEquals("FAQ", title(page));
        assertEquals("https://www.collage-app.example/faq.html", url(page));
    }

    @Test
    public void backReturnsToTheSettings() {
        SettingWebViewActivity page = openFromSettings(R.id.setting_faq);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), back.getComponent().getClassName());
        // The flags must equal CLEAR_TOP exactly, so any other flag set on the back intent fails
        // this check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        assertTrue(page.isFinishing());
    }
}
