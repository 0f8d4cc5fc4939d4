/*
 * Prepares a test that needs the store, and finds and taps views as a user would. start resets
 * state through TestPhotos.freshProcess, mounts storage, grants storage permissions and writes the
 * server's URL into the base URL preference before any store code reads it. findText, layout and
 * row locate list content, and tap spaces clicks one second apart on the looper's clock.
 */
package com.jalralin.collagemaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.store.StoreManager;

import contentserver.ContentServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * The store for a test: the content server stand-in started on this machine, the store's base URL
 * setting pointed at it, storage granted, and views found and tapped as a user does.
 */
public final class TestStore {
    /**
     * Only static helpers; never instantiated.
     */
    private TestStore() {
    }

    /** Starts the content server for a fresh process; shut it down after the test. */
    public static ContentServer start() throws Exception {
        // The reset runs first, so the store singleton is built afresh and reads the URL written
        // below.
        TestPhotos.freshProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ContentServer server = new ContentServer();
        // commit is synchronous, so the URL is stored before the method returns and the caller's
        // store work begins.
        AppPreferences.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString(StoreManager.KEY_BASE_URL, server.start()).commit();
        return server;
    }

    /** The first shown view under root whose text is text (ignoring case), or null. */
    public static View findText(View root, String text) {
        // A RecyclerView is laid out first so its rows exist as children before they are searched.
        if (root instanceof RecyclerView) {
            layout(root);
        }
        // Only this view's own visibility flag is checked, not its ancestors'; a GONE or INVISIBLE
        // view hides its whole subtree from the search.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // String.valueOf turns a null text into "null", so the comparison itself never throws.
        if (root instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays a list out as a tall screen shows it. */
    public static View layout(View list) {
        // Exact specs force 1080x4000 pixels whatever the parent allows, so a list shows many rows
        // at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The list row that holds view. */
    public static View row(View view) {
        // Climbs parents until the direct child of a RecyclerView; the view must lie inside one.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A tap at a user's pace: the app drops taps that come too fast after another. */
    public static void tap(View view) {
        // One second of looper time passes before the click, past the app's minimum gap between
        // taps; the idle afterwards runs posted work without moving the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
