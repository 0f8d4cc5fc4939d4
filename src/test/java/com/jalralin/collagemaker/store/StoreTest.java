/*
 * Drives the store UI under Robolectric against the TestStore content server, which is started
 * before each test and shut down after it. Tests open StoreActivity from the home screen's Store
 * entry or directly with a tab extra, and find tab and detail fragments by their type. They poll
 * with idleUntil until background loads and downloads show in the views. A test purchase set on
 * b_2 is the only way a paid pack unlocks here, so the paid-pack test sets one and clears it
 * again.
 */
package com.jalralin.collagemaker.store;

import static com.jalralin.collagemaker.TestPhotos.idleUntil;
import static com.jalralin.collagemaker.TestStore.findText;
import static com.jalralin.collagemaker.TestStore.row;
import static com.jalralin.collagemaker.TestStore.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.h;

import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.TestPhotos;
import com.jalralin.collagemaker.TestStore;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.activity.MainActivity;
import com.jalralin.collagemaker.activity.fragment.commonfragment.UnLockStickerFragment;
import com.jalralin.collagemaker.store.billing.BillingPrefs;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** The store from the home screen: its lists, a pack's detail, download over HTTP and Use. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = TestStore.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Scans only the activity's own fragment manager and returns the first fragment of the type,
     * or null. A fragment nested as a child of another fragment is not found.
     */
    private static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void homeStoreListsEachKindAndUsesADownloadedStickerPack() throws Exception {
        // The one photo the picker will list: a 60 by 80 red JPEG, registered through the test
        // media provider under the MediaStore authority so that home's gallery query returns it.
        String photo = TestPhotos.write(folder.getRoot(), "red.jpg", 60, 80, Color.RED);
        TestPhotos.Media.PATHS.clear();
        TestPhotos.Media.PATHS.add(photo);
        Robolectric.setupContentProvider(TestPhotos.Media.class, MediaStore.AUTHORITY);
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        tap(findText(home.findViewById(R.id.main_recyclerview), "Store"));
        // Home starts the store for a result; this same intent is passed back below, so the result
        // reaches home as if the store had returned.
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(StoreActivity.class.getName(), opened.getComponent().getClassName());

        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, opened).setup().visible().get();
        // Each tab lists its packs from the content server; the sticker tab also offers pro.
        assertTrue(idleUntil(() -> findText(fragment(store, FontStoreFragment.class).getView(), "Arvo") != null));
        assertNotNull(findText(fragment(store, StoreListFragment.class).getView(), "Collage Maker Pro"));
        assertNotNull(findText(fragment(store, FilterStoreFragment.class).getView(), "Warm"));
        assertNotNull(findText(fragment(store, BackgroundStoreFragment.class).getView(), "Paper"));
        assertTrue(idleUntil(() -> fragment(store, StoreFrameFragment.class).getView()
                .findViewById(R.id.store_id_download) != null));

        // A sticker pack: its detail page, the download, then Use.
        tap(row(findText(fragment(store, StoreListFragment.class).getView(), "Cute")));
        StoreDetailFragment detail = fragment(store, StoreStickerDetailFragment.class);
        // The download button is taken as the parent view of store_text, so the same view is
        // watched as its text changes to Use.
        View button = (View) detail.getView().findViewById(R.id.store_text).getParent();
        tap(button);
        assertTrue(idleUntil(() -> findText(button, "Use") != null));
        assertTrue(new File(StoreManager.getPackageDir(StoreManager.getInstance().findItem("cute")), "01.png").isFile());
        tap(button);
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        assertTrue(store.isFinishing());

        // Home asks for photos, then opens the editor with the sticker pack shown.
        shadowOf(home).receiveResult(opened, Activity.RESULT_OK, shadowOf(store).getResultIntent());
        assertTrue(home.isPickerShown());
        RecyclerView photos = (RecyclerView) home.findViewById(R.id.gallery_photo_list);
        // The list is laid out first, since a RecyclerView has no child views until a layout pass;
        // with one photo listed, two children appear, and the second is clicked.
        assertTrue(idleUntil(() -> ((RecyclerView) TestStore.layout(photos)).getChildCount() == 2));
        photos.getChildAt(1).performClick();
        home.findViewById(R.id.btn_apply).performClick();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), editor.getComponent().getClassName());
        // Type 0 matches the index of the sticker tab that openStore(0) opens below, and the name
        // is the pack's lower-case package name.
        assertEquals(0, editor.getIntExtra("STORE_AUTOSHOW_TYPE", -1));
        assertEquals("cute", editor.getStringExtra("STORE_AUTOSHOW_NAME"));
    }

    /**
     * Opens the store on the given tab index and waits until the manager's catalog holds items, so
     * rows can be found at once.
     */
    private StoreActivity openStore(int tab) throws Exception {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                new Intent().putExtra(StoreActivity.EXTRA_KEY_STORE_TAB, tab)).setup().visible().get();
        assertTrue(idleUntil(() -> !StoreManager.getInstance().getStoreItems().isEmpty()));
        return store;
    }

    @Test
    public void aVideoPackUnlocksThroughTheTimeoutWhenNoAdIsServed() throws Exception {
        StoreActivity store = openStore(0);
        View list = fragment(store, StoreListFragment.class).getView();
        tap(row(findText(list, "Party")).findViewById(R.id.store_id_unlock));
        UnLockStickerFragment unlock = fragment(store, UnLockStickerFragment.class);
        tap(unlock.getView().findViewById(R.id.tv_watch));
        // No video and no interstitial come: after both waits the pack unlocks and downloads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(idleUntil(() -> row(findText(list, "Party")).findViewById(R.id.store_id_use) != null));
        // False means unlocked, the same reading of BillingPrefs as in the store manager test.
        assertFalse(BillingPrefs.getBooleanPref(store, "party"));
    }

    @Test
    public void aBackgroundPackPageShowsItsSamplesAroundItsText() throws Exception {
        StoreActivity store = openStore(3);
        tap(row(findText(fragment(store, BackgroundStoreFragment.class).getView(), "Paper")));
        // Laid out before counting, because a RecyclerView creates its rows only in a layout pass.
        RecyclerView rows = (RecyclerView) TestStore.layout(
                fragment(store, StoreBgDetailFragment.class).getView().findViewById(R.id.recycleView));
        // The first sample, the text, the second sample.
        assertEquals(3, rows.getChildCount());
        assertNotNull(rows.getChildAt(1).findViewById(R.id.store_size));
    }

    @Test
    public void aPaidPackStaysLockedUntilBillingReportsItBought() throws Exception {
        StoreActivity store = openStore(3);
        View list = fragment(store, BackgroundStoreFragment.class).getView();
        // With no test purchase set, b_2 fails the purchase flow, so the row still shows its price
        // and the pack's pref stays true, meaning locked.
        tap(row(findText(list, "Neon")).findViewById(R.id.store_id_buy));
        assertNotNull(findText(row(findText(list, "Neon")), "$0.99"));
        assertTrue(BillingPrefs.getBooleanPref(store, "bg_neon"));

        // A purchase that a test sets: the row turns into a download.
        b_2.setNextPurchaseForTest("inapp", new h("collagemaker.background.bg_neon", "token"));
        tap(row(findText(list, "Neon")).findViewById(R.id.store_id_buy));
        assertTrue(idleUntil(() -> row(findText(list, "Neon")).findViewById(R.id.store_id_download) != null));
        // b_2 keeps test purchases in static fields, so without this reset they would carry into
        // later tests.
        b_2.resetForTest();
    }

    @Test
    public void withTheServerStoppedTheStoreShowsItsLoadError() throws Exception {
        // The server is stopped before the activity starts, so the catalog request fails; tearDown
        // then shuts the server down a second time.
        server.shutdown();
        // Built without a tab extra; the sticker list fragment is the one checked for the load
        // error.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().visible().get();
        View failed = fragment(store, StoreListFragment.class).getView().findViewById(R.id.store_load_failed_layout);
        assertTrue(idleUntil(() -> failed.getVisibility() == View.VISIBLE));
    }
}
