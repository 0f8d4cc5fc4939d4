/*
 * Exercises the app's ad placements under Robolectric when no ad is ever filled. It checks that
 * each placement logs its failure and takes no room on screen, and that paying users send no ad
 * request at all. It also covers the house ad shown on leaving the home, banner reordering and the
 * interstitial unit lists. Frames are paused in setUp, so views move on only when frame() runs.
 * Results are read from log lines through failed(), which runs a frame before searching so that
 * pending callbacks have logged.
 */
package com.jalralin.collagemaker.advertisement;

import static com.jalralin.collagemaker.TestPhotos.frame;
import static com.jalralin.collagemaker.TestPhotos.idleUntil;
import static com.jalralin.collagemaker.TestPhotos.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.h;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.TestPhotos;
import com.jalralin.collagemaker.TestStore;
import com.jalralin.collagemaker.activity.BatchResultActivity;
import com.jalralin.collagemaker.activity.FunnyAdActivity;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.activity.ImageResultActivity;
import com.jalralin.collagemaker.activity.MainActivity;
import com.jalralin.collagemaker.activity.fragment.commonfragment.UnLockStickerFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.advertisement.card.AdCardManager;
import com.jalralin.collagemaker.advertisement.interstitial.AdBannerHelper;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.store.StoreActivity;
import com.jalralin.collagemaker.store.StoreFrameFragment;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.zjsoft.admob.AdmobAdType;
import com.zjsoft.baseadlib.ads.AdParams;
import com.zjsoft.baseadlib.ads.AdUnit;
import com.zjsoft.baseadlib.ads.AdUnitList;
import com.zjsoft.fan.FanAdType;
import com.zjsoft.vk.VkAdType;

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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The ads, through the ad stand-in, which serves none, and the house ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Gives each test a fresh directory for the photos written by TestPhotos.write, removed after
     * the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The Robolectric application, used to build intents and to set and read BillingPrefs.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The store's content server: the store lists come from it. */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // A new server is started before every test and shut down in tearDown, so each test's
        // store screens load their lists from a server of their own.
        server = TestStore.start();
        // Frames come with the clock only: the unlock screen's icon spins without end.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, even one that failed, so no server outlives its test.
        server.shutdown();
    }

    @Test
    public void eachAdPlaceAsksTheNetworkAndShowsNothingWithoutAnAd() throws Exception {
        // The grid editor: its banner, and the result page's interstitial loaded ahead.
        ActivityController<ImageEditActivity> editor = openEditor();
        // The editor asks for both ads during setup. failed() runs a frame first, so the no-fill
        // answers have arrived and logged before the search.
        assertTrue(failed("AdManager", "banner failed: no fill"));
        assertTrue(failed("AdBannerHelper", "interstitial failed: no fill"));
        // With no banner the container is GONE, so it reserves no space.
        assertEquals(View.GONE, editor.get().findViewById(R.id.adLayout).getVisibility());
        // The editor goes through its whole lifecycle before the home opens.
        editor.pause().stop().destroy();

        // The home's card, then the frame store's card over it.
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // The log line names the card slot, here 2 for the home.
        assertTrue(failed("AdCardManager", "card 2 failed: no fill"));
        // A failed card adds no child to the home's container.
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.home_ad_layout)).getChildCount());
        FragmentFactory.addFragment(home, StoreFrameFragment.class, null, R.id.full_screen_fragment_for_store, true);
        // The frame list fills from the content server over several frames, so frames are run
        // until its adapter has items. Asserting the result makes a list that never fills fail
        // here, not later at findViewHolderForAdapterPosition.
        assertTrue(idleUntil(() -> {
            frame();
            View list = home.findViewById(R.id.templates_recyclerView);
            return list != null && ((RecyclerView) list).getAdapter().getItemCount() > 0;
        }));
        RecyclerView frames = (RecyclerView) home.findViewById(R.id.templates_recyclerView);
        // Laying the list out by hand binds its view holders, so position 1 is found below.
        layout(frames);
        assertTrue(failed("AdCardManager", "card 3 failed: no fill"));
        // Without a card the ad cell's height and top margin are both 0, so the cell leaves no gap
        // in the list.
        ViewGroup.MarginLayoutParams adCell = (ViewGroup.MarginLayoutParams)
                frames.findViewHolderForAdapterPosition(1).itemView.getLayoutParams();
        assertEquals(0, adCell.height);
        assertEquals(0, adCell.topMargin);
        // Back closes the frame store, and a frame lets that run before the store opens.
        home.onBackPressed();
        frame();

        // The unlock screen: the video, then the unlock interstitial, then the pack without an ad.
        home.openStore();
        // The store activity is built directly by Robolectric. Its first page is searched for a
        // video-locked pack, which is then tapped open.
        StoreItem party = unlockFromTheStore(Robolectric.setupActivity(StoreActivity.class));
        assertTrue(failed("VideoAdManager", "video failed: no fill"));
        assertTrue(failed("AdBannerHelper", "interstitial failed: no fill"));
        // The pack still downloads with no ad shown. Frames are run until StoreManager reports it
        // downloaded.
        assertTrue(idleUntil(() -> {
            frame();
            return StoreManager.isDownloaded(party);
        }));
    }

    @Test
    public void backFromAResultPageTheEditorsCardAsksTheNetworkAndLeavesNoBlankSpace() throws Exception {
        // One 300 by 400 red photo serves as the saved file for both result pages.
        ArrayList<String> red = new ArrayList<>(Collections.singletonList(
                TestPhotos.write(folder.getRoot(), "red.jpg", 300, 400, Color.RED)));
        // Each page as restored after its save, with the saved file.
        Bundle saved = new Bundle();
        // Both the single and the list keys are set, so the same bundle restores either page.
        saved.putString("mSavedImagePath", red.get(0));
        saved.putStringArrayList("mSavedImagePaths", red);
        AppConfig.setMode(AppConfig.MODE_COLLAGE);
        // Four cases: a free user and a remove-ads user, each on the single and the batch result
        // page.
        for (boolean pro : new boolean[]{false, true}) {
            BillingPrefs.setRemoveAds(app, pro);
            for (Class<? extends Activity> page : Arrays.asList(ImageResultActivity.class, BatchResultActivity.class)) {
                // Clearing the log per case makes the count below cover only this case's card
                // requests.
                ShadowLog.reset();
                Activity result = Robolectric.buildActivity(page, new Intent(app, page)
                        .putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", red)).setup(saved).get();
                tap(result.findViewById(R.id.btn_back));
                // The page's load of slot 4 is answered before the editor opens, which asks again.
                frame();
                // Back starts an editor by intent. The started class is rebuilt with that same
                // intent, so the matching editor opens with the page's extras.
                Intent back = shadowOf(result).getNextStartedActivity();
                Activity editor = Robolectric.buildActivity(Class.forName(back.getComponent().getClassName())
                        .asSubclass(Activity.class), back).setup().get();
                frame();
                // A free user logs two card failures: the page's slot 4 and the editor's own
                // request. With remove-ads neither asks, so the count is 0.
                assertEquals(pro ? 0 : 2, ShadowLog.getLogsForTag("AdCardManager").size());
                // The single page returns to an editor whose ad container is adLayout, the batch
                // page to one whose container is ad_layout.
                ViewGroup ads = (ViewGroup) editor.findViewById(page == ImageResultActivity.class ? R.id.adLayout : R.id.ad_layout);
                assertEquals(View.GONE, ads.getVisibility());
                assertEquals(0, ads.getChildCount());
            }
        }
    }

    @Test
    public void aProOrRemoveAdsUserIsAskedForNoAd() throws Exception {
        // A detached layout is enough, since only its visibility is checked after showBanner.
        FrameLayout layout = new FrameLayout(app);
        // Only the failure callback logs, so the "no interstitial" line below shows that the load
        // reported back to this listener.
        AdBannerHelper.InterstitialAdListener interstitial = new AdBannerHelper.InterstitialAdListener() {
            @Override
            public void onFullAdLoaded(boolean isLoaded) {
            }

            @Override
            public void onFullAdFailed(boolean isFailed) {
                LogUtils.log("AdsTest", "no interstitial");
            }

            @Override
            public void onFullAdClosed(boolean isClosed) {
            }
        };
        // One in-app purchase and one subscription; either must make the user non-free.
        for (String sku : new String[]{StoreManager.SKU_REMOVE_ADS, "photocollage.photoeditor.collagemaker.vip.yearly"}) {
            ShadowLog.reset();
            // Billing test state is cleared each round so the last SKU is no longer owned. The
            // purchase type is "inapp" for remove-ads and "subs" otherwise.
            b_2.resetForTest();
            b_2.setOwnedPurchasesForTest(StoreManager.SKU_REMOVE_ADS.equals(sku) ? "inapp" : "subs",
                    Collections.singletonList(new h(sku, sku + "-token")));
            StoreManager.getInstance().restorePurchases();
            assertFalse(BillingPrefs.isFreeVersion(app));

            AdManager.getInstance().showBanner(layout);
            // showAd returns false when no card is shown for slot 3.
            assertFalse(AdCardManager.getInstance().showAd(layout, 3));
            AdCardManager.getInstance().loadAd(4);
            AdBannerHelper.setListener(interstitial);
            AdBannerHelper.loadInterstitial();
            AdBannerHelper.setListener(null);
            assertFalse(AdBannerHelper.showInterstitial(AdBannerHelper.SLOT_RESULT));
            VideoAdManager.getInstance().loadAd(AppConfig.VIDEO_AD_CONFIG);
            // Runs the main looper's queued work so every callback has logged before the checks.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(View.GONE, layout.getVisibility());
            assertTrue(failed("AdsTest", "no interstitial"));
            // "no ad unit" rather than "no fill": the video manager had no unit to request.
            assertTrue(failed("VideoAdManager", "video failed: no ad unit"));
            // No "no fill" line anywhere shows that no placement reached the network.
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertFalse(item.msg, item.msg.contains("no fill"));
            }
        }
    }

    @Test
    public void leavingTheHomeShowsTheHouseAdToAFreeUserWhichBackCloses() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().onBackPressed();
        Intent houseAd = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(FunnyAdActivity.class.getName(), houseAd.getComponent().getClassName());
        // The home finishes as it starts the house ad.
        assertTrue(home.get().isFinishing());

        // No ad comes: the house ad closes itself.
        FunnyAdActivity shown = Robolectric.buildActivity(FunnyAdActivity.class, houseAd).setup().get();
        assertTrue(failed("FunnyAdLoader", "funny ad failed: no fill"));
        assertTrue(shown.isFinishing());
        // Back closes it while it waits for its ad.
        FunnyAdActivity waiting = Robolectric.buildActivity(FunnyAdActivity.class, houseAd).create().get();
        waiting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(waiting.isFinishing());

        // A remove-ads user leaves the home without it.
        BillingPrefs.setRemoveAds(app, true);
        MainActivity paid = Robolectric.setupActivity(MainActivity.class);
        paid.onBackPressed();
        // No activity is started, so this user gets no house ad.
        assertNull(shadowOf(paid).getNextStartedActivity());
    }

    @Test
    public void theOrdersKeepTheNamedUnitsInTheirOrder() {
        // Four banner units of three types. The order strings below choose among them by type and
        // by the short names given here.
        AdUnit admobHigh = new AdUnit(AdmobAdType.BANNER, "h", new AdParams("a"));
        AdUnit admobLow = new AdUnit(AdmobAdType.BANNER, "n", new AdParams("b"));
        AdUnit fan = new AdUnit(FanAdType.BANNER, "h", new AdParams("c"));
        AdUnit vk = new AdUnit(VkAdType.BANNER, "n", new AdParams("d"));
        AdUnitList units = list(admobHigh, admobLow, fan, vk);
        // Unknown and unmatched tokens go, "-l" picks the low level, units not named go.
        assertEquals(list(vk, admobLow, admobHigh),
                AdOrderParser.applyBannerOrder("[\"vk\",\"x\",\"a-b-l\",\"f-n-h\",\"a-b-h\"]", units));
        // No order keeps the list, a broken one too, an empty one empties it.
        assertEquals(list(vk, admobLow, admobHigh), AdOrderParser.applyBannerOrder("", units));
        assertEquals(list(vk, admobLow, admobHigh), AdOrderParser.applyBannerOrder("[\"vk\"", units));
        // An empty array leaves no unit at all.
        assertEquals(list(), AdOrderParser.applyBannerOrder("[]", units));

        // The interstitials: the unlock one has only Admob's "r" unit, the result one its default order.
        assertEquals(Collections.singletonList(AdmobAdType.INTERSTITIAL + "/r"),
                names(AdUnitFactory.buildInterstitialAds(app, new AdUnitList(), true)));
        assertEquals(Arrays.asList(AdmobAdType.INTERSTITIAL + "/h", FanAdType.INTERSTITIAL + "/h",
                AdmobAdType.INTERSTITIAL + "/n", VkAdType.INTERSTITIAL + "/n", AdmobAdType.INTERSTITIAL + "/r"),
                names(AdUnitFactory.buildInterstitialAds(app, new AdUnitList(), false)));
    }

    /**
     * Builds an AdUnitList in argument order, for equality checks.
     */
    private static AdUnitList list(AdUnit... units) {
        AdUnitList list = new AdUnitList();
        list.addAll(Arrays.asList(units));
        return list;
    }

    /**
     * Gives a list's units as strings, so whole lists compare as plain values.
     */
    private static ArrayList<String> names(AdUnitList units) {
        ArrayList<String> names = new ArrayList<>();
        for (AdUnit unit : units) {
            names.add(unit.toString());
        }
        return names;
    }

    /** Whether the tag logged this message, after the main looper has run. */
    private static boolean failed(String tag, String message) {
        // Runs a frame first so callbacks queued on the main looper have logged.
        frame();
        // Matches the whole message exactly; a different wording counts as not logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    private ActivityController<ImageEditActivity> openEditor() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(
                TestPhotos.write(folder.getRoot(), "red.jpg", 300, 400, Color.RED)));
        // The editor reads the photo paths from the extra; collage mode is set before it is built.
        AppConfig.setMode(AppConfig.MODE_COLLAGE);
        Intent intent = new Intent(app, ImageEditActivity.class).putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", paths);
        return Robolectric.buildActivity(ImageEditActivity.class, intent).setup();
    }

    /** Taps the video unlock of the store's first video-locked pack, then "watch". */
    private static StoreItem unlockFromTheStore(StoreActivity home) throws Exception {
        // Frames are paused, so one is run to let the store start loading its first page.
        frame();
        // The sticker tab's list (the store's first page).
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycleView);
        assertTrue(idleUntil(() -> {
                    frame();
                    return list.getAdapter().getItemCount() > 0;
                }));
        layout(list);
        // Only children already laid out are searched. The first with an unlock view is the first
        // video-locked pack on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View unlock = list.getChildAt(i).findViewById(R.id.store_id_unlock);
            if (unlock != null) {
                tap(unlock);
                UnLockStickerFragment screen = (UnLockStickerFragment) FragmentFactory.findFragment(home, UnLockStickerFragment.class);
                assertNotNull(screen);
                tap(screen.getView().findViewById(R.id.tv_watch));
                // The pack comes from the unlock view's tag, so the caller can wait for its
                // download.
                return (StoreItem) unlock.getTag();
            }
        }
        // Reached when no laid-out item has an unlock view.
        throw new AssertionError("no video-locked pack");
    }

    private static void layout(RecyclerView list) {
        frame();
        // Exactly 720 wide and 20000 tall, so every item fits and is bound in one pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
    }

}
