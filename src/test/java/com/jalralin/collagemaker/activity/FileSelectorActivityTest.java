/*
 * Tests the font picker against a fake media store and real files on emulated storage. Each test
 * opens the activity through open(), which registers a MediaFiles provider and waits for the list
 * to finish loading. The tests then read the bound rows and click one, and the picked path must
 * come back as the activity's result. The folder the font came from is kept in AppPreferences
 * under "ImportFontDirPath", and the explorer page starts from that folder.
 */
package com.jalralin.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.fragment.commonfragment.FileExplorerFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.appdata.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileSelectorActivityTest {
    /** The media store's file table, holding the given paths. */
    public static final class MediaFiles extends ContentProvider {
        private final String[] paths;

        MediaFiles(String... paths) {
            this.paths = paths;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < paths.length; i++) {
                // Each row holds the index, the path and the constant 1024, matched to the
                // caller's projection by position. MatrixCursor.addRow rejects a row whose length
                // differs from the column count, so the projection must name exactly three
                // columns.
                cursor.addRow(new Object[]{i, paths[i], 1024});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    private static FileSelectorActivity open(String... mediaPaths) throws InterruptedException {
        // The provider must be registered before the activity is built, because the activity may
        // query the media store as soon as it is created.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaFiles(mediaPaths));
        FileSelectorActivity activity = Robolectric.setupActivity(FileSelectorActivity.class);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.SwipeRefreshLayout);
        // Loading finishes off the main thread, so this polls for up to 250 × 20 ms = 5 s, running
        // posted main-thread work each time until the refresh spinner stops.
        for (int i = 0; i < 250 && refresh.isRefreshing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static ArrayList<View> rows(View listView) {
        RecyclerView list = (RecyclerView) listView;
        // A measure spec of 0 means UNSPECIFIED with size 0. The forced layout at a phone-sized
        // frame makes the RecyclerView bind its children; only rows laid out on screen are
        // returned.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        ArrayList<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    private static void assertReturned(FileSelectorActivity activity, String fontPath) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(fontPath, shadowOf(activity).getResultIntent().getStringExtra("FONT_PATH"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsMediaFontsOutsideHiddenFoldersAndReturnsThePickedOne() throws Exception {
        // The second path sits in a folder whose name starts with a dot, so only Roboto.ttf may be
        // listed.
        FileSelectorActivity activity = open("/sdcard/Fonts/Roboto.ttf", "/sdcard/.hidden/Secret.otf");

        ArrayList<View> rows = rows(activity.findViewById(R.id.recycler_view));
        assertEquals(1, rows.size());
        assertEquals("Roboto.ttf", name(rows.get(0)));

        rows.get(0).performClick();
        assertReturned(activity, "/sdcard/Fonts/Roboto.ttf");
        // The picked font's parent folder is stored for the next time the explorer opens.
        assertEquals("/sdcard/Fonts",
                AppPreferences.getPrefs(activity).getString("ImportFontDirPath", null));
    }

    private static FileExplorerFragment openExplorer(FileSelectorActivity activity) {
        activity.findViewById(R.id.btn_dir).performClick();
        // Idling commits the fragment transaction started by the click, so the fragment can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        return (FileExplorerFragment) FragmentFactory.findFragment(activity, FileExplorerFragment.class);
    }

    @Test
    public void explorerOpensInTheLastFolderAndReturnsAPickedFont() throws Exception {
        File fonts = new File(Environment.getExternalStorageDirectory(), "Fonts");
        new File(fonts, "Sub").mkdirs();
        // Of these, only "a.ttf" may be listed: ".b.ttf" is hidden and "readme.txt" is not a font.
        // Folders are listed before files.
        for (String file : new String[]{"a.ttf", ".b.ttf", "readme.txt"}) {
            new File(fonts, file).createNewFile();
        }
        FileSelectorActivity activity = open();
        // The preference is written after open() but before the explorer opens, because the
        // explorer reads the start folder when it opens.
        AppPreferences.getPrefs(activity).edit().putString("ImportFontDirPath", fonts.getPath()).apply();

        ArrayList<View> rows = rows(openExplorer(activity).getView().findViewById(R.id.explorer_list));
        assertEquals(2, rows.size());
        assertEquals("Sub", name(rows.get(0)));
        assertEquals("a.ttf", name(rows.get(1)));

        rows.get(1).performClick();
        assertReturned(activity, new File(fonts, "a.ttf").getPath());
    }

    @Test
    public void backInTheExplorerGoesUpThenClosesIt() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "Fonts").mkdirs();
        FileSelectorActivity activity = open();
        AppPreferences.getPrefs(activity).edit().putString("ImportFontDirPath",
                new File(Environment.getExternalStorageDirectory(), "Fonts").getPath()).apply();
        FileExplorerFragment explorer = openExplorer(activity);

        // The first Back moves the explorer from Fonts up to its parent, the storage root. The
        // second Back closes the explorer page and leaves the activity running.
        activity.onBackPressed();
        TextView path = (TextView) explorer.getView().findViewById(R.id.explorer_path);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), path.getText().toString());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FragmentFactory.findFragment(activity, FileExplorerFragment.class));
        assertTrue(!activity.isFinishing());
    }
}
