/*
 * Turns the language name saved in the app's preferences into a Locale by matching it against each
 * available locale's name written in its own language, then builds a context whose configuration
 * uses that locale. getLanguageName reports the same kind of name back for display. Both methods
 * read the preference on every call, so nothing is cached here.
 */
package com.jalralin.collagemaker.share;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.jalralin.collagemaker.appdata.AppPreferences;

import java.util.Locale;

/**
 * Applies the language chosen in the app, stored by its own name (e.g. "Dansk"), to a context.
 */
public final class ContextWrapperUtils {
    private ContextWrapperUtils() {
    }

    /**
     * The context as it is when no language is chosen or none of the device's locales is called by
     * the stored name.
     */
    public static Context wrapContext(Context context) {
        Locale locale = findLocale(AppPreferences.getLanguage(context));
        if (locale == null) {
            return context;
        }
        // The configuration is copied so the original context's resources keep their locale; only
        // the returned context sees the change.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * The name of the language the app shows, in that language (e.g. "Dansk"): the chosen one, or
     * the device's when none is chosen.
     */
    public static String getLanguageName(Context context) {
        String chosen = AppPreferences.getLanguage(context);
        if (!TextUtils.isEmpty(chosen)) {
            return chosen;
        }
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getDisplayLanguage(locale);
    }

    private static Locale findLocale(String languageName) {
        if (TextUtils.isEmpty(languageName)) {
            return null;
        }
        for (Locale locale : Locale.getAvailableLocales()) {
            if (languageName.equalsIgnoreCase(locale.getDisplayLanguage(locale))) {
                // Only the language code is kept, so a match on a regional locale still yields a
                // plain language locale; the first match in the available order wins.
                return new Locale(locale.getLanguage());
            }
        }
        return null;
    }
}
