/*
 * Groups plain holder classes that only keep view references: a single text view, an image with
 * text, and a title and subtitle with their root view.
 */
package com.jalralin.collagemaker.activity.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

public final class ViewHolders {
    public static final class TextHolder {
        public TextView textView;
    }

    public static final class ImageTextHolder {
        public TextView textView;
        public AppCompatImageView imageView;
    }

    public static final class TextPairHolder {
        public TextView titleView;
        public TextView subtitleView;
        public View rootView;
    }
}
