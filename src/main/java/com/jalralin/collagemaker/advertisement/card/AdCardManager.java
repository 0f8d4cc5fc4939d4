/*
 * Keeps one native-ad card per numeric slot id for the whole process. Each card lives in a Slot
 * that holds its request, the loaded card view, the target container, a paused flag and an
 * onLoaded callback. showAd records the container and either attaches a loaded card at once or
 * calls loadAd. loadAd's onAdLoaded stores the card, attaches it unless the slot is paused, and
 * runs onLoaded. slot() creates slots on first use; reset drops a slot's card, and destroyAd
 * removes the whole Slot.
 */
package com.jalralin.collagemaker.advertisement.card;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.advertisement.AdUnitFactory;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.zjsoft.baseadlib.ads.AdListener;
import com.zjsoft.baseadlib.ads.AdRequest;
import com.zjsoft.baseadlib.ads.AdUnitList;

/**
 * Native ad cards, one per slot (the AdUnitFactory.buildCardAds direction): 1 zjad, 2 home,
 * 3 frame store, 4 result page. Free version only.
 */
public final class AdCardManager {
    private static final String TAG = "AdCardManager";
    private static AdCardManager instance;

    /**
     * Per-slot state. paused starts false, so a card that arrives before any pauseAd is attached
     * at once.
     */
    private static final class Slot {
        AdRequest request;
        View card;
        ViewGroup container;
        boolean paused;
        Runnable onLoaded;
    }

    /**
     * Slots keyed by slot id.
     */
    private final SparseArray<Slot> slots = new SparseArray<>();

    private AdCardManager() {
    }

    public static synchronized AdCardManager getInstance() {
        if (instance == null) {
            instance = new AdCardManager();
        }
        return instance;
    }

    /**
     * Returns the slot for id, creating and storing an empty one on first use. resumeAd and reset
     * use slots.get instead, so they never create a slot.
     */
    private Slot slot(int id) {
        Slot slot = slots.get(id);
        if (slot == null) {
            slot = new Slot();
            slots.put(id, slot);
        }
        return slot;
    }

    /** Starts loading the slot's card unless one is loaded or loading. */
    public void loadAd(final int id) {
        Context context = CollageMakerApplication.getAppContext();
        if (!BillingPrefs.isFreeVersion(context)) {
            return;
        }
        final Slot slot = slot(id);
        // A card the slot already holds is kept until reset, and a load in flight is not started
        // twice. A failed request was set to null in onAdFailed, so the next call retries.
        if (slot.card != null || (slot.request != null && slot.request.isLoading())) {
            return;
        }
        slot.request = new AdRequest(context, AdUnitFactory.buildCardAds(context, new AdUnitList(), id), new AdListener() {
            @Override
            public void onAdLoaded(View view) {
                // The Slot object is captured here. After destroyAd removes it from slots, a late
                // callback still writes into this detached Slot, not into a new one for the same
                // id.
                slot.card = view;
                if (!slot.paused) {
                    attach(slot);
                }
                if (slot.onLoaded != null) {
                    slot.onLoaded.run();
                }
            }

            @Override
            public void onAdFailed(String message) {
                LogUtils.log(TAG, "card " + id + " failed: " + message);
                slot.request = null;
            }

            @Override
            public void onAdClosed(boolean rewarded) {
            }
        });
        slot.request.load();
    }

    /** Runs onLoaded each time the slot's card arrives, until the slot is destroyed. */
    public void setOnLoaded(int id, Runnable onLoaded) {
        // Stored on the Slot, so destroyAd, which removes the Slot, also drops the callback.
        slot(id).onLoaded = onLoaded;
    }

    /**
     * Puts the slot's card into {@code container}: true when a card was there to show; otherwise a
     * load starts and the card goes in once it arrives.
     */
    public boolean showAd(ViewGroup container, int id) {
        if (container == null || !BillingPrefs.isFreeVersion(CollageMakerApplication.getAppContext())) {
            return false;
        }
        Slot slot = slot(id);
        slot.container = container;
        // Showing un-pauses the slot, so a card that loads after this call is attached to this
        // container.
        slot.paused = false;
        if (slot.card != null) {
            attach(slot);
            return true;
        }
        loadAd(id);
        return false;
    }

    private static void attach(Slot slot) {
        if (slot.container == null || slot.card == null) {
            return;
        }
        // Same placement as AdManager.attach: detach from any other parent, clear the container,
        // add the card, and skip all this when the card is already there.
        if (slot.card.getParent() != slot.container) {
            if (slot.card.getParent() instanceof ViewGroup) {
                ((ViewGroup) slot.card.getParent()).removeView(slot.card);
            }
            slot.container.removeAllViews();
            slot.container.addView(slot.card);
        }
        slot.container.setVisibility(View.VISIBLE);
    }

    /** The slot's screen is in front again: a card that arrived meanwhile is put in. */
    public void resumeAd(int id) {
        Slot slot = slots.get(id);
        if (slot != null) {
            slot.paused = false;
            attach(slot);
        }
    }

    /** The slot's screen is covered: a card arriving now waits for resumeAd. */
    public void pauseAd(int id) {
        slot(id).paused = true;
    }

    /** Drops the slot's card so the next load brings a new one; the container is kept. */
    public void reset(int id) {
        Slot slot = slots.get(id);
        if (slot == null) {
            return;
        }
        if (slot.request != null) {
            slot.request.destroy();
            slot.request = null;
        }
        // Only the card is removed. The container keeps its other children and its visibility, and
        // it stays on the Slot for the next showAd or resumeAd.
        if (slot.card != null && slot.card.getParent() instanceof ViewGroup) {
            ((ViewGroup) slot.card.getParent()).removeView(slot.card);
        }
        slot.card = null;
    }

    /** Drops the slot's card and forgets its container. */
    public void destroyAd(int id) {
        reset(id);
        // With the Slot gone, a later slot(id) starts from a new, unpaused Slot without container
        // or onLoaded.
        slots.remove(id);
    }
}
