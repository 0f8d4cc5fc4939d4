/*
 * Drives the photo picker from the home screen to the grid editor. Photos are written into two
 * temporary folders, and TestPhotos.Media, registered under the media store authority, serves
 * their paths. The second home entry opens the picker inside MainActivity. The test checks the
 * grid's order, narrows it to one folder, picks two photos into the selected tray and removes one.
 * It then checks that Apply starts ImageEditActivity with the remaining path and collage mode set.
 * The layout helper must run before each child count is read, because the lists only bind rows
 * when measured and laid out.
 */
package com.jalralin.collagemaker.activity;

import static com.jalralin.collagemaker.TestPhotos.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.TestPhotos;
import com.jalralin.collagemaker.appdata.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerTest {
    /**
     * Gives each test a fresh root folder, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void picksPhotosByFolderAndOpensTheGridEditorWithThem() throws Exception {
        File camera = new File(folder.getRoot(), "Camera");
        File screenshots = new File(folder.getRoot(), "Screenshots");
        String red = TestPhotos.write(camera, "red.jpg", 60, 80, Color.RED);
        String blue = TestPhotos.write(camera, "blue.jpg", 80, 60, Color.BLUE);
        String green = TestPhotos.write(screenshots, "green.jpg", 60, 60, Color.GREEN);
        // PATHS is a static list shared by every use of the provider, so it is cleared before this
        // test's three paths go in.
        TestPhotos.Media.PATHS.clear();
        TestPhotos.Media.PATHS.addAll(Arrays.asList(red, blue, green));
        // Registering the provider under MediaStore.AUTHORITY sends the picker's media queries to
        // TestPhotos.Media.
        Robolectric.setupContentProvider(TestPhotos.Media.class, MediaStore.AUTHORITY);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView home = activity.mRecyclerView;
        layout(home);
        TextView collage = (TextView) home.getChildAt(1);
        assertEquals("Grid Collage", collage.getText().toString());
        collage.performClick();
        assertTrue(activity.isPickerShown());

        // The camera cell comes first, then the photos, newest first.
        final RecyclerView photos = (RecyclerView) activity.findViewById(R.id.gallery_photo_list);
        // The grid fills asynchronously, so idleUntil repeats the layout until it shows the camera
        // cell plus three photos; green, written last, is then at index 1.
        assertTrue(idleUntil(() -> layout(photos).getChildCount() == 4));
        assertEquals(green, photos.getChildAt(1).getContentDescription());

        // A folder shows only its photos.
        activity.findViewById(R.id.btn_choose_folder).performClick();
        RecyclerView folders = layout((RecyclerView) activity.findViewById(R.id.gallery_folder_list));
        View cameraRow = null;
        for (int i = 0; i < folders.getChildCount(); i++) {
            // A row matches when its first TextView contains Camera; with no match cameraRow stays
            // null and the click below throws.
            if (String.valueOf(((TextView) findText(folders.getChildAt(i))).getText()).contains("Camera")) {
                cameraRow = folders.getChildAt(i);
            }
        }
        cameraRow.performClick();
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.photo_folder)).getText().toString());
        // The Camera folder holds two photos, so the grid shows 3 cells: the camera cell plus blue
        // and red.
        assertTrue(idleUntil(() -> layout(photos).getChildCount() == 3));

        // Index 0 is the camera cell, so these pick blue (newest) and then red.
        photos.getChildAt(1).performClick();
        photos.getChildAt(2).performClick();
        RecyclerView tray = layout((RecyclerView) activity.findViewById(R.id.gallery_selected_list));
        assertEquals(2, tray.getChildCount());
        // The tray's delete button takes the first pick out again.
        tray.getChildAt(0).findViewById(R.id.delete_thumbnail).performClick();
        assertEquals(1, layout(tray).getChildCount());

        activity.findViewById(R.id.btn_apply).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), started.getComponent().getClassName());
        // Only red may be passed on, since blue, the first pick, was removed from the tray.
        assertEquals(new ArrayList<>(Arrays.asList(red)), started.getStringArrayListExtra("EXTRA_KEY_LIST_PATHS"));
        assertEquals(AppConfig.MODE_COLLAGE, AppConfig.getMode());
    }

    /**
     * Measures with EXACTLY specs at 1080 by 1920 and lays out, so the RecyclerView binds the rows
     * that fit; it returns the same list so calls can chain.
     */
    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Depth-first search that returns the first TextView in the tree, or null when there is none.
     */
    private static View findText(View view) {
        if (view instanceof TextView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
