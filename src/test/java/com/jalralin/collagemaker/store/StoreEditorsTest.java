/*
 * Drives the app's editors and home screen under Robolectric with native graphics, against a local
 * content server started before each test, to check that packs downloaded from the store change
 * what the editor draws and saves. Each test opens an activity and taps through to a store list.
 * downloadAndUse then waits for a row's download button, taps it, waits for that row's Use button
 * and taps it. Pixel checks read the editor's view through shown or centre, and the saved JPEG
 * through save or a result activity, comparing colours with isWarm, assertNear or assertTemplate.
 * Only the image editor held in controller is torn down after each test; the server is shut down
 * every time.
 */
package com.jalralin.collagemaker.store;

import static com.jalralin.collagemaker.TestPhotos.idleUntil;
import static com.jalralin.collagemaker.TestStore.findText;
import static com.jalralin.collagemaker.TestStore.row;
import static com.jalralin.collagemaker.TestStore.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.TestPhotos;
import com.jalralin.collagemaker.TestStore;
import com.jalralin.collagemaker.activity.BatchEditActivity;
import com.jalralin.collagemaker.activity.BatchResultActivity;
import com.jalralin.collagemaker.activity.FileSelectorActivity;
import com.jalralin.collagemaker.activity.fragment.batchfragment.BatchBackgroundFragment;
import com.jalralin.collagemaker.activity.FreeResultActivity;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.activity.ImageResultActivity;
import com.jalralin.collagemaker.activity.MainActivity;
import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.activity.fragment.imagefragment.BackgroundListFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageBackgroundFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageFilterFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageTextFragment;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.StickerFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.share.FontPanelUtils;
import com.jalralin.collagemaker.store.bean.StoreTattooItem;
import com.jalralin.collagemaker.utils.FontDirUtils;

import contentserver.ContentServer;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The editors' store buttons and the home's templates: each list's pack downloaded over HTTP and
 * used in the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreEditorsTest {
    /**
     * Holds the photos and files each test writes; JUnit creates it before every test and deletes
     * it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started fresh in setUp and shut down in tearDown, so every test talks to its own server
     * instance.
     */
    private ContentServer server;
    /**
     * Set only by tests that build an ImageEditActivity through it; the other activities are built
     * inline and are not torn down here.
     */
    private ActivityController<ImageEditActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestStore.start();
    }

    @After
    public void tearDown() throws Exception {
        // Null when the test never opened an image editor this way, as in the batch and free
        // editor tests.
        if (controller != null) {
            // Takes the editor through pause, stop and destroy in lifecycle order before the
            // server goes away.
            controller.pause().stop().destroy();
        }
        // @After runs even when the test fails, so the server is always shut down.
        server.shutdown();
    }

    /**
     * Collage mode is the grid editor that most tests use.
     */
    private ImageEditActivity openGridEditor() throws Exception {
        return openGridEditor(AppConfig.MODE_COLLAGE);
    }

    private ImageEditActivity openGridEditor(int mode) throws Exception {
        // The mode is set before the activity is built, so it is already in place while the editor
        // is created.
        AppConfig.setMode(mode);
        // A single 300 by 300 gray photo, so a filter or background shows as a clear colour shift
        // away from Color.GRAY.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                TestPhotos.write(folder.getRoot(), "gray.jpg", 300, 300, Color.GRAY)));
        controller = Robolectric.buildActivity(ImageEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                        .putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", paths));
        // setup runs create, start and resume; visible attaches the window, so the views get sizes
        // and can be drawn.
        ImageEditActivity editor = controller.setup().visible().get();
        // The test goes on only once the progress view is gone and the grid container item is
        // valid, and it fails if that never happens.
        assertTrue(idleUntil(() -> !editor.isProgressShowing() && GraphicsItemHelper2.isGridContainerItemValid()));
        return editor;
    }

    /**
     * Returns the store fragment in the full-screen store container, or null when there is none or
     * it is no longer added, so callers can both wait for the store to open and assert that it
     * closed.
     */
    private static Fragment storeShown(AppCompatActivity editor) {
        Fragment store = editor.getSupportFragmentManager().findFragmentById(R.id.full_screen_fragment_for_store);
        return store != null && store.isAdded() ? store : null;
    }

    /**
     * In the store list on screen, downloads the pack whose row shows title (or the first pack to
     * download), then taps its Use.
     */
    private static void downloadAndUse(AppCompatActivity editor, String title) throws Exception {
        // Waits for both the store fragment and the matching download button, since the catalog
        // rows may appear only after loading.
        assertTrue(idleUntil(() -> storeShown(editor) != null && button(editor, title, R.id.store_id_download) != null));
        tap(button(editor, title, R.id.store_id_download));
        // The Use button appears in the row only after the download, so its presence marks the
        // pack as ready.
        assertTrue(idleUntil(() -> button(editor, title, R.id.store_id_use) != null));
        tap(button(editor, title, R.id.store_id_use));
    }

    /**
     * Looks up a button by id in the row that shows title, or anywhere in the store list when
     * title is null. Returns null while the titled row is absent, which keeps idleUntil waiting
     * instead of throwing.
     */
    private static View button(AppCompatActivity editor, String title, int id) {
        View list = storeShown(editor).getView();
        View titleView = title == null ? null : findText(list, title);
        // findViewById returns the first match of a depth-first search, so with no title the
        // button of the topmost row is used.
        return title == null ? list.findViewById(id) : titleView == null ? null : row(titleView).findViewById(id);
    }

    /**
     * Returns the colour of the middle pixel of what the view draws; for example, a 600 by 400
     * view is read at (300, 200).
     */
    private static int centre(View view) {
        Bitmap shown = shown(view);
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private static Bitmap shown(View view) {
        // The bitmap takes the view's current size, so the view must already be laid out;
        // Bitmap.createBitmap throws on a zero width or height.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing into a new canvas captures the view's own rendering, independent of the window.
        view.draw(new Canvas(shown));
        return shown;
    }

    @Test
    public void gridEditorUsesAFilterPackOnTheCollage() throws Exception {
        ImageEditActivity editor = openGridEditor();
        // Read before any filter, so the change is measured against the editor's own rendering of
        // the gray photo.
        int before = centre(editor.findViewById(R.id.item_view));
        tap(findText(editor.findViewById(R.id.ly_result_tools), "Filter"));
        ImageFilterFragment filters = (ImageFilterFragment) FragmentFactory.findFragment(editor, ImageFilterFragment.class);
        tap(row(findText(filters.getView(), "Store")));
        downloadAndUse(editor, "Warm");

        // Use closes the store, so its fragment is no longer added.
        assertNull(storeShown(editor));
        // The pack's first look (its lookup image) warms the photo: more red than blue.
        int after = centre(editor.findViewById(R.id.item_view));
        // Applies the same rule as isWarm, but against the pixel from before rather than
        // Color.GRAY: red must rise by more than 10 and blue must fall by more than 10.
        assertTrue(Color.red(after) > Color.red(before) + 10 && Color.blue(after) < Color.blue(before) - 10);
    }

    @Test
    public void gridFilterListDownloadsATappedStoreLookThenAppliesIt() throws Exception {
        // Waits until the catalog holds filter_warm before opening the editor, so the filter list
        // already shows the store look Warm 1.
        assertTrue(idleUntil(() -> StoreManager.getInstance().findItem("filter_warm") != null));
        ImageEditActivity editor = openGridEditor();
        tap(findText(editor.findViewById(R.id.ly_result_tools), "Filter"));
        View filters = FragmentFactory.findFragment(editor, ImageFilterFragment.class).getView();
        // Warm 1 has not been downloaded yet; tapping it is expected to fetch and apply it, so the
        // check waits until the centre pixel turns warm.
        tap(row(findText(filters, "Warm 1")));
        assertTrue(idleUntil(() -> isWarm(centre(editor.findViewById(R.id.item_view)))));
        // Apply commits the look before save reads the JPEG, whose centre must be warm as well.
        tap(filters.findViewById(R.id.btn_apply));
        Bitmap saved = save(editor);
        assertTrue(isWarm(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));
    }

    @Test
    public void gridEditorUsesBackgroundAndStickerPacks() throws Exception {
        ImageEditActivity editor = openGridEditor();
        // A background pack: its Use opens the pack's background in the background editor.
        tap(editor.findViewById(R.id.btn_background));
        tap(row(findText(FragmentFactory.findFragment(editor, BackgroundListFragment.class).getView(), "Store")));
        downloadAndUse(editor, "Paper");
        // Use hands the background pack to the background editor instead of returning to the
        // collage.
        assertNotNull(FragmentFactory.findFragment(editor, ImageBackgroundFragment.class));
        // Back leaves the background editor, so the tool bar's Sticker entry can be tapped next.
        editor.onBackPressed();

        // A sticker pack from the sticker panel's store: Use shows the pack's page.
        tap(findText(editor.findViewById(R.id.ly_result_tools), "Sticker"));
        StickerFragment stickers = (StickerFragment) FragmentFactory.findFragment(editor, StickerFragment.class);
        tap(stickers.getView().findViewById(R.id.btn_store));
        downloadAndUse(editor, "Cute");
        assertNull(storeShown(editor));
        // The pager's current page must be the sticker panel index that StoreManager reports for
        // the cute pack, so Use switched to that pack's page.
        assertEquals(StoreManager.getInstance().indexOfStickerPanel("cute"),
                ((ViewPager) stickers.getView().findViewById(R.id.view_pager)).getCurrentItem());
        // The store took its back-stack entry along: Back closes the sticker panel.
        editor.onBackPressed();
        // The fragment transaction that Back starts runs on the main looper, so the looper is
        // idled before asserting that the sticker panel is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FragmentFactory.findFragment(editor, StickerFragment.class));
    }

    @Test
    public void homeStoreBackgroundPackOpensTheGridEditorOnItsPatterns() throws Exception {
        // The shared media path list is cleared first, so the picker shows only this test's gray
        // photo.
        TestPhotos.Media.PATHS.clear();
        TestPhotos.Media.PATHS.add(TestPhotos.write(folder.getRoot(), "gray.jpg", 300, 300, Color.GRAY));
        // Registers TestPhotos.Media as the MediaStore provider, so the home picker reads these
        // paths.
        Robolectric.setupContentProvider(TestPhotos.Media.class, MediaStore.AUTHORITY);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        tap(findText(home.findViewById(R.id.main_recyclerview), "Store"));
        // Home starts the store for a result; the intent is kept both to build StoreActivity and
        // to deliver its result back later.
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                opened.putExtra(StoreActivity.EXTRA_KEY_STORE_TAB, 3)).setup().visible().get();
        View list = store.findViewById(R.id.store_view_pager);
        assertTrue(idleUntil(() -> findText(list, "Paper") != null));
        tap(row(findText(list, "Paper")).findViewById(R.id.store_id_download));
        assertTrue(idleUntil(() -> row(findText(list, "Paper")).findViewById(R.id.store_id_use) != null));
        tap(row(findText(list, "Paper")).findViewById(R.id.store_id_use));
        // Delivers StoreActivity's result intent to home as an OK result for the request that home
        // started.
        shadowOf(home).receiveResult(opened, Activity.RESULT_OK, shadowOf(store).getResultIntent());

        // The picker's photo, then the editor opens on the pack's patterns.
        RecyclerView photos = (RecyclerView) home.findViewById(R.id.gallery_photo_list);
        // The list has two children for the one photo on the path list, and the photo is tapped at
        // index 1.
        assertTrue(idleUntil(() -> ((RecyclerView) TestStore.layout(photos)).getChildCount() == 2));
        tap(photos.getChildAt(1));
        tap(home.findViewById(R.id.btn_apply));
        // Apply on home started the image editor; the test builds it here from that intent.
        controller = Robolectric.buildActivity(ImageEditActivity.class, shadowOf(home).getNextStartedActivity());
        ImageEditActivity editor = controller.setup().visible().get();
        // The editor opens the background panel by itself, so the test waits for the panel to
        // appear.
        assertTrue(idleUntil(() -> FragmentFactory.findFragment(editor, ImageBackgroundFragment.class) != null));
        View panel = FragmentFactory.findFragment(editor, ImageBackgroundFragment.class).getView();
        // The first pattern in the background panel's list, read after the list is laid out so
        // that it has children.
        View pattern = ((RecyclerView) TestStore.layout(panel.findViewById(R.id.color_selector_recyclerview))).getChildAt(0);
        tap(pattern);
        tap(panel.findViewById(R.id.btn_apply));
        // The pattern's tag is the Uri of its image file; the pixel at (8, 8) of that file is the
        // expected background colour.
        int paper = BitmapFactory.decodeFile(((Uri) pattern.getTag()).getPath()).getPixel(8, 8);
        RectF content = GraphicsItemHelper2.getGridContainerItem().getContentRect();
        // A pixel two pixels inside the collage's top-left content corner in the editor, and pixel
        // (10, 10) of the saved JPEG, must both be near that colour.
        assertNear(paper, shown(editor.findViewById(R.id.item_view)).getPixel((int) content.left + 2, (int) content.top + 2));
        assertNear(paper, save(editor).getPixel(10, 10));
    }

    @Test
    public void gridEditorTemplatesStoreAppliesAFramePack() throws Exception {
        // The template editor's Templates menu opens the frame store; Use lays the photo into the
        // template's first cell, and its empty second cell shows the default image.
        ImageEditActivity editor = openGridEditor(AppConfig.MODE_TEMPLATE);
        tap(findText(editor.findViewById(R.id.ly_result_tools), "Templates"));
        // With no title, the first downloadable pack in the store list is used.
        downloadAndUse(editor, null);
        // The editor records which template it shows; the first pack is expected to be frame_two.
        assertEquals("frame_two", editor.getAutoShowName());
        // Waits for loading to end and for the template's single text item to exist, since
        // templatePlaced reads that item.
        assertTrue(idleUntil(() -> !editor.isProgressShowing() && GraphicsItemHelper.getInstance().textItems.size() == 1));

        RectF[] placed = templatePlaced();
        // In the editor view the picture rect is the collage's own content rect. The left window
        // holds the gray photo and the empty right one holds the default cell image.
        assertTemplate(shown(editor.findViewById(R.id.item_view)), placed, placed[0], Color.GRAY, DEFAULT_CELL);
        Bitmap saved = save(editor);
        // The saved JPEG is the collage alone, so its full size becomes the rect, and the sticker
        // and text bounds are scaled onto it.
        assertTemplate(saved, placed, new RectF(0, 0, saved.getWidth(), saved.getHeight()), Color.GRAY, DEFAULT_CELL);
    }

    @Test
    public void homeTemplatesEntryOpensATemplateWhosePickerFillsItsCells() throws Exception {
        // A red portrait and a blue landscape photo, so each cell's colour shows which photo went
        // where.
        String red = TestPhotos.write(folder.getRoot(), "red.jpg", 300, 400, Color.RED);
        String blue = TestPhotos.write(folder.getRoot(), "blue.jpg", 400, 300, Color.BLUE);
        TestPhotos.Media.PATHS.clear();
        TestPhotos.Media.PATHS.addAll(Arrays.asList(red, blue));
        Robolectric.setupContentProvider(TestPhotos.Media.class, MediaStore.AUTHORITY);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        tap(findText(home.findViewById(R.id.main_recyclerview), "Templates"));
        // The home's Templates entry opens the template store directly; the first pack is
        // downloaded and used.
        downloadAndUse(home, null);

        // The template editor opens with the picker, whose picks fill the empty cells in turn.
        controller = Robolectric.buildActivity(ImageEditActivity.class, shadowOf(home).getNextStartedActivity());
        ImageEditActivity editor = controller.setup().visible().get();
        // Waits until the picker inside the editor exists and, once laid out, lists three children
        // for the two photos.
        assertTrue(idleUntil(() -> editor.findViewById(R.id.gallery_photo_list) != null && ((RecyclerView)
                TestStore.layout(editor.findViewById(R.id.gallery_photo_list))).getChildCount() == 3));
        RecyclerView photos = (RecyclerView) editor.findViewById(R.id.gallery_photo_list);
        // Index 1 holds the blue photo; the test waits until the grid's paths include it and
        // loading has ended before making the next pick.
        tap(photos.getChildAt(1));
        assertTrue(idleUntil(() -> PhotoGridManager.getFilePaths().contains(blue) && !PhotoGridManager.getInstance(editor).isLoading()));
        // Lays the list out again after the first pick, so getChildAt(2) reads its current
        // children.
        TestStore.layout(photos);
        tap(photos.getChildAt(2));
        // The second pick, red, fills the next cell, so the path list must be exactly blue
        // followed by red.
        assertTrue(idleUntil(() -> PhotoGridManager.getFilePaths().equals(Arrays.asList(blue, red))
                && !PhotoGridManager.getInstance(editor).isLoading()));
        tap(editor.findViewById(R.id.btn_apply));

        RectF[] placed = templatePlaced();
        // The template brings exactly one sticker item.
        assertEquals(1, GraphicsItemHelper.getInstance().stickerItems.size());
        // Blue is expected in the left window and red in the right one, following the order of the
        // picks.
        assertTemplate(shown(editor.findViewById(R.id.item_view)), placed, placed[0], Color.BLUE, Color.RED);
        Bitmap saved = save(editor);
        assertTemplate(saved, placed, new RectF(0, 0, saved.getWidth(), saved.getHeight()), Color.BLUE, Color.RED);
    }

    /** The colour of the template frame_two's frame and of an empty cell's default image. */
    private static final int TEAL = Color.rgb(38, 166, 154);
    private static final int DEFAULT_CELL = Color.rgb(214, 214, 214);

    /** Where the collage, the sticker and the text of the template are in the editor's view. */
    private static RectF[] templatePlaced() {
        GraphicsItemHelper items = GraphicsItemHelper.getInstance();
        // Index 0 is the collage content rect, 1 the first sticker's bounds and 2 the first text's
        // bounds, all in view coordinates. get(0) throws if no sticker or text exists yet.
        return new RectF[]{GraphicsItemHelper2.getGridContainerItem().getContentRect(),
                items.stickerItems.get(0).getBounds(), items.textItems.get(0).getBounds()};
    }

    /**
     * The template frame_two drawn in picture with its collage at rect: a canvas of its icon's
     * aspect (3:4), the photos in its two windows, the right one in the ellipse of its mask (the
     * background shows in the corners), its frame, its sticker (an amber disc) and its white text.
     */
    private static void assertTemplate(Bitmap picture, RectF[] placed, RectF rect, int left, int right) {
        // A 3:4 rect, for example 300 by 400, gives 0.75 within 0.01.
        assertEquals(0.75f, rect.width() / rect.height(), 0.01f);
        // Fractions of rect, paired in order with colors: (0.25, 0.45) left, (0.75, 0.45) right,
        // (0.56, 0.08) white and (0.1, 0.9) teal. For a 300 by 400 rect at the origin, the first
        // point is read at (75, 180).
        float[][] points = {{0.25f, 0.45f}, {0.75f, 0.45f}, {0.56f, 0.08f}, {0.1f, 0.9f}};
        int[] colors = {left, right, Color.WHITE, TEAL};
        for (int i = 0; i < points.length; i++) {
            assertNear(colors[i], picture.getPixel((int) (rect.left + points[i][0] * rect.width()),
                    (int) (rect.top + points[i][1] * rect.height())));
        }
        Matrix toPicture = new Matrix();
        // FILL maps the collage rect from view coordinates onto rect, so the sticker and text
        // bounds measured in the view land where they are drawn in picture. When rect equals
        // placed[0], the mapping is the identity.
        toPicture.setRectToRect(placed[0], rect, Matrix.ScaleToFit.FILL);
        RectF sticker = new RectF(placed[1]);
        toPicture.mapRect(sticker);
        // The centre of the sticker's mapped bounds must be near the amber of the disc.
        assertNear(Color.rgb(255, 193, 7), picture.getPixel((int) sticker.centerX(), (int) sticker.centerY()));
        RectF text = new RectF(placed[2]);
        toPicture.mapRect(text);
        int white = 0;
        // Glyphs cover only part of their bounds, so the row through the text's vertical centre is
        // scanned, and at least one near-white pixel is required.
        for (int x = (int) text.left; x < text.right; x++) {
            white += TestPhotos.near(Color.WHITE, picture.getPixel(x, (int) text.centerY())) ? 1 : 0;
        }
        assertTrue(white > 0);
    }

    private static void assertNear(int expected, int actual) {
        // The message shows both colours in hex, so a failure shows how far off the pixel was; the
        // tolerance is whatever TestPhotos.near allows.
        assertTrue(Integer.toHexString(expected) + " expected, " + Integer.toHexString(actual) + " seen",
                TestPhotos.near(expected, actual));
    }

    /** Saves as the user does (the editor's Save opens the result page, which saves); the JPEG. */
    private static Bitmap save(ImageEditActivity editor) throws Exception {
        // The save folder comes from the app's preferences, and the JPEG is looked up there
        // afterwards.
        File saveFolder = new File(AppPreferences.getSavePath(editor));
        // Registers block counts for that folder with Robolectric's StatFs shadow, so a free-space
        // query on it sees non-zero space.
        ShadowStatFs.registerStats(saveFolder, 100000, 100000, 100000);
        tap(editor.findViewById(R.id.fl_btn_save));
        // The result activity is built from the intent that Save started; it is only set up, not
        // made visible.
        ImageResultActivity result = Robolectric.buildActivity(ImageResultActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // The preview becoming visible is taken as the sign that the save has finished.
        assertTrue(idleUntil(() -> result.findViewById(R.id.preview_layout).getVisibility() == View.VISIBLE));
        // Decodes the first file ending in .jpg that the folder lists.
        return BitmapFactory.decodeFile(saveFolder.listFiles((dir, name) -> name.endsWith(".jpg"))[0].getPath());
    }

    @Test
    public void textFontPanelOpensTheFontStoreAndUsesAFont() throws Exception {
        ImageEditActivity editor = openGridEditor();
        tap(findText(editor.findViewById(R.id.ly_result_tools), "Text"));
        ImageTextFragment text = (ImageTextFragment) FragmentFactory.findFragment(editor, ImageTextFragment.class);
        // The font button switches the text panel to its font list, where Store is a text entry.
        tap(text.getView().findViewById(R.id.btn_font));
        tap(findText(text.getView(), "Store"));
        // The Import Font row marks the store on screen as the font store.
        assertNotNull(findText(storeShown(editor).getView(), "Import Font"));
        // With no title, the first font in the list is downloaded and used.
        downloadAndUse(editor, null);

        StoreTattooItem arvo = StoreManager.getInstance().findItem("arvo");
        // Using a font stores its path, as FontPanelUtils builds it for the arvo item, under
        // KEY_TEXT_FONT in the app's preferences.
        assertEquals(FontPanelUtils.getFontPath(arvo),
                AppPreferences.getPrefs(editor).getString("KEY_TEXT_FONT", null));
    }

    @Test
    public void fontStoreImportsAFontFileAndOffersFeedbackWhenItFails() throws Exception {
        ImageEditActivity editor = openGridEditor();
        tap(findText(editor.findViewById(R.id.ly_result_tools), "Text"));
        ImageTextFragment text = (ImageTextFragment) FragmentFactory.findFragment(editor, ImageTextFragment.class);
        tap(text.getView().findViewById(R.id.btn_font));
        tap(findText(text.getView(), "Store"));
        // A file that is no font: the failure offers the feedback mail.
        tap(row(findText(storeShown(editor).getView(), "Import Font")));
        // Import Font starts FileSelectorActivity for a result, and the test answers with a path
        // under FONT_PATH.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(FileSelectorActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("FONT_PATH", folder.newFile("notes.txt").getPath()));
        // The import is handled through the main looper; idling the looper lets the failure dialog
        // appear.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog failed = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's positive button is expected to start another activity, the feedback mail.
        tap(failed.getButton(AlertDialog.BUTTON_POSITIVE));
        assertNotNull(shadowOf(editor).getNextStartedActivity());

        // A font file: copied into the custom font folder and selected in the font list.
        tap(row(findText(storeShown(editor).getView(), "Import Font")));
        picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        File font = folder.newFile("Mine.ttf");
        // REPLACE_EXISTING is needed because newFile already created Mine.ttf, and Files.copy
        // would otherwise throw FileAlreadyExistsException. The bytes come from the content
        // server's packs folder.
        Files.copy(new File(ContentServer.ROOT, "packs/Arvo-Regular.ttf").toPath(), font.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("FONT_PATH", font.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        // The import keeps the file's own name inside the font dir for "Custom".
        String copied = FontDirUtils.getFontDir(editor, "Custom") + "/Mine.ttf";
        assertTrue(new File(copied).isFile());
        assertEquals(copied, AppPreferences.getPrefs(editor).getString("KEY_TEXT_FONT", null));
        // A successful import also closes the store.
        assertNull(storeShown(editor));
    }

    @Test
    public void batchEditorUsesABackgroundPack() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                TestPhotos.write(folder.getRoot(), "gray.jpg", 300, 300, Color.GRAY)));
        // Batch editing runs in multifit mode, which is set before the activity is built.
        AppConfig.setMode(AppConfig.MODE_MULTIFIT);
        BatchEditActivity batch = Robolectric.buildActivity(BatchEditActivity.class,
                new Intent().putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", paths)).setup().visible().get();
        // The Store row is searched for in the whole decor view, since this test reaches it
        // through no panel id.
        View window = batch.getWindow().getDecorView();
        assertTrue(idleUntil(() -> findText(window, "Store") != null));
        tap(row(findText(window, "Store")));
        downloadAndUse(batch, "Paper");
        // Use opens the batch background panel.
        assertNotNull(FragmentFactory.findFragment(batch, BatchBackgroundFragment.class));
    }

    @Test
    public void batchEditorUsesAFilterPackOnTheCardsAndInTheSave() throws Exception {
        AppConfig.setMode(AppConfig.MODE_MULTIFIT);
        // Two photos, so the save must produce two JPEGs.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                TestPhotos.write(folder.getRoot(), "gray.jpg", 300, 300, Color.GRAY),
                TestPhotos.write(folder.getRoot(), "gray2.jpg", 300, 300, Color.GRAY)));
        BatchEditActivity batch = Robolectric.buildActivity(BatchEditActivity.class,
                new Intent().putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", paths)).setup().visible().get();
        tap(batch.findViewById(R.id.btn_filter));
        View filters = batch.findViewById(R.id.filter_recyclerView);
        assertTrue(idleUntil(() -> findText(filters, "Store") != null));
        tap(row(findText(filters, "Store")));
        downloadAndUse(batch, "Warm");
        assertNull(storeShown(batch));
        // The look's thumbnail shows it too.
        assertTrue(isWarm(centre(row(findText(filters, "Warm 1")).findViewById(R.id.filter_thumbnail))));
        tap(batch.findViewById(R.id.btn_apply));

        // The pack's first look warms each card and each saved JPEG: more red than blue.
        RecyclerView cards = (RecyclerView) batch.findViewById(R.id.speed_recyclerView);
        // Waits until the first card's image, found through its view holder, is drawn warm.
        assertTrue(idleUntil(() -> isWarm(centre(cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_image)))));
        File saveFolder = new File(AppPreferences.getSavePath(batch));
        // As in save, the folder gets StatFs stats before Save is tapped.
        ShadowStatFs.registerStats(saveFolder.getPath(), 100000, 100000, 100000);
        tap(batch.findViewById(R.id.btn_save));
        Intent next = shadowOf(batch).getNextStartedActivity();
        BatchResultActivity result = Robolectric.buildActivity(BatchResultActivity.class, next).setup().visible().get();
        assertTrue(idleUntil(() -> result.findViewById(R.id.preview_layout).getVisibility() == View.VISIBLE));
        File[] saved = saveFolder.listFiles((dir, name) -> name.endsWith(".jpg"));
        // Exactly two JPEGs, one per photo, and each must be warm at its centre.
        assertEquals(2, saved.length);
        for (File file : saved) {
            Bitmap jpeg = BitmapFactory.decodeFile(file.getPath());
            assertTrue(isWarm(jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2)));
        }
    }

    @Test
    public void freeEditorUsesAFilterPackOnTheCanvasAndInTheSave() throws Exception {
        // The catalog comes only after the filter panel has opened, as on a slow network.
        String url = StoreManager.getBaseUrl(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the catalog load that the filter panel triggers reads
        // the changed URL.
        AppPreferences.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString(StoreManager.KEY_BASE_URL, url + "later/").commit();
        AppConfig.setMode(AppConfig.MODE_FREE);
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                TestPhotos.write(folder.getRoot(), "gray.jpg", 300, 300, Color.GRAY)));
        ImageFreeActivity free = Robolectric.buildActivity(ImageFreeActivity.class,
                new Intent().putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", paths)).setup().visible().get();
        // Waits for the free editor to finish loading before its item and canvas are read.
        assertTrue(idleUntil(() -> !free.isLoading()));
        // The photo tapped, then the filter panel's Store.
        FreeItem photo = GraphicsItemHelper2.getFreeItems().get(0);
        RectF canvas = free.getItemPanel().getCanvasRect();
        // The photo's centre in panel coordinates is the canvas offset plus the item's centre in
        // canvas pixels.
        float x = canvas.left + photo.getCenterXPx();
        float y = canvas.top + photo.getCenterYPx();
        View panel = (View) free.getItemPanel();
        long down = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form the tap that selects the photo.
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        tap(free.findViewById(R.id.btn_menu_filter));
        View filters = free.findViewById(R.id.free_filter_recycler);
        // Waits for the Store row and for StoreManager to stop loading with the changed URL; only
        // then is the URL restored.
        assertTrue(idleUntil(() -> findText(filters, "Store") != null && !StoreManager.getInstance().isLoadingData()));
        // Restores the real base URL, so the store opened next can download Warm.
        AppPreferences.getPrefs(free).edit().putString(StoreManager.KEY_BASE_URL, url).commit();
        tap(row(findText(filters, "Store")));
        downloadAndUse(free, "Warm");
        assertNull(storeShown(free));

        Bitmap shown = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(shown));
        // The whole panel is drawn, and the pixel at the tapped point, the photo's centre, must be
        // warm.
        assertTrue(isWarm(shown.getPixel(Math.round(x), Math.round(y))));
        tap(free.findViewById(R.id.btn_apply));
        tap(free.findViewById(R.id.free_save));
        // Save starts FreeResultActivity, which is built here from that intent and saves the JPEG.
        FreeResultActivity result = Robolectric.buildActivity(FreeResultActivity.class,
                shadowOf(free).getNextStartedActivity()).setup().visible().get();
        assertTrue(idleUntil(() -> result.findViewById(R.id.preview_layout).getVisibility() == View.VISIBLE));
        File[] saved = new File(AppPreferences.getSavePath(result)).listFiles((dir, name) -> name.endsWith(".jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The JPEG is the canvas scaled. For example, a 600-wide canvas saved at 1200 wide gives a
        // scale of 2, so a centre at (300, 200) is read at (600, 400).
        float scale = jpeg.getWidth() / canvas.width();
        assertTrue(isWarm(jpeg.getPixel(Math.round(photo.getCenterXPx() * scale), Math.round(photo.getCenterYPx() * scale))));
    }

    private static boolean isWarm(int colour) {
        // Color.GRAY has red and blue of 0x88 (136), so a colour counts as warm when its red
        // exceeds 146 and its blue is below 126.
        return Color.red(colour) > Color.red(Color.GRAY) + 10 && Color.blue(colour) < Color.blue(Color.GRAY) - 10;
    }
}
