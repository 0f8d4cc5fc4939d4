/*
 * Adds one lazily created message label on top of the FrameLayout's card children and reuses it
 * for every later message. showMessage sets its text and shows it, hideLoading hides it, and
 * getMessage reads the text back only while it is visible.
 */
package com.jalralin.collagemaker.activity.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The batch editor's card area. Besides the cards it shows a centred message over them, e.g. the
 * save progress ("45%"), until {@link #hideLoading()}.
 */
public class BatchLayoutView extends FrameLayout {
    private TextView messageView;

    public BatchLayoutView(Context context) {
        super(context);
    }

    public BatchLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatchLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows text centred over the cards. */
    public void showMessage(String text) {
        if (messageView == null) {
            // Sizes scale with screen density: at density 3, the 12 dp padding is 36 px top and
            // bottom and 72 px on each side.
            float d = getResources().getDisplayMetrics().density;
            messageView = new TextView(getContext());
            messageView.setTextColor(Color.WHITE);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            messageView.setGravity(Gravity.CENTER);
            int pad = Math.round(12 * d);
            messageView.setPadding(pad * 2, pad, pad * 2, pad);
            GradientDrawable bg = new GradientDrawable();
            // An ARGB value with a high alpha byte, giving a mostly opaque black behind the white
            // text.
            bg.setColor(0xB3000000);
            bg.setCornerRadius(8 * d);
            messageView.setBackground(bg);
            addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
        // Raises the label above any cards added after it, which would otherwise draw over it.
        messageView.bringToFront();
    }

    /** Hides the message. */
    public void hideLoading() {
        if (messageView != null) {
            // Set to GONE rather than removed, so the next showMessage reuses the same view;
            // calling this before any message does nothing.
            messageView.setVisibility(View.GONE);
        }
    }

    /** The message shown, or null when none is showing. */
    public CharSequence getMessage() {
        return messageView != null && messageView.getVisibility() == View.VISIBLE
                ? messageView.getText() : null;
    }
}
