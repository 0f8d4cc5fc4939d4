/*
 * Creates one equal-width text button per label and forwards every tap to a single
 * OnMenuClickListener as the button's index, which equals the matching MENU_ constant.
 */
package com.jalralin.collagemaker.activity.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.collagemaker.R;

/**
 * The free editor's bottom tool bar: Add photos, Background, Border, Ratio, Sticker and Text, in
 * equal parts.
 */
public class FreeBottomMenu extends LinearLayout implements View.OnClickListener {
    public static final int MENU_ADD = 0;
    public static final int MENU_BACKGROUND = 1;
    public static final int MENU_BORDER = 2;
    public static final int MENU_RATIO = 3;
    public static final int MENU_STICKER = 4;
    public static final int MENU_TEXT = 5;

    /**
     * LABELS and IDS are read by the same index and must keep the order and length of the MENU_
     * constants, e.g. index 3 is both the ratio label and MENU_RATIO.
     */
    private static final int[] LABELS = {R.string.free_add_photos, R.string.free_background,
            R.string.free_border, R.string.free_ratio, R.string.menu_sticker, R.string.menu_text};
    private static final int[] IDS = {R.id.free_menu_add, R.id.free_menu_background,
            R.id.free_menu_border, R.id.free_menu_ratio, R.id.free_menu_sticker, R.id.free_menu_text};

    private OnMenuClickListener listener;

    public interface OnMenuClickListener {
        void onMenuClick(int menu);
    }

    public FreeBottomMenu(Context context) {
        this(context, null);
    }

    public FreeBottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < LABELS.length; i++) {
            TextView button = new TextView(context);
            button.setId(IDS[i]);
            // The tag carries the index that onClick reports.
            button.setTag(i);
            button.setText(LABELS[i]);
            button.setTextColor(Color.WHITE);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            button.setGravity(Gravity.CENTER);
            button.setMaxLines(1);
            // Text shrinks in 1 sp steps from 13 down to 8 sp so the label fits on one line in its
            // share of the row.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button, 8, 13, 1, TypedValue.COMPLEX_UNIT_SP);
            button.setOnClickListener(this);
            // Width 0 with weight 1 gives each of the six buttons a sixth of the row's width.
            addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps before a listener is set are dropped.
        if (listener != null && v.getTag() instanceof Integer) {
            listener.onMenuClick((Integer) v.getTag());
        }
    }
}
