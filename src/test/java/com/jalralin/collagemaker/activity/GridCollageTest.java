/*
 * Drives the collage editor, the crop screen and the result page under Robolectric with native
 * graphics, acting as a user through real touch events, clicks and seek-bar listener calls.
 * Results are checked by reading pixels from a fresh software snapshot of the item view or from
 * the JPEG the save writes. Each test opens an activity through openEditor, which waits until the
 * grid has loaded, and only then reads cell and content rectangles from the static
 * GraphicsItemHelper2 state. Every controller built is kept in opened for tearDown, and a store
 * test keeps its content server in server so it can be shut down. The helpers idle the main looper
 * after each gesture so posted work has run before the next assertion.
 */
package com.jalralin.collagemaker.activity;

import static com.jalralin.collagemaker.TestPhotos.backgroundListPosition;
import static com.jalralin.collagemaker.TestPhotos.idleUntil;
import static com.jalralin.collagemaker.TestPhotos.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.TestPhotos;
import com.jalralin.collagemaker.TestStore;
import com.jalralin.collagemaker.activity.adapter.ColorAdapter;
import com.jalralin.collagemaker.activity.fragment.commonfragment.UnLockStickerFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageBackgroundFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageCollageFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageFilterFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageGalleryFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageRotateFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.widget.CircleSwatchView;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.filter.ISCropFilter;
import com.jalralin.collagemaker.filter.ISGPUFilter;
import com.jalralin.collagemaker.photoproc.drawable.DrawableFactory;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.billing.BillingPrefs;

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
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import contentserver.ContentServer;

import jp.co.cyberagent.android.gpuimage.a.c_2;

/** The grid collage: photos opened as a grid, their background, filter and crop, saved, and the result page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridCollageTest {
    /**
     * The rule creates this folder before each test and deletes it afterwards, so every photo a
     * test writes is its own and never leaks into the next test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Rebuilt in every setUp as the red 300 x 400 photo followed by the blue 400 x 300 one, so a
     * test may change an entry freely, as the crop test does with entry 0.
     */
    private ArrayList<String> paths;
    /**
     * Collects every activity controller in the order the test builds it; tearDown and save pass
     * the list to TestPhotos.closeFinished.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /** The store's content server, for the tests that use a store pack. */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // freshProcess runs before any photo is written or storage mounted, so those steps act on
        // the state it leaves behind.
        TestPhotos.freshProcess();
        // The order of paths is the order the grid fills its cells: red goes to cell 0 on the left
        // and blue to cell 1 on the right, which later pixel checks rely on.
        paths = new ArrayList<>(Arrays.asList(
                TestPhotos.write(folder.getRoot(), "red.jpg", 300, 400, Color.RED),
                TestPhotos.write(folder.getRoot(), "blue.jpg", 400, 300, Color.BLUE)));
        // Mounted for every test so saves pass their storage check;
        // saveFailuresShowTheirErrorAndKeepSharingOff changes the state itself afterwards.
        TestPhotos.mountStorage();
    }

    @After
    public void tearDown() throws Exception {
        // Called with true here at the end; mid-test calls from save and the crop test pass false.
        TestPhotos.closeFinished(opened, true);
        // server stays null unless the test called TestStore.start, so only the store tests have a
        // server to shut down.
        if (server != null) {
            server.shutdown();
        }
    }

    @Test
    public void photosOpenInTheCellsOfTheDefaultLayout() throws Exception {
        // openEditor returns only once loading has ended, so the item view is laid out and can be
        // drawn right away.
        ImageEditActivity editor = openEditor(paths);

        View itemView = editor.findViewById(R.id.item_view);
        // The snapshot has the item view's own size, so bitmap pixel (x, y) is the view's point
        // (x, y), the same space as the cell and content rectangles.
        Bitmap shown = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888);
        itemView.draw(new Canvas(shown));
        // Two photos: side by side, the first on the left.
        int y = shown.getHeight() / 2;
        // A quarter and three quarters of the width land in the middle of the left and right
        // halves; for a 400 px wide view that is x 100 and x 300.
        assertTrue(near(Color.RED, shown.getPixel(shown.getWidth() / 4, y)));
        assertTrue(near(Color.BLUE, shown.getPixel(shown.getWidth() * 3 / 4, y)));

        // The bottom menu opens its panels: Layout shows the layouts for two photos.
        tap(findText(editor.findViewById(R.id.ly_result_tools), "Layout"));
        // The Layout entry is found by its visible label, and its panel is looked up under the
        // class name that serves as the fragment tag.
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag(ImageCollageFragment.class.getName()));
    }

    /** Red, blue, and a photo yellow on its left half and green on its right (the wide bottom cell). */
    private ArrayList<String> threePhotos() throws Exception {
        // Copies paths so the field keeps its two entries for other helpers in the same test.
        ArrayList<String> three = new ArrayList<>(paths);
        // The square third photo goes into the wide bottom cell, and its two colour halves show
        // how it is placed, flipped or rotated there.
        three.add(TestPhotos.write(folder.getRoot(), "yellow-green.jpg", 400, 400, Color.YELLOW, Color.GREEN));
        return three;
    }

    /** Where photo index sits in the ItemView. */
    private static RectF cell(int index) {
        // Reads the static grid state, so it reflects the latest loaded or edited grid and is
        // valid only after openEditor's wait; index is the position in the grid container's image
        // list.
        return GraphicsItemHelper2.getGridContainerItem().getImages().get(index).getCellRect();
    }

    /** What the ItemView shows. */
    private static Bitmap shown(ImageEditActivity editor) {
        // A new bitmap and a full draw on every call, so each check sees the state after the last
        // idle and nothing is cached between checks.
        View itemView = editor.findViewById(R.id.item_view);
        Bitmap shown = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888);
        itemView.draw(new Canvas(shown));
        return shown;
    }

    private static boolean shows(ImageEditActivity editor, int color, float x, float y) {
        // The casts truncate toward zero, so a point at 10.9 reads pixel 10.
        return near(color, shown(editor).getPixel((int) x, (int) y));
    }

    /** The saved JPEG's pixel at (x, y) of the ItemView. */
    private static int savedPixel(Bitmap saved, RectF content, float x, float y) {
        // Scales the point's offset within content to the JPEG's size; for content left 40, width
        // 400 and a 2048 wide JPEG, x = 140 reads column (140 - 40) × 2048 / 400 = 512. The
        // mapping assumes the JPEG holds exactly the content rectangle.
        return saved.getPixel((int) ((x - content.left) * saved.getWidth() / content.width()),
                (int) ((y - content.top) * saved.getHeight() / content.height()));
    }

    /** A finger on the editor's window at (x, y) of its ItemView, as the screen delivers it. */
    private static void touch(ImageEditActivity editor, long down, long time, int action, float x, float y) {
        // The item view's offset in the window is added because the event goes to the decor view,
        // whose coordinates are window coordinates.
        int[] at = new int[2];
        editor.findViewById(R.id.item_view).getLocationInWindow(at);
        // Dispatching at the decor view routes the event through the whole hierarchy, so any view
        // above the item view can take it first, as with a real touch.
        editor.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, time, action, x + at[0], y + at[1], 0));
    }

    private static void tapAt(ImageEditActivity editor, float x, float y) {
        // Down and up share one down time and are 50 ms apart in event time.
        long down = SystemClock.uptimeMillis();
        touch(editor, down, down, MotionEvent.ACTION_DOWN, x, y);
        touch(editor, down, down + 50, MotionEvent.ACTION_UP, x, y);
        // The simulated second lets delayed callbacks and posted work run and keeps the next tap
        // from coming too soon after this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger tapping the middle of this view on the editor's window. */
    private static void tapOnScreen(ImageEditActivity editor, View view) {
        // Both locations are in window coordinates; subtracting the item view's turns the view's
        // centre into item-view coordinates, which touch adds back.
        int[] at = new int[2];
        int[] itemView = new int[2];
        view.getLocationInWindow(at);
        editor.findViewById(R.id.item_view).getLocationInWindow(itemView);
        // Example: a 100 x 40 view at window (500, 900) and the item view at (0, 200) give a tap
        // at (550, 720) of the item view.
        tapAt(editor, at[0] - itemView[0] + view.getWidth() / 2f, at[1] - itemView[1] + view.getHeight() / 2f);
    }

    /** A finger pressed at (x, y), held for holdMs, moved to (x2, y2) and lifted. */
    private static void drag(ImageEditActivity editor, float x, float y, long holdMs, float x2, float y2) {
        // Event times follow the hold: down at 0, moves at holdMs + 20, 40, 60 and 80, and the up
        // at holdMs + 100.
        long down = SystemClock.uptimeMillis();
        touch(editor, down, down, MotionEvent.ACTION_DOWN, x, y);
        // The looper clock advances by holdMs while the finger is down, so callbacks the down
        // scheduled within that time run before the first move; a hold of 0 runs none of them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        // Four moves at quarter steps; from x 100 to x 160 the finger passes 115, 130, 145 and
        // 160, so the last move is already at the point of the up.
        for (int i = 1; i <= 4; i++) {
            touch(editor, down, down + holdMs + 20 * i, MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 4, y + (y2 - y) * i / 4);
        }
        touch(editor, down, down + holdMs + 100, MotionEvent.ACTION_UP, x2, y2);
        // One simulated second afterwards lets a drop or swap finish its posted work before the
        // pixels are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Two fingers on (x, y), gap apart across, pinched until half as far apart. */
    private static void pinchIn(ImageEditActivity editor, float x, float y, float gap) {
        int[] at = new int[2];
        editor.findViewById(R.id.item_view).getLocationInWindow(at);
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Gives the second finger id 1, so the two pointers can be told apart across the gesture.
        ids[1].id = 1;
        MotionEvent.PointerCoords[] fingers = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        long down = SystemClock.uptimeMillis();
        // Seven events: first finger down, second finger down with pointer index 1 encoded in the
        // action, three moves, second finger up, first finger up.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP};
        for (int step = 0; step < actions.length; step++) {
            // The half gap stays at gap / 2 for the first two events, shrinks by a sixth of that
            // per move and stays at its smallest value afterwards: with gap 260 it runs 130, 130,
            // 108.3, 86.7, 65, 65, 65, so the fingers end 130 px apart, half their starting
            // distance.
            float half = gap / 2 * (1 - Math.max(0, Math.min(3, step - 1)) / 6f);
            fingers[0].x = x + at[0] - half;
            fingers[1].x = x + at[0] + half;
            fingers[0].y = fingers[1].y = y + at[1];
            // Only the first and last events carry one pointer; the pointer-up event still reports
            // both fingers, the one being lifted included.
            int count = step == 0 || step == actions.length - 1 ? 1 : 2;
            // Each step is 30 ms later in event time, all under the same down time, so together
            // they form one gesture.
            editor.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + 30 * step, actions[step],
                    count, ids, fingers, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A seek bar dragged by the user to progress. */
    private static void slide(ImageEditActivity editor, int seekBarId, int progress) {
        SeekBar bar = (SeekBar) editor.findViewById(seekBarId);
        bar.setProgress(progress);
        // setProgress reports fromUser false, if it reports at all, so the listener is also called
        // with true to reach code that acts only on user changes; unlike slide(SeekBar, int), no
        // start or stop tracking is sent.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        // Idles so that whatever the listener posted has run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapMenu(ImageEditActivity editor, String entry) {
        // Searches only the bottom tool bar, so a panel showing the same label elsewhere cannot be
        // tapped by mistake.
        tap(findText(editor.findViewById(R.id.ly_result_tools), entry));
    }

    /** Save as the user does, and the JPEG written. */
    private Bitmap savedJpeg(ImageEditActivity editor) throws Exception {
        ImageResultActivity result = save(editor);
        // The preview becoming visible marks the end of the save; waiting on anything else could
        // read a file that is not yet fully written.
        assertTrue(idleUntil(() -> result.findViewById(R.id.preview_layout).getVisibility() == View.VISIBLE));
        // Filters on the .jpg suffix; a count other than one fails the test.
        File[] saved = new File(AppPreferences.getSavePath(result)).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        return BitmapFactory.decodeFile(saved[0].getPath());
    }

    @Test
    public void layoutPickReLaysThePhotosAndIsKeptForTheirCount() throws Exception {
        ImageEditActivity editor = openEditor(threePhotos());
        tapMenu(editor, "Layout");
        RecyclerView layouts = (RecyclerView) editor.findViewById(R.id.layout_recyclerView);
        // Seven layouts are offered for three photos; child 1, the second one, is tapped next.
        assertEquals(7, layouts.getAdapter().getItemCount());
        tap(layouts.getChildAt(1));

        // The second layout for three photos: three rows, in the photos' order.
        RectF content = GraphicsItemHelper2.getContentRect();
        float x = content.centerX();
        assertTrue(shows(editor, Color.RED, x, content.top + content.height() / 6));
        assertTrue(shows(editor, Color.BLUE, x, content.centerY()));
        assertTrue(shows(editor, Color.GREEN, content.right - 40, content.bottom - content.height() / 6));
        // The template id stored for a count of 3 is now 1, the tapped position, so a later
        // three-photo grid starts with the same layout.
        assertEquals(1, AppPreferences.getTemplateDrawableId(editor, 3));
        // grid_apply closes the layout panel before the save.
        tap(editor.findViewById(R.id.grid_apply));

        Bitmap saved = savedJpeg(editor);
        // A 2048 square in three equal rows puts row one at 0 to 683 and row two at 683 to 1365,
        // so x 1024 at y 300 and y 1024 falls in the red and blue rows.
        assertTrue(near(Color.RED, saved.getPixel(1024, 300)));
        assertTrue(near(Color.BLUE, saved.getPixel(1024, 1024)));
    }

    @Test
    public void borderPanelSetsTheOuterBorderAndTheSpacing() throws Exception {
        ImageEditActivity editor = openEditor(threePhotos());
        RectF content = GraphicsItemHelper2.getContentRect();
        // y is the red cell's centre height, so both sampled points lie on the red photo's row:
        // content.left + 3 samples the outer border, centerX - 3 the edge next to its neighbour.
        float y = cell(0).centerY();
        // By default a white border runs round the photos, which touch each other.
        assertTrue(shows(editor, Color.WHITE, content.left + 3, y));
        assertTrue(shows(editor, Color.RED, content.centerX() - 3, y));

        tapMenu(editor, "Border");
        slide(editor, R.id.border_seekbar, 0);
        // With a border of 0 and a spacing of 100 the two points swap what they show: red reaches
        // the content edge while white opens between the cells.
        slide(editor, R.id.space_seekbar, 100);
        assertTrue(shows(editor, Color.RED, content.left + 3, y));
        assertTrue(shows(editor, Color.WHITE, content.centerX() - 3, y));
        tap(editor.findViewById(R.id.grid_apply));

        // The same two view points are mapped into the JPEG by savedPixel, so the border settings
        // have to survive the save.
        Bitmap saved = savedJpeg(editor);
        assertTrue(near(Color.RED, savedPixel(saved, content, content.left + 3, y)));
        assertTrue(near(Color.WHITE, savedPixel(saved, content, content.centerX() - 3, y)));
    }

    private static void pickRatio(ImageEditActivity editor, int position) {
        tapMenu(editor, "Ratio");
        RecyclerView ratios = (RecyclerView) editor.findViewById(R.id.ratio_recyclerView);
        // Scrolls to the entry and idles so its holder is bound; findViewHolderForAdapterPosition
        // returns null for a row that is not laid out.
        ratios.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        tap(ratios.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void ratioPanelShapesTheCanvasAndTheSavedJpeg() throws Exception {
        ImageEditActivity editor = openEditor(paths);
        // 16:9, the ninth ratio.
        pickRatio(editor, 8);
        RectF content = GraphicsItemHelper2.getContentRect();
        // The content rectangle's width over height must be within 0.01 of 16 / 9, about 1.778.
        assertEquals(16 / 9f, content.width() / content.height(), 0.01f);
        // Cancel drops the ratio, so the next read finds the square again.
        tap(editor.findViewById(R.id.btn_cancel));
        content = GraphicsItemHelper2.getContentRect();
        assertEquals(1f, content.width() / content.height(), 0.01f);

        // Picked a second time and applied this time, so the save uses 16:9.
        pickRatio(editor, 8);
        tap(editor.findViewById(R.id.btn_apply));
        Bitmap saved = savedJpeg(editor);
        // The long side stays 2048 and the height is 2048 × 9 / 16 = 1152.
        assertEquals(2048, saved.getWidth());
        assertEquals(1152, saved.getHeight());
    }

    @Test
    public void shapeFrameShowsThePhotosInsideTheShape() throws Exception {
        ImageEditActivity editor = openEditor(threePhotos());
        // Both sample points come from the red cell before the frame changes anything; x and y lie
        // 4 px inside its top left corner.
        RectF red = cell(0);
        float x = red.left + 4;
        float y = red.top + 4;
        tapMenu(editor, "Frame");
        ViewGroup frames = (ViewGroup) editor.findViewById(R.id.frame_list_layout);
        // A circle: the corner of the top left photo is left out, its inner corner stays.
        tap(frames.getChildAt(1));
        // With the circle frame the outer corner of the cell is outside the shape and shows the
        // background, while its inner corner still shows red.
        assertTrue(shows(editor, Color.WHITE, x, y));
        assertTrue(shows(editor, Color.RED, red.right - 4, red.bottom - 4));
        // Cancel drops the frame, so the same corner shows red again.
        tap(editor.findViewById(R.id.btn_cancel));
        assertTrue(shows(editor, Color.RED, x, y));

        tapMenu(editor, "Frame");
        tap(((ViewGroup) editor.findViewById(R.id.frame_list_layout)).getChildAt(1));
        tap(editor.findViewById(R.id.btn_apply));
        // Read after Apply, the content rectangle the saved pixels are mapped against.
        RectF content = GraphicsItemHelper2.getContentRect();
        Bitmap saved = savedJpeg(editor);
        assertTrue(near(Color.WHITE, savedPixel(saved, content, x, y)));
        assertTrue(near(Color.RED, savedPixel(saved, content, red.right - 4, red.bottom - 4)));
    }

    @Test
    public void aTappedPhotoMovesZoomsAndRotates() throws Exception {
        ImageEditActivity editor = openEditor(threePhotos());
        RectF wide = cell(2);
        // left and right lie 20 px inside the wide cell's sides on its centre line, the points
        // that show whether the photo covers the cell's edges.
        float left = wide.left + 20;
        float right = wide.right - 20;
        float y = wide.centerY();
        // The first tap selects the wide photo, so the pinch and the drag act on it alone.
        tapAt(editor, wide.centerX(), y);
        // Pinched smaller: the background shows on both sides.
        pinchIn(editor, wide.centerX(), y, 260);
        // After the pinch the photo is narrower than its cell and white shows at both sides.
        assertTrue(shows(editor, Color.WHITE, left, y));
        assertTrue(shows(editor, Color.WHITE, right, y));
        // Dragged 60 px right: it covers the right edge again.
        drag(editor, wide.centerX(), y, 0, wide.centerX() + 60, y);
        // The 60 px drag moves the photo right so it covers the right edge but not the left.
        assertTrue(shows(editor, Color.WHITE, left, y));
        assertTrue(shows(editor, Color.GREEN, right, y));

        // The menu's Rotate, scrolled to and tapped on its label.
        View rotate = editor.findViewById(R.id.tv_rotate);
        // Scrolls the menu so the Rotate entry starts at its left edge and sits on screen, where a
        // window-level tap can reach its label.
        editor.findViewById(R.id.collage_menu).scrollTo(((View) rotate.getParent()).getLeft(), 0);
        tapOnScreen(editor, rotate);
        assertNotNull(FragmentFactory.findFragment(editor, ImageRotateFragment.class));
        // Reset undoes the pinch and drag: the photo fills its cell again, yellow on the left and
        // green on the right.
        tap(editor.findViewById(R.id.btn_reset));
        assertTrue(shows(editor, Color.YELLOW, left, y));
        assertTrue(shows(editor, Color.GREEN, right, y));
        // A quarter turn: the yellow half on top, the green half below.
        tap(editor.findViewById(R.id.btn_rotate90));
        assertTrue(shows(editor, Color.YELLOW, wide.centerX(), wide.top + wide.height() / 4));
        assertTrue(shows(editor, Color.GREEN, wide.centerX(), wide.bottom - wide.height() / 4));
        // Two zoom-out taps shrink the turned photo until white shows 8 px inside the cell's left
        // side.
        tap(editor.findViewById(R.id.btn_zoomout));
        tap(editor.findViewById(R.id.btn_zoomout));
        assertTrue(shows(editor, Color.WHITE, wide.left + 8, y));
        tap(editor.findViewById(R.id.btn_apply));

        // Read after Apply, so the mapping uses the rectangle the saved grid is drawn from.
        RectF content = GraphicsItemHelper2.getContentRect();
        Bitmap saved = savedJpeg(editor);
        assertTrue(near(Color.YELLOW, savedPixel(saved, content, wide.centerX(), wide.top + wide.height() / 4)));
        assertTrue(near(Color.WHITE, savedPixel(saved, content, wide.left + 8, y)));
    }

    @Test
    public void photosFlipSwapAndAreDeleted() throws Exception {
        ImageEditActivity editor = openEditor(threePhotos());
        RectF wide = cell(2);
        RectF topLeft = cell(0);
        // Tapping the wide photo opens the cell menu whose buttons are checked next.
        tapAt(editor, wide.centerX(), wide.centerY());
        // The cell menu offers every button on a collage.
        for (int id : new int[]{R.id.swap_layout, R.id.delete_layout, R.id.crop_layout, R.id.filter_layout}) {
            assertEquals(View.VISIBLE, editor.findViewById(id).getVisibility());
        }
        // A horizontal flip swaps the photo's halves, so green shows on the left and yellow on the
        // right.
        tap(editor.findViewById(R.id.flip_h_layout));
        assertTrue(shows(editor, Color.GREEN, wide.left + 20, wide.centerY()));
        assertTrue(shows(editor, Color.YELLOW, wide.right - 20, wide.centerY()));

        // Swap, then the photo to swap with.
        tap(editor.findViewById(R.id.swap_layout));
        // The hint stays visible while the swap waits for its second photo and is gone once that
        // photo is tapped.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tv_swap_toast).getVisibility());
        // The second tap names the photo to swap with; afterwards the red photo fills the wide
        // cell and the third photo the top left cell.
        tapAt(editor, topLeft.centerX(), topLeft.centerY());
        assertTrue(shows(editor, Color.RED, wide.centerX(), wide.centerY()));
        assertTrue(shows(editor, Color.YELLOW, topLeft.left + 10, topLeft.centerY()));
        assertEquals(View.GONE, editor.findViewById(R.id.tv_swap_toast).getVisibility());
        // A long press dragged onto another photo swaps them back; the hint shows once.
        drag(editor, topLeft.centerX(), topLeft.centerY(), 700, wide.centerX(), wide.centerY());
        // The drag above held the finger 700 ms before moving, long enough to count as a long
        // press instead of a tap, and its drop on the wide photo put red back at the top left.
        assertTrue(shows(editor, Color.RED, topLeft.centerX(), topLeft.centerY()));
        assertTrue(shows(editor, Color.GREEN, wide.right - 20, wide.centerY()));
        // getBoolean defaults to true here, so a missing key fails just like an unchanged one;
        // false means the drag-swap hint was marked as shown.
        assertFalse(AppPreferences.getPrefs(editor).getBoolean("enabledHintDragSwap", true));

        // Deleting the blue photo lays the other two out side by side.
        tapAt(editor, cell(1).centerX(), cell(1).centerY());
        // Deleting tapped photo 1 leaves two photos, so the grid is rebuilt with a two-photo
        // layout.
        tap(editor.findViewById(R.id.delete_layout));
        // The photos are decoded again on the loader's thread.
        assertTrue(idleUntil(() -> GraphicsItemHelper2.getGridCount() == 2 && GraphicsItemHelper2.isGridContainerItemValid()
                && !editor.isProgressShowing() && shows(editor, Color.GREEN, GraphicsItemHelper2.getContentRect().right - 30, GraphicsItemHelper2.getContentRect().centerY())));
        // Read again because the two-photo layout has its own content rectangle.
        RectF content = GraphicsItemHelper2.getContentRect();
        assertTrue(shows(editor, Color.RED, content.left + content.width() / 4, content.centerY()));
        Bitmap saved = savedJpeg(editor);
        // In a 2048 square of two side-by-side cells, x 512 is the middle of the left one and x
        // 1900 lies near the right edge of the right one, where the third photo's green half
        // shows.
        assertTrue(near(Color.RED, saved.getPixel(512, 1024)));
        assertTrue(near(Color.GREEN, saved.getPixel(1900, 1024)));
    }

    /** The picker's photo grid, laid out: the camera cell, then the device's photos, newest first. */
    private static RecyclerView pickerPhotos(ImageEditActivity editor, int count) throws Exception {
        // A simulated second first lets the picker's posted loading and the tap throttle run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView photos = (RecyclerView) editor.findViewById(R.id.gallery_photo_list);
        assertTrue(idleUntil(() -> {
            // measure(0, 0) passes UNSPECIFIED both ways, and layout gives the list a 320 x 400
            // box so it binds children; this is retried on every poll until the child count
            // matches, for example 5 for the camera cell plus four photos in the media provider.
            photos.measure(0, 0);
            photos.layout(0, 0, 320, 400);
            return photos.getChildCount() == count;
        }));
        return photos;
    }

    /** The camera cell tapped: the system camera writes a photo of this colour, and returns. */
    private static void takePhoto(ImageEditActivity editor, RecyclerView photos, int color) throws Exception {
        // Child 0 is the camera cell.
        tap(photos.getChildAt(0));
        // The app started the camera for a result; the EXTRA_OUTPUT Uri in that intent is where
        // the photo has to be written.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        // try-with-resources closes the stream before the result is delivered, so the file is
        // complete when the app reads it.
        try (OutputStream out = editor.getContentResolver().openOutputStream(
                (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // RESULT_OK with null data: the app has to take the photo from the Uri it passed, not from
        // the result intent.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void galleryAddsReplacesAndTakesPhotos() throws Exception {
        ArrayList<String> three = threePhotos();
        String cyan = TestPhotos.write(folder.getRoot(), "cyan.jpg", 300, 300, Color.CYAN);
        // The list the TestPhotos.Media provider serves is set to the three grid photos plus cyan;
        // cyan is added last, so newest first it comes right after the camera cell, at child 1.
        TestPhotos.Media.PATHS.clear();
        TestPhotos.Media.PATHS.addAll(three);
        TestPhotos.Media.PATHS.add(cyan);
        // Registered under MediaStore.AUTHORITY so the picker's media queries reach this provider.
        Robolectric.setupContentProvider(TestPhotos.Media.class, MediaStore.AUTHORITY);
        // Opened after the provider is set up, so the picker reads these four photos from the
        // start.
        ImageEditActivity editor = openEditor(three);

        // The cell menu's Photos (mode 8): a picked photo and one taken with the camera are added.
        tapAt(editor, cell(0).centerX(), cell(0).centerY());
        // Photos from the cell menu opens the picker in the mode that adds photos to the grid.
        tap(editor.findViewById(R.id.gallery_layout));
        // Five children: the camera cell and the four photos from the provider.
        RecyclerView photos = pickerPhotos(editor, 5);
        tap(photos.getChildAt(1));
        // Waits for the count of 4 and a valid grid, since the picked photo is decoded off the
        // main thread.
        assertTrue(idleUntil(() -> GraphicsItemHelper2.getGridCount() == 4 && GraphicsItemHelper2.isGridContainerItemValid()));
        // The added cyan photo takes the new cell 3.
        assertTrue(shows(editor, Color.CYAN, cell(3).centerX(), cell(3).centerY()));
        takePhoto(editor, photos, Color.MAGENTA);
        assertTrue(idleUntil(() -> GraphicsItemHelper2.getGridCount() == 5 && GraphicsItemHelper2.isGridContainerItemValid()));
        assertTrue(shows(editor, Color.MAGENTA, cell(4).centerX(), cell(4).centerY()));
        // Cancel puts back the photos the grid had.
        tap(editor.findViewById(R.id.btn_cancel));
        // Cancel rebuilds the grid with the three photos it had before the picker opened.
        assertTrue(idleUntil(() -> GraphicsItemHelper2.getGridCount() == 3 && GraphicsItemHelper2.isGridContainerItemValid()));

        // The bottom menu's Photos (mode 2): a picked photo is taken out again, Apply keeps it so.
        tapMenu(editor, "Photos");
        photos = pickerPhotos(editor, 5);
        // Tapping a photo already in the grid in this mode takes it out, so the count drops to 2.
        tap(photos.getChildAt(3));
        assertTrue(idleUntil(() -> GraphicsItemHelper2.getGridCount() == 2 && GraphicsItemHelper2.isGridContainerItemValid()));
        tap(editor.findViewById(R.id.btn_apply));
        // Apply keeps the count of two.
        assertEquals(2, GraphicsItemHelper2.getGridCount());

        // One photo in place of the tapped one (mode 6, the replace menu outside a collage), also from the camera.
        tapAt(editor, cell(1).centerX(), cell(1).centerY());
        // Opens the picker directly through showFragment with Key.Gallery.Mode 6 in its arguments,
        // after tapping photo 1.
        Bundle replace = new Bundle();
        replace.putInt("Key.Gallery.Mode", 6);
        editor.showFragment(ImageGalleryFragment.class, replace, false, true);
        photos = pickerPhotos(editor, 5);
        // Cyan replaces the photo in cell 1.
        tap(photos.getChildAt(1));
        assertTrue(idleUntil(() -> GraphicsItemHelper2.isGridContainerItemValid()
                && shows(editor, Color.CYAN, cell(1).centerX(), cell(1).centerY())));
        takePhoto(editor, photos, Color.MAGENTA);
        assertTrue(idleUntil(() -> GraphicsItemHelper2.isGridContainerItemValid()
                && shows(editor, Color.MAGENTA, cell(0).centerX(), cell(0).centerY())));
        // Replacing never changes the count, which is still 2 after both replacements.
        assertEquals(2, GraphicsItemHelper2.getGridCount());
    }

    @Test
    public void insideAndDoubleTapToggleHowAPhotoFillsItsCell() throws Exception {
        ImageEditActivity editor = openEditor(threePhotos());
        RectF wide = cell(2);
        tapAt(editor, wide.centerX(), wide.centerY());
        // Inside fits the whole square photo into its wide cell, leaving the background at both
        // sides.
        tap(editor.findViewById(R.id.inside_layout));
        // The square photo inside its wide cell: the background on both sides.
        assertTrue(shows(editor, Color.WHITE, wide.left + 20, wide.centerY()));
        assertTrue(shows(editor, Color.YELLOW, wide.centerX() - 20, wide.centerY()));
        // A double tap fills the cell again.
        long down = SystemClock.uptimeMillis();
        // Two down and up pairs 100 ms apart, each lifted 30 ms after its down, with no idling
        // between them, so the second tap comes while the first is recent.
        for (int i = 0; i < 2; i++) {
            // Each pair has its own down time, so the two taps are separate gestures and not one
            // long touch.
            touch(editor, down + 100 * i, down + 100 * i, MotionEvent.ACTION_DOWN, wide.centerX(), wide.centerY());
            touch(editor, down + 100 * i, down + 100 * i + 30, MotionEvent.ACTION_UP, wide.centerX(), wide.centerY());
        }
        // The idle runs the handling of the double tap before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shows(editor, Color.YELLOW, wide.left + 20, wide.centerY()));
        // Selecting the photo and tapping Inside again puts it back inside its cell, which the
        // saved file is checked for.
        tapAt(editor, wide.centerX(), wide.centerY());
        tap(editor.findViewById(R.id.inside_layout));
        // A tap beside the photos closes the cell menu.
        RectF content = GraphicsItemHelper2.getContentRect();
        // A point 3 px inside the content corner lies in the border, outside every cell.
        tapAt(editor, content.left + 3, content.top + 3);
        assertEquals(View.GONE, editor.findViewById(R.id.collage_menu_layout).getVisibility());

        Bitmap saved = savedJpeg(editor);
        assertTrue(near(Color.WHITE, savedPixel(saved, content, wide.left + 20, wide.centerY())));
    }

    @Test
    public void originalAndFitShowASinglePhotoAtItsOwnShapeOrTheRatio() throws Exception {
        // Only the red 300 x 400 photo.
        ImageEditActivity editor = openEditor(new ArrayList<>(paths.subList(0, 1)));
        // The single red photo is 3:4; the canvas starts square.
        assertEquals(1f, GraphicsItemHelper2.getContentRect().width() / GraphicsItemHelper2.getContentRect().height(), 0.01f);
        tapMenu(editor, "Original");
        RectF content = GraphicsItemHelper2.getContentRect();
        // 0.75 is 300 / 400, the photo's own shape.
        assertEquals(0.75f, content.width() / content.height(), 0.01f);
        assertTrue(shows(editor, Color.RED, content.left + 2, content.top + 2));
        // The entry now offers the square back.
        tapMenu(editor, "Fit");
        assertEquals(1f, GraphicsItemHelper2.getContentRect().width() / GraphicsItemHelper2.getContentRect().height(), 0.01f);
        // Original once more, so the save uses the photo's shape.
        tapMenu(editor, "Original");

        Bitmap saved = savedJpeg(editor);
        // The long side is 2048 and the width 2048 × 0.75 = 1536.
        assertEquals(1536, saved.getWidth());
        assertEquals(2048, saved.getHeight());
    }

    private static View findText(View view, String text) {
        // contentEquals compares against any CharSequence, styled text included, so a label with
        // spans still matches its plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first in child order, returning the first match.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when nothing in the subtree shows the text.
        return null;
    }

    @Test
    public void noPhotosShowTheHintAndGoBackToThePicker() {
        // The same mode openEditor sets, but with an empty path list.
        AppConfig.setMode(AppConfig.MODE_COLLAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", new ArrayList<String>());
        ActivityController<ImageEditActivity> controller = Robolectric.buildActivity(ImageEditActivity.class, intent);
        opened.add(controller);
        // setup only, not visible, since the activity ends while it is being created.
        ImageEditActivity editor = controller.setup().get();

        // A toast must have been shown; its text is not checked.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // getIntExtra returns 0 when the extra is missing, so the mode has to be present.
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
        // 512 and 1536 are the middles of the left and right halves of the 2048 wide image, where
        // the red and blue cells sit.
        assertTrue(near(Color.RED, image.getPixel(512, 1024)));
        assertTrue(near(Color.BLUE, image.getPixel(1536, 1024)));
        // After a successful save the first share entry is enabled; assertSaveError checks it
        // stays disabled after a failure.
        assertTrue(((RecyclerView) result.findViewById(R.id.share_recycler_view)).getChildAt(0).isEnabled());
        // The thumbnail is set after the save, so it is polled for.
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
        // Share sends the image with ACTION_SEND and an EXTRA_STREAM.
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // A named app that is not installed: the no-app dialog.
        tap(shareList.getChildAt(3));
        // Entry 3 names an app that is not installed, so tapping it shows the no-app dialog.
        Dialog noApp = ShadowDialog.getLatestDialog();
        // The dialog title has to name that app.
        assertTrue(((TextView) noApp.findViewById(R.id.no_app_dialog_title)).getText().toString().contains("Whatsapp"));

        // Tapping the preview views the saved image with ACTION_VIEW.
        tap(result.findViewById(R.id.results_page_preview));
        assertEquals(Intent.ACTION_VIEW, shadowOf(result).getNextStartedActivity().getAction());
        tap(result.findViewById(R.id.btn_home));
        assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        tap(result.findViewById(R.id.btn_back));
        Intent back = shadowOf(result).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("EXTRA_KEY_FROM_RESULT_PAGE", false));
        // Back reopens the editor with the same photos in the same order and marks it as coming
        // from the result page.
        assertEquals(paths, back.getStringArrayListExtra("EXTRA_KEY_LIST_PATHS"));
        // The editor's own Back goes to the picker.
        ImageEditActivity editor = openEditor(back);
        // The editor reached this way still sends its own Back to the picker in collage mode.
        tap(editor.findViewById(R.id.ll_btn_back));
        assertEquals(AppConfig.MODE_COLLAGE, shadowOf(editor).getNextStartedActivity().getIntExtra(MainActivity.EXTRA_OPEN_PICKER, 0));
    }

    @Test
    public void saveFailuresShowTheirErrorAndKeepSharingOff() throws Exception {
        // No storage mounted: 256.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // assertSaveError opens a new editor and saves for each case; the state changes here add
        // up from one case to the next.
        assertSaveError(R.string.sd_card_not_mounted_hint);
        // Mounted but without space: 257.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // reset clears every StatFs entry registered so far, so the storage shows no free space.
        ShadowStatFs.reset();
        assertSaveError(R.string.sd_card_space_not_enough_hint);
        // A folder that can't be written: every save size fails, 261.
        AppPreferences.setSavePath(RuntimeEnvironment.getApplication(), "/proc");
        // Stats registered for the new path let the space check pass, so the failure comes from
        // writing.
        ShadowStatFs.registerStats("/proc", 100000, 100000, 100000);
        assertSaveError(R.string.oom_tip);
    }

    /** The result page's Back as the save starts drawing: the cancelled save writes no file. */
    @Test
    public void aSaveCancelledAsItDrawsWritesNoFile() throws Exception {
        // Opens an editor only so the grid is loaded; the save below goes straight to the manager.
        openEditor(paths);
        PhotoGridManager grid = PhotoGridManager.getInstance(RuntimeEnvironment.getApplication());
        String saveFolder = AppPreferences.getSavePath(RuntimeEnvironment.getApplication());
        // A save request made in code, without the result page: the files are named with this
        // prefix in the folder from the preferences.
        grid.savePhotoGrid(new PhotoGridManager.SaveRequest() {
            public String getSaveName() {
                return "inCollage_";
            }

            public String getSaveFolder() {
                return saveFolder;
            }

            public boolean isCollageMode() {
                return true;
            }
        }, new PhotoGridManager.SaveCallback() {
            public void onProgress(int percent) {
                // Cancels only when the reported percent is exactly 5; a save that never reports 5
                // would not be cancelled.
                if (percent == 5) {
                    grid.cancel();
                }
            }

            // The completion result is not checked; the test only counts files.
            public void onComplete(int result, String saveFilePath) {
            }
        });
        // Waits for the save task on the grid's worker to end before the folder is listed.
        gridTasksDone(grid);
        // No .jpg may exist after the cancel.
        assertEquals(0, new File(saveFolder).listFiles((dir, name) -> name.endsWith(".jpg")).length);
    }

    /** A new load of the grid while the last one still loads: only the new one reports its end. */
    @Test
    public void aLoadOvertakenByANewOneDoesNotReportItsEnd() throws Exception {
        openEditor(paths);
        PhotoGridManager grid = PhotoGridManager.getInstance(RuntimeEnvironment.getApplication());
        // loading tells the test thread that the first load is mid-way; overtaken releases that
        // load once the second one has been asked for.
        CountDownLatch loading = new CountDownLatch(1);
        CountDownLatch overtaken = new CountDownLatch(1);
        // finished[0] belongs to the first load and finished[1] to the second; each is set by its
        // LoadCallback.
        boolean[] finished = new boolean[2];
        grid.loadPhotoGrid(paths, null, null, false, new LoadCallback(finished, 0) {
            @Override
            public void onProgress(int percent) {
                // Only a percent strictly between 15 and 100 blocks; once overtaken has counted
                // down, any later await returns at once.
                if (percent > 15 && percent < 100) {
                    loading.countDown();
                    try {
                        // Waits at most 10 s, so the test cannot hang here even if the second load
                        // is never requested.
                        overtaken.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }, false);
        // The test thread waits here, so the first load's progress has to be reported on another
        // thread for this call to return.
        assertTrue(loading.await(10, TimeUnit.SECONDS));
        // The second load is requested while the first is still held mid-way.
        grid.loadPhotoGrid(paths, null, null, false, new LoadCallback(finished, 1), false);
        // Releases the first load after the second one has been queued.
        overtaken.countDown();
        assertTrue(idleUntil(() -> finished[1]));
        // Draining the worker and then idling the main looper runs every end report the first load
        // could have posted, so finished[0] still false means it reported none.
        gridTasksDone(grid);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(finished[0]);
    }

    /**
     * Marks its slot in the shared array when the load ends; total, progress and single-image
     * reports are ignored.
     */
    private static class LoadCallback implements PhotoGridManager.GridLoadCallback {
        private final boolean[] finished;
        private final int index;

        LoadCallback(boolean[] finished, int index) {
            this.finished = finished;
            this.index = index;
        }

        /**
         * Called at most once per load in these tests; the test reads only its own slot.
         */
        public void onLoadFinished() {
            finished[index] = true;
        }

        public void onTotal(int total) {
        }

        public void onProgress(int percent) {
        }

        public void onSingleImage(boolean singleImage) {
        }
    }

    /** Waits for the load and save tasks queued on the grid's one worker. */
    private static void gridTasksDone(PhotoGridManager grid) throws Exception {
        // Reaches the manager's private executor field by name through reflection.
        Field executor = PhotoGridManager.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(grid)).submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    /** A swatch drawn before it has a size draws nothing. */
    @Test
    public void aSwatchOfNoSizeDrawsNothing() {
        // The swatch is never measured or laid out, so its width and height stay 0.
        CircleSwatchView swatch = new CircleSwatchView(RuntimeEnvironment.getApplication());
        swatch.setFillColor(Color.RED);
        Bitmap drawn = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        swatch.draw(new Canvas(drawn));
        // 0 is a fully transparent pixel, the untouched value of a new ARGB_8888 bitmap.
        assertEquals(0, drawn.getPixel(4, 4));
    }

    private void assertSaveError(int message) throws Exception {
        // Clears earlier dialogs so the poll below sees only one this save shows.
        ShadowDialog.reset();
        ImageResultActivity result = save(openEditor(paths));
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        // android.R.id.message is the message view of a platform alert dialog.
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        String shown = String.valueOf(text.getText());
        // startsWith allows text after the resource string; the shown text is used as the failure
        // message.
        assertTrue(shown, shown.startsWith(result.getString(message)));
        // The first share entry stays disabled after a failed save.
        assertFalse(((RecyclerView) result.findViewById(R.id.share_recycler_view)).getChildAt(0).isEnabled());
    }

    private ImageEditActivity openEditor(ArrayList<String> paths) throws Exception {
        // Collage mode is set before the activity is built, so it is in place when the activity is
        // created.
        AppConfig.setMode(AppConfig.MODE_COLLAGE);
        return openEditor(new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", paths));
    }

    private ImageEditActivity openEditor(Intent intent) throws Exception {
        ActivityController<ImageEditActivity> controller = Robolectric.buildActivity(ImageEditActivity.class, intent);
        opened.add(controller);
        // setup runs creation through resume, and visible attaches the window so views get sizes
        // for snapshots and touches.
        ImageEditActivity editor = controller.setup().visible().get();
        // Waits until loading has finished and the grid container is valid; only then are cell and
        // content rectangles readable.
        assertTrue(idleUntil(() -> !editor.isProgressShowing() && GraphicsItemHelper2.isGridContainerItemValid()));
        return editor;
    }

    /** A tap at a user's pace: the app drops taps that come too fast after another. */
    private static void tap(View view) {
        // The simulated second spaces the click out from the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performClick calls the listener directly, without touch events.
        view.performClick();
        // Idles so the click's posted work has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Save as the user does: the editor's Save opens the result page, which saves. */
    private ImageResultActivity save(ImageEditActivity editor) {
        // Save starts the result page; Robolectric only records that intent, so the page is built
        // from it by hand.
        tap(editor.findViewById(R.id.fl_btn_save));
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageResultActivity.class.getName(), next.getComponent().getClassName());
        // closeFinished is called with false on the controllers opened so far, before the result
        // page is built.
        TestPhotos.closeFinished(opened, false);
        ActivityController<ImageResultActivity> controller = Robolectric.buildActivity(ImageResultActivity.class, next);
        opened.add(controller);
        // The result page runs the save itself once it is set up.
        ImageResultActivity result = controller.setup().visible().get();
        RecyclerView shareList = (RecyclerView) result.findViewById(R.id.share_recycler_view);
        // Lays the share list out at 2000 x 200 so its rows exist for getChildAt and for taps.
        shareList.measure(0, 0);
        shareList.layout(0, 0, 2000, 200);
        return result;
    }

    @Test
    public void backgroundsFromTheListShowOnTheCollageAndInTheSavedJpeg() throws Exception {
        server = TestStore.start();
        // Waits until the store lists bg_paper, since the list shows store packs only once they
        // are known.
        assertTrue(idleUntil(() -> StoreManager.getInstance().findItem("bg_paper") != null));
        // The gradient kept from an earlier start is drawn on load.
        AppPreferences.setBackgroundMode(RuntimeEnvironment.getApplication(), 8, false);
        // The stored background mode and pattern gradient position are set before the editor
        // opens, so its first load draws them.
        AppPreferences.setPatternGradientPosition(RuntimeEnvironment.getApplication(), 2);
        ImageEditActivity editor = openEditor(paths);
        // background samples the point 2 px inside the content's top left corner.
        assertNear(0xFFFAD961, background(editor));
        tap(findText(editor.findViewById(R.id.ly_result_tools), "Background"));
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.bg_recycleView);

        // Colour: a swatch of the colour panel.
        tapRow(list, backgroundListPosition("Color"));
        // Row 5 of the colour panel is expected to show ColorAdapter.COLORS[5].
        tapRow((RecyclerView) panel(editor).findViewById(R.id.color_selector_recyclerview), 5);
        assertNear(Color.parseColor(ColorAdapter.COLORS[5]), background(editor));
        tap(panel(editor).findViewById(R.id.btn_apply));
        // White, at once.
        tapRow(list, backgroundListPosition("White"));
        // White applies at once, without a panel.
        assertNear(Color.WHITE, background(editor));
        // A gradient (its top colour); Cancel of another one keeps it.
        tapRow(list, backgroundListPosition("G1"));
        tapRow((RecyclerView) panel(editor).findViewById(R.id.color_selector_recyclerview), 0);
        // The gradient is sampled at the top, where its first colour shows.
        assertNear(0xFFFF9A9E, background(editor));
        tap(panel(editor).findViewById(R.id.btn_apply));
        tapRow(list, backgroundListPosition("G1"));
        tapRow((RecyclerView) panel(editor).findViewById(R.id.color_selector_recyclerview), 1);
        assertNear(0xFFA18CD1, background(editor));
        // Cancel drops the second gradient and puts the applied one back.
        tap(panel(editor).findViewById(R.id.btn_cancel));
        assertNear(0xFFFF9A9E, background(editor));
        // A pattern of the store's free paper pack, downloaded by the tap.
        tapRow(list, backgroundListPosition("bg_paper"));
        // The tap downloads the pack, so the panel appears only later.
        assertTrue(idleUntil(() -> panel(editor) != null));
        RecyclerView.ViewHolder pattern = tapRow(
                (RecyclerView) panel(editor).findViewById(R.id.color_selector_recyclerview), 0);
        // The pattern row's tag holds the Uri of its file; its pixel (8, 8) is the colour expected
        // on the collage.
        int paper = BitmapFactory.decodeFile(((Uri) pattern.itemView.getTag()).getPath()).getPixel(8, 8);
        assertNear(paper, background(editor));
        tap(panel(editor).findViewById(R.id.btn_apply));
        // The Background menu opens the list again (the blur panel only for a blur).
        tap(editor.findViewById(R.id.grid_apply));
        // Reopening the Background menu after grid_apply shows the list without a panel.
        tap(findText(editor.findViewById(R.id.ly_result_tools), "Background"));
        // panel returns null because no background fragment is added.
        assertNull(panel(editor));
        assertNear(paper, background(editor));

        ImageResultActivity result = save(editor);
        assertTrue(idleUntil(() -> result.findViewById(R.id.preview_layout).getVisibility() == View.VISIBLE));
        // The saved file shows the pattern at (10, 10), inside the border.
        assertNear(paper, savedJpeg(result).getPixel(10, 10));
        // Back on the editor the collage is loaded again with its pattern.
        tap(result.findViewById(R.id.btn_back));
        // Back from the result page reloads the collage with the pattern still in place.
        ImageEditActivity again = openEditor(shadowOf(result).getNextStartedActivity());
        assertNear(paper, background(again));
    }

    @Test
    public void blurBackgroundTakesAPhotoACellOrACustomImageAndItsLevel() throws Exception {
        ImageEditActivity editor = openEditor(paths);
        tap(findText(editor.findViewById(R.id.ly_result_tools), "Background"));
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.bg_recycleView);
        // The first tap blurs the first photo, the second opens the blur panel.
        tapRow(list, backgroundListPosition("Blur"));
        // The first Blur tap blurs the first photo, red.
        assertNear(Color.RED, background(editor));
        tapRow(list, backgroundListPosition("Blur"));
        // The blur panel's thumbnails: the gallery entry first, then the photos in grid order.
        RecyclerView sources = (RecyclerView) panel(editor).findViewById(R.id.recyclerView_gallery_thumbnail);
        // Thumbnails: the gallery, then the photos.
        tapRow(sources, 2);
        // Row 2 is the second photo, blue.
        assertNear(Color.BLUE, background(editor));
        // A tapped cell.
        RectF content = GraphicsItemHelper2.getGridContainerItem().getContentRect();
        // Taps the item view itself, not the window, at the middle of the left cell, which holds
        // the red photo.
        tapAt(editor.findViewById(R.id.item_view), content.left + content.width() / 4, content.centerY());
        assertNear(Color.RED, background(editor));
        // The level.
        slide((SeekBar) panel(editor).findViewById(R.id.blur_lever_seekBar), 4);
        // The level is read back from the static grid state.
        assertEquals(4, GraphicsItemHelper2.getBlurLevel());
        // A custom image from the system's picker.
        String green = TestPhotos.write(folder.getRoot(), "green.jpg", 200, 200, Color.GREEN);
        // The custom image comes from the picker the panel's button opens.
        pickImage(editor, panel(editor).findViewById(R.id.select_customBgImage), Uri.fromFile(new File(green)));
        // Polled, since the picked image is read off the main thread.
        assertTrue(idleUntil(() -> near(Color.GREEN, background(editor))));
        tap(panel(editor).findViewById(R.id.btn_apply));
        // Cancel of another source keeps the custom image.
        tapRow(list, backgroundListPosition("Blur"));
        // Row 3 previews another source, blue, before Cancel.
        tapRow((RecyclerView) panel(editor).findViewById(R.id.recyclerView_gallery_thumbnail), 3);
        assertNear(Color.BLUE, background(editor));
        tap(panel(editor).findViewById(R.id.btn_cancel));
        // Cancel keeps the custom image that was applied.
        assertNear(Color.GREEN, background(editor));

        ImageResultActivity result = save(editor);
        assertTrue(idleUntil(() -> result.findViewById(R.id.preview_layout).getVisibility() == View.VISIBLE));
        assertNear(Color.GREEN, savedJpeg(result).getPixel(10, 10));
    }

    @Test
    public void aCustomImageOvertakenByWhiteOrUnreadableLeavesNoTrace() throws Exception {
        ImageEditActivity editor = openEditor(paths);
        tap(findText(editor.findViewById(R.id.ly_result_tools), "Background"));
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.bg_recycleView);
        // White tapped while the picked image is still read: White stays, on screen and as the mode.
        String green = TestPhotos.write(folder.getRoot(), "green.jpg", 200, 200, Color.GREEN);
        // Picks the green image through the Custom row; reading it starts now.
        pickImage(editor, list.findViewHolderForAdapterPosition(backgroundListPosition("Custom")).itemView,
                Uri.fromFile(new File(green)));
        // performClick is called directly, without tap's one-second idle, so White is chosen
        // before the main looper runs anything the read posts.
        list.findViewHolderForAdapterPosition(backgroundListPosition("White")).itemView.performClick();
        // Real time gives the read's thread a chance to finish; the idle then runs whatever it
        // posted to the main thread.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNear(Color.WHITE, background(editor));
        // White stays the mode as well as the colour shown: no blur background remains.
        assertFalse(GraphicsItemHelper2.hasBlurBg());
        // An image that can't be read (its gallery has no file for it), picked in the blur panel:
        // its spinner goes.
        TestPhotos.Media.PATHS.clear();
        // The provider is registered under the picker's authority with an empty list, so the
        // content Uri below has no file.
        Robolectric.setupContentProvider(TestPhotos.Media.class, "com.example.gallery");
        tapRow(list, backgroundListPosition("Blur"));
        // The first Blur tap applies a blur and the second opens its panel.
        tapRow(list, backgroundListPosition("Blur"));
        pickImage(editor, panel(editor).findViewById(R.id.select_customBgImage), Uri.parse("content://com.example.gallery/gone"));
        // The spinner for the unreadable image has to disappear.
        assertTrue(idleUntil(() -> findProgress(panel(editor)) == null));
    }

    /** The spinner in view (a plain ProgressBar: the seek bars are ProgressBars too), or null. */
    private static View findProgress(View view) {
        if (!(view instanceof ViewGroup)) {
            // Only the exact ProgressBar class counts, so seek bars, which extend it, are skipped.
            return view.getClass() == ProgressBar.class ? view : null;
        }
        // Depth-first; the first spinner found is returned.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findProgress(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user picks uri in the system's picker that button opens. */
    private static void pickImage(ImageEditActivity editor, View button, Uri uri) throws Exception {
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        IntentFilter picks = new IntentFilter(Intent.ACTION_PICK);
        picks.addCategory(Intent.CATEGORY_DEFAULT);
        picks.addDataType("image/*");
        // addActivityIfNotPresent lets pickImage be called more than once in one test.
        shadowOf(editor.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(editor.getPackageManager()).addIntentFilterForActivity(gallery, picks);
        tap(button);
        // The intent the app started for its result is the one handed back below.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // RESULT_OK with the picked Uri as the result's data.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void aLockedStorePatternOffersTheUnlockAndIsNotKept() throws Exception {
        server = TestStore.start();
        assertTrue(idleUntil(() -> StoreManager.getInstance().findItem("bg_neon") != null));
        // A single photo: its Background button over the canvas; its background is a blur.
        ImageEditActivity editor = openEditor(new ArrayList<>(paths.subList(0, 1)));
        // With a single photo the background list opens from the button over the canvas.
        tap(editor.findViewById(R.id.btn_background));
        tapRow((RecyclerView) editor.findViewById(R.id.bg_recycleView), backgroundListPosition("bg_neon"));
        assertTrue(idleUntil(() -> panel(editor) != null));
        RecyclerView.ViewHolder pattern = tapRow(
                (RecyclerView) panel(editor).findViewById(R.id.color_selector_recyclerview), 0);
        // The locked pack's pattern pixel (8, 8) is the colour expected on the collage while it is
        // previewed.
        int neon = BitmapFactory.decodeFile(((Uri) pattern.itemView.getTag()).getPath()).getPixel(8, 8);
        assertNear(neon, background(editor));
        // Apply asks for the unlock and keeps the panel; Cancel puts the blur back.
        tap(panel(editor).findViewById(R.id.btn_apply));
        // Apply on a locked pattern shows the unlock fragment and leaves the panel open.
        assertNotNull(FragmentFactory.findFragment(editor, UnLockStickerFragment.class));
        assertNotNull(panel(editor));
        tap(panel(editor).findViewById(R.id.btn_cancel));
        // Cancel puts back the blur of the red photo.
        assertNear(Color.RED, background(editor));
        // BillingPrefs reads true under the pack's name afterwards.
        assertTrue(BillingPrefs.getBooleanPref(editor, "bg_neon"));
    }

    @Test
    public void filterAndAdjustShowOnThePhotosAndStayThroughReloads() throws Exception {
        ImageEditActivity editor = openEditor(paths);
        // Filter: Mono at half intensity, then whole.
        tap(findText(editor.findViewById(R.id.ly_result_tools), "Filter"));
        // Filter row 1, at full intensity by default.
        tapRow((RecyclerView) panel(editor, ImageFilterFragment.class).findViewById(R.id.filter_recyclerView), 1);
        // Red becomes a grey of 76; 76 is 0.299 × 255 rounded, the red weight of the common luma
        // formula.
        assertNear(Color.rgb(76, 76, 76), cellPixel(editor, 0));
        SeekBar slider = (SeekBar) panel(editor, ImageFilterFragment.class).findViewById(R.id.filter_seekbar);
        slide(slider, 50);
        // 166, 38, 38 is the midpoint of red and the full-intensity grey: (255 + 76) / 2 and 76 /
        // 2, each rounded.
        assertNear(Color.rgb(166, 38, 38), cellPixel(editor, 0));
        // Back to full intensity before Apply.
        slide(slider, 100);
        tap(panel(editor, ImageFilterFragment.class).findViewById(R.id.btn_apply));
        // Adjust: brightness +50 over the filter.
        tap(findText(editor.findViewById(R.id.ly_result_tools), "Adjust"));
        // Adjust opens the same filter panel, and 150 on its slider means brightness +50.
        slide((SeekBar) panel(editor, ImageFilterFragment.class).findViewById(R.id.filter_seekbar), 150);
        tap(panel(editor, ImageFilterFragment.class).findViewById(R.id.btn_apply));
        // Both photos carry the look: red shows 127 grey and blue 80 grey.
        assertNear(Color.rgb(127, 127, 127), cellPixel(editor, 0));
        assertNear(Color.rgb(80, 80, 80), cellPixel(editor, 1));

        ImageResultActivity result = save(editor);
        assertTrue(idleUntil(() -> result.findViewById(R.id.preview_layout).getVisibility() == View.VISIBLE));
        // The saved file keeps both greys in the middles of its halves.
        Bitmap saved = savedJpeg(result);
        assertNear(Color.rgb(127, 127, 127), saved.getPixel(512, 1024));
        assertNear(Color.rgb(80, 80, 80), saved.getPixel(1536, 1024));
        // Back from the result page the photos load filtered.
        tap(result.findViewById(R.id.btn_back));
        ImageEditActivity again = openEditor(shadowOf(result).getNextStartedActivity());
        // The editor reopened from Back loads the photos filtered.
        assertNear(Color.rgb(127, 127, 127), cellPixel(again, 0));
        // A swap keeps each photo filtered once; Original takes the look off the photo.
        RectF content = GraphicsItemHelper2.getGridContainerItem().getContentRect();
        View canvas = again.findViewById(R.id.item_view);
        // Selects the left photo, starts a swap and taps the right photo to finish it.
        tapAt(canvas, content.left + content.width() / 4, content.centerY());
        tap(again.findViewById(R.id.swap_layout));
        tapAt(canvas, content.left + content.width() * 3 / 4, content.centerY());
        // After the swap cell 0 shows the blue photo's grey of 80: each photo keeps its own look
        // and is not filtered twice.
        assertNear(Color.rgb(80, 80, 80), cellPixel(again, 0));
        tap(findText(again.findViewById(R.id.ly_result_tools), "Filter"));
        // Filter row 0 takes the look off the photo in cell 0.
        tapRow((RecyclerView) panel(again, ImageFilterFragment.class).findViewById(R.id.filter_recyclerView), 0);
        assertNear(Color.rgb(51, 51, 255), cellPixel(again, 0));
    }

    @Test
    public void aCroppedPhotoIsShownAndSavedCropped() throws Exception {
        // A photo green on its left half, red on its right half, in the left cell.
        Bitmap halves = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Red over the whole 400 x 300 bitmap, then green in the left 200 px through the clip.
        halves.eraseColor(Color.RED);
        Canvas left = new Canvas(halves);
        left.clipRect(0, 0, 200, 300);
        left.drawColor(Color.GREEN);
        File file = folder.newFile("halves.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            halves.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Replaces the red photo, so the halves photo goes into the left cell.
        paths.set(0, file.getPath());
        ImageEditActivity editor = openEditor(paths);
        // The middle of the left cell shows green, part of the photo's left half.
        assertNear(Color.GREEN, cellPixel(editor, 0));

        // The cell menu's Crop opens the crop screen on that photo.
        RectF content = GraphicsItemHelper2.getGridContainerItem().getContentRect();
        tapAt(editor.findViewById(R.id.item_view), content.left + content.width() / 4, content.centerY());
        // The cell menu offers Crop for the tapped photo.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.crop_layout).getVisibility());
        tap(editor.findViewById(R.id.crop_layout));
        // Crop starts the crop screen instead of opening a panel.
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        TestPhotos.closeFinished(opened, false);
        // The frame's top left corner dragged to the middle keeps the right half.
        ImageCropActivity cropScreen = crop(crop, 200, 0);

        // The crop screen's Apply starts the editor again with the cropped photo.
        ImageEditActivity cropped = openEditor(shadowOf(cropScreen).getNextStartedActivity());
        // Only the right half is left, so the cell shows red.
        assertNear(Color.RED, cellPixel(cropped, 0));
        ImageResultActivity result = save(cropped);
        assertTrue(idleUntil(() -> result.findViewById(R.id.preview_layout).getVisibility() == View.VISIBLE));
        // (300, 1024) lies in the left cell of the 2048 square file.
        assertNear(Color.RED, savedJpeg(result).getPixel(300, 1024));
    }

    @Test
    public void theBlurLevelWidensTheBlur() {
        // Black on the left, white on the right; 8 px into the black half.
        Bitmap edge = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        // Black over the whole 160 x 160 bitmap, then white in the right half through the clip at
        // x 80.
        edge.eraseColor(Color.BLACK);
        Canvas right = new Canvas(edge);
        right.clipRect(80, 0, 160, 160);
        right.drawColor(Color.WHITE);
        // (72, 80) is 8 px left of the edge; level 0 leaves it near black, with red below 10.
        assertTrue(Color.red(DrawableFactory.createBlurBitmap(edge, 160, 160, 0).getPixel(72, 80)) < 10);
        // Level 4 spreads the white that far, so red rises above 25.
        assertTrue(Color.red(DrawableFactory.createBlurBitmap(edge, 160, 160, 4).getPixel(72, 80)) > 25);
    }

    @Test
    public void filterLooksAndAdjustmentsChangeColoursAsNamed() {
        // Mono, whole and at half intensity; no intensity leaves the photo.
        assertNear(Color.rgb(76, 76, 76), filtered(1, new c_2(), Color.RED));
        c_2 half = new c_2();
        half.n(0.5f);
        // The same midpoint as in the editor test: half intensity mixes red with the 76 grey.
        assertNear(Color.rgb(166, 38, 38), filtered(1, half, Color.RED));
        c_2 none = new c_2();
        none.n(0f);
        // assertEquals, not assertNear: with nothing applied the pixel must stay exactly red.
        assertEquals(Color.RED, filtered(1, none, Color.RED));
        // The adjustments.
        c_2 brightness = new c_2();
        brightness.setBrightness(0.5f);
        // Filter type 0 applies only the adjustments; brightness 0.5 turns grey 100 into 151.
        assertNear(Color.rgb(151, 151, 151), filtered(0, brightness, Color.rgb(100, 100, 100)));
        c_2 contrast = new c_2();
        contrast.setContrast(2f);
        // The expected values double each channel's distance from 128: 160 gives 192, 96 gives 64,
        // and 128 stays.
        assertNear(Color.rgb(192, 64, 128), filtered(0, contrast, Color.rgb(160, 96, 128)));
        c_2 saturation = new c_2();
        saturation.setSaturation(0f);
        // Saturation 0 turns red into an even grey of 54.
        assertNear(Color.rgb(54, 54, 54), filtered(0, saturation, Color.RED));
        c_2 hue = new c_2();
        hue.setHue(180f);
        // A hue turn of 180 leaves no red, with equal green and blue.
        assertNear(Color.rgb(0, 109, 109), filtered(0, hue, Color.RED));
        c_2 warmth = new c_2();
        warmth.setWarmth(1f);
        // Warmth 1 raises red by 15 and lowers blue by 15 on grey 100, leaving green alone.
        assertNear(Color.rgb(115, 100, 85), filtered(0, warmth, Color.rgb(100, 100, 100)));
    }

    private static int filtered(int type, c_2 settings, int color) {
        ISGPUFilter filter = new ISGPUFilter();
        // The type is passed as a byte; the tests use 0 and 1.
        filter.setFilterType((byte) type);
        filter.setAdjuster(settings);
        // One pixel is filtered in place and read back from the same array.
        int[] pixel = {color};
        filter.applyToPixels(pixel, 1, 1);
        return pixel[0];
    }

    @Test
    public void theCropFrameKeepsATenthOfThePhotoAndGoesBackWithIt() throws Exception {
        // The blue photo is 400 x 300, the size crop assumes.
        String photo = Uri.fromFile(new File(paths.get(1))).toString();
        // The top left corner dragged past the bottom right one stops a tenth before it.
        ImageCropActivity cropScreen = crop(new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class)
                .putExtra("ORG_FILE_PATH", photo), 800, 600);

        // The crop screen passes its result as a parcelable CROP_FILTER extra.
        ISCropFilter crop = shadowOf(cropScreen).getNextStartedActivity().getParcelableExtra("CROP_FILTER");
        // Written to a parcel and read back through CREATOR, so the check covers the parcel round
        // trip as well.
        Parcel parcel = Parcel.obtain();
        crop.writeToParcel(parcel, 0);
        // The read position has to go back to 0 after writing, or nothing would be read back.
        parcel.setDataPosition(0);
        ISCropFilter back = ISCropFilter.CREATOR.createFromParcel(parcel);
        assertEquals(photo, back.getUri());
        RectF kept = back.getCropRect();
        // The crop rectangle is in fractions of the photo: the corner dragged 800 x 600 px, twice
        // the photo's size, stops at 0.9 on both axes.
        assertEquals(0.9f, kept.left, 0.01f);
        assertEquals(0.9f, kept.top, 0.01f);
        // The bottom right corner stays at 1, so a tenth of each side is kept.
        assertEquals(1f, kept.right, 0.01f);
        assertEquals(1f, kept.bottom, 0.01f);
    }

    /**
     * Opens the crop screen on a 400 x 300 photo, drags its frame's top left corner by (dx, dy)
     * pixels of the photo and taps Apply.
     */
    private ImageCropActivity crop(Intent intent, float dx, float dy) {
        ActivityController<ImageCropActivity> controller = Robolectric.buildActivity(ImageCropActivity.class, intent);
        opened.add(controller);
        // Set up and made visible so the crop view has a size before the drag.
        ImageCropActivity cropScreen = controller.setup().visible().get();
        View window = cropScreen.getWindow().getDecorView();
        // One draw into a throwaway bitmap runs first, so anything the crop view sets up while
        // drawing exists before the touch.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // The crop view is the first child of the first child of the content view.
        View cropView = ((ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Fits the 400 x 300 photo into the view: a 480 x 800 view gives scale min(1.2, 2.667) =
        // 1.2, a 480 x 360 image, x 0 and y (800 - 360) / 2 = 220.
        float scale = Math.min(cropView.getWidth() / 400f, cropView.getHeight() / 300f);
        float x = (cropView.getWidth() - 400 * scale) / 2;
        float y = (cropView.getHeight() - 300 * scale) / 2;
        // The corner is pressed where the fitted photo's top left corner would be drawn, then
        // moved by dx and dy scaled to view pixels; dx 200 at scale 1.2 is 240 px.
        drag(cropView, x, y, x + dx * scale, y + dy * scale);
        // Apply is found by its string, anywhere in the window.
        tap(findText(window, cropScreen.getString(R.string.crop_apply)));
        return cropScreen;
    }

    /** The shown background panel's view, null when none shows. */
    private static View panel(ImageEditActivity editor) {
        // The background panel is the ImageBackgroundFragment.
        return panel(editor, ImageBackgroundFragment.class);
    }

    private static View panel(ImageEditActivity editor, Class<?> panel) {
        Fragment fragment = FragmentFactory.findFragment(editor, panel);
        // A fragment being removed counts as gone, so a closing panel reads as null and never as
        // its dying view.
        return fragment != null && fragment.isAdded() && !fragment.isRemoving() ? fragment.getView() : null;
    }

    /** The collage's background on screen: inside its border, at the top left. */
    private static int background(ImageEditActivity editor) {
        RectF content = GraphicsItemHelper2.getGridContainerItem().getContentRect();
        // 2 px inside the content's top left corner, where the background shows around the photos.
        return shown(editor).getPixel((int) content.left + 2, (int) content.top + 2);
    }

    /** The middle of the photo in the left (0) or right (1) cell on screen. */
    private static int cellPixel(ImageEditActivity editor, int cell) {
        RectF content = GraphicsItemHelper2.getGridContainerItem().getContentRect();
        // x is a quarter of the content for cell 0 and three quarters for cell 1: content left 40
        // and width 400 give 140 and 340.
        return shown(editor).getPixel((int) (content.left + content.width() * (1 + 2 * cell) / 4), (int) content.centerY());
    }

    private static void assertNear(int expected, int actual) {
        // The failure message gives both colours in hex.
        assertTrue(Integer.toHexString(expected) + " expected, " + Integer.toHexString(actual) + " seen",
                near(expected, actual));
    }

    private static Bitmap savedJpeg(ImageResultActivity result) {
        // Only reads the file the result page has written; callers wait for the preview first.
        File[] saved = new File(AppPreferences.getSavePath(result)).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        return BitmapFactory.decodeFile(saved[0].getPath());
    }

    /** Taps the row at this position of a list, scrolled into view; returns its holder. */
    private static RecyclerView.ViewHolder tapRow(RecyclerView list, int position) {
        // A simulated second first spaces this click out from the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // scrollToPosition only asks for the scroll; the measure and layout below carry it out at
        // once.
        list.scrollToPosition(position);
        // Measured EXACTLY at its current size and laid out in its current bounds, so the size
        // stays while the target row gets bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // null if the row is still not laid out.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // performClick on the row itself, as a tap on it would.
        holder.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return holder;
    }

    /** A finger's tap at (x, y) of the view. */
    private static void tapAt(View view, float x, float y) {
        // With the same start and end, drag sends only a down and an up, with no move.
        drag(view, x, y, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Down at 0, the move at 20 ms and the up at 40 ms under one down time.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // The move is skipped when the finger does not travel, so a tap stays a tap.
        if (toX != fromX || toY != fromY) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        }
        // The up comes at the end point, so a drag ends where it moved to.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A slider moved by the user to this value. */
    private static void slide(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Start tracking, progress with fromUser true and stop tracking, in the order a finger on
        // the bar produces them.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        // setProgress reports fromUser false, if it reports at all, so the listener is also called
        // with true.
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        // Idles so the stop handler's posted work has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
