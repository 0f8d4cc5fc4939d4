/*
 * Exercises the share entry activities that receive images from other apps. Each entry reads
 * EXTRA_STREAM from an ACTION_SEND or ACTION_SEND_MULTIPLE intent, starts DummyActivity with a
 * mode and finishes. DummyActivity then starts the editor for that mode, passing the readable URIs
 * as paths and setting AppConfig's mode. startedBy runs one hop of this chain and returns the next
 * intent, so a test nests two calls to reach the editor. A text file in the temporary folder
 * stands in the list to show that unreadable items are dropped.
 */
package com.jalralin.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.jalralin.collagemaker.TestPhotos;
import com.jalralin.collagemaker.appdata.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

/** Photos shared in from another app open the editor of the entry they were shared to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareEntryTest {
    /**
     * A fresh folder per test holds the shared photos and the text file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sharedPhotosOpenTheGridWithoutTheItemsItCannotRead() throws Exception {
        // The written photo is wrapped as a file URI, the form the share intent carries.
        Uri red = Uri.fromFile(new File(TestPhotos.write(folder.getRoot(), "red.jpg", 40, 40, Color.RED)));
        Uri blue = Uri.fromFile(new File(TestPhotos.write(folder.getRoot(), "blue.jpg", 40, 40, Color.BLUE)));
        File text = folder.newFile("notes.txt");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a photo");
        }
        // The text file sits between the two photos, so the expected list also shows that the
        // readable ones keep their order.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(red, Uri.fromFile(text), blue)));

        Intent dummy = startedBy(ShareEntryGridActivity.class, send);
        assertEquals(DummyActivity.class.getName(), dummy.getComponent().getClassName());
        // getIntExtra returns the given default 0 when the extra is absent, so a missing mode
        // would fail here as well as a wrong one.
        assertEquals(2, dummy.getIntExtra("EXTRA_KEY_MODE", 0));

        Intent editor = startedBy(DummyActivity.class, dummy);
        assertEquals(ImageEditActivity.class.getName(), editor.getComponent().getClassName());
        // Paths arrive as URI strings, not plain file paths, and the text file's URI is gone.
        assertEquals(Arrays.asList(red.toString(), blue.toString()), editor.getStringArrayListExtra("EXTRA_KEY_LIST_PATHS"));
        assertEquals(AppConfig.MODE_COLLAGE, AppConfig.getMode());
        // The editor reads whether it came from a share through the static AppConfig.fromShare,
        // which the chain must set.
        assertTrue(AppConfig.fromShare);
    }

    @Test
    public void sharedPhotosOpenMultiFitAndTheFreeEditor() throws Exception {
        Uri red = Uri.fromFile(new File(TestPhotos.write(folder.getRoot(), "red.jpg", 40, 40, Color.RED)));
        // ACTION_SEND carries a single Uri extra rather than a list; the multi-fit entry still
        // yields a one-element path list.
        Intent one = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, red);
        Intent many = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(red, red)));

        Intent multiFit = startedBy(DummyActivity.class, startedBy(ShareEntryMultiFitActivity.class, one));
        assertEquals(BatchEditActivity.class.getName(), multiFit.getComponent().getClassName());
        assertEquals(Arrays.asList(red.toString()), multiFit.getStringArrayListExtra("EXTRA_KEY_LIST_PATHS"));
        assertEquals(AppConfig.MODE_MULTIFIT, AppConfig.getMode());

        // The same helper serves every entry, since it copies the intent and sets its own target
        // class.
        Intent free = startedBy(DummyActivity.class, startedBy(ShareEntryFreeActivity.class, many));
        assertEquals(ImageFreeActivity.class.getName(), free.getComponent().getClassName());
        assertEquals(2, free.getStringArrayListExtra("EXTRA_KEY_LIST_PATHS").size());
        assertEquals(AppConfig.MODE_FREE, AppConfig.getMode());
    }

    @Test
    public void aShareOfNothingReadableClosesEachEntryWithNoEditor() throws Exception {
        File text = folder.newFile("notes.txt");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a photo");
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(text))));
        for (Class<? extends Activity> entry : Arrays.asList(ShareEntryGridActivity.class,
                ShareEntryFreeActivity.class, ShareEntryMultiFitActivity.class)) {
            // With nothing readable, every entry still finishes but starts nothing, so the
            // recorded next intent is null.
            assertNull(startedBy(entry, send));
        }
    }

    /** Starts the activity with the intent; it hands on and closes. Returns what it started. */
    private static Intent startedBy(Class<? extends Activity> entry, Intent intent) {
        // The copy keeps the caller's intent untouched and retargets it at the entry, so one send
        // intent can feed several entries; setup runs create, start and resume.
        Activity activity = Robolectric.buildActivity(entry,
                new Intent(intent).setClass(RuntimeEnvironment.getApplication(), entry)).setup().get();
        // Each entry must have called finish by the end of setup.
        assertTrue(activity.isFinishing());
        // Returns and removes the intent the activity started, or null when it started none.
        return shadowOf(activity).getNextStartedActivity();
    }
}
