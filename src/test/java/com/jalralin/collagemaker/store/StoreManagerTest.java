/*
 * Runs the store manager against a local MockWebServer that serves a fixed catalog, one small zip
 * archive, a font file and a 404 for anything else. The server's /store/ URL is saved as the store
 * base in the app preferences before the manager instance is taken. The test then waits for the
 * catalog load to end before it reads, downloads and checks items. Downloads finish in the
 * background, so every check that follows them polls with idleUntil.
 */
package com.jalralin.collagemaker.store;

import static com.jalralin.collagemaker.TestPhotos.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalralin.collagemaker.TestPhotos;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.billing.BillingPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The rules the store's jobs rest on: the catalog, where packs go, and their lock state. */
@RunWith(RobolectricTestRunner.class)
public class StoreManagerTest {
    /**
     * The two sticker packs share one archive and carry order values 2 and 1, so sorting must
     * reverse them. One icon URL is relative and one absolute. The font points at a bare .ttf, and
     * the background's URL is one the dispatcher answers with 404. The activeType values 2, 1 and
     * 0 are the paid, video and free cases the test checks.
     */
    private static final String CATALOG = "{"
            + "\"stickers\": {\"version\": 3, \"items\": ["
            + " {\"activeType\": 2, \"stickerType\": 1, \"order\": 2, \"packageID\": \"a.sticker.Paid\","
            + "  \"iconURL\": \"icons/paid.png\", \"packageURL\": \"packs/one.zip\", \"salePage\": {}},"
            + " {\"activeType\": 1, \"stickerType\": 1, \"order\": 1, \"packageID\": \"a.sticker.Video\","
            + "  \"iconURL\": \"http://elsewhere.example/v.png\", \"packageURL\": \"packs/one.zip\", \"salePage\": {}}]},"
            + "\"fonts\": {\"items\": [{\"activeType\": 0, \"packageID\": \"a.font.Serif\","
            + " \"packageURL\": \"packs/Serif.ttf\", \"salePage\": {}}]},"
            + "\"backgrounds\": {\"items\": [{\"activeType\": 0, \"packageID\": \"a.background.gone\","
            + " \"packageURL\": \"packs/missing.zip\", \"salePage\": {}}]}}";

    @Test
    public void catalogOrderFoldersAndLockStatePerActiveType() throws Exception {
        TestPhotos.freshProcess();
        Context context = RuntimeEnvironment.getApplication();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matches on the full request path, so every catalog URL must resolve under
                // /store/; anything else, such as packs/missing.zip, gets a 404.
                switch (request.getPath()) {
                    case "/store/store_config.json":
                        return new MockResponse().setBody(CATALOG);
                    case "/store/packs/one.zip":
                        return new MockResponse().setBody(new Buffer().write(zip("01.png")));
                    case "/store/packs/Serif.ttf":
                        return new MockResponse().setBody("font");
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        // The trailing slash matters: relative catalog URLs resolve under it, so icons/paid.png
        // becomes /store/icons/paid.png, as asserted below. commit() writes synchronously, so the
        // value is in place before the manager is first taken.
        AppPreferences.getPrefs(context).edit().putString(StoreManager.KEY_BASE_URL, server.url("/store/").toString()).commit();
        StoreManager store = StoreManager.getInstance();
        assertTrue(idleUntil(() -> !store.isLoadingData()));

        // Listed by "order"; names are the packageID's last part in lower case; relative URLs are
        // the server's.
        List<StoreItem> stickers = store.getItems();
        assertEquals("video", stickers.get(0).packageName);
        assertEquals("paid", stickers.get(1).packageName);
        assertEquals(server.url("/store/icons/paid.png").toString(), stickers.get(1).iconUrl);
        assertEquals("http://elsewhere.example/v.png", stickers.get(0).iconUrl);
        assertEquals(3, AppPreferences.getPrefs(context).getInt("LocalStickerPackageVersion", 0));

        // Free packs are unlocked as listed; a video pack unlocks once downloaded, a paid one not.
        StoreItem font = store.findItem("serif");
        // A pref is true while its pack is locked: the free font reads false before any download,
        // and the video pack reads true.
        assertFalse(BillingPrefs.getBooleanPref(context, "serif"));
        assertTrue(BillingPrefs.getBooleanPref(context, "video"));
        store.download(stickers.get(0));
        store.download(stickers.get(1));
        store.download(font);
        assertTrue(idleUntil(() -> StoreManager.isDownloaded(font) && StoreManager.isDownloaded(stickers.get(1))
                && StoreManager.isDownloaded(stickers.get(0))));
        // After download the video pack's pref turns false and the paid one stays true, although
        // both came from the same archive.
        assertFalse(BillingPrefs.getBooleanPref(context, "video"));
        assertTrue(BillingPrefs.getBooleanPref(context, "paid"));
        String save = AppPreferences.getSavePath(context);
        assertEquals(save + "/.sticker/video", StoreManager.getPackageDir(stickers.get(0)));
        assertEquals(save + "/.font/serif", StoreManager.getPackageDir(font));
        // The font file keeps the last part of its URL as its name, inside the folder named by the
        // lower-case package name.
        assertTrue(new java.io.File(save + "/.font/serif/Serif.ttf").isFile());

        // A pack the server does not have fails: its rows offer Retry.
        StoreItem gone = store.findItem("gone");
        store.download(gone);
        // Progress -1 marks a failed download; comparing through Integer.equals lets a null
        // progress read as not yet failed instead of throwing.
        assertTrue(idleUntil(() -> Integer.valueOf(-1).equals(store.getDownloadProgress("gone"))));
        assertFalse(StoreManager.isDownloaded(gone));
        server.shutdown();
    }

    /**
     * Builds an in-memory zip with one entry of the given name holding three bytes. The
     * ZipOutputStream is closed before toByteArray so that the central directory has been written
     * and the archive can be read.
     */
    private static byte[] zip(String name) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(bytes)) {
                out.putNextEntry(new ZipEntry(name));
                out.write(new byte[]{1, 2, 3});
            }
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
