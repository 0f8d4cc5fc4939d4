/*
 * Detects keyboard changes by listening to every global layout of the window's decor view and
 * comparing the visible display frame with the screen height. attach replaces any earlier listener
 * and resets the state. The open and height fields hold the last reported state, so the callback
 * fires only on a change. detach removes the listener; otherwise it stays on the view tree.
 */
package com.jalralin.baseutils.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a screen for the soft keyboard opening and closing: the keyboard is taken as open when
 * the visible part of the window is more than a quarter of the screen short of its bottom.
 */
public final class SoftKeyboardHelper {
    private View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private boolean open;
    private int height;

    public interface OnSoftKeyboardListener {
        void onSoftKeyboardChanged(int softKeyboardHeight, boolean isOpen);
    }

    public void attach(Activity activity, final OnSoftKeyboardListener listener) {
        // Detaching first means a second attach never leaves two listeners reporting.
        detach(activity);
        if (activity == null || listener == null) {
            return;
        }
        final View root = activity.getWindow().getDecorView();
        rootView = root;
        open = false;
        height = 0;
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int screenHeight = root.getRootView().getHeight();
                int keyboardHeight = Math.max(0, screenHeight - visible.bottom);
                // E.g. on a 1920-pixel screen, a frame ending at 1100 gives 820 > 480, so open; a
                // frame ending at 1794 gives 126, so closed.
                boolean nowOpen = keyboardHeight > screenHeight / 4;
                // Also reports when an open keyboard changes height; a closed keyboard always
                // reports a height of 0.
                if (nowOpen != open || (nowOpen && keyboardHeight != height)) {
                    open = nowOpen;
                    height = nowOpen ? keyboardHeight : 0;
                    listener.onSoftKeyboardChanged(height, open);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * The activity argument is not used; calling detach with nothing attached does nothing.
     */
    public void detach(Activity activity) {
        if (rootView != null && layoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        rootView = null;
        layoutListener = null;
    }
}
