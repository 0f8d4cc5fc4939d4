/*
 * Keeps the store catalog in memory and runs each pack from download to unlock. getInstance builds
 * the single manager, starts a config load on a one-thread executor and asks billing for
 * purchases. parseConfig fills fresh lists and swaps them in whole, and the getters hand out
 * copies. download hands a pack to a two-thread pool that streams it to a hidden file, unpacks it
 * beside its final folder and renames it into place, while downloadProgress tracks each key and
 * results are posted to the main thread. Billing callbacks write unlock flags and prices into
 * BillingPrefs, and purchases are re-read after every successful config load.
 */
package com.jalralin.collagemaker.store;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.l;
import com.jalralin.baseutils.image.ImageSize;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.store.bean.SalePage;
import com.jalralin.collagemaker.store.bean.StoreBannerItem;
import com.jalralin.collagemaker.store.bean.StoreColorItem;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.bean.StoreLetterItem;
import com.jalralin.collagemaker.store.bean.StoreStickerItem;
import com.jalralin.collagemaker.store.bean.StoreTattooItem;
import com.jalralin.collagemaker.store.bean.StoreTemplateItem;
import com.jalralin.collagemaker.store.billing.BillingManager;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.jalralin.collagemaker.store.billing.ProductTypes;
import com.jalralin.collagemaker.store.billing.PurchaseStateUpdater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The store: loads the store config (its lists of sticker, background, filter, font and frame
 * packs), downloads and unpacks packs into the save folder, reports progress to its listeners and
 * runs pack and pro purchases through billing.
 *
 * <p>The config ({@link #CONFIG_FILE}), images and packs come over HTTP from the content server at
 * the base URL setting ({@link #getBaseUrl(Context)}); the config's URLs are relative to it.
 */
public final class StoreManager {
    private static final String TAG = "StoreManager";

    /** The store config, under the content server's base URL. */
    public static final String CONFIG_FILE = "store_config.json";
    /** The setting that holds the content server's base URL, and its default. */
    public static final String KEY_BASE_URL = "StoreBaseUrl";
    public static final String DEFAULT_BASE_URL = "http://assets.example/collagemaker/";

    /** Data types reported to {@link StoreDataListener#onDataLoaded(int, boolean)}. */
    public static final int TYPE_STICKER = 0;
    public static final int TYPE_BACKGROUND = 1;
    public static final int TYPE_FILTER = 2;
    public static final int TYPE_FONT = 3;
    /**
     * fetchStoreData notifies every type from TYPE_STICKER to TYPE_FRAME in a loop, so a new type
     * must keep these values contiguous and inside that range.
     */
    public static final int TYPE_FRAME = 4;

    /** Play product id of the remove-ads purchase. */
    public static final String SKU_REMOVE_ADS = "photocollage.photoeditor.collagemaker.removeads";

    /** Download and unlock events of packs, keyed by package name (or the key given to download). */
    public interface StoreListener {
        default void onDownloadStart(String key) {
        }

        default void onDownloadProgress(String key, int progress) {
        }

        /** The pack is on disk and usable (sent after {@link #onStoreItemAdded}). */
        default void onDownloadSuccess(String key) {
        }

        default void onDownloadFailed(String key) {
        }

        /** A pack was added to the downloaded packs; lists built from them can be rebuilt. */
        default void onStoreItemAdded(String key) {
        }

        default void onStoreItemRemoved(String key) {
        }
    }

    /** Store config loads: type is one of the TYPE_ constants, success tells whether it loaded. */
    public interface StoreDataListener {
        void onDataLoaded(int type, boolean success);
    }

    /**
     * Volatile so the unlocked first check in getInstance sees a fully built manager.
     */
    private static volatile StoreManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so config loads run one after another and never overlap.
     */
    private final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    /**
     * At most two packs download at once; further downloads wait in the pool's queue.
     */
    private final ExecutorService downloadExecutor = Executors.newFixedThreadPool(2);

    /**
     * Copy-on-write lists let a listener add or remove listeners inside a callback without
     * breaking the loop that is calling them.
     */
    private final List<StoreListener> listeners = new CopyOnWriteArrayList<>();
    private final List<StoreDataListener> dataListeners = new CopyOnWriteArrayList<>();

    /**
     * Each list is replaced whole by parseConfig and never changed after that, so readers on any
     * thread see either the old catalog or the new one.
     */
    private volatile List<StoreStickerItem> stickerItems = new ArrayList<>();
    private volatile List<StoreItem> backgroundItems = new ArrayList<>();
    private volatile List<StoreItem> filterItems = new ArrayList<>();
    private volatile List<StoreItem> fontItems = new ArrayList<>();
    private volatile List<StoreTemplateItem> frameItems = new ArrayList<>();
    private volatile StoreBannerItem removeAdsBanner;
    /**
     * Set on the calling thread and cleared on the main thread before data listeners run, so a
     * listener may start another load from onDataLoaded.
     */
    private volatile boolean loadingData;
    /**
     * Once any load has succeeded this stays true, even if a later reload fails.
     */
    private volatile boolean dataLoaded;

    /** Download state: absent = idle, -1 = failed, else percent. */
    private final Map<String, Integer> downloadProgress = new ConcurrentHashMap<>();
    /**
     * Products whose price has already been asked of billing; getPrice uses it so each one is
     * asked only once.
     */
    private final Set<String> priceQueries = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Made on first use by getBillingManager, together with its purchase callbacks.
     */
    private BillingManager billingManager;
    private final OkHttpClient httpClient = new OkHttpClient();

    private StoreManager(Context context) {
        // Keeps the application context so the singleton never holds on to an activity; falls back
        // to the given context when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static StoreManager getInstance() {
        if (instance == null) {
            synchronized (StoreManager.class) {
                if (instance == null) {
                    StoreManager manager = new StoreManager(CollageMakerApplication.getAppContext());
                    // The instance is published before the two calls below, so a getInstance
                    // reached during them returns this manager instead of building another.
                    instance = manager;
                    manager.fetchStoreData();
                    // At this point the lists are still empty, so the pack loop in the purchase
                    // callback finds nothing; pack unlocks come from the second query after the
                    // config loads.
                    manager.restorePurchases();
                }
            }
        }
        return instance;
    }

    // ---------------------------------------------------------------- lists

    /** Sticker packs, as StoreItems (the sticker store list). */
    public List<StoreItem> getItems() {
        return new ArrayList<StoreItem>(stickerItems);
    }

    public List<StoreStickerItem> getStickerItems() {
        return new ArrayList<>(stickerItems);
    }

    public List<StoreItem> getBackgroundItems() {
        return new ArrayList<>(backgroundItems);
    }

    public List<StoreItem> getFilterItems() {
        return new ArrayList<>(filterItems);
    }

    public List<StoreItem> getFontItems() {
        return new ArrayList<>(fontItems);
    }

    public List<StoreItem> getFrameItems() {
        return new ArrayList<StoreItem>(frameItems);
    }

    /** Every pack of every list. */
    public List<StoreItem> getStoreItems() {
        // The order here decides which pack findItem returns when two lists hold the same name.
        List<StoreItem> all = new ArrayList<>();
        all.addAll(stickerItems);
        all.addAll(backgroundItems);
        all.addAll(filterItems);
        all.addAll(fontItems);
        all.addAll(frameItems);
        return all;
    }

    public StoreBannerItem getRemoveAdsBanner() {
        return removeAdsBanner;
    }

    public boolean isLoadingData() {
        return loadingData;
    }

    /** The content server's base URL (ends in "/"). */
    public static String getBaseUrl(Context context) {
        // The value must end in "/": resolving CONFIG_FILE against a base without it replaces the
        // last path segment instead of appending to it.
        return AppPreferences.getPrefs(context).getString(KEY_BASE_URL, DEFAULT_BASE_URL);
    }

    // ---------------------------------------------------------------- lookups

    /**
     * The pack whose packageName or packageId is {@code name}, or null. Typed by the caller
     * (StoreLetterItem, StoreTemplateItem, ...); a pack of another type fails at the cast.
     */
    @SuppressWarnings("unchecked")
    public <T extends StoreItem> T findItem(String name) {
        // Null or empty names return null without scanning.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (StoreItem item : getStoreItems()) {
            // packageName must match exactly, while packageId ignores case; the first match in
            // getStoreItems order wins.
            if (name.equals(item.packageName) || name.equalsIgnoreCase(item.packageId)) {
                return (T) item;
            }
        }
        return null;
    }

    /** Position of the sticker pack's panel, as set by setStickerPanelIndex; 0 (first) if none. */
    public int indexOfStickerPanel(String name) {
        for (StoreStickerItem item : stickerItems) {
            if (TextUtils.equals(name, item.packageName) || TextUtils.equals(name, item.packageId)) {
                // Unlike findItem, both comparisons here are case-sensitive, and a negative
                // position is reported as 0.
                return Math.max(item.position, 0);
            }
        }
        return 0;
    }

    public void setStickerPanelIndex(StoreStickerItem item, int index) {
        if (item != null) {
            // Changes the object held in stickerItems, so indexOfStickerPanel sees the new index
            // until a config reload replaces the items.
            item.position = index;
        }
    }

    /** The downloaded pack's icon file if it has one, else the pack's icon URL. */
    public String getIconPath(String storeId) {
        StoreItem item = findItem(storeId);
        if (item == null) {
            return null;
        }
        // A downloaded pack may ship ".icon.png" at the top of its folder; otherwise the remote
        // URL is used.
        File icon = new File(getPackageDir(item), ".icon.png");
        if (icon.exists()) {
            return icon.getAbsolutePath();
        }
        return item.iconUrl;
    }

    /** Folder of the save path a pack category lives in (.sticker, .background, ...). */
    public static String getCategoryFolder(StoreItem item) {
        // Templates go to ".frame", tattoo items to ".font", color items to ".filter", letter
        // items to ".background", and every other item to ".sticker".
        if (item instanceof StoreTemplateItem) {
            return ".frame";
        } else if (item instanceof StoreTattooItem) {
            return ".font";
        } else if (item instanceof StoreColorItem) {
            return ".filter";
        } else if (item instanceof StoreLetterItem) {
            return ".background";
        }
        return ".sticker";
    }

    /** {@code <savePath>/<category folder>/<packageName>}: where the pack's files are unpacked. */
    public static String getPackageDir(StoreItem item) {
        Context ctx = CollageMakerApplication.getAppContext();
        // For example, a StoreTattooItem named "abc" maps to "<savePath>/.font/abc", the same
        // folder FontDirUtils.getFontDir returns for "abc".
        return AppPreferences.getSavePath(ctx) + "/" + getCategoryFolder(item) + "/" + item.packageName;
    }

    /** Whether the pack's files are on disk. */
    public static boolean isDownloaded(StoreItem item) {
        if (item == null || item.packageName == null) {
            return false;
        }
        File dir = new File(getPackageDir(item));
        // A font pack counts only when the file named by getFileName exists; any other pack needs
        // a non-empty folder, and a missing folder lists as null and gives false.
        if (item instanceof StoreTattooItem) {
            String fileName = ((StoreTattooItem) item).getFileName();
            return fileName != null && new File(dir, fileName).isFile();
        }
        String[] files = dir.list();
        return dir.isDirectory() && files != null && files.length > 0;
    }

    // ---------------------------------------------------------------- loading

    /** Loads (or reloads) the store config; data listeners hear once per type. */
    public void fetchStoreData() {
        // A call made while a load is running is dropped; its caller hears the running load's
        // result.
        if (loadingData) {
            return;
        }
        loadingData = true;
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    // The config comes from the base URL plus CONFIG_FILE, and that full URL
                    // becomes the base for resolving the config's own relative URLs.
                    HttpUrl url = HttpUrl.get(getBaseUrl(context)).resolve(CONFIG_FILE);
                    // try-with-resources closes the response after the body has been read as one
                    // string.
                    try (Response response = get(url.toString())) {
                        parseConfig(new JSONObject(response.body().string()), url);
                    }
                    ok = true;
                } catch (Exception e) {
                    LogUtils.error(TAG, "store config not loaded", e);
                    ok = false;
                }
                final boolean success = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingData = false;
                        dataLoaded = success || dataLoaded;
                        // Each data listener gets five calls, one per type, all carrying the same
                        // success flag.
                        for (int type = TYPE_STICKER; type <= TYPE_FRAME; type++) {
                            for (StoreDataListener listener : dataListeners) {
                                listener.onDataLoaded(type, success);
                            }
                        }
                        if (success) {
                            // the packs bought are found in the catalog only now
                            restorePurchases();
                        }
                    }
                });
            }
        });
    }

    /** A successful response for the URL, to be closed by the caller. */
    private Response get(String url) throws IOException {
        // execute() blocks, so this is only called from the executor threads.
        Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            // A failed response is closed here; only successful responses pass to the caller,
            // which must close them.
            response.close();
            throw new IOException("HTTP " + response.code() + " " + url);
        }
        return response;
    }

    /** Makes a URL of the config that is relative to the config's own URL absolute. */
    private static String resolve(HttpUrl base, String url) {
        // A relative "icons/a.png" resolves to the config file's folder and an absolute URL is
        // kept. Empty values, or values resolve cannot handle, are returned unchanged.
        HttpUrl resolved = TextUtils.isEmpty(url) ? null : base.resolve(url);
        return resolved == null ? url : resolved.toString();
    }

    /**
     * Rewrites, in place, every URL field that the screens load: icons, package, filter thumbnail
     * and the sale page's head and sample images.
     */
    private static void resolveUrls(StoreItem item, HttpUrl base) {
        item.iconUrl = resolve(base, item.iconUrl);
        item.unlockIconUrl = resolve(base, item.unlockIconUrl);
        item.packageUrl = resolve(base, item.packageUrl);
        if (item instanceof StoreColorItem) {
            ((StoreColorItem) item).thumbUrl = resolve(base, ((StoreColorItem) item).thumbUrl);
        }
        if (item.salePage != null) {
            item.salePage.headImageUrl = resolve(base, item.salePage.headImageUrl);
            for (int n = 0; item.salePage.sampleImages != null && n < item.salePage.sampleImages.size(); n++) {
                Pair<String, ImageSize> sample = item.salePage.sampleImages.get(n);
                // Each sample is replaced by a new Pair that keeps its ImageSize, because a Pair's
                // fields cannot be reassigned.
                item.salePage.sampleImages.set(n, new Pair<>(resolve(base, sample.first), sample.second));
            }
        }
    }

    /**
     * Builds everything in local lists and publishes them only at the end, so an exception
     * part-way through leaves the old catalog untouched.
     */
    private void parseConfig(JSONObject root, HttpUrl base) {
        List<StoreStickerItem> stickers = new ArrayList<>();
        JSONArray array = items(root, "stickers", TYPE_STICKER);
        // A missing category gives a null array and an empty list; entries that parse to null are
        // skipped.
        for (int n = 0; array != null && n < array.length(); n++) {
            StoreStickerItem item = StoreStickerItem.fromJson(array.optJSONObject(n));
            if (item != null) {
                stickers.add(item);
            }
        }
        List<StoreItem> backgrounds = new ArrayList<>();
        array = items(root, "backgrounds", TYPE_BACKGROUND);
        for (int n = 0; array != null && n < array.length(); n++) {
            StoreLetterItem item = StoreLetterItem.parse(array.optJSONObject(n));
            if (item != null) {
                backgrounds.add(item);
            }
        }
        List<StoreItem> filters = new ArrayList<>();
        array = items(root, "filters", TYPE_FILTER);
        for (int n = 0; array != null && n < array.length(); n++) {
            StoreColorItem item = StoreColorItem.parse(array.optJSONObject(n));
            if (item != null) {
                filters.add(item);
            }
        }
        List<StoreItem> fonts = new ArrayList<>();
        array = items(root, "fonts", TYPE_FONT);
        for (int n = 0; array != null && n < array.length(); n++) {
            StoreTattooItem item = StoreTattooItem.parse(array.optJSONObject(n));
            if (item != null) {
                fonts.add(item);
            }
        }
        List<StoreTemplateItem> frames = new ArrayList<>();
        array = items(root, "frames", TYPE_FRAME);
        for (int n = 0; array != null && n < array.length(); n++) {
            StoreTemplateItem item = StoreTemplateItem.parse(array.optJSONObject(n));
            if (item != null) {
                frames.add(item);
            }
        }
        Comparator<StoreItem> byOrder = new Comparator<StoreItem>() {
            @Override
            public int compare(StoreItem a, StoreItem b) {
                // Ascending by order. Collections.sort is stable, so packs with equal order keep
                // their order from the config.
                return a.order < b.order ? -1 : (a.order == b.order ? 0 : 1);
            }
        };
        Collections.sort(stickers, byOrder);
        Collections.sort(backgrounds, byOrder);
        Collections.sort(filters, byOrder);
        Collections.sort(fonts, byOrder);
        Collections.sort(frames, byOrder);
        // URLs are resolved after sorting; the order of these two steps does not change the
        // result.
        for (List<? extends StoreItem> list : Arrays.asList(stickers, backgrounds, filters, fonts, frames)) {
            for (StoreItem item : list) {
                resolveUrls(item, base);
            }
        }

        JSONObject banner = root.optJSONObject("removeAdsBanner");
        StoreBannerItem bannerItem = null;
        if (banner != null) {
            bannerItem = new StoreBannerItem();
            bannerItem.json = banner.toString();
            bannerItem.packageId = SKU_REMOVE_ADS;
            // The pack name is the product id's last dotted segment, "removeads", while packageId
            // keeps the full id for billing.
            bannerItem.packageName = SKU_REMOVE_ADS.substring(SKU_REMOVE_ADS.lastIndexOf('.') + 1);
            // activeType 2 marks the banner as a paid product, the same value paid packs use.
            bannerItem.activeType = 2;
            bannerItem.iconUrl = banner.optString("iconURL");
            bannerItem.salePage = SalePage.parse(banner.optJSONObject("salePage"));
            resolveUrls(bannerItem, base);
        }

        // These single volatile writes publish the new catalog; the banner becomes null when the
        // config has none.
        stickerItems = stickers;
        backgroundItems = backgrounds;
        filterItems = filters;
        fontItems = fonts;
        frameItems = frames;
        removeAdsBanner = bannerItem;
    }

    /** The "items" array of a category, recording its config version. */
    private JSONArray items(JSONObject root, String category, int type) {
        // A missing category returns null before its stored version is touched.
        JSONObject object = root.optJSONObject(category);
        if (object == null) {
            return null;
        }
        // A category without "version" is stored as version 0.
        int version = object.optInt("version");
        switch (type) {
            case TYPE_STICKER:
                AppPreferences.setLocalStickerPackageVersion(context, version);
                break;
            case TYPE_BACKGROUND:
                AppPreferences.setLocalBgPackageVersion(context, version);
                break;
            case TYPE_FILTER:
                AppPreferences.setLocalFilterPackageVersion(context, version);
                break;
            case TYPE_FONT:
                AppPreferences.setLocalFontPackageVersion(context, version);
                break;
            // The default branch also catches TYPE_FRAME.
            default:
                AppPreferences.setLocalFramePackageVersion(context, version);
                break;
        }
        return object.optJSONArray("items");
    }

    // ---------------------------------------------------------------- listeners

    public void addListener(StoreListener listener) {
        // Adding the same listener twice is ignored, so it is never called twice per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StoreListener listener) {
        listeners.remove(listener);
    }

    public void addDataListener(StoreDataListener listener) {
        if (listener != null && !dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
    }

    public void removeDataListener(StoreDataListener listener) {
        dataListeners.remove(listener);
    }

    // ---------------------------------------------------------------- download

    /** null while idle, -1 after a failure, else the percent downloaded. */
    public Integer getDownloadProgress(String key) {
        // A null key reports idle instead of querying the map.
        return key == null ? null : downloadProgress.get(key);
    }

    /** Downloads the pack; events carry its packageName. */
    public void download(StoreItem item) {
        if (item != null) {
            // Packs without a packageName are passed on and then dropped by the null-key check.
            download(item, item.packageName);
        }
    }

    /**
     * Downloads and unpacks the pack into {@link #getPackageDir(StoreItem)}; events carry
     * {@code key}. A pack that is unlocked by a video (activeType 1) is unlocked once it is on disk;
     * a paid pack (activeType 2) stays locked until it is bought.
     */
    public void download(final StoreItem item, final String key) {
        if (item == null || key == null) {
            return;
        }
        Integer state = downloadProgress.get(key);
        // A running download (0 to 100) ignores the call, while idle (null) or failed (-1) starts
        // a new one, so a retry after a failure works.
        if (state != null && state >= 0) {
            return;
        }
        // Marked before the task is queued, so a second call arriving before the pool starts the
        // task is already ignored.
        downloadProgress.put(key, 0);
        for (StoreListener listener : listeners) {
            // Unlike the other events, start is reported at once on the caller's thread.
            listener.onDownloadStart(key);
        }
        downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    fetchPackage(item, key);
                    ok = true;
                } catch (Exception e) {
                    LogUtils.error(TAG, "download failed: " + item.packageUrl, e);
                    ok = false;
                }
                final boolean success = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // Success returns the key to idle rather than leaving 100 behind.
                            downloadProgress.remove(key);
                            if (item.activeType == 1) {
                                // Writing false to the pack's flag is what unlocks a video pack;
                                // purchases write the same flag.
                                BillingPrefs.setBooleanPref(context, item.packageName, false);
                            }
                            // Every listener gets onStoreItemAdded before any listener gets
                            // onDownloadSuccess, so lists are rebuilt before success is shown.
                            for (StoreListener listener : listeners) {
                                listener.onStoreItemAdded(key);
                            }
                            for (StoreListener listener : listeners) {
                                listener.onDownloadSuccess(key);
                            }
                        } else {
                            // The -1 stays until the next download of this key replaces it.
                            downloadProgress.put(key, -1);
                            for (StoreListener listener : listeners) {
                                listener.onDownloadFailed(key);
                            }
                        }
                    }
                });
            }
        });
    }

    private void postProgress(final String key, final int percent) {
        Integer old = downloadProgress.get(key);
        // Repeated percentages are dropped, so chunk-sized reads post about one event per percent
        // instead of one per read.
        if (old != null && old == percent) {
            return;
        }
        // The map is updated on the download thread, so getDownloadProgress reflects it before the
        // listener event arrives.
        downloadProgress.put(key, percent);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (StoreListener listener : listeners) {
                    listener.onDownloadProgress(key, percent);
                }
            }
        });
    }

    private void fetchPackage(StoreItem item, String key) throws IOException {
        String url = item.packageUrl;
        if (TextUtils.isEmpty(url)) {
            throw new IOException("pack has no url");
        }
        File dir = new File(getPackageDir(item));
        File parent = dir.getParentFile();
        // Another download may create the folder at the same time.
        if (!parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("cannot create " + parent);
        }
        // The last URL segment names the file, e.g. "fonts/abc.ttf" gives "abc.ttf"; its extension
        // decides between unzipping and moving.
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        // The body first goes to a hidden file in the category folder, next to the pack folder and
        // on the same file system.
        File download = new File(parent, "." + item.packageName + ".download");

        Response response = get(url);
        InputStream in = response.body().byteStream();
        // contentLength is -1 when the server sends no length; then no progress is posted until
        // the final 100.
        long length = response.body().contentLength();
        try {
            OutputStream out = new FileOutputStream(download);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0) {
                        // Example: 500 of 1000 bytes gives 50. The value is capped at 99 because
                        // unpacking still follows, and the long product cannot overflow.
                        postProgress(key, (int) Math.min(99, done * 100 / length));
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            response.close();
        }

        // Unpacking happens in a hidden sibling folder so the pack folder is only replaced once
        // every file is in place.
        File tmpDir = new File(parent, "." + item.packageName + ".tmp");
        // Clears leftovers from an earlier failed attempt before making the folder again.
        deleteRecursive(tmpDir);
        if (!tmpDir.mkdirs()) {
            throw new IOException("cannot create " + tmpDir);
        }
        try {
            // The extension test ignores case; anything that is not a zip is moved as a single
            // file, as font packs are.
            if (fileName.toLowerCase().endsWith(".zip")) {
                unzip(download, tmpDir);
            } else if (!download.renameTo(new File(tmpDir, fileName))) {
                throw new IOException("cannot move " + download);
            }
            // The old pack folder is removed only after unpacking succeeded, so a failed download
            // or unzip leaves it as it was.
            deleteRecursive(dir);
            if (!tmpDir.renameTo(dir)) {
                throw new IOException("cannot move " + tmpDir);
            }
        } finally {
            // Runs on success and failure alike; after a successful rename the temp folder no
            // longer exists and the delete does nothing.
            download.delete();
            deleteRecursive(tmpDir);
        }
        // This 100 is posted before download posts its result, so listeners see it before
        // onStoreItemAdded and onDownloadSuccess.
        postProgress(key, 100);
    }

    private static void unzip(File zip, File target) throws IOException {
        // The trailing separator stops a sibling folder that shares the prefix, such as
        // ".abc.tmpx", from passing the startsWith check.
        String root = target.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                // An entry may not leave the pack's folder ("../x").
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Entries may arrive without their folder entries, so parent folders are made for
                // every file.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    // read on a ZipInputStream stops at the end of the current entry, so each file
                    // gets only its own bytes.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private static void deleteRecursive(File file) {
        // listFiles is null for plain files and missing paths, so the recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // Failed deletes are not reported; fetchPackage's later mkdirs and renames are what detect
        // a leftover.
        file.delete();
    }

    // ---------------------------------------------------------------- billing

    private BillingManager getBillingManager() {
        // Created lazily, on the first billing call; getInstance already calls this inside its
        // lock.
        if (billingManager == null) {
            billingManager = new BillingManager(context, new i() {
                @Override
                public void onPurchasesUpdated(int responseCode, List<h> purchases) {
                    LogUtils.log(TAG, "onPurchasesUpdated: " + responseCode);
                    // Only a zero response code with a purchase list triggers the re-query; other
                    // codes are only logged.
                    if (responseCode == 0 && purchases != null) {
                        // The full lists decide the stored state (a new purchase is among them).
                        billingManager.queryPurchases();
                    }
                }
            }, false);
            billingManager.setListener(new BillingManager.PurchaseQueryListener() {
                @Override
                public void onQueryComplete(String type, int resultCode, List<h> purchases) {
                    // A failed query or a missing list leaves every stored purchase state
                    // unchanged.
                    if (resultCode != 0 || purchases == null) {
                        return;
                    }
                    // The stored pro and remove-ads state for this product type is rewritten from
                    // the full list before packs are unlocked.
                    new PurchaseStateUpdater(context, type, purchases).run();
                    if ("inapp".equals(type)) {
                        // A bought pack is unlocked under its packageName.
                        for (h purchase : purchases) {
                            StoreItem item = findItem(purchase.a());
                            if (item != null) {
                                // Matches the flag download clears for video packs, so a bought
                                // pack and an unlocked video pack are stored the same way.
                                BillingPrefs.setBooleanPref(context, item.packageName, false);
                            }
                        }
                    }
                }
            });
        }
        return billingManager;
    }

    /** Reads the purchases billing holds and rewrites the stored pro, remove-ads and pack state. */
    public void restorePurchases() {
        // Asynchronous: results arrive later through the listener set in getBillingManager.
        getBillingManager().queryPurchases();
    }

    /** Starts the Play purchase flow for a pack, pro or remove-ads product id. */
    public void purchase(Activity activity, String sku) {
        if (activity == null || TextUtils.isEmpty(sku)) {
            return;
        }
        // ProductTypes picks the product type from the id, so callers pass only the id.
        getBillingManager().launchPurchaseFlow(activity, sku, ProductTypes.getSkuType(sku));
    }

    /**
     * The product's price as billing last reported it, else {@code defaultLabel}. The first call
     * for a product asks billing for it ("subs" when {@code subscription}, else "inapp"); the
     * answer is stored in BillingPrefs, whose listeners refresh the screens.
     */
    public String getPrice(final String sku, String defaultLabel, boolean subscription) {
        if (TextUtils.isEmpty(sku)) {
            return defaultLabel;
        }
        // add returns false when the product was already asked, so only the first call queries
        // billing.
        if (priceQueries.add(sku)) {
            List<String> skus = new ArrayList<>();
            skus.add(sku);
            getBillingManager().querySkuDetails(subscription ? "subs" : "inapp", skus, new l() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<j> details) {
                    if (responseCode != 0 || details == null) {
                        // Removing the product after a failure lets the next getPrice ask again.
                        priceQueries.remove(sku);
                        return;
                    }
                    for (j detail : details) {
                        if (sku.equals(detail.a()) && !TextUtils.isEmpty(detail.getPrice())) {
                            BillingPrefs.setPrice(context, sku, detail.getPrice());
                        }
                    }
                }
            });
        }
        // The query answers later, so the first call usually returns the stored price or
        // defaultLabel.
        return BillingPrefs.getPrice(context, sku, defaultLabel);
    }
}
