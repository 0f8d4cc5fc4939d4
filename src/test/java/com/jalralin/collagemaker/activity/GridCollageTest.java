package com.jalralin.collagemaker.activity;

import static com.jalralin.collagemaker.TestPhotos.idleUntil;
import static com.jalralin.collagemaker.TestPhotos.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.TestPhotos;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageCollageFragment;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The grid collage: photos opened as a grid, saved, and the result page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridCollageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ArrayList<String> paths;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestPhotos.freshProcess();
        paths = new ArrayList<>(Arrays.asList(
                TestPhotos.write(folder.getRoot(), "red.jpg", 300, 400, Color.RED),
                TestPhotos.write(folder.getRoot(), "blue.jpg", 400, 300, Color.BLUE)));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String savePath = AppPreferences.getSavePath(RuntimeEnvironment.getApplication());
        ShadowStatFs.registerStats(savePath, 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        closeFinished(true);
    }

    /** Destroys the opened activities that have finished (or all), as the system does. */
    private void closeFinished(boolean all) {
        for (ActivityController<?> controller : new ArrayList<>(opened)) {
            if (all || controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                opened.remove(controller);
            }
        }
    }

    @Test
    public void photosOpenInTheCellsOfTheDefaultLayout() throws Exception {
        ImageEditActivity editor = openEditor(paths);

        View itemView = editor.findViewById(R.id.item_view);
        Bitmap shown = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888);
        itemView.draw(new Canvas(shown));
        // Two photos: side by side, the first on the left.
        int y = shown.getHeight() / 2;
        assertTrue(near(Color.RED, shown.getPixel(shown.getWidth() / 4, y)));
        assertTrue(near(Color.BLUE, shown.getPixel(shown.getWidth() * 3 / 4, y)));

        // The bottom menu opens its panels: Layout shows the layouts for two photos.
        tap(findText(editor.findViewById(R.id.ly_result_tools), "Layout"));
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag(ImageCollageFragment.class.getName()));
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void noPhotosShowTheHintAndGoBackToThePicker() {
        AppConfig.setMode(AppConfig.MODE_COLLAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", new ArrayList<String>());
        ActivityController<ImageEditActivity> controller = Robolectric.buildActivity(ImageEditActivity.class, intent);
        opened.add(controller);
        ImageEditActivity editor = controller.setup().get();

        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(AppConfig.MODE_COLLAGE, back.getIntExtra(MainActivity.EXTRA_OPEN_PICKER, 0));
    }

    @Test
    public void saveWritesAJpegOfTheCollageAtTheLargestSaveSize() throws Exception {
        ImageResultActivity result = save(openEditor(paths));
        assertTrue(idleUntil(() -> result.findViewById(R.id.preview_layout).getVisibility() == View.VISIBLE));

        File[] saved = new File(AppPreferences.getSavePath(result)).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        // The canvas is square by default, so the file is 2048 x 2048.
        assertEquals(2048, image.getWidth());
        assertEquals(2048, image.getHeight());
        assertTrue(near(Color.RED, image.getPixel(512, 1024)));
        assertTrue(near(Color.BLUE, image.getPixel(1536, 1024)));
        assertTrue(((RecyclerView) result.findViewById(R.id.share_recycler_view)).getChildAt(0).isEnabled());
        assertTrue(idleUntil(() -> ((ImageView) result.findViewById(R.id.results_page_thumbnail)).getDrawable() != null));
    }

    @Test
    public void resultPageSharesPreviewsAndLeaves() throws Exception {
        ImageResultActivity result = save(openEditor(paths));
        assertTrue(idleUntil(() -> result.findViewById(R.id.preview_layout).getVisibility() == View.VISIBLE));
        RecyclerView shareList = (RecyclerView) result.findViewById(R.id.share_recycler_view);
        shareList.measure(0, 0);
        shareList.layout(0, 0, 2000, 200);

        // "Share": the image to any app.
        tap(shareList.getChildAt(0));
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // A named app that is not installed: the no-app dialog.
        tap(shareList.getChildAt(3));
        Dialog noApp = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) noApp.findViewById(R.id.no_app_dialog_title)).getText().toString().contains("Whatsapp"));

        tap(result.findViewById(R.id.results_page_preview));
        assertEquals(Intent.ACTION_VIEW, shadowOf(result).getNextStartedActivity().getAction());
        tap(result.findViewById(R.id.btn_home));
        assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        tap(result.findViewById(R.id.btn_back));
        Intent back = shadowOf(result).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("EXTRA_KEY_FROM_RESULT_PAGE", false));
        assertEquals(paths, back.getStringArrayListExtra("EXTRA_KEY_LIST_PATHS"));
    }

    @Test
    public void saveFailuresShowTheirErrorAndKeepSharingOff() throws Exception {
        // No storage mounted: 256.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertSaveError(R.string.sd_card_not_mounted_hint);
        // Mounted but without space: 257.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.reset();
        assertSaveError(R.string.sd_card_space_not_enough_hint);
        // A folder that can't be written: every save size fails, 261.
        AppPreferences.setSavePath(RuntimeEnvironment.getApplication(), "/proc");
        ShadowStatFs.registerStats("/proc", 100000, 100000, 100000);
        assertSaveError(R.string.oom_tip);
    }

    private void assertSaveError(int message) throws Exception {
        ShadowDialog.reset();
        ImageResultActivity result = save(openEditor(paths));
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        String shown = String.valueOf(text.getText());
        assertTrue(shown, shown.startsWith(result.getString(message)));
        assertFalse(((RecyclerView) result.findViewById(R.id.share_recycler_view)).getChildAt(0).isEnabled());
    }

    private ImageEditActivity openEditor(ArrayList<String> paths) throws Exception {
        AppConfig.setMode(AppConfig.MODE_COLLAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", paths);
        ActivityController<ImageEditActivity> controller = Robolectric.buildActivity(ImageEditActivity.class, intent);
        opened.add(controller);
        ImageEditActivity editor = controller.setup().visible().get();
        assertTrue(idleUntil(() -> !editor.isProgressShowing() && GraphicsItemHelper2.isGridContainerItemValid()));
        return editor;
    }

    /** A tap at a user's pace: the app drops taps that come too fast after another. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Save as the user does: the editor's Save opens the result page, which saves. */
    private ImageResultActivity save(ImageEditActivity editor) {
        tap(editor.findViewById(R.id.fl_btn_save));
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageResultActivity.class.getName(), next.getComponent().getClassName());
        closeFinished(false);
        ActivityController<ImageResultActivity> controller = Robolectric.buildActivity(ImageResultActivity.class, next);
        opened.add(controller);
        ImageResultActivity result = controller.setup().visible().get();
        RecyclerView shareList = (RecyclerView) result.findViewById(R.id.share_recycler_view);
        shareList.measure(0, 0);
        shareList.layout(0, 0, 2000, 200);
        return result;
    }
}
