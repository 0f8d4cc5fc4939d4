/*
 * Covers the feedback mail sent from the font store. A failed font import shows a dialog, and its
 * positive button starts a multi-attachment mail carrying device details and the app's current log
 * file, which must already contain the picked path. A second test drives LogUtils directly into a
 * temporary folder. It checks that once incollage0.log passes 512 KiB the full file becomes
 * incollage1.log and writing goes on in a fresh incollage0.log. setUp resets process state and
 * pauses the Choreographer before each test.
 */
package com.jalralin.collagemaker.share;

import static com.jalralin.collagemaker.TestPhotos.frame;
import static com.jalralin.collagemaker.TestPhotos.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.TestPhotos;
import com.jalralin.collagemaker.store.FontStoreFragment;
import com.jalralin.collagemaker.store.StoreActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The feedback mail and the log files it attaches. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackMailTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestPhotos.freshProcess();
        // With the Choreographer paused, no frame runs unless the test drives one.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void aFailedFontImportMailsTheAppsLogFile() throws Exception {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                new Intent(app, StoreActivity.class).putExtra(StoreActivity.EXTRA_KEY_STORE_TAB, 2)).setup().get();
        frame();
        FontStoreFragment fonts = null;
        // Keeps the FontStoreFragment among the store's fragments. If none is shown, fonts stays
        // null and the result call below fails.
        for (Fragment fragment : store.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FontStoreFragment) {
                fonts = (FontStoreFragment) fragment;
            }
        }
        // The file picker returned a file that is no font.
        String picked = folder.newFile("notes.txt").getPath();
        // Delivers the picker's result straight to the fragment, with the plain text file under
        // the FONT_PATH extra.
        fonts.onActivityResult(14, Activity.RESULT_OK, new Intent().putExtra("FONT_PATH", picked));
        // The failed import shows an alert, and its positive button starts the mail.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        // The started activity carries the mail inside EXTRA_INTENT, as a chooser does, so the
        // mail is read from that extra.
        Intent mail = shadowOf(store).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Model:"));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        // Exactly one attachment is expected: the current log under the app's .log folder.
        assertTrue(files.get(0).toString().endsWith("/.log/incollage0.log"));
        String log = new String(Files.readAllBytes(new File(AppUtils.getLogDir(app), "incollage0.log").toPath()),
                StandardCharsets.UTF_8);
        // The import logged the picked path, and the line must already be in the file when read
        // back.
        assertTrue(log, log.contains("select path = " + picked));
    }

    @Test
    public void aFullLogFileIsRolledOverAndWritingGoesOn() throws Exception {
        File dir = folder.newFolder("log");
        // A fresh folder means no earlier log content counts toward the size limit.
        LogUtils.setLogDir(dir.getPath());
        char[] text = new char[1000];
        Arrays.fill(text, 'x');
        // 600 lines of just over 1000 characters come to about 600 KB. That is past the
        // 524,288-byte limit once but well short of twice.
        for (int i = 0; i < 600; i++) {
            LogUtils.log("FeedbackMailTest", i + " " + new String(text));
        }
        LogUtils.error("FeedbackMailTest", "last line", new IllegalStateException("cause"));
        // Flushes before the reads so the final error line is on disk.
        LogUtils.flush();

        File older = new File(dir, "incollage1.log");
        File newer = new File(dir, "incollage0.log");
        // The older file holds at least the limit. The newer one restarted below it and received
        // the last error with its exception text.
        assertTrue(older.length() >= 512 * 1024);
        assertTrue(newer.length() < 512 * 1024);
        String last = new String(Files.readAllBytes(newer.toPath()), StandardCharsets.UTF_8);
        assertTrue(last.contains("E/FeedbackMailTest: last line"));
        assertTrue(last.contains("IllegalStateException: cause"));
    }
}
