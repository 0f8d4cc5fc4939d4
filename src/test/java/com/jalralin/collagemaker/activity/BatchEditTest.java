/*
 * Drives the batch editor end to end under Robolectric with native graphics. setUp writes three
 * one-colour JPEGs of different shapes, open or start brings up a screen, and tap, drag, cell and
 * row change settings. Results are checked by drawing a card's view into a bitmap with card and
 * reading pixels through center and side. GlItemManager's singleton holds each card's state, so
 * assertions read it directly; every controller that start opens goes into opened for tearDown to
 * destroy. save passes through the result page, and savedFiles reads back the JPEGs in the mounted
 * save folder.
 */
package com.jalralin.collagemaker.activity;

import static com.jalralin.collagemaker.TestPhotos.backgroundListPosition;
import static com.jalralin.collagemaker.TestPhotos.idleUntil;
import static com.jalralin.collagemaker.TestPhotos.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.TestPhotos;
import com.jalralin.collagemaker.TestStore;
import com.jalralin.collagemaker.activity.widget.ImageBorderView;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.appdata.FrameLayoutUtils;
import com.jalralin.collagemaker.photoproc.glitems.BatchPhotosManager;
import com.jalralin.collagemaker.photoproc.glitems.GlBorderItem;
import com.jalralin.collagemaker.photoproc.glitems.GlItem;
import com.jalralin.collagemaker.photoproc.glitems.GlItemManager;
import com.jalralin.collagemaker.photoproc.glitems.GlItemUtils;
import com.jalralin.collagemaker.photoproc.glitems.MultiFitSaver;
import com.jalralin.collagemaker.store.StoreManager;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contentserver.ContentServer;

/** The batch (MultiFit) editor: one filter, background and margin for N photos, saved N times. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatchEditTest {
    /** The photos' colours after the Mono filter. */
    private static final int GREY_RED = Color.rgb(76, 76, 76);
    /**
     * Used by the tests for the filtered red and green cards.
     */
    private static final int GREY_GREEN = Color.rgb(150, 150, 150);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The three photo paths in card order: red, blue, green.
     */
    private ArrayList<String> paths;
    /**
     * The mounted save folder where the result page writes the cards' JPEGs.
     */
    private File saveFolder;
    /**
     * Every controller start creates, kept so tearDown can destroy it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /** The store's content server, for the tests that use a store pack. */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Singletons from an earlier test are dropped before anything builds new ones.
        TestPhotos.freshProcess();
        // Red is taller than wide, blue wider than tall and green wide and short, so fitting
        // inside a card differs per photo.
        paths = new ArrayList<>(Arrays.asList(
                TestPhotos.write(folder.getRoot(), "red.jpg", 300, 400, Color.RED),
                TestPhotos.write(folder.getRoot(), "blue.jpg", 400, 300, Color.BLUE),
                TestPhotos.write(folder.getRoot(), "green.jpg", 300, 200, Color.GREEN)));
        saveFolder = new File(TestPhotos.mountStorage());
    }

    @After
    public void tearDown() throws Exception {
        // Every screen started through start is destroyed, including ones a test left open.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // Only the store test sets server.
        if (server != null) {
            server.shutdown();
        }
    }

    @Test
    public void photosPickedForMultiFitOpenAsOneCardEach() throws Exception {
        // The provider's list is static, so it is cleared before this test fills it.
        TestPhotos.Media.PATHS.clear();
        TestPhotos.Media.PATHS.addAll(paths);
        Robolectric.setupContentProvider(TestPhotos.Media.class, MediaStore.AUTHORITY);
        MainActivity home = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The home list's fourth cell is expected to open the gallery, which then shows a camera
        // cell plus the three photos.
        tap(home.mRecyclerView.getChildAt(3));
        RecyclerView photos = (RecyclerView) home.findViewById(R.id.gallery_photo_list);
        assertTrue(idleUntil(() -> photos.getChildCount() == 4));
        // After the camera cell the newest first: red is last.
        for (int i = 3; i > 0; i--) {
            tap(photos.getChildAt(i));
        }
        tap(home.findViewById(R.id.btn_apply));
        // The started intent is only recorded, not launched, so the test starts the editor itself
        // with it below.
        Intent picked = shadowOf(home).getNextStartedActivity();
        assertEquals(paths, picked.getStringArrayListExtra("EXTRA_KEY_LIST_PATHS"));

        BatchEditActivity editor = start(BatchEditActivity.class, picked);
        // One card per picked photo.
        assertEquals(3, ((RecyclerView) editor.findViewById(R.id.speed_recyclerView)).getAdapter().getItemCount());
        // The red photo, taller than wide, stands on the white background of its card.
        assertTrue(near(Color.RED, center(card(editor, 0))));
        assertTrue(near(Color.WHITE, side(card(editor, 0))));
    }

    @Test
    public void oneFilterForAllPhotos() throws Exception {
        BatchEditActivity editor = open(paths);
        tap(editor.findViewById(R.id.btn_filter));
        RecyclerView filters = (RecyclerView) editor.findViewById(R.id.filter_recyclerView);
        // Every filter shows the first photo with its look, whatever the number of photos.
        assertTrue(idleUntil(() -> ((ImageView) row(filters, 1).findViewById(R.id.filter_thumbnail)).getDrawable() != null));
        tap(row(filters, 1));
        tap(editor.findViewById(R.id.btn_apply));
        // All three border items, not only the first card's, carry the applied filter.
        for (int i = 0; i < 3; i++) {
            assertEquals("Mono", GlItemManager.getInstance().getBorderItem(i).getFilterAdjuster().a());
        }
        // The filtered card is redrawn asynchronously, hence the wait.
        assertTrue(idleUntil(() -> near(GREY_RED, center(card(editor, 0)))));

        // The same photos opened anew start without it.
        tap(editor.findViewById(R.id.btn_back));
        // The filter is not kept across a new open of the same photos.
        BatchEditActivity anew = open(paths);
        assertTrue(near(Color.RED, center(card(anew, 0))));
    }

    @Test
    public void colourGradientPatternForAllCardsAndCancelRestores() throws Exception {
        BatchEditActivity editor = open(paths);
        // Picking a swatch previews on the card at once, before Apply.
        tap(cell(editor, "Color"));
        tap(row(swatches(editor), 1));
        assertTrue(near(Color.BLACK, side(card(editor, 0))));
        tap(editor.findViewById(R.id.btn_apply));
        // Apply sets the same background mode on all three cards.
        assertBackground(1);

        tap(cell(editor, "G1"));
        tap(row(swatches(editor), 2));
        tap(editor.findViewById(R.id.btn_apply));
        assertBackground(8);
        // The gradient's colours, orange at the card's left
        int gradient = side(card(editor, 0));
        assertTrue(Color.red(gradient) > 200 && Color.blue(gradient) < 120);
        // Opened again, the panel marks the gradient the cards show.
        tap(cell(editor, "G1"));
        assertTrue(((ImageBorderView) row(swatches(editor), 2).findViewById(R.id.pattern)).isBorderVisible());
        // Cancel leaves the applied gradient in place.
        tap(editor.findViewById(R.id.btn_cancel));

        tap(cell(editor, "A1"));
        tap(row(swatches(editor), 0));
        tap(editor.findViewById(R.id.btn_apply));
        assertBackground(16);
        // The exact pixel is kept to compare after the cancelled change below.
        int pattern = side(card(editor, 0));

        // Cancel puts back the pattern that was there.
        tap(cell(editor, "Color"));
        tap(row(swatches(editor), 1));
        assertTrue(near(Color.BLACK, side(card(editor, 0))));
        // Cancel undoes the black preview, restores the earlier pattern pixel for pixel and keeps
        // the pattern's cell selected in the list.
        tap(editor.findViewById(R.id.btn_cancel));
        assertBackground(16);
        assertEquals(pattern, side(card(editor, 0)));
        assertTrue(((RecyclerView) editor.findViewById(R.id.bg_recycleView)).findViewHolderForAdapterPosition(
                backgroundListPosition("A1")).itemView.findViewById(R.id.bg_cover).isSelected());
    }

    @Test
    public void blurOfEachPhotoWithItsLevelOrOfACustomImage() throws Exception {
        BatchEditActivity editor = open(paths);
        // The first tap blurs each card's own photo.
        tap(cell(editor, "Blur"));
        assertBackground(2);
        assertTrue(near(Color.RED, side(card(editor, 0))));
        assertEquals("Blur", AppPreferences.getGlBackgroundId(editor));
        // The second opens the panel: a picture from the gallery is blurred instead, on every card.
        tap(cell(editor, "Blur"));
        String yellow = TestPhotos.write(folder.getRoot(), "yellow.jpg", 200, 200, Color.YELLOW);
        shadowOf(editor.getPackageManager()).addActivityIfNotPresent(GALLERY);
        shadowOf(editor.getPackageManager()).addIntentFilterForActivity(GALLERY, gallery());
        tap(editor.findViewById(R.id.select_customBgImage));
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The picked file returns as the result, and its URI is what the cards then blur.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(yellow))));
        assertTrue(idleUntil(() -> near(Color.YELLOW, side(card(editor, 0)))));
        // The third card also gets the custom URI, not only the cards on screen.
        assertNotNull(GlItemManager.getInstance().getImageItem(2).getCustomUri());
        // Deleted, each photo's own blur comes back; the bar sets the level of all.
        tap(editor.findViewById(R.id.image_delete));
        // Dragging to the end of the bar gives the top blur level, 4, on every card.
        drag((SeekBar) editor.findViewById(R.id.blur_lever_seekBar), 1f);
        tap(editor.findViewById(R.id.btn_apply));
        for (int i = 0; i < 3; i++) {
            assertNull(GlItemManager.getInstance().getImageItem(i).getCustomUri());
            assertEquals(4, GlItemManager.getInstance().getImageItem(i).getBlurLevel());
        }
        assertTrue(near(Color.RED, side(card(editor, 0))));

        // Saved, the card never shown is blurred too, not left plain.
        assertNull(GlItemManager.getInstance().getBorderItem(2).getBitmap());
        save(editor);
        Bitmap green = savedFiles().get(2);
        // Near the top edge, outside the photo, the green file shows the green photo's own blur.
        assertTrue(near(Color.GREEN, green.getPixel(1024, 20)));
    }

    @Test
    public void storeBackgroundIsDownloadedAndUsed() throws Exception {
        server = TestStore.start();
        // The store's catalog loads in the background; the editor is opened only once it lists
        // bg_paper.
        assertTrue(idleUntil(() -> StoreManager.getInstance().findItem("bg_paper") != null));
        BatchEditActivity editor = open(paths);
        tap(cell(editor, "bg_paper"));
        // The pack comes down, then its patterns open.
        assertTrue(idleUntil(() -> editor.findViewById(R.id.color_selector_recyclerview) != null));
        tap(row(swatches(editor), 1));
        tap(editor.findViewById(R.id.btn_apply));
        assertBackground(16);
        // The pattern URI points into the downloaded pack, so its path contains the pack's id.
        assertTrue(GlItemManager.getInstance().getImageItem(2).getPatternUri().getPath().contains("bg_paper"));
    }

    @Test
    public void saveWritesEveryCardWithItsFilterBackgroundAndMargin() throws Exception {
        BatchEditActivity editor = open(paths);
        tap(editor.findViewById(R.id.btn_filter));
        tap(row((RecyclerView) editor.findViewById(R.id.filter_recyclerView), 1));
        tap(editor.findViewById(R.id.btn_apply));
        tap(cell(editor, "Color"));
        tap(row(swatches(editor), 1));
        tap(editor.findViewById(R.id.btn_apply));
        // Dragging to the end of the bar gives the widest margin.
        drag((SeekBar) editor.findViewById(R.id.batch_cards_seekBar), 1f);
        // The margin shows on screen: the tall photo no longer reaches the card's top.
        assertTrue(near(Color.BLACK, card(editor, 0).getPixel(card(editor, 0).getWidth() / 2, 5)));

        // save waits until the result page's preview shows, which follows the saving of every
        // card.
        BatchResultActivity result = save(editor);
        assertEquals("Saved (3) !", ((TextView) result.findViewById(R.id.save)).getText().toString());
        List<Bitmap> files = savedFiles();
        assertEquals(3, files.size());
        // The expected grey of each filtered card, in card order; red and green match the
        // constants above.
        int[] greys = {GREY_RED, Color.rgb(29, 29, 29), GREY_GREEN};
        for (int i = 0; i < 3; i++) {
            Bitmap file = files.get(i);
            // Every saved file is 2048 pixels wide.
            assertEquals(2048, file.getWidth());
            assertTrue(near(greys[i], center(file)));
            // A margin all round, in the background's colour
            assertTrue(near(Color.BLACK, file.getPixel(1024, 30)));
            assertTrue(near(Color.BLACK, file.getPixel(30, 1024)));
        }
    }

    @Test
    public void resultPageSharesPreviewsAndGoesBackToTheSameEditsOrHome() throws Exception {
        BatchEditActivity editor = open(paths);
        tap(cell(editor, "Blur"));
        // Half the bar's length gives progress 50, checked when the editor is reopened.
        drag((SeekBar) editor.findViewById(R.id.batch_cards_seekBar), 0.5f);
        BatchResultActivity result = save(editor);

        shadowOf(result.getPackageManager()).installPackage(instagram());
        tap(result.findViewById(R.id.btn_instagram));
        // The share is sent wrapped in a chooser, so the real intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        // One stream per saved card.
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        tap(result.findViewById(R.id.results_page_preview));
        assertEquals(Intent.ACTION_VIEW, shadowOf(result).getNextStartedActivity().getAction());

        tap(result.findViewById(R.id.btn_back));
        Intent back = shadowOf(result).getNextStartedActivity();
        // Back carries the same paths, so the editor reopens on the same photos.
        assertEquals(paths, back.getStringArrayListExtra("EXTRA_KEY_LIST_PATHS"));
        BatchEditActivity again = start(BatchEditActivity.class, back);
        assertEquals(3, GlItemManager.getInstance().getImageItems().size());
        assertBackground(2);
        // The margin, the background mode and its selected cell are restored from the previous
        // edit.
        assertEquals(50, ((SeekBar) again.findViewById(R.id.batch_cards_seekBar)).getProgress());
        assertTrue(((RecyclerView) again.findViewById(R.id.bg_recycleView)).findViewHolderForAdapterPosition(
                backgroundListPosition("Blur")).itemView.findViewById(R.id.bg_cover).isSelected());
        assertTrue(idleUntil(() -> near(Color.RED, side(card(again, 0)))));

        BatchResultActivity second = save(again);
        tap(second.findViewById(R.id.btn_home));
        // Home starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photosRemovedMeanwhile() throws Exception {
        BatchEditActivity editor = open(paths);
        tap(editor.findViewById(R.id.btn_filter));
        tap(row((RecyclerView) editor.findViewById(R.id.filter_recyclerView), 1));
        tap(editor.findViewById(R.id.btn_apply));
        tap(cell(editor, "Color"));
        tap(row(swatches(editor), 1));
        tap(editor.findViewById(R.id.btn_apply));

        // One is gone by the return from the result page: the others keep their filter and background.
        BatchResultActivity result = save(editor);
        // The blue photo is deleted after saving and before returning, so the reopened editor must
        // skip it.
        new File(paths.get(1)).delete();
        tap(result.findViewById(R.id.btn_back));
        BatchEditActivity again = start(BatchEditActivity.class, shadowOf(result).getNextStartedActivity());
        // Red and green remain, so index 0 is red and 1 is green, both keeping the filter and the
        // black colour background.
        assertEquals(2, GlItemManager.getInstance().getImageItems().size());
        for (int i = 0; i < 2; i++) {
            assertEquals(1, GlItemManager.getInstance().getImageItem(i).getBgMode());
            assertEquals("Mono", GlItemManager.getInstance().getBorderItem(i).getFilterAdjuster().a());
        }
        assertTrue(idleUntil(() -> near(GREY_RED, center(card(again, 0))) && near(Color.BLACK, side(card(again, 0)))));

        // All are gone: back to the picker with a hint.
        new File(paths.get(0)).delete();
        new File(paths.get(2)).delete();
        // Pausing and resuming the last opened screen makes it notice the files deleted after it
        // started.
        opened.get(opened.size() - 1).pause().resume();
        assertTrue(again.isFinishing());
        assertEquals(again.getString(R.string.no_images_hint), ShadowToast.getTextOfLatestToast());
        Intent picker = shadowOf(again).getNextStartedActivity();
        // The picker is asked to open in MultiFit mode.
        assertEquals(AppConfig.MODE_MULTIFIT, picker.getIntExtra(MainActivity.EXTRA_OPEN_PICKER, 0));
    }

    @Test
    public void marginIsAShareOfTheCardOnScreenAndInTheFile() {
        GlBorderItem border = new GlBorderItem();
        border.setWidth(600);
        border.setHeight(600);
        // The margin bar's 0..100 is 0..40 preview pixels.
        border.setLayout(Arrays.asList(FrameLayoutUtils.ratios[0]), 100 / 100f * 40, 600, 600);
        assertEquals(new RectF(40, 40, 560, 560), border.getPhotoRect());
        GlItem card = new GlItem();
        card.setDisplayWidth(600);
        card.setDisplayHeight(600);
        card.setBorderItem(border);
        card.setBgMode(1);
        card.setBgColor(Color.BLACK);
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // At the save size the margin keeps its share of the card: 40 / 600 of 2048 is 136.
        Bitmap file = Bitmap.createBitmap(2048, 2048, Bitmap.Config.ARGB_8888);
        // The card draws at 2048 pixels while laid out at 600, so the margin scales to 40 * 2048 /
        // 600 = 136.5. Row 130 falls in it and row 142 in the photo.
        card.draw(new Canvas(file), 2048, 2048, photo);
        assertEquals(Color.BLACK, file.getPixel(1024, 130));
        assertEquals(Color.RED, file.getPixel(1024, 142));
        // A margin wider than half the card still leaves the photo a sliver.
        border.setLayout(Arrays.asList(FrameLayoutUtils.ratios[0]), 1000, 600, 600);
        assertEquals(2f, border.getPhotoRect().width(), 0.01f);
    }

    @Test
    public void blurLevelSetsHowFarAnEdgeSpreads() {
        // Black on the left half and white on the right; x = 42 is 8 pixels left of the edge at
        // 50.
        Bitmap half = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        half.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(half);
        canvas.clipRect(50, 0, 100, 100);
        canvas.drawColor(Color.WHITE);
        // At level 0 little white reaches x = 42 (red below 20); at level 4 it spreads further
        // (red above 40).
        int soft = Color.red(GlItemUtils.blur(half, 0, 0f).getPixel(42, 50));
        int strong = Color.red(GlItemUtils.blur(half, 4, 0f).getPixel(42, 50));
        assertTrue(soft < 20);
        assertTrue(strong > 40);
        // Levels are 0..4.
        GlItem card = new GlItem();
        // Values above the range are clamped to 4.
        card.setBlurLevel(9);
        assertEquals(4, card.getBlurLevel());
    }

    @Test
    public void eachCardIsSavedWithItsOwnPhotoOrAnErrorCode() throws Exception {
        // Card items are built straight from the paths with no activity, so the saver is tested on
        // its own.
        GlItemManager.getInstance().clear();
        BatchPhotosManager.createImageItems(new Rect(0, 0, 600, 600), paths, 0f);
        Context context = RuntimeEnvironment.getApplication();
        int[] colours = {Color.RED, Color.BLUE, Color.GREEN};
        for (int i = 0; i < 3; i++) {
            String path = new File(saveFolder, i + ".jpg").getPath();
            assertEquals(MultiFitSaver.RESULT_OK, MultiFitSaver.saveImageItem(context, i, path));
            assertTrue(near(colours[i], center(BitmapFactory.decodeFile(path))));
        }
        // Index 3 is past the three cards.
        assertEquals(MultiFitSaver.RESULT_NO_ITEM, MultiFitSaver.saveImageItem(context, 3, new File(saveFolder, "3.jpg").getPath()));
        new File(paths.get(1)).delete();
        // Deleting the source photo makes that card unsavable even though the item still exists.
        assertEquals(MultiFitSaver.RESULT_NO_ITEM, MultiFitSaver.saveImageItem(context, 1, new File(saveFolder, "1b.jpg").getPath()));
        // An unmounted storage gives its own result code.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(MultiFitSaver.RESULT_NOT_MOUNTED, MultiFitSaver.saveImageItem(context, 0, new File(saveFolder, "0b.jpg").getPath()));
    }

    /**
     * Reads the mode of all three cards from the manager, not from the screen.
     */
    private void assertBackground(int mode) {
        for (int i = 0; i < 3; i++) {
            assertEquals(mode, GlItemManager.getInstance().getImageItem(i).getBgMode());
        }
    }

    /** Save as the user does: the editor's Save opens the result page, which saves every card. */
    private BatchResultActivity save(BatchEditActivity editor) throws Exception {
        // The editor's Save only starts the result page; the cards are saved once that page runs.
        tap(editor.findViewById(R.id.btn_save));
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(BatchResultActivity.class.getName(), next.getComponent().getClassName());
        BatchResultActivity result = start(BatchResultActivity.class, next);
        // The preview becomes visible only after the saves finish, so the test waits for it.
        assertTrue(idleUntil(() -> result.findViewById(R.id.preview_layout).getVisibility() == View.VISIBLE));
        return result;
    }

    /** The saved JPEGs, in card order. */
    private List<Bitmap> savedFiles() {
        // Files are sorted by name, which gives card order only when the result page names them
        // that way.
        File[] files = saveFolder.listFiles((dir, name) -> name.endsWith(".jpg"));
        Arrays.sort(files);
        List<Bitmap> bitmaps = new ArrayList<>();
        for (File file : files) {
            bitmaps.add(BitmapFactory.decodeFile(file.getPath()));
        }
        return bitmaps;
    }

    /**
     * A gallery component registered in the blur test so the custom-image picker has an activity
     * to resolve.
     */
    private static final ComponentName GALLERY = new ComponentName("com.example.gallery", "com.example.gallery.Pick");

    private static IntentFilter gallery() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        return filter;
    }

    /**
     * An installed package under the share target's name, so its button finds the app.
     */
    private static PackageInfo instagram() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.instagram.android";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        return info;
    }

    /** Drags the bar's thumb to this fraction of its length. */
    private static void drag(SeekBar bar, float fraction) {
        // The fraction maps onto the track inside the padding. For a width of 500 with 20 padding
        // each side, 0.5 gives 20 + 0.5 * 460 = 250.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Down and up at the same point set the thumb there without a move in between.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // One second of looper time lets any delayed redraw or change posted by the bar run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static RecyclerView swatches(BatchEditActivity editor) {
        return (RecyclerView) editor.findViewById(R.id.color_selector_recyclerview);
    }

    /** The background list's cell of this id. */
    private static View cell(BatchEditActivity editor, String id) {
        return row((RecyclerView) editor.findViewById(R.id.bg_recycleView), backgroundListPosition(id));
    }

    private static int side(Bitmap card) {
        // The pixel at 1/20 of the width, half-way down, lies outside a photo fitted narrower than
        // the card, so it shows the background.
        return card.getPixel(card.getWidth() / 20, card.getHeight() / 2);
    }

    /** Opens the batch editor on the photos, as the picker does, with the first card loaded. */
    private BatchEditActivity open(ArrayList<String> photos) throws Exception {
        // The mode is set before the editor starts, as the picker would.
        AppConfig.setMode(AppConfig.MODE_MULTIFIT);
        return start(BatchEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), BatchEditActivity.class)
                .putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", photos));
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // Registered before setup, so tearDown destroys it even if setup or the wait below fails.
        opened.add(controller);
        T activity = controller.setup().visible().get();
        if (activity instanceof BatchEditActivity) {
            // For the editor, the method waits until the first card's bitmap has loaded, so
            // card(editor, 0) draws a photo.
            assertTrue(idleUntil(() -> GlItemManager.getInstance().getBorderItem(0).getBitmap() != null));
        }
        return activity;
    }

    /** What card i shows on screen. */
    private static Bitmap card(BatchEditActivity editor, int i) {
        RecyclerView cards = (RecyclerView) editor.findViewById(R.id.speed_recyclerView);
        // The holder must exist, that is, the card must be laid out, or this throws.
        View view = cards.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.card_image);
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws just the card's image view at its current size.
        view.draw(new Canvas(shown));
        return shown;
    }

    private static int center(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Row i of a list, scrolled into view. */
    private static View row(RecyclerView list, int i) {
        // Scrolling and then idling lets the layout pass bind the row; before that, the holder
        // lookup returns null.
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** A tap at a user's pace: the app drops taps that come too fast after another. */
    private static void tap(View view) {
        // Unlike the TestStore tap, this one also advances a second after the click, so delayed
        // work from the tap runs before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
