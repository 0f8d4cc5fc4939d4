/*
 * Helpers that tests call in a fixed order: freshProcess first, to drop static singletons left by
 * an earlier test; mountStorage to make the save folder usable; write to create the photos; and
 * Media as the provider the gallery queries. idleUntil, frame and tap drive the main looper so
 * that work posted by the app runs between a test's steps. near compares colours loosely because
 * every photo passes through JPEG.
 */
package com.jalralin.collagemaker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.android.billingclient.api.b_2;
import com.jalralin.baseutils.utils.ClickGuard;
import com.jalralin.collagemaker.advertisement.AdManager;
import com.jalralin.collagemaker.advertisement.VideoAdManager;
import com.jalralin.collagemaker.advertisement.card.AdCardManager;
import com.jalralin.collagemaker.advertisement.interstitial.AdBannerHelper;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.model.background.BackgroundCatalog;
import com.jalralin.collagemaker.model.background.BackgroundHelper;
import com.jalralin.collagemaker.model.background.BackgroundItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.store.StoreManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Photos for the tests: files of one colour each, offered through a media-store provider as a
 * device's would be, and a wait for the app's loaders on other threads.
 */
public final class TestPhotos {
    /**
     * Only static helpers; never instantiated.
     */
    private TestPhotos() {
    }

    /** Writes a width x height JPEG of one colour and returns its path. */
    public static String write(File folder, String name, int width, int height, int color) throws IOException {
        // Both halves get the same colour, giving a single-colour image.
        return write(folder, name, width, height, color, color);
    }

    /** Writes a width x height JPEG, its left half of one colour, its right half of another. */
    public static String write(File folder, String name, int width, int height, int left, int right) throws IOException {
        // The whole bitmap is filled with the right colour first, then the canvas is clipped to x
        // in [0, width/2) and filled with the left colour. For a width of 300, pixels 0..149 are
        // left and 150..299 are right.
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 still loses some colour accuracy, which is why tests compare pixels with
            // near rather than equality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Starts a test as a new process does: the app's singletons that outlive a test under
     * Robolectric (the save manager, the background state and the store holding the first test's
     * application, the editor's canvas items, the share roots of the first test's folders, the ad
     * loads a test left waiting, the click guard's times, the purchases a test set in billing) are
     * dropped.
     */
    public static void freshProcess() throws Exception {
        // Each singleton is found by its private static field name through reflection and set to
        // null, so the next access builds it afresh. A renamed field makes getDeclaredField throw,
        // and the test fails here.
        Field instance = PhotoGridManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        for (Class<?> type : new Class<?>[]{BackgroundHelper.class, StoreManager.class, AdManager.class,
                AdCardManager.class, VideoAdManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // FileProvider's static cache of path roots is a map; clearing it makes the next lookup
        // read the roots again for this test's application.
        Field shareRoots = FileProvider.class.getDeclaredField("sCache");
        shareRoots.setAccessible(true);
        ((Map<?, ?>) shareRoots.get(null)).clear();
        Field items = GraphicsItemHelper.class.getDeclaredField("sInstance");
        items.setAccessible(true);
        items.set(null, null);
        Field interstitial = AdBannerHelper.class.getDeclaredField("request");
        interstitial.setAccessible(true);
        interstitial.set(null, null);
        b_2.resetForTest();
        // Clearing the click guard's stored times means a first tap in a new test is not dropped
        // as too close to a tap from the previous one.
        Field clicks = ClickGuard.class.getDeclaredField("LAST_CLICKS");
        clicks.setAccessible(true);
        ((Map<?, ?>) clicks.get(null)).clear();
    }

    /** The device's storage mounted, with room in the save folder; returns the save folder. */
    public static String mountStorage() {
        // Only the mounted state is set here; storage permissions are not granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String savePath = AppPreferences.getSavePath(RuntimeEnvironment.getApplication());
        // The same counts for total, free and available blocks at the save path, so a free-space
        // check there sees room.
        ShadowStatFs.registerStats(savePath, 100000, 100000, 100000);
        return savePath;
    }

    /** Destroys the opened activities that have finished (or all), as the system does. */
    public static void closeFinished(List<ActivityController<?>> opened, boolean all) {
        // The loop runs over a copy because matching controllers are removed from opened inside
        // it. Each one goes through pause, stop and destroy in lifecycle order.
        for (ActivityController<?> controller : new ArrayList<>(opened)) {
            if (all || controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                opened.remove(controller);
            }
        }
    }

    /** The position of the cell id in the background list. */
    public static int backgroundListPosition(String id) {
        // A linear search by id. A missing id throws AssertionError, so the test fails naming that
        // id instead of using a bad position.
        List<BackgroundItem> items = BackgroundCatalog.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (id.equals(items.get(i).id)) {
                return i;
            }
        }
        throw new AssertionError("no background cell " + id);
    }

    /** Runs the main looper until done() holds, for 10 s at most; returns whether it held. */
    public static boolean idleUntil(Callable<Boolean> done) throws Exception {
        // 200 rounds with a 50 ms sleep give about 10 seconds. done is checked after each idle, so
        // a condition that already holds returns on the first round without sleeping.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * A second of the app's time passes in steps, a frame drawn in each. For tests that draw frames
     * only as the clock moves (ShadowChoreographer.setPaused), as endless animations never let the
     * looper idle; a step's frame lets the next run the tasks that waited for it.
     */
    public static void frame() {
        // Ten steps of 100 ms on the looper's clock, one second in all; each idleFor runs the
        // tasks that come due in its step.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A tap at a user's pace (the app drops taps that come too fast after another). */
    public static void tap(View view) {
        // A second of app time before the click clears the guard's interval; the second after lets
        // the click's posted work run.
        frame();
        view.performClick();
        frame();
    }

        /** Colours match within the loss of a JPEG. */
    public static boolean near(int expected, int actual) {
        // Red, green and blue are compared separately, each within 23, and alpha is ignored. For
        // example, expected (255,0,0) against (240,10,5) differs by 15, 10 and 5, so it matches.
        return Math.abs(((expected >> 16) & 0xff) - ((actual >> 16) & 0xff)) < 24
                && Math.abs(((expected >> 8) & 0xff) - ((actual >> 8) & 0xff)) < 24
                && Math.abs((expected & 0xff) - (actual & 0xff)) < 24;
    }

    /**
     * The device's MediaStore for images: the rows of PATHS (DATA and DATE_MODIFIED), newest last
     * added first. Register with Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY).
     */
    public static class Media extends ContentProvider {
        /**
         * Static and shared by every test in the JVM, so a test clears it before adding its paths.
         */
        public static final List<String> PATHS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only DATA and DATE_MODIFIED exist; projection, selection, arguments and sort order
            // are all ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_MODIFIED});
            // Rows run from the last added to the first, with DATE_MODIFIED 1000 + index. PATHS
            // [a, b, c] gives rows c (1002), b (1001), a (1000).
            for (int i = PATHS.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[]{PATHS.get(i), 1000 + i});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same type.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Read-only: inserts return null, while deletes and updates change nothing and report
            // 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
