/*
 * Drives the free collage editor end to end under Robolectric with native graphics: touches, menu
 * taps and results from other activities, checked by pixels drawn from the item panel and from the
 * saved JPEG. Each test builds activities through ActivityController and records them in opened,
 * and tearDown closes them. The photo items live in static state shared across activities, read
 * through GraphicsItemHelper2 and the FreeItemManager singleton. setUp resets that state with
 * TestPhotos.freshProcess before writing the photos. Helpers turn canvas coordinates into view
 * coordinates, idle the main looper around every gesture, and wait through idleUntil for
 * asynchronous loading and saving.
 */
package com.jalralin.collagemaker.activity;

import static com.jalralin.collagemaker.TestPhotos.idleUntil;
import static com.jalralin.collagemaker.TestPhotos.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.support.v7.widget.RecyclerView;

import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.TestPhotos;
import com.jalralin.collagemaker.TestStore;
import com.jalralin.collagemaker.activity.fragment.freefragment.FreeBackgroundFragment;
import com.jalralin.collagemaker.activity.fragment.freefragment.FreeFilterFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageTextFragment;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.model.background.BackgroundCatalog;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItem;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItemManager;
import com.jalralin.collagemaker.photoproc.freeitem.ItemPanel;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.StickerItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.StoreItem;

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

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contentserver.ContentServer;

/** The free collage: photos laid freely on a canvas, edited, saved, and the result page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeCollageTest {
    /**
     * A fresh folder per test for the photo files, so the tests never share photos.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The three photos written in setUp, in this order: red 300×400, blue 400×300 and green
     * 300×300. Several tests rely on item 0 being red and item 1 blue.
     */
    private ArrayList<String> paths;
    /**
     * Every controller a test builds, so tearDown can hand them all to TestPhotos.closeFinished.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /** The store's content server, for the test that uses a store pack. */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Resets the shared process state first, so item lists left by an earlier test never leak
        // into this one.
        TestPhotos.freshProcess();
        paths = new ArrayList<>(Arrays.asList(
                TestPhotos.write(folder.getRoot(), "red.jpg", 300, 400, Color.RED),
                TestPhotos.write(folder.getRoot(), "blue.jpg", 400, 300, Color.BLUE),
                TestPhotos.write(folder.getRoot(), "green.jpg", 300, 300, Color.GREEN)));
        TestPhotos.mountStorage();
    }

    @After
    public void tearDown() throws Exception {
        TestPhotos.closeFinished(opened, true);
        if (server != null) {
            server.shutdown();
        }
    }

    @Test
    public void photosOpenOnACleanCanvasAfterTheGridEditor() throws Exception {
        // The grid editor used and left with Back leaves its collage in the shared item list.
        Intent grid = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", paths);
        ActivityController<ImageEditActivity> gridController = Robolectric.buildActivity(ImageEditActivity.class, grid);
        opened.add(gridController);
        ImageEditActivity gridEditor = gridController.setup().visible().get();
        // Waits until the grid editor has built its collage, so a grid item is in the shared list
        // when Back leaves.
        assertTrue(idleUntil(() -> !gridEditor.isProgressShowing() && GraphicsItemHelper2.isGridContainerItemValid()));
        gridEditor.onBackPressed();
        TestPhotos.closeFinished(opened, true);

        // Shared in to the free editor (DummyActivity, mode 32) as URIs.
        ArrayList<String> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(Uri.fromFile(new File(path)).toString());
        }
        Intent dummy = new Intent(RuntimeEnvironment.getApplication(), DummyActivity.class)
                .putExtra("EXTRA_KEY_MODE", 32).putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", uris);
        // DummyActivity only forwards the shared URIs; the free editor is opened from the intent
        // it starts.
        Intent free = shadowOf(Robolectric.buildActivity(DummyActivity.class, dummy).setup().get()).getNextStartedActivity();
        ImageFreeActivity editor = openEditor(free);

        List<FreeItem> items = GraphicsItemHelper2.getFreeItems();
        assertEquals(3, items.size());
        // The graphic item list holds exactly the three free items, so nothing of the grid collage
        // survived.
        assertEquals(items, GraphicsItemHelper2.getGraphicItems());
        Bitmap shown = shown(editor);
        assertTrue(near(Color.RED, pixelAt(shown, editor, items.get(0), 0, 0)));
        assertTrue(near(Color.BLUE, pixelAt(shown, editor, items.get(1), 0, 0)));
        assertTrue(near(Color.GREEN, pixelAt(shown, editor, items.get(2), 0, 0)));
        // The point at 95 % across and down is bare canvas, and it shows the default white
        // background.
        assertTrue(near(Color.WHITE, canvasPixel(shown, editor, 0.95f, 0.95f)));
    }

    @Test
    public void photosMoveZoomAndTurnByTouchOneAfterAnother() throws Exception {
        ImageFreeActivity editor = openEditor(paths);
        List<FreeItem> items = GraphicsItemHelper2.getFreeItems();
        ItemPanel panel = editor.getItemPanel();

        // A drag moves the photo under the finger and shows its menu; the next photo takes a drag
        // right after, with no tap between.
        float x0 = items.get(0).getCenterXPx();
        // The drag starts at the photo's centre, so it grabs that photo. The new centre must lie
        // within 1 px of the old centre plus 30.
        drag(panel, items.get(0).getCenterXPx(), items.get(0).getCenterYPx(), 30, 20);
        assertEquals(x0 + 30, items.get(0).getCenterXPx(), 1f);
        assertTrue(editor.findViewById(R.id.free_menu_layout).isShown());
        float y1 = items.get(1).getCenterYPx();
        // A second drag, with no tap in between, must move and select the blue photo.
        drag(panel, items.get(1).getCenterXPx(), items.get(1).getCenterYPx(), 0, 25);
        assertEquals(y1 + 25, items.get(1).getCenterYPx(), 1f);
        assertEquals(items.get(1), GraphicsItemHelper2.getSelectedItem());
        // Its corner handle zooms and turns it; two fingers do too.
        float zoom = items.get(1).getZoom();
        float angle = items.get(1).getAngle();
        // The bottom-right corner of the frame, mapped through the item's matrix to canvas
        // coordinates, is the zoom and turn handle. Dragging it 40,40 out from the centre both
        // grows the photo and turns it.
        float[] handle = corner(items.get(1));
        drag(panel, handle[0], handle[1], 40, 40);
        assertTrue(items.get(1).getZoom() > zoom);
        assertTrue(items.get(1).getAngle() != angle);
        zoom = items.get(1).getZoom();
        // The two fingers start 20 px apart and end 60 px apart horizontally and 80 px vertically,
        // so 100 px apart. That spread must raise the zoom again.
        pinch(panel, items.get(1).getCenterXPx(), items.get(1).getCenterYPx(), 20, 40);
        assertTrue(items.get(1).getZoom() > zoom);
        // The canvas shows the photo where it now is.
        assertTrue(near(Color.BLUE, pixelAt(shown(editor), editor, items.get(1), 0, 0)));
    }

    @Test
    public void addedPhotosComeAfterTheOthers() throws Exception {
        ImageFreeActivity editor = openEditor(paths);
        tap(editor.findViewById(R.id.free_menu_add));
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        Uri yellow = Uri.fromFile(new File(TestPhotos.write(folder.getRoot(), "yellow.jpg", 200, 200, Color.YELLOW)));
        Intent picked = new Intent();
        // The picker's answer comes as ClipData with a raw file URI, the form used for a
        // multi-select result.
        picked.setClipData(ClipData.newRawUri("", yellow));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, picked);
        assertTrue(idleUntil(() -> !editor.isLoading()));

        List<FreeItem> items = GraphicsItemHelper2.getFreeItems();
        assertEquals(4, items.size());
        assertEquals(paths.get(0), items.get(0).path);
        // The added item stays as the URI string and is appended after the three original photos.
        assertEquals(yellow.toString(), items.get(3).path);
        assertEquals(4, FreeItemManager.getInstance().getFilePaths().size());
        assertTrue(near(Color.YELLOW, pixelAt(shown(editor), editor, items.get(3), 0, 0)));
    }

    @Test
    public void theMenuFlipsCropsAndTheHandleDeletesAPhoto() throws Exception {
        ImageFreeActivity editor = openEditor(paths);
        List<FreeItem> items = GraphicsItemHelper2.getFreeItems();
        FreeItem red = items.get(0);
        // A drag of 0,0 is a tap, and it selects the red photo.
        drag(editor.getItemPanel(), red.getCenterXPx(), red.getCenterYPx(), 0, 0);
        assertEquals(red, GraphicsItemHelper2.getSelectedItem());

        tap(editor.findViewById(R.id.btn_flip_h));
        assertTrue(red.isFlipHorizontal());
        tap(editor.findViewById(R.id.btn_flip_v));
        assertTrue(red.isFlipVertical());

        // Crop: the left half of the photo takes its place.
        tap(editor.findViewById(R.id.btn_menu_crop));
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().visible().get();
        ViewGroup cropRoot = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        View cropView = cropRoot.getChildAt(0);
        // The crop view is drawn once into a throwaway bitmap before it is touched.
        cropView.draw(new Canvas(Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888)));
        // The photo fits the view while keeping its 300:400 shape. With a 600×1000 view, scale =
        // min(2, 2.5) = 2 and the centred photo's bottom-right corner is at (600, 900). Dragging
        // it by -150 × 2 = -300 puts it at x = 300, half the photo's width.
        float scale = Math.min(cropView.getWidth() / 300f, cropView.getHeight() / 400f);
        // The bottom right corner of the frame goes to the middle of the photo's width.
        drag(cropView, (cropView.getWidth() + 300 * scale) / 2, (cropView.getHeight() + 400 * scale) / 2,
                -150 * scale, 0);
        // Taps the second child of the crop root's second child, which must finish the cropper
        // with RESULT_OK.
        tap(((ViewGroup) cropRoot.getChildAt(1)).getChildAt(1));
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The cropper's own result intent is handed to the editor, standing for the activity
        // result the system would deliver.
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertTrue(idleUntil(() -> !editor.isLoading()));
        FreeItem cropped = (FreeItem) GraphicsItemHelper2.getSelectedItem();
        assertEquals(3, GraphicsItemHelper2.getFreeItems().size());
        // The crop swaps in a new item for the red one, and that item keeps the horizontal flip.
        assertTrue(cropped != red && cropped.isFlipHorizontal());
        // A 300×400 photo cut in half is 150×400, a width-to-height ratio of 0.375, below the 0.6
        // bound. The uncropped ratio, 0.75, is above it.
        assertTrue(cropped.getImageWidth() < cropped.getImageHeight() * 0.6f);

        // The delete handle (top left) takes the photo off the canvas and out of the collage.
        float[] handle = corner(cropped, false);
        // The photo is already selected from the crop, so a single tap on the top-left handle
        // deletes it.
        drag(editor.getItemPanel(), handle[0], handle[1], 0, 0);
        assertEquals(2, GraphicsItemHelper2.getFreeItems().size());
        assertEquals(2, FreeItemManager.getInstance().getImageSources().size());
        assertFalse(editor.findViewById(R.id.free_menu_layout).isShown());
    }

    @Test
    public void backgroundsFillTheCanvasAndTheBlurOutlivesItsPhoto() throws Exception {
        server = TestStore.start();
        ImageFreeActivity editor = openEditor(paths);
        tap(editor.findViewById(R.id.free_menu_background));
        RecyclerView cells = (RecyclerView) editor.findViewById(R.id.free_bg_recycler);
        // White, Blur, Photo, the colours (black first), the gradients, the patterns ..., Store.
        tapRow(cells, 5);
        assertTrue(near(0xFFF44336, canvasPixel(shown(editor), editor, 0.95f, 0.95f)));
        tapRow(cells, 15);
        int gradient = canvasPixel(shown(editor), editor, 0.95f, 0.95f);
        assertFalse(near(0xFFF44336, gradient) || near(Color.WHITE, gradient));
        int gradients = 0;
        // Counts the gradients in the catalog, since the first pattern row comes right after them,
        // at 15 plus the count.
        while (BackgroundCatalog.getGradient(gradients) != null) {
            gradients++;
        }
        tapRow(cells, 15 + gradients);
        assertFalse(near(gradient, canvasPixel(shown(editor), editor, 0.95f, 0.95f)));
        // A photo of the device.
        tapRow(cells, 2);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        Uri yellow = Uri.fromFile(new File(TestPhotos.write(folder.getRoot(), "yellow.jpg", 200, 200, Color.YELLOW)));
        // A single-photo pick answers with the URI as the intent's data, not ClipData.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(yellow));
        assertTrue(near(Color.YELLOW, canvasPixel(shown(editor), editor, 0.95f, 0.95f)));
        // A downloaded pack, used from the store.
        StoreItem pack = StoreManager.getInstance().getBackgroundItems().get(0);
        StoreManager.getInstance().download(pack);
        assertTrue(idleUntil(() -> StoreManager.isDownloaded(pack)));
        // The last row opens the store. The 2 s idle lets its page load before its Use button is
        // looked for.
        tapRow(cells, cells.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The Use button is found by its tag, the pack object itself, across the whole window.
        tap(find(editor.getWindow().getDecorView(), R.id.store_id_use, pack));
        // The background image now comes from the pack's folder.
        assertTrue(FreeItemManager.getInstance().getBackground().getImageUri().getPath().startsWith(StoreManager.getPackageDir(pack)));
        assertFalse(near(Color.YELLOW, canvasPixel(shown(editor), editor, 0.95f, 0.95f)));
        // Blur of the first photo; tapped again, its level.
        tapRow(cells, 1);
        // Blur uses the first photo, the red one, so the corner turns red.
        assertTrue(near(Color.RED, canvasPixel(shown(editor), editor, 0.95f, 0.95f)));
        // Tapping the Blur row while blur is active shows the level seek bar. Setting progress 3
        // must set blur level 3.
        tapRow(cells, 1);
        SeekBar level = (SeekBar) editor.findViewById(R.id.free_blur_seekbar);
        level.setProgress(3);
        assertEquals(3, FreeItemManager.getInstance().getBackground().getBlurLevel());
        // Deleting the blurred photo: the blur goes on from another; the last one closes the page.
        ItemPanel panel = editor.getItemPanel();
        // Each pass takes the current first item, selects it with a tap and deletes it with the
        // top-left handle. After the red photo goes, the blur must switch to blue. When the last
        // photo goes, the background page closes.
        for (int left = 2; left >= 0; left--) {
            FreeItem item = GraphicsItemHelper2.getFreeItems().get(0);
            drag(panel, item.getCenterXPx(), item.getCenterYPx(), 0, 0);
            float[] handle = corner(item, false);
            drag(panel, handle[0], handle[1], 0, 0);
            if (left == 2) {
                assertTrue(near(Color.BLUE, canvasPixel(shown(editor), editor, 0.95f, 0.95f)));
            }
        }
        assertNull(editor.getSupportFragmentManager().findFragmentByTag(FreeBackgroundFragment.class.getName()));
    }

    @Test
    public void borderAndRatioShowOnTheCanvasAndInTheSavedFile() throws Exception {
        // Only the red photo, so the border is measured on one item.
        ImageFreeActivity editor = openEditor(new ArrayList<>(paths.subList(0, 1)));
        tap(editor.findViewById(R.id.free_menu_border));
        ((SeekBar) editor.findViewById(R.id.space_seekbar)).setProgress(100);
        FreeItem red = GraphicsItemHelper2.getFreeItems().get(0);
        assertEquals(1f, red.getBorderRatio(), 0.001f);
        // On black, so the border shows.
        tap(editor.findViewById(R.id.free_background));
        // Row 3 is black, the first colour, so the white border stands out.
        tapRow((RecyclerView) editor.findViewById(R.id.free_bg_recycler), 3);

        tap(editor.findViewById(R.id.free_ratio));
        // Row 9 of the ratio list must give a 16:9 canvas, within 0.02.
        tapRow((RecyclerView) editor.findViewById(R.id.ratio_recyclerView), 9);
        assertEquals(16 / 9f, editor.getItemPanel().getCanvasWidth() / (float) editor.getItemPanel().getCanvasHeight(), 0.02f);
        tap(editor.findViewById(R.id.btn_apply));
        // The border is white around the photo, 8 % of its shorter side.
        float inBorder = red.getFrameRect().left + red.getBorderWidth() / 2;
        assertTrue(near(Color.WHITE, pixelAt(shown(editor), editor, red, inBorder, 0)));

        Bitmap saved = saved(save(editor));
        // 16:9 at the largest save width, with the border where the canvas shows it.
        assertEquals(2048, saved.getWidth());
        // 2048 × 9 / 16 = 1152; rounding is allowed ±2 px.
        assertEquals(1152, saved.getHeight(), 2);
        // Canvas pixels are scaled by the ratio of the saved width to the canvas width, so a point
        // on the canvas maps to the same spot in the file.
        float scale = 2048f / editor.getItemPanel().getCanvasWidth();
        assertTrue(near(Color.WHITE, saved.getPixel(Math.round((red.getCenterXPx() + inBorder) * scale),
                Math.round(red.getCenterYPx() * scale))));
        assertSameAsCanvas(editor, saved);
    }

    @Test
    public void aFilterColoursThePhotoAndBackStillLeavesAfterIt() throws Exception {
        ImageFreeActivity editor = openEditor(paths);
        FreeItem red = GraphicsItemHelper2.getFreeItems().get(0);
        drag(editor.getItemPanel(), red.getCenterXPx(), red.getCenterYPx(), 0, 0);
        tap(editor.findViewById(R.id.btn_menu_filter));
        RecyclerView filters = (RecyclerView) editor.findViewById(R.id.free_filter_recycler);
        // The filter list fills in asynchronously, so the test waits for an adapter before tapping
        // a row.
        assertTrue(idleUntil(() -> filters.getAdapter() != null));
        tapRow(filters, 3);
        assertTrue(red.getFilter().getFilterType() != 0);
        // The filtered red photo must no longer look red at its centre.
        assertFalse(near(Color.RED, pixelAt(shown(editor), editor, red, 0, 0)));
        tap(editor.findViewById(R.id.btn_apply));
        assertFalse(editor.isPageOpen(FreeFilterFragment.class));
        // Apply closes the page but keeps the filter applied to the photo.
        assertFalse(FreeItemManager.getInstance().getFreeItemEditor().isFilterHidden());

        // free_back is clicked directly, with no wait before it, and must not block the Back that
        // follows from finishing the editor.
        editor.findViewById(R.id.free_back).performClick();
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void stickersAndTextAreSavedWhereTheCanvasShowsThem() throws Exception {
        ImageFreeActivity editor = openEditor(paths);
        tap(editor.findViewById(R.id.free_menu_background));
        // Black background, so the sticker and text are measured against a dark canvas.
        tapRow((RecyclerView) editor.findViewById(R.id.free_bg_recycler), 3);
        editor.onBackPressed();

        tap(editor.findViewById(R.id.free_menu_sticker));
        RecyclerView emoji = (RecyclerView) editor.findViewById(R.id.recycler_view);
        assertTrue(idleUntil(() -> emoji.getChildCount() > 0));
        tapRow(emoji, 0);
        // Index 3 comes right after the three photos.
        GraphicItem sticker = GraphicsItemHelper2.getGraphicItems().get(3);
        assertTrue(sticker instanceof StickerItem);
        tap(editor.findViewById(R.id.btn_apply));
        // The sticker moves by touch like a photo.
        RectF bounds = sticker.getBounds();
        // The first 0,0 drag selects the sticker. The second drags it by minus its own left and
        // top plus 5, so its left edge must end within 1 px of 5.
        drag(editor.getItemPanel(), bounds.centerX(), bounds.centerY(), 0, 0);
        drag(editor.getItemPanel(), bounds.centerX(), bounds.centerY(), -bounds.left + 5, -bounds.top + 5);
        assertEquals(5, sticker.getBounds().left, 1f);
        // Its top right handle flips it.
        drag(editor.getItemPanel(), sticker.getBounds().right, sticker.getBounds().top, 0, 0);
        assertTrue(sticker.isFlipHorizontal());

        tap(editor.findViewById(R.id.free_menu_text));
        ImageTextFragment text = (ImageTextFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(ImageTextFragment.class.getName());
        // Reports a 300 px soft keyboard as shown, which the text page waits for before taking
        // input.
        text.onSoftKeyboardChanged(300, true);
        ((EditText) editor.findViewById(R.id.edit_text)).setText("FREE TEXT");
        tap(editor.findViewById(R.id.btn_apply_edit));
        // Index 4 comes right after the sticker.
        TextItem textItem = (TextItem) GraphicsItemHelper2.getGraphicItems().get(4);
        assertEquals("FREE TEXT", textItem.getText());
        text.onClick(text.getView().findViewById(R.id.btn_apply));
        shadowOf(Looper.getMainLooper()).idle();
        // A double tap on the text opens it again for typing.
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            RectF c = editor.getItemPanel().getCanvasRect();
            float x = c.left + textItem.getBounds().centerX();
            float y = c.top + textItem.getBounds().centerY();
            editor.getItemPanel().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            editor.getItemPanel().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        text = (ImageTextFragment) editor.getSupportFragmentManager().findFragmentByTag(ImageTextFragment.class.getName());
        assertEquals(1, text.getArguments().getInt("EXTRA_KEY_EDIT_TEXT_MODE"));
        text.onClick(text.getView().findViewById(R.id.btn_apply));
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap saved = saved(save(editor));
        assertSameAsCanvas(editor, saved);
        RectF canvasRect = editor.getItemPanel().getCanvasRect();
        // Full ratio: the canvas's shape at the largest save width.
        assertEquals(2048 * canvasRect.height() / canvasRect.width(), saved.getHeight(), 1);
        float scale = saved.getWidth() / canvasRect.width();
        // The yellow emoji over the red photo, where the canvas shows it.
        RectF stickerBounds = sticker.getBounds();
        int stickerColour = saved.getPixel(Math.round(stickerBounds.centerX() * scale), Math.round(stickerBounds.centerY() * scale));
        assertTrue(near(shown(editor).getPixel(Math.round(canvasRect.left + stickerBounds.centerX()),
                Math.round(canvasRect.top + stickerBounds.centerY())), stickerColour));
        // A strong green channel tells the yellow emoji from the red photo below it.
        assertTrue(Color.green(stickerColour) > 150);
        RectF textBounds = textItem.getBounds();
        // The mean green in the text box, on screen at scale 1 and in the file at the save scale,
        // may differ by 25 at most.
        assertEquals(brightness(shown(editor), textBounds, canvasRect.left, canvasRect.top, 1f),
                brightness(saved, textBounds, 0, 0, scale), 25);
    }

    @Test
    public void theResultPageSharesPreviewsAndGoesBackToTheSameCollage() throws Exception {
        ImageFreeActivity editor = openEditor(paths);
        FreeResultActivity result = save(editor);
        assertTrue(idleUntil(() -> result.findViewById(R.id.preview_layout).getVisibility() == View.VISIBLE));
        RecyclerView shareList = (RecyclerView) result.findViewById(R.id.share_recycler_view);
        shareList.measure(0, 0);
        // Forces a wide layout so the share list binds its first child before it is tapped.
        shareList.layout(0, 0, 2000, 200);
        tap(shareList.getChildAt(0));
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        tap(result.findViewById(R.id.results_page_preview));
        assertEquals(Intent.ACTION_VIEW, shadowOf(result).getNextStartedActivity().getAction());
        tap(result.findViewById(R.id.btn_home));
        assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backDuringTheSaveReopensTheEditorWithItsPhotos() throws Exception {
        ImageFreeActivity editor = openEditor(paths);
        List<FreeItem> before = GraphicsItemHelper2.getFreeItems();
        float x = before.get(0).getCenterXPx();
        FreeResultActivity result = save(editor);
        result.onBackPressed();
        Intent back = shadowOf(result).getNextStartedActivity();
        assertEquals(ImageFreeActivity.class.getName(), back.getComponent().getClassName());
        // Back from the result page restarts the editor, and the flag tells it that it came from
        // the result page.
        assertTrue(back.getBooleanExtra("EXTRA_KEY_FROM_RESULT_PAGE", false));
        TestPhotos.closeFinished(opened, false);
        ImageFreeActivity again = openEditor(back);
        // The save goes on meanwhile and leaves the photos on the canvas alone.
        Thread.sleep(3000);
        assertTrue(idleUntil(() -> !again.isLoading()));
        // The reopened editor shows the same item objects, with the first still within 0.5 px of
        // where it was.
        assertEquals(before, GraphicsItemHelper2.getFreeItems());
        assertEquals(x, before.get(0).getCenterXPx(), 0.5f);
        assertTrue(near(Color.RED, pixelAt(shown(again), again, before.get(0), 0, 0)));
    }

    @Test
    public void aPhotoGoneBeforeTheSaveFailsItAndHomeStaysReachable() throws Exception {
        ImageFreeActivity editor = openEditor(paths);
        // Deletes the blue photo's file after it is loaded but before the save reads it again.
        new File(paths.get(1)).delete();
        // Clears the dialogs from earlier tests, so the dialog found next comes from this save.
        ShadowDialog.reset();
        FreeResultActivity result = save(editor);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertTrue(result.findViewById(R.id.btn_home).isEnabled());
        File[] files = new File(AppPreferences.getSavePath(result)).listFiles((dir, name) -> name.endsWith(".jpg"));
        // A failed save must leave no JPEG; a missing folder counts as empty.
        assertTrue(files == null || files.length == 0);
    }

    /** Save as the user does: the editor's Save opens the result page, which saves. */
    private FreeResultActivity save(ImageFreeActivity editor) {
        tap(editor.findViewById(R.id.free_save));
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(FreeResultActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<FreeResultActivity> controller = Robolectric.buildActivity(FreeResultActivity.class, next);
        opened.add(controller);
        // Setting up the result page starts the save; callers wait for its preview before reading
        // the file.
        return controller.setup().visible().get();
    }

    /** The saved JPEG, once the result page shows it. */
    private static Bitmap saved(FreeResultActivity result) throws Exception {
        assertTrue(idleUntil(() -> result.findViewById(R.id.preview_layout).getVisibility() == View.VISIBLE));
        File[] files = new File(AppPreferences.getSavePath(result)).listFiles((dir, name) -> name.endsWith(".jpg"));
        // Exactly one JPEG must exist, the one this save wrote.
        assertEquals(1, files.length);
        return BitmapFactory.decodeFile(files[0].getPath());
    }

    /** The file shows what the canvas shows: few of 400 points differ. */
    private static void assertSameAsCanvas(ImageFreeActivity editor, Bitmap saved) {
        // Clears the selection so handles and the selection frame are not drawn on screen, since
        // the file never holds them.
        GraphicsItemHelper2.clearSelection();
        RectF canvas = editor.getItemPanel().getCanvasRect();
        Bitmap shown = shown(editor);
        int differ = 0;
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 20; j++) {
                // Sample points sit at the centres of a 20 × 20 grid: i = 0 gives 0.025 and i = 19
                // gives 0.975. The file is scaled by size minus 1 so the last index stays in
                // range.
                float x = (i + 0.5f) / 20;
                float y = (j + 0.5f) / 20;
                if (!near(shown.getPixel(Math.round(canvas.left + x * canvas.width()), Math.round(canvas.top + y * canvas.height())),
                        saved.getPixel(Math.round(x * (saved.getWidth() - 1)), Math.round(y * (saved.getHeight() - 1))))) {
                    differ++;
                }
            }
        }
        // Edges (of glyphs, borders, shadows) fall on other pixels at another size.
        assertTrue("points that differ: " + differ, differ <= 30);
    }

    /** The mean brightness of the canvas rect (canvas pixels) in a bitmap of it. */
    private static float brightness(Bitmap bitmap, RectF rect, float left, float top, float scale) {
        long sum = 0;
        int n = 0;
        for (int x = Math.round(left + rect.left * scale); x < Math.round(left + rect.right * scale); x++) {
            for (int y = Math.round(top + rect.top * scale); y < Math.round(top + rect.bottom * scale); y++) {
                sum += Color.green(bitmap.getPixel(x, y));
                n++;
            }
        }
        return sum / (float) n;
    }

    /** The view of the id whose tag is the object (a store row's button). */
    private static View find(View view, int id, Object tag) {
        if (view.getId() == id && tag.equals(view.getTag())) {
            return view;
        }
        // Searches depth first, returning the first match in child order, or null if no view
        // matches both the id and the tag.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row of the list at the position, scrolled into view. */
    private static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Measures exactly at the current size and lays out again, so the scrolled-to row gets a
        // bound view holder before it is tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private ImageFreeActivity openEditor(ArrayList<String> paths) throws Exception {
        // The free mode must be set before the editor is built.
        AppConfig.setMode(AppConfig.MODE_FREE);
        return openEditor(new Intent(RuntimeEnvironment.getApplication(), ImageFreeActivity.class)
                .putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", paths));
    }

    private ImageFreeActivity openEditor(Intent intent) throws Exception {
        ActivityController<ImageFreeActivity> controller = Robolectric.buildActivity(ImageFreeActivity.class, intent);
        opened.add(controller);
        ImageFreeActivity editor = controller.setup().visible().get();
        // Waits until the editor has loaded its photos, so items and canvas are ready when the
        // test starts.
        assertTrue(idleUntil(() -> !editor.isLoading()));
        return editor;
    }

    /** What the canvas shows. */
    private static Bitmap shown(ImageFreeActivity editor) {
        View panel = editor.getItemPanel();
        // The bitmap covers the whole panel; the canvas sits inside it at getCanvasRect, so
        // callers add its left and top.
        Bitmap bitmap = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pixel at (dx, dy) canvas pixels from the photo's centre. */
    private static int pixelAt(Bitmap shown, ImageFreeActivity editor, FreeItem item, float dx, float dy) {
        RectF canvas = editor.getItemPanel().getCanvasRect();
        // Item centres are in canvas pixels, so the canvas rect's left and top convert them to
        // panel pixels.
        return shown.getPixel(Math.round(canvas.left + item.getCenterXPx() + dx),
                Math.round(canvas.top + item.getCenterYPx() + dy));
    }

    /** The pixel at a point of the canvas given in parts of its size. */
    private static int canvasPixel(Bitmap shown, ImageFreeActivity editor, float x, float y) {
        RectF canvas = editor.getItemPanel().getCanvasRect();
        // 0.95, 0.95 lands near the bottom right, usually on bare background.
        return shown.getPixel(Math.round(canvas.left + canvas.width() * x), Math.round(canvas.top + canvas.height() * y));
    }

    /** A corner of the photo's frame on the canvas: the bottom right (zoom) or top left (delete). */
    private static float[] corner(FreeItem item, boolean bottomRight) {
        RectF frame = item.getFrameRect();
        float[] point = bottomRight ? new float[]{frame.right, frame.bottom} : new float[]{frame.left, frame.top};
        // Frame corners are in the item's own coordinates; the item matrix takes them onto the
        // canvas, where the handles are drawn.
        item.getItemMatrix().mapPoints(point);
        return point;
    }

    private static float[] corner(FreeItem item) {
        return corner(item, true);
    }

    /** A one-finger drag from the canvas point by (dx, dy); (0, 0) is a tap. */
    private static void drag(ItemPanel panel, float x, float y, float dx, float dy) {
        RectF canvas = panel.getCanvasRect();
        // The cast picks the view-coordinate overload below, after canvas points have been moved
        // into panel coordinates.
        drag((View) panel, x + canvas.left, y + canvas.top, dx, dy);
    }

    /** A one-finger drag from the view point by (dx, dy), in steps as a finger moves. */
    private static void drag(View panel, float x, float y, float dx, float dy) {
        // Waits a second first, so the app does not drop this gesture as coming too soon after the
        // last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long down = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves at quarter steps: dx = 30 gives 7.5, 15, 22.5 and 30. This way the drag is
        // seen as movement, not a jump.
        for (int i = 1; i <= 4; i++) {
            panel.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x + dx * i / 4, y + dy * i / 4, 0));
        }
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two fingers about the canvas point, spread apart by (dx, dy) each. */
    private static void pinch(ItemPanel panel, float x, float y, float dx, float dy) {
        RectF canvas = panel.getCanvasRect();
        x += canvas.left;
        y += canvas.top;
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        // The first finger goes down 10 px left of the point. The second comes down at i = 0 as
        // ACTION_POINTER_DOWN, with pointer index 1 shifted into the action bits.
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x - 10, y, 0));
        for (int i = 0; i <= 4; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
            MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
            // Each finger moves out by a quarter of dx and dy per step, in opposite directions, so
            // the final spread is 20 + 2dx by 2dy.
            a.x = x - 10 - dx * i / 4;
            a.y = y - dy * i / 4;
            b.x = x + 10 + dx * i / 4;
            b.y = y + dy * i / 4;
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            panel.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, 2, props,
                    new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1f, 1f, 0, 0, 0, 0));
        }
        // A single-pointer ACTION_UP ends the whole gesture.
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap at a user's pace: the app drops taps that come too fast after another. */
    private static void tap(View view) {
        // Waits a second before clicking, and runs queued main-thread work after it, so the
        // click's results are visible to the caller.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
