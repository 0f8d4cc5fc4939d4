/*
 * A plain LinearLayout subclass with only the three standard view constructors, so it can be
 * inflated from XML or built in code; it adds no behaviour of its own.
 */
package com.jalralin.collagemaker.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The batch editor's bottom tool menu (the filter button and its label). The panels show or hide
 * it as a whole.
 */
public class BatchToolsMenuLayout extends LinearLayout {
    public BatchToolsMenuLayout(Context context) {
        super(context);
    }

    public BatchToolsMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatchToolsMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
