/*
 * Checks what the application does on start under Robolectric: the launch counter and the kept
 * context, and that a language chosen in preferences sets the locale of a screen opened
 * afterwards.
 */
package com.jalralin.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;


import com.jalralin.collagemaker.appdata.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startCountsTheLaunchAndKeepsTheContext() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application once per test, so the launch count stands at exactly
        // 1.
        assertEquals(1, AppPreferences.getOpenTime(app));
        assertSame(app, CollageMakerApplication.getAppContext());
    }

    @Test
    public void screensShowTheLanguageChosenInTheApp() {
        // The language is set before the activity is created, so the activity's resources are
        // built with it.
        AppPreferences.setLanguage(RuntimeEnvironment.getApplication(), "Dansk");
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        Locale locale = activity.getResources().getConfiguration().getLocales().get(0);
        assertEquals("da", locale.getLanguage());
    }
}
