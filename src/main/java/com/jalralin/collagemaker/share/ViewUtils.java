package com.jalralin.collagemaker.share;

import android.content.Context;
import android.widget.TextView;

import com.jalralin.baseutils.utils.FontUtils;

/**
 * Helpers for the app's views.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Sets the app's typeface for titles and buttons.
     */
    public static void applyTypeface(TextView textView, Context context) {
        textView.setTypeface(FontUtils.getTypeface(context, "Roboto-Medium.ttf"));
    }
}
