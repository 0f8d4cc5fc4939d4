/*
 * Drives the store and main screens to check purchase state: subscribing from the pro row, buying
 * remove ads from its detail, restoring purchases owned before start-up, and how each product list
 * sets the flags read through BillingPrefs. Purchases are arranged with setNextPurchaseForTest or
 * setOwnedPurchasesForTest before the tap or start that uses them. The store's content comes from
 * a server started in setUp and shut down after each test. Helpers wait for a page's list to have
 * rows, lay it out at 720 x 20000, and find rows by adapter position or by their StoreItem's
 * activeType.
 */
package com.jalralin.collagemaker.store;

import static com.jalralin.collagemaker.TestPhotos.frame;
import static com.jalralin.collagemaker.TestPhotos.idleUntil;
import static com.jalralin.collagemaker.TestPhotos.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.h;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.TestPhotos;
import com.jalralin.collagemaker.TestStore;
import com.jalralin.collagemaker.activity.MainActivity;
import com.jalralin.collagemaker.activity.fragment.commonfragment.ProCelebrateFrament;
import com.jalralin.collagemaker.activity.fragment.commonfragment.SubscribeProFragment;
import com.jalralin.collagemaker.activity.fragment.commonfragment.UnLockStickerFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.jalralin.collagemaker.store.billing.PurchaseStateUpdater;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The pro subscription, remove ads and the restore of purchases, through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProBillingTest {
    /**
     * Product ids of the two subscriptions and the lifetime product, passed into the purchase
     * lists below.
     */
    private static final String YEARLY = "photocollage.photoeditor.collagemaker.vip.yearly";
    private static final String MONTHLY = "photocollage.photoeditor.collagemaker.vip.monthly";
    private static final String PERMANENT = "photocollage.photoeditor.collagemaker.vip.permanent";

    private final Context app = RuntimeEnvironment.getApplication();

    /** The store's content server: the store lists come from it. */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = TestStore.start();
        // Frames come with the clock only: the pro screen's banner strip scrolls without end.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void proRowSubscribesOpensTheLocksAndCelebratesOnce() throws Exception {
        StoreActivity store = Robolectric.setupActivity(StoreActivity.class);
        RecyclerView list = list(store, StoreListFragment.class);
        // Before any purchase, some packs show an unlock or buy button, and in the templates tab
        // the first activeType 1 row is itself the unlock view.
        assertTrue(lockedButtons(list) > 0);
        RecyclerView frames = (RecyclerView) find(store, StoreFrameFragment.class).getView().findViewById(R.id.templates_recyclerView);
        layout(frames);
        assertEquals(R.id.store_id_unlock, rowOf(frames, 1).getId());

        // Row 0 is the pro row; tapping it opens the subscribe screen.
        tap(row(list, 0));
        SubscribeProFragment pro = (SubscribeProFragment) FragmentFactory.findFragment(store, SubscribeProFragment.class);
        // Unpaid: the purchase flow ends without a purchase and the screen stays.
        tap(pro.getView().findViewById(R.id.tv_buy));
        assertFalse(BillingPrefs.isSubscribePro(app));
        assertTrue(pro.isAdded());

        // With a yearly subscription arranged for the next purchase, the same tap makes pro,
        // closes the subscribe screen and adds the celebration, whose once-only preference is then
        // cleared.
        b_2.setNextPurchaseForTest("subs", new h(YEARLY, "yearly-token"));
        tap(pro.getView().findViewById(R.id.tv_buy));
        assertTrue(BillingPrefs.isSubscribePro(app));
        assertFalse(pro.isAdded());
        // Exactly one celebration fragment may be added.
        assertEquals(1, count(store, ProCelebrateFrament.class));
        assertFalse(AppPreferences.isProCelebrateEnabled(app));
        // The pro row goes and every pack is open.
        layout(list);
        // The pro row stays in the adapter but is hidden.
        assertEquals(View.GONE, row(list, 0).getVisibility());
        assertEquals(0, lockedButtons(list));
        // The templates tab too, at once.
        layout(frames);
        assertEquals(0, lockedButtons(frames));
        // The celebration's OK takes its Back along: the next Back leaves the store.
        tap(find(store, ProCelebrateFrament.class).getView().findViewById(R.id.btn_celebrate_ok));
        store.onBackPressed();
        assertTrue(store.isFinishing());
    }

    @Test
    public void proPromptsOfADetailAndOfTheUnlockScreenOpenTheSubscribeScreen() throws Exception {
        // A bought pack's detail (the background store): its pro button.
        StoreActivity store = Robolectric.setupActivity(StoreActivity.class);
        RecyclerView backgrounds = list(store, BackgroundStoreFragment.class);
        // Opens the detail of the first background pack with activeType 2, which carries the pro
        // button.
        tap(rowOf(backgrounds, 2));
        tap(store.findViewById(R.id.btn_pro));
        assertNotNull(FragmentFactory.findFragment(store, SubscribeProFragment.class));

        // A video-locked pack of the store opened from the home: the unlock screen's "join pro".
        StoreActivity home = Robolectric.setupActivity(StoreActivity.class);
        RecyclerView stickers = list(home, StoreListFragment.class);
        // Tapping the unlock button of an activeType 1 pack opens the unlock screen rather than
        // unlocking the pack.
        tap(rowOf(stickers, 1).findViewById(R.id.store_id_unlock));
        UnLockStickerFragment unlock = (UnLockStickerFragment) FragmentFactory.findFragment(home, UnLockStickerFragment.class);
        tap(unlock.getView().findViewById(R.id.tv_joinpro));
        assertNotNull(FragmentFactory.findFragment(home, SubscribeProFragment.class));
    }

    @Test
    public void removeAdsDetailBuysAndShowsThePurchasedMark() throws Exception {
        StoreActivity store = Robolectric.setupActivity(StoreActivity.class);
        RecyclerView list = list(store, StoreListFragment.class);
        tap(row(list, 1));
        View page = find(store, RemoveAdsDetailFragment.class).getView();
        TextView buy = (TextView) page.findViewById(R.id.btn_buy);

        // With no purchase arranged, the tap changes nothing: the button still shows the price and
        // the purchased mark stays hidden.
        tap(buy);
        assertFalse(BillingPrefs.isRemoveAds(app));
        assertTrue(buy.getText().toString().contains("$2.99"));
        assertEquals(View.GONE, page.findViewById(R.id.icon_purchased).getVisibility());

        // An in-app remove-ads purchase sets remove ads only. It empties the button text, shows
        // the mark and hides row 1 of the store list.
        b_2.setNextPurchaseForTest("inapp", new h(StoreManager.SKU_REMOVE_ADS, "removeads-token"));
        tap(buy);
        assertTrue(BillingPrefs.isRemoveAds(app));
        assertFalse(BillingPrefs.isSubscribePro(app));
        assertEquals("", buy.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.icon_purchased).getVisibility());
        layout(list);
        assertEquals(View.GONE, row(list, 1).getVisibility());
    }

    @Test
    public void purchasesHeldBeforeTheStartAreRestoredAtTheStart() throws Exception {
        // The owned lists are set before MainActivity starts, so only the start-up restore can set
        // the flags.
        b_2.setOwnedPurchasesForTest("subs", Collections.singletonList(new h(MONTHLY, "monthly-token")));
        b_2.setOwnedPurchasesForTest("inapp", Arrays.asList(new h(StoreManager.SKU_REMOVE_ADS, "removeads-token"),
                new h("collagemaker.background.bg_neon", "neon-token")));

        Robolectric.setupActivity(MainActivity.class);
        // idleUntil reports false if the condition never holds, and the assertion then fails.
        assertTrue(idleUntil(() -> BillingPrefs.isSubscribePro(app) && BillingPrefs.isRemoveAds(app)));
        // A bought pack, once the catalog has come (frames pass: a layout waiting for one holds the catalog back).
        assertTrue(idleUntil(() -> {
            frame();
            return !BillingPrefs.getBooleanPref(app, "bg_neon");
        }));
    }

    @Test
    public void eachProductSetsItsStateAndALifetimePurchaseStaysPro() {
        // A subscription makes pro; the in-app list that follows keeps it.
        update("subs", MONTHLY);
        update("inapp");
        assertTrue(BillingPrefs.isSubscribePro(app));
        assertFalse(BillingPrefs.isRemoveAds(app));
        // The subscription ran out: pro ends.
        update("subs");
        assertFalse(BillingPrefs.isSubscribePro(app));
        // The lifetime product is an in-app one: pro after both lists.
        update("subs");
        update("inapp", PERMANENT);
        assertTrue(BillingPrefs.isSubscribePro(app));
        // Remove ads alone is no pro.
        update("subs");
        update("inapp", StoreManager.SKU_REMOVE_ADS);
        assertTrue(BillingPrefs.isRemoveAds(app));
        assertFalse(BillingPrefs.isSubscribePro(app));
        // Owning remove ads alone is enough for the app not to count as the free version.
        assertFalse(BillingPrefs.isFreeVersion(app));
    }

    /**
     * Runs PurchaseStateUpdater synchronously for one product type, with one purchase per sku and
     * each token being the sku plus "-token". Passing no skus gives an empty list, which clears
     * what that type had set, as the expired subscription shows.
     */
    private void update(String type, String... skus) {
        List<h> purchases = new ArrayList<>();
        for (String sku : skus) {
            purchases.add(new h(sku, sku + "-token"));
        }
        new PurchaseStateUpdater(app, type, purchases).run();
    }

    /** The list of the store page of this class, once the store has loaded, laid out whole. */
    private static RecyclerView list(AppCompatActivity activity, Class<?> page) throws Exception {
        frame();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == page) {
                RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycleView);
                // Steps frames until the adapter has rows, then lays the list out so its rows are
                // bound.
                assertTrue(idleUntil(() -> {
                    frame();
                    return list.getAdapter().getItemCount() > 0;
                }));
                layout(list);
                return list;
            }
        }
        throw new AssertionError(page + " not shown");
    }

    private static void layout(RecyclerView list) {
        // Steps a frame so pending adapter changes apply, then measures the list exactly at 720 x
        // 20000 so its rows are laid out as children.
        frame();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no laid-out row, so
        // callers lay the list out first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row of the first pack with this activeType. */
    private static View rowOf(RecyclerView list, int activeType) {
        // Scans only the attached children, so the list must be laid out, and the first match
        // wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getTag() instanceof StoreItem && ((StoreItem) row.getTag()).activeType == activeType) {
                return row;
            }
        }
        throw new AssertionError("no pack of activeType " + activeType);
    }

    /** Rows whose button unlocks or buys a pack. */
    private static int lockedButtons(RecyclerView list) {
        int locked = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts when it holds either button; rows whose tag is not a StoreItem are
            // ignored.
            if (row.getTag() instanceof StoreItem && (row.findViewById(R.id.store_id_unlock) != null
                    || row.findViewById(R.id.store_id_buy) != null)) {
                locked++;
            }
        }
        return locked;
    }

    /**
     * Returns the first fragment that is an instance of cls, subclasses included, or null when
     * there is none.
     */
    private static Fragment find(AppCompatActivity activity, Class<?> cls) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Counting the instances, rather than finding one, lets the subscribe test require that the
     * celebration was added exactly once.
     */
    private static int count(AppCompatActivity activity, Class<?> cls) {
        int n = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                n++;
            }
        }
        return n;
    }

}
