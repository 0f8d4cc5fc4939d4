/*
 * Drives ImageEditActivity on a two-photo collage through its sticker, tattoo, text and doodle
 * menus as a user would, with taps, drags and seek-bar slides sent to real views. Most tests end
 * by saving and checking pixels of the written JPEG. setUp starts a fresh content server for the
 * store catalogue, writes the two photos and resets the recent stickers. openEditor and save
 * register every controller in opened so tearDown can close them. The helpers find fragments by
 * class-name tag and views by text or id, map canvas points onto the doodle layer and into
 * saved-image pixels, and idle the main looper after each input. Two tests call GraphicsItem and
 * RecentStickerManager directly.
 */
package com.jalralin.collagemaker.activity;

import static com.jalralin.collagemaker.TestPhotos.idleUntil;
import static com.jalralin.collagemaker.TestPhotos.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.baseutils.utils.JsonUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.TestPhotos;
import com.jalralin.collagemaker.TestStore;
import com.jalralin.collagemaker.activity.fragment.commonfragment.UnLockStickerFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageDoodleFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageTextFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.TextColorPanel;
import com.jalralin.collagemaker.activity.fragment.imagefragment.TextBackgroundPanel;
import com.jalralin.collagemaker.activity.fragment.imagefragment.TextFontPanel;
import com.jalralin.collagemaker.activity.fragment.imagefragment.TextSnapPanel;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.CloudStickerPanel;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.GeneralStickerPanel;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.ImageTattooFragment;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.StickerFragment;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.StickerPanelBase;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.TattooFragment;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.TwitterStickerPanel;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.model.stickermodel.RecentStickerManager;
import com.jalralin.collagemaker.photoproc.graphicsitems.BodyItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.photoproc.graphicsitems.StickerItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.StoreStickerItem;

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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contentserver.ContentServer;

/** Stickers, tattoo stickers, text and doodle on a grid of two photos, run from the editor's menus. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTextDoodleTest {
    /**
     * The colours of the left and right halves of the pack image writePack draws; finding one or
     * the other shows which half of the sticker lies where, so a flip can be seen.
     */
    private static final int PACK_LEFT = 0xFF00C853;
    private static final int PACK_RIGHT = 0xFFFF00FF;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Paths of a red 300 by 400 photo and a blue 400 by 300 one, in that order; the pixel checks
     * expect red on the left of the collage and blue on the right.
     */
    private ArrayList<String> paths;
    /**
     * Every controller built here, so tearDown can close the activities each test leaves running.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Started in setUp and shut down in tearDown, so each test reads the catalogue from its own
     * server.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // The store starts anew too, reading its catalogue from the content server.
        server = TestStore.start();
        paths = new ArrayList<>(Arrays.asList(
                TestPhotos.write(folder.getRoot(), "red.jpg", 300, 400, Color.RED),
                TestPhotos.write(folder.getRoot(), "blue.jpg", 400, 300, Color.BLUE)));
        TestPhotos.mountStorage();
        // The first test expects exactly one recent after one tap, so the recents start empty
        // here.
        RecentStickerManager.release();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        for (ActivityController<?> controller : opened) {
            // Activities that are already destroyed are skipped, so pause, stop and destroy run
            // only on live ones.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    @Test
    public void stickersComeFromTheEmojiPageADownloadedPackAndTheRecents() throws Exception {
        ImageEditActivity editor = openEditor();
        StickerFragment picker = openPicker(editor);
        // The first cell of the emoji page; emoji(0) builds the asset URI that cell must add.
        tap(page(picker, TwitterStickerPanel.class).getChildAt(0));
        assertEquals(emoji(0), ((StickerItem) items(StickerItem.class).get(0)).getUri());

        // Closed and opened again, the picker lists the emoji in its recents; a tap adds it again.
        tap(picker.getView().findViewById(R.id.btn_apply));
        picker = openPicker(editor);
        // The recents view holds its list as its first child.
        AbsListView recents = (AbsListView) ((ViewGroup) picker.getView().findViewById(R.id.history_sticker_view)).getChildAt(0);
        assertEquals(1, recents.getCount());
        // performItemClick calls the list's item listener directly for position 0, the one recent.
        recents.performItemClick(recents.getChildAt(0), 0, 0);
        assertEquals(2, items(StickerItem.class).size());

        // A pack downloaded while the picker is open gets its page.
        StoreStickerItem pack = stickerPack(1, 0);
        // The page count before the pack arrives; the store callback must add exactly one page.
        int pages = StickerPanelBase.getPanelCount();
        writePack(pack);
        // writePack has already put a.png and b.png in the pack's directory, so the page this
        // callback adds has files to list.
        picker.onStoreItemAdded(pack.packageName);
        // The new page is set up through posted work, which runs only when the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages + 1, StickerPanelBase.getPanelCount());

        // The store lists it with Use, which goes to its page.
        tap(picker.getView().findViewById(R.id.btn_store));
        View store = editor.findViewById(R.id.full_screen_fragment_for_store);
        // The store loads asynchronously, and findById matches shown views only, so this waits
        // until a Use button is visible.
        assertTrue(idleUntil(() -> findById(store, R.id.store_id_use) != null));
        tap(findById(store, R.id.store_id_use));
        ViewPager pager = picker.getView().findViewById(R.id.view_pager);
        // Use must move the pager to the page whose store id is the pack's package name.
        assertEquals(pack.packageName, StickerPanelBase.getStoreId(pager.getCurrentItem()));
        RecyclerView packPage = page(picker, CloudStickerPanel.class);
        // Two items, one for each file writePack wrote.
        assertEquals(2, packPage.getAdapter().getItemCount());
        tap(packPage.getChildAt(0));
        List<GraphicItem> stickers = items(StickerItem.class);
        assertEquals(3, stickers.size());
        // The third sticker, index 2, is a.png from the pack's directory, as a file URI.
        assertEquals(Uri.fromFile(new File(StoreManager.getPackageDir(pack), "a.png")), ((StickerItem) stickers.get(2)).getUri());

        // On screen the pack sticker lies on top, in the middle of the collage.
        View canvas = editor.findViewById(R.id.item_view);
        // A point 4 px left of centre falls on the pack image's left half, drawn over the collage
        // and the two emoji.
        assertTrue(near(PACK_LEFT, shownAt(canvas, canvas.getWidth() / 2f - 4, canvas.getHeight() / 2f)));
    }

    @Test
    public void tattooIsErasedFadedAndAppliedAndAnotherCancelled() throws Exception {
        ImageEditActivity editor = openEditor();
        // After the tap on the first tattoo, the tattoo picker must be gone and the tattoo's own
        // panel open.
        addTattoo(editor, R.string.menu_tattoo);
        BodyItem tattoo = GraphicsItemHelper2.getSelectedBodyItem();
        ImageTattooFragment panel = (ImageTattooFragment) fragment(editor, ImageTattooFragment.class);
        assertNull(fragment(editor, TattooFragment.class));

        // The eraser's seek bar 0..100 is its size 15..60; a stroke over the left half.
        tap(panel.getView().findViewById(R.id.btn_tattoo_eraser));
        // Erasing shows the undo and redo row.
        assertTrue(editor.findViewById(R.id.doodle_undo_layout).isShown());
        SeekBar seekBar = seekBar(panel);
        // The track's right end gives size 60 and its left end 15.
        slide(seekBar, 1f);
        assertEquals(60f, tattoo.getEraserSize(), 0.01f);
        slide(seekBar, 0f);
        assertEquals(15f, tattoo.getEraserSize(), 0.01f);
        RectF box = tattoo.getBounds();
        View canvas = editor.findViewById(R.id.item_view);
        View layer = editor.findViewById(R.id.doodleview);
        // The stroke runs along the tattoo's middle row from 4 px inside its left edge to 20 px
        // short of its centre; onLayer turns these canvas points into the doodle layer's
        // coordinates.
        touch(layer, onLayer(layer, canvas, box.left + 4, box.centerY(), box.centerX() - 20, box.centerY()));
        assertTrue(tattoo.hasEraser());
        // Undo must take the erasing off and redo put it back.
        tap(editor.findViewById(R.id.doodle_undo));
        assertFalse(tattoo.hasEraser());
        tap(editor.findViewById(R.id.doodle_redo));
        assertTrue(tattoo.hasEraser());

        // Opacity: the seek bar runs from opaque to clear.
        tap(panel.getView().findViewById(R.id.btn_tattoo_opacity));
        slide(seekBar, 0.5f);
        // Alpha is (100 - progress) / 100, so at half the track, progress about 50, alpha is about
        // 0.5; the range check allows for where the thumb lands.
        assertEquals((100 - seekBar.getProgress()) / 100f, tattoo.getAlpha(), 0.001f);
        assertTrue(tattoo.getAlpha() < 0.7f && tattoo.getAlpha() > 0.3f);
        // Back in eraser mode the seek bar shows the size again.
        tap(panel.getView().findViewById(R.id.btn_tattoo_eraser));
        // The size was last set at progress 0, so eraser mode shows 0 again even though the
        // opacity slide moved the thumb.
        assertEquals(0, seekBar.getProgress());

        // Add another: the first is applied, the picker opens; the second one's erasing is cancelled.
        tap(panel.getView().findViewById(R.id.btn_add_tattoo));
        // Adding another locks the first tattoo, keeping its erasing and opacity.
        assertTrue(tattoo.isLocked());
        // Passing 0 skips the menu tap, since the add button has already opened the tattoo picker.
        addTattoo(editor, 0);
        BodyItem second = GraphicsItemHelper2.getSelectedBodyItem();
        assertNotSame(tattoo, second);
        panel = (ImageTattooFragment) fragment(editor, ImageTattooFragment.class);
        tap(panel.getView().findViewById(R.id.btn_tattoo_eraser));
        // A single point sends only down and up, which must still erase.
        touch(layer, onLayer(layer, canvas, box.centerX(), box.centerY() + 4));
        assertTrue(second.hasEraser());
        // Cancel takes back only the second tattoo's erasing and closes its panel.
        tap(editor.findViewById(R.id.btn_tattoo_cancel));
        assertFalse(second.hasEraser());
        assertNull(fragment(editor, ImageTattooFragment.class));
        // The second goes by its delete handle; no tattoo is left being edited.
        tapHandle(canvas, second.getBounds().left, second.getBounds().top);
        // Only the first tattoo is left.
        assertEquals(1, items(BodyItem.class).size());
        assertFalse(PhotoGridManager.hasActiveSticker());

        RectF content = GraphicsItemHelper2.getContentRect();
        // The centre pixel of the first general tattoo image, taken as the tattoo's colour.
        int tattooColour = asset("tattoo_sticker/tattoo_for_general/tattoo_01.png");
        float alpha = tattoo.getAlpha();
        Bitmap saved = save(editor);
        // Erased: the red photo; kept: the tattoo over the blue photo at the opacity.
        assertTrue(near(Color.RED, savedAt(saved, content, box.left + box.width() / 4, box.centerY())));
        // The expected mix of the tattoo over blue at that alpha: each tattoo channel scaled by
        // alpha, plus (1 - alpha) of blue's 255 in the blue channel only; for example alpha 0.5
        // over a tattoo of (200, 100, 0) gives (100, 50, 127).
        int blend = Color.rgb((int) (Color.red(tattooColour) * alpha), (int) (Color.green(tattooColour) * alpha),
                (int) (Color.blue(tattooColour) * alpha + 255 * (1 - alpha)));
        assertTrue(near(blend, savedAt(saved, content, box.centerX() + box.width() / 8, box.centerY())));
    }

    @Test
    public void handlesFlipAndDeleteTheSelectedSticker() throws Exception {
        // The pack is on disk before the editor opens, so its page exists from the start.
        writePack(stickerPack(1, 0));
        ImageEditActivity editor = openEditor();
        StickerFragment picker = openPicker(editor);
        tap(page(picker, TwitterStickerPanel.class).getChildAt(0));
        tap(page(picker, TwitterStickerPanel.class).getChildAt(1));
        ((ViewPager) picker.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(page(picker, CloudStickerPanel.class).getChildAt(0));
        tap(picker.getView().findViewById(R.id.btn_apply));
        List<GraphicItem> stickers = items(StickerItem.class);
        GraphicItem pack = stickers.get(2);

        // Selected by a tap and dragged left, the pack sticker leaves the emoji free.
        View canvas = editor.findViewById(R.id.item_view);
        float x = canvas.getWidth() / 2f;
        float y = canvas.getHeight() / 2f;
        // A tap at the centre selects the item on top there, the pack sticker added last.
        touch(canvas, x, y);
        assertEquals(pack, GraphicsItemHelper2.getSelectedItem());
        // A drag 70 px to the left in three moves; the selected sticker follows it and uncovers
        // the emoji at the centre.
        touch(canvas, x, y, x - 20, y, x - 40, y, x - 70, y);
        RectF box = pack.getBounds();
        // The bottom-left handle flips the sticker horizontally.
        tapHandle(canvas, box.left, box.bottom);
        assertTrue(pack.isFlipHorizontal());

        // The second emoji, on top of the first, goes by its delete handle.
        touch(canvas, x, y);
        GraphicItem second = GraphicsItemHelper2.getSelectedItem();
        assertEquals(stickers.get(1), second);
        tapHandle(canvas, second.getBounds().left, second.getBounds().top);
        // Only the first emoji and the pack sticker are left, in drawing order.
        assertEquals(Arrays.asList(stickers.get(0), pack), items(StickerItem.class));

        RectF content = GraphicsItemHelper2.getContentRect();
        Bitmap saved = save(editor);
        // The saved image must show the first emoji's centre colour at the canvas centre.
        assertTrue(near(asset("emoji/emoji_01.png"), savedAt(saved, content, x, y)));
        // Flipped: the pack sticker's right half shows on the left.
        assertTrue(near(PACK_RIGHT, savedAt(saved, content, box.left + box.width() / 4, box.centerY())));
        assertTrue(near(PACK_LEFT, savedAt(saved, content, box.right - box.width() / 4, box.centerY())));
    }

    @Test
    public void textIsTypedStyledAlignedAndEditedAgain() throws Exception {
        ImageEditActivity editor = openEditor();
        tap(menu(editor, R.string.menu_text));
        ImageTextFragment panel = (ImageTextFragment) fragment(editor, ImageTextFragment.class);
        EditText input = editor.findViewById(R.id.edit_text);
        assertTrue(editor.findViewById(R.id.text_layout).isShown());
        // Opening the panel focuses the input and shows the soft keyboard.
        assertTrue(input.isFocused());
        assertTrue(shadowOf((InputMethodManager) editor.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // setText updates the selected TextItem at once, before any apply.
        input.setText("Hi");
        TextItem first = GraphicsItemHelper2.getSelectedTextItem();
        assertEquals("Hi", first.getText());
        tap(editor.findViewById(R.id.btn_apply_edit));
        // One line: no alignment row.
        View alignRow = editor.findViewById(R.id.text_align_layout);
        // A single line shows no alignment row.
        assertFalse(alignRow.isShown());

        // Font, colour, background, snap, then font again: each tab shows its own panel alone.
        int[] tabs = {R.id.btn_font, R.id.btn_font_color, R.id.btn_background, R.id.btn_snap, R.id.btn_font};
        List<Class<?>> panels = Arrays.asList(TextFontPanel.class, TextColorPanel.class,
                TextBackgroundPanel.class, TextSnapPanel.class);
        for (int i = 0; i < tabs.length; i++) {
            tap(panel.getView().findViewById(tabs[i]));
            for (Class<?> cls : panels) {
                Fragment shown = fragment(panel, cls);
                // For each tab, only that tab's panel may be both present and shown; the others
                // are absent or hidden.
                assertEquals(cls == panels.get(i % 4), shown != null && shown.getView().isShown());
            }
            if (i == 0) {
                AbsListView fonts = (AbsListView) fragment(panel, TextFontPanel.class).getView();
                // The fourth font in the list must set the system serif face.
                fonts.performItemClick(fonts.getChildAt(3), 3, 3);
                assertEquals("system:serif", first.getFontPath());
            } else if (i == 1) {
                AbsListView colours = findList(fragment(panel, TextColorPanel.class).getView());
                // The thirteenth colour cell; the saved image is later searched for this colour.
                colours.performItemClick(colours.getChildAt(12), 12, 12);
                assertEquals(0xFF43A047, first.getTextColor());
            }
        }

        // Two lines: the alignment row shows, and Right aligns the text.
        tap(panel.getView().findViewById(R.id.btn_keyboard));
        input.setText("Hi\nthere");
        tap(editor.findViewById(R.id.btn_apply_edit));
        assertTrue(alignRow.isShown());
        tap(editor.findViewById(R.id.btn_align_right));
        // Right sets ALIGN_OPPOSITE, which is the right edge for left-to-right text, and marks its
        // button selected.
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, first.getAlignment());
        assertTrue(editor.findViewById(R.id.btn_align_right).isSelected());
        tap(panel.getView().findViewById(R.id.btn_apply));
        // Apply closes the text panel.
        assertNull(fragment(editor, ImageTextFragment.class));

        // A second Text tap makes a second text.
        tap(menu(editor, R.string.menu_text));
        panel = (ImageTextFragment) fragment(editor, ImageTextFragment.class);
        input.setText("Yo");
        TextItem second = GraphicsItemHelper2.getSelectedTextItem();
        assertNotSame(first, second);
        tap(editor.findViewById(R.id.btn_apply_edit));
        tap(panel.getView().findViewById(R.id.btn_font_color));
        AbsListView colours = findList(fragment(panel, TextColorPanel.class).getView());
        // The sixth colour for the second text; the saved image is searched for it as 0xFF8E24AA.
        colours.performItemClick(colours.getChildAt(5), 5, 5);
        tap(panel.getView().findViewById(R.id.btn_apply));
        assertEquals(Arrays.asList(first, second), items(TextItem.class));

        // A double tap on a text edits it.
        View canvas = editor.findViewById(R.id.item_view);
        RectF box = second.getBounds();
        long t = SystemClock.uptimeMillis();
        // Four events 60 ms apart alternate down and up at the same spot, making two quick taps
        // that the canvas reads as a double tap.
        for (int i = 0; i < 4; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, i % 2 == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_UP, box.centerX(), box.centerY(), 0));
        }
        // Idling lets the posted double-tap work open the text panel.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragment(editor, ImageTextFragment.class));
        assertEquals(second, GraphicsItemHelper2.getSelectedTextItem());
        assertEquals("Yo", input.getText().toString());
        tap(fragment(editor, ImageTextFragment.class).getView().findViewById(R.id.btn_apply));

        Bitmap saved = save(editor);
        // count samples every second pixel in each direction, so 200 hits stand for roughly 800
        // pixels in that colour.
        assertTrue(count(saved, 0xFF43A047) > 200);
        assertTrue(count(saved, 0xFF8E24AA) > 200);
    }

    @Test
    public void doodleKeepsAppliedStrokesAndDropsCancelledOnes() throws Exception {
        ImageEditActivity editor = openEditor();
        tap(menu(editor, R.string.menu_doodle));
        ImageDoodleFragment panel = (ImageDoodleFragment) fragment(editor, ImageDoodleFragment.class);
        GraphicsItem doodle = GraphicsItemHelper2.getDoodleItem();
        // The fifth width button gives a stroke width of 20.
        tap(panel.getView().findViewById(R.id.width_icon5));
        assertEquals(20f, doodle.getStrokeWidth(), 0f);
        tap(panel.getView().findViewById(R.id.paint_color));
        // The fourth colour cell; its colour is read back from the doodle rather than fixed here.
        tap(((RecyclerView) panel.getView().findViewById(R.id.color_selector_recyclerview)).getChildAt(3));
        int colour = doodle.getColor();

        View canvas = editor.findViewById(R.id.item_view);
        View layer = editor.findViewById(R.id.doodleview);
        float w = canvas.getWidth();
        float h = canvas.getHeight();
        // A horizontal line at 30% of the height, from 10% to 90% of the width.
        touch(layer, onLayer(layer, canvas, w * 0.1f, h * 0.3f, w * 0.5f, h * 0.3f, w * 0.9f, h * 0.3f));
        // The eraser cuts the line at a quarter of its length; undo and redo take it back and forth.
        tap(panel.getView().findViewById(R.id.doodle_icon));
        // A vertical stroke at 25% of the width that crosses the line.
        touch(layer, onLayer(layer, canvas, w * 0.25f, h * 0.2f, w * 0.25f, h * 0.4f));
        tap(editor.findViewById(R.id.doodle_undo));
        tap(editor.findViewById(R.id.doodle_redo));
        tap(panel.getView().findViewById(R.id.btn_apply));
        assertNull(fragment(editor, ImageDoodleFragment.class));
        // After apply the drawing layer is hidden.
        assertFalse(layer.isShown());
        // The photos, not the doodle, take the drags again.
        assertNotSame(doodle, GraphicsItemHelper2.getSelectedItem());

        // A stroke drawn and cancelled is gone.
        tap(menu(editor, R.string.menu_doodle));
        // This stroke at 70% of the height is drawn and then cancelled.
        touch(layer, onLayer(layer, canvas, w * 0.1f, h * 0.7f, w * 0.9f, h * 0.7f));
        tap(fragment(editor, ImageDoodleFragment.class).getView().findViewById(R.id.btn_cancel));

        RectF content = GraphicsItemHelper2.getContentRect();
        Bitmap saved = save(editor);
        // At 75% the line keeps its colour; at 25% it was erased, so red shows; at 70% of the
        // height the cancelled stroke has left the blue photo bare.
        assertTrue(near(colour, savedAt(saved, content, w * 0.75f, h * 0.3f)));
        assertTrue(near(Color.RED, savedAt(saved, content, w * 0.25f, h * 0.3f)));
        assertTrue(near(Color.BLUE, savedAt(saved, content, w * 0.75f, h * 0.7f)));
    }

    @Test
    public void aLockedPackUnlocksWhenNoAdIsServed() throws Exception {
        // Storage write permission is granted before the unlock flow downloads the pack.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The pack with activeType 1, which the store lists with an Unlock button.
        StoreStickerItem locked = stickerPack(1, 1);
        ImageEditActivity editor = openEditor();
        StickerFragment picker = openPicker(editor);
        tap(picker.getView().findViewById(R.id.btn_store));
        View store = editor.findViewById(R.id.full_screen_fragment_for_store);
        assertTrue(idleUntil(() -> findById(store, R.id.store_id_unlock) != null));
        tap(findById(store, R.id.store_id_unlock));
        UnLockStickerFragment unlock = (UnLockStickerFragment) fragment(editor, UnLockStickerFragment.class);

        // The ad stand-in serves nothing: after the timeouts the pack is unlocked and downloads.
        tap(unlock.getView().findViewById(R.id.tv_watch));
        // Advancing the main looper 20 seconds lets every pending timeout fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(editor.getString(R.string.noads_dialog_title),
                ((TextView) unlock.getView().findViewById(R.id.tv_title)).getText().toString());
        // Either a download is under way or the pack is already on disk, so the check does not
        // depend on how fast the download runs.
        assertTrue(StoreManager.getInstance().getDownloadProgress(locked.packageName) != null
                || StoreManager.isDownloaded(locked));
        tap(unlock.getView().findViewById(R.id.iv_cancel));
        assertNull(fragment(editor, UnLockStickerFragment.class));
    }

    @Test
    public void recentStickersKeepAssetsDropMissingFilesAndStayCapped() throws Exception {
        // kept.png exists on disk; the gone.png path points at no file.
        String kept = Uri.fromFile(folder.newFile("kept.png")).toString();
        String asset = emoji(0).toString();
        AppPreferences.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("RecentSticker",
                JsonUtils.serialize(Arrays.asList(asset, "file:///nowhere/gone.png", kept))).commit();
        // The missing file is dropped, while the asset URI, which is no file on disk, is kept.
        assertEquals(Arrays.asList(asset, kept), RecentStickerManager.getRecentStickerPaths());

        // 25 additions exceed the cap; the newest, number 24, must come first.
        for (int i = 0; i < 25; i++) {
            RecentStickerManager.addRecentSticker(Uri.parse("file:///android_asset/emoji/" + i + ".png"));
        }
        List<String> recents = RecentStickerManager.getRecentStickerPaths();
        assertEquals(RecentStickerManager.MAX_RECENT, recents.size());
        assertEquals("file:///android_asset/emoji/24.png", recents.get(0));
        // Used again, a sticker moves to the front without a second entry.
        RecentStickerManager.addRecentSticker(Uri.parse(recents.get(5)));
        assertEquals(recents.get(5), RecentStickerManager.getRecentStickerPaths().get(0));
        // Moving an entry to the front leaves the size at the cap.
        assertEquals(RecentStickerManager.MAX_RECENT, RecentStickerManager.getRecentStickerPaths().size());
    }

    @Test
    public void doodleUndoRedoAndCancelTakeBackTheRightStrokes() {
        GraphicsItem doodle = new GraphicsItem();
        doodle.setWidth(100);
        doodle.setHeight(100);
        // init runs after the size is set.
        doodle.init();
        // The stroke at y 10 is drawn before prepare, so prepare records it as the state
        // restorePrepared returns to.
        stroke(doodle, 10);
        doodle.prepare();
        stroke(doodle, 30);
        stroke(doodle, 50);
        // Undo takes away the stroke at y 50.
        doodle.undo();
        assertTrue(doodle.canRedo());
        // A new stroke drops what could be redone.
        stroke(doodle, 70);
        assertFalse(doodle.canRedo());
        // Rows 10, 30, 50 and 70: 50 was undone and can no longer be redone, and 70 was added.
        assertEquals(Arrays.asList(true, true, false, true), drawnRows(doodle));
        doodle.undo();
        doodle.redo();
        assertEquals(Arrays.asList(true, true, false, true), drawnRows(doodle));
        // Cancel keeps the strokes from before the panel opened.
        doodle.restorePrepared();
        // restorePrepared keeps only the stroke made before prepare, at y 10.
        assertEquals(Arrays.asList(true, false, false, false), drawnRows(doodle));
        // An eraser stroke clears what lies under it.
        doodle.setEraser(true);
        stroke(doodle, 10);
        // An eraser stroke along y 10 clears the last drawn row.
        assertEquals(Arrays.asList(false, false, false, false), drawnRows(doodle));
    }

    private static void stroke(GraphicsItem doodle, float y) {
        // A full-width horizontal stroke at height y across the 100 px doodle.
        doodle.startStroke(0, y);
        doodle.moveStroke(100, y);
        doodle.endStroke();
    }

    /** Whether the rows y = 10, 30, 50, 70 of the doodle are drawn on. */
    private static List<Boolean> drawnRows(GraphicsItem doodle) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        doodle.draw(new Canvas(bitmap));
        List<Boolean> rows = new ArrayList<>();
        for (int y = 10; y <= 70; y += 20) {
            // A pixel whose alpha is above zero at x 50 means a stroke covers that row of the
            // transparent bitmap.
            rows.add(Color.alpha(bitmap.getPixel(50, y)) > 0);
        }
        return rows;
    }

    // ---- the editor as a user works it ----

    private ImageEditActivity openEditor() throws Exception {
        // The editor is started in collage mode, as the grid entry would start it.
        AppConfig.setMode(AppConfig.MODE_COLLAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", paths);
        ActivityController<ImageEditActivity> controller = Robolectric.buildActivity(ImageEditActivity.class, intent);
        opened.add(controller);
        // visible() attaches the window, so the views get sizes for touches and pixel reads.
        ImageEditActivity editor = controller.setup().visible().get();
        // The editor must have hidden its progress and have a valid grid container before any menu
        // is used.
        assertTrue(idleUntil(() -> !editor.isProgressShowing() && GraphicsItemHelper2.isGridContainerItemValid()));
        return editor;
    }

    private StickerFragment openPicker(ImageEditActivity editor) {
        tap(menu(editor, R.string.menu_sticker));
        // The sticker picker is found by its class-name tag once the menu tap has added it.
        return (StickerFragment) fragment(editor, StickerFragment.class);
    }

    /** Opens the tattoo picker (from the menu entry, or already open for 0) and taps its first tattoo. */
    private void addTattoo(ImageEditActivity editor, int menu) throws Exception {
        // 0 means the tattoo picker is already open, so no menu tap is needed.
        if (menu != 0) {
            tap(menu(editor, menu));
        }
        Fragment picker = fragment(editor, TattooFragment.class);
        // The tattoo grid fills asynchronously; this waits for its first cell.
        assertTrue(idleUntil(() -> page(picker, GeneralStickerPanel.class).getChildCount() > 0));
        tap(page(picker, GeneralStickerPanel.class).getChildAt(0));
        assertNotNull(fragment(editor, ImageTattooFragment.class));
    }

    /** The free sticker pack (stickerType 1) of the store with that activeType. */
    private static StoreStickerItem stickerPack(int stickerType, int activeType) throws Exception {
        // The catalogue arrives from the server asynchronously, so the search waits until the list
        // is not empty; with no match it fails.
        assertTrue(idleUntil(() -> !StoreManager.getInstance().getStickerItems().isEmpty()));
        for (StoreStickerItem item : StoreManager.getInstance().getStickerItems()) {
            if (item.stickerType == stickerType && item.activeType == activeType) {
                return item;
            }
        }
        throw new AssertionError("no such pack");
    }

    /** The pack's images where a downloaded pack lives: a.png half green, half magenta; b.png. */
    private static void writePack(StoreStickerItem pack) throws Exception {
        File dir = new File(StoreManager.getPackageDir(pack));
        dir.mkdirs();
        int[] pixels = new int[80 * 80];
        for (int i = 0; i < pixels.length; i++) {
            // Columns 0 to 39 of each row get PACK_LEFT and 40 to 79 PACK_RIGHT; for example index
            // 85 is column 5, on the left.
            pixels[i] = i % 80 < 40 ? PACK_LEFT : PACK_RIGHT;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 80, 80, Bitmap.Config.ARGB_8888);
        for (String name : new String[]{"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // PNG is lossless and ignores the quality value, so the two colours are stored
                // exactly.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** The panel of that class on the screen, or null. */
    private static Fragment fragment(ImageEditActivity editor, Class<?> cls) {
        // Panels are added under their class name as tag; one that is found but no longer added
        // reads as null, the same as a removed panel.
        Fragment fragment = editor.getSupportFragmentManager().findFragmentByTag(cls.getName());
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    private static Fragment fragment(Fragment parent, Class<?> cls) {
        // There is no isAdded check here, so a hidden child panel is still returned; callers check
        // whether its view is shown.
        return parent.getChildFragmentManager().findFragmentByTag(cls.getName());
    }

    /** The grid of the picker's page of that class. */
    private static RecyclerView page(Fragment picker, Class<?> cls) {
        // Pages whose view does not exist yet are skipped, and the first page of the class with a
        // view is used.
        for (Fragment page : picker.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(page) && page.getView() != null) {
                return page.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    private static List<GraphicItem> items(Class<?> cls) {
        List<GraphicItem> found = new ArrayList<>();
        // The items keep the helper's list order, which the tests compare against the order items
        // were added.
        for (GraphicItem item : GraphicsItemHelper.getInstance().items) {
            if (cls.isInstance(item)) {
                found.add(item);
            }
        }
        return found;
    }

    private static Uri emoji(int index) {
        // Index 0 gives emoji_01; only indexes 0 to 8 fit this single-digit pattern.
        return Uri.parse("file:///android_asset/emoji/emoji_0" + (index + 1) + ".png");
    }

    /** The colour in the middle of an image of the app's assets. */
    private static int asset(String path) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(path));
        // The centre pixel of the decoded asset.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static View menu(ImageEditActivity editor, int label) {
        // The menu entry is found by its label text within ly_result_tools.
        return findText(editor.findViewById(R.id.ly_result_tools), editor.getString(label));
    }

    private static View findText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so a styled label still
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        return view instanceof ViewGroup ? findIn((ViewGroup) view, v -> findText(v, text)) : null;
    }

    private static View findById(View view, int id) {
        // Only shown views match, so waiting on this waits for a view to be visible, not merely
        // present.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        return view instanceof ViewGroup ? findIn((ViewGroup) view, v -> findById(v, id)) : null;
    }

    private static AbsListView findList(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        // The first AbsListView found depth-first, or null.
        return view instanceof ViewGroup ? (AbsListView) findIn((ViewGroup) view, StickerTextDoodleTest::findList) : null;
    }

    /**
     * Applies find to the children in order and returns the first non-null result.
     */
    private static View findIn(ViewGroup group, java.util.function.Function<View, View> find) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = find.apply(group.getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static SeekBar seekBar(Fragment panel) {
        // The seek bar is a direct child of the container with this id.
        ViewGroup bar = panel.getView().findViewById(R.id.tattoo_opacity_seekbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof SeekBar) {
                return (SeekBar) bar.getChildAt(i);
            }
        }
        throw new AssertionError("no seek bar");
    }

    /** A finger drags the seek bar's thumb to that fraction of its track. */
    private static void slide(SeekBar seekBar, float fraction) {
        // x is the left padding plus the fraction of the track between the paddings; for width 500
        // with 20 px padding on each side, fraction 0.5 gives 20 + 0.5 × 460 = 250.
        float x = seekBar.getPaddingLeft() + fraction * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        // Down and up at the same point move the thumb straight to that spot.
        touch(seekBar, x, seekBar.getHeight() / 2f, x, seekBar.getHeight() / 2f);
    }

    /** A finger down on the view at the first point (its own coordinates), through the others, and up. */
    private static void touch(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        // The points come in x, y pairs, so n must be even and at least 2.
        int n = xy.length;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < n; i += 2) {
            // Event times step 10 ms per array index, so the moves fall 20 ms apart and the up
            // comes last.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + n * 10, MotionEvent.ACTION_UP, xy[n - 2], xy[n - 1], 0));
        // Idling a full second runs posted work and lets gesture timeouts pass before the next
        // input.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A tap on a handle a few pixels inside its centre. */
    private static void tapHandle(View canvas, float x, float y) {
        // Moves 3 px right and 3 px toward the canvas middle vertically: up for a point below the
        // middle, down otherwise.
        touch(canvas, x + 3, y + (y > canvas.getHeight() / 2f ? -3 : 3));
    }

    /** Points of the canvas (item_view's own coordinates) as the drawing layer over it gets them. */
    private static float[] onLayer(View layer, View canvas, float... xy) {
        int[] layerAt = new int[2];
        int[] canvasAt = new int[2];
        layer.getLocationOnScreen(layerAt);
        canvas.getLocationOnScreen(canvasAt);
        float[] points = new float[xy.length];
        for (int i = 0; i < xy.length; i++) {
            // Even indexes are x and odd ones y; each is scaled by the canvas's scaleX, used for
            // both axes, and shifted by the screen offset between canvas and layer; for example x
            // 100, scale 0.5, canvas at 40 and layer at 0 gives 90.
            points[i] = xy[i] * canvas.getScaleX() + canvasAt[i % 2] - layerAt[i % 2];
        }
        return points;
    }

    /** The colour the canvas shows at its point (x, y). */
    private static int shownAt(View canvas, float x, float y) {
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the canvas view into an off-screen bitmap of its own size.
        canvas.draw(new Canvas(shown));
        return shown.getPixel((int) x, (int) y);
    }

    /** The colour of the saved image at the canvas point (x, y). */
    private static int savedAt(Bitmap saved, RectF content, float x, float y) {
        // The point's place within the content rectangle is scaled to the saved image; for example
        // content from 100 to 500 with a saved width of 800 maps x 300 to (300 - 100) × 800 / 400
        // = 400.
        return saved.getPixel((int) ((x - content.left) * saved.getWidth() / content.width()),
                (int) ((y - content.top) * saved.getHeight() / content.height()));
    }

    private static int count(Bitmap image, int colour) {
        int found = 0;
        // Every second pixel in each direction is sampled, a quarter of the image.
        for (int y = 0; y < image.getHeight(); y += 2) {
            for (int x = 0; x < image.getWidth(); x += 2) {
                found += near(colour, image.getPixel(x, y)) ? 1 : 0;
            }
        }
        return found;
    }

    private static void tap(View view) {
        // Idling a second before the click lets earlier posted work and tap timeouts finish; the
        // 100 ms after lets the click's handlers run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Save as the user does; the result page writes the JPEG, which is returned. */
    private Bitmap save(ImageEditActivity editor) throws Exception {
        tap(editor.findViewById(R.id.fl_btn_save));
        // Saving starts ImageResultActivity, which this test then runs itself with the recorded
        // intent.
        Intent next = shadowOf(editor).getNextStartedActivity();
        ActivityController<ImageResultActivity> controller = Robolectric.buildActivity(ImageResultActivity.class, next);
        opened.add(controller);
        ImageResultActivity result = controller.setup().visible().get();
        // The preview turns visible only once the result page has finished its work, so the file
        // is read after that.
        assertTrue(idleUntil(() -> result.findViewById(R.id.preview_layout).getVisibility() == View.VISIBLE));
        // Exactly one JPEG must be in the save folder; any other .jpg there makes the count fail.
        File[] saved = new File(AppPreferences.getSavePath(result)).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        return BitmapFactory.decodeFile(saved[0].getPath());
    }
}
