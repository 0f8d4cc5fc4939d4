package com.jalralin.collagemaker.store;

import a.b.d_2;
import a.b.e_2;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.StreamUtils;
import com.jalralin.collagemaker.store.bean.TattooStoreItem;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a tattoo sticker JSON asset and delivers one TattooStoreItem.
 */
public final class TattooStickerParser {
    /**
     * Only context is checked up front. A null context returns at once and the callback is never
     * called.
     */
    public static void parse(final Context context, final ParseCallback callback) {
        if (context == null) {
            LogUtils.log("TattooStickerParser", "parserTattooSticker failed: context == null || callback == null");
            return;
        }
        a.b.c_2.a(new e_2<TattooStoreItem>() {
            @Override
            public final void a(final d_2<TattooStoreItem> emitter) throws IOException, JSONException {
                final InputStream open = context.getAssets().open(callback.getAssetPath());
                final String jsonStr = StreamUtils.readString(open, "utf-8");
                // An empty file goes down the error path with this message and never reaches the
                // JSON parser.
                if (TextUtils.isEmpty(jsonStr)) {
                    emitter.a(new NullPointerException("parserTattooSticker failed: jsonstr is empty"));
                    emitter.s_();
                    return;
                }
                final JSONObject jsonObject = new JSONObject(jsonStr);
                // getInt throws JSONException when "type" is missing or not a number, so such a
                // file fails here before TattooStoreItem.parse runs.
                LogUtils.log("TattooStickerParser", "parserTattooSticker type:" + jsonObject.getInt("type"));
                emitter.a(TattooStoreItem.parse(jsonObject));
                emitter.s_();
            }
        }).b(a.b.g.a_2.b()).a(a.b.a.b.a_2.a()).a(new a.b.d.d() {
            @Override
            public final void a(final Object o) {
                final TattooStoreItem tattooStoreItem = (TattooStoreItem) o;
                LogUtils.log("TattooStickerParser", "parserTattooSticker success");
                // A null callback or a null parsed item is dropped without notice.
                if (callback != null && tattooStoreItem != null) {
                    callback.onParsed(tattooStoreItem);
                }
            }
        }, new a.b.d.d() {
            @Override
            public final void a(Object o) {
                // Failures are only logged; the callback receives nothing.
                LogUtils.error("TattooStickerParser", "parserTattooSticker failed:", (Throwable) o);
            }
        }, new a.b.d.a_2() {
            @Override
            public final void a() {
            }
        });
    }

    public interface ParseCallback {
        String getAssetPath();

        void onParsed(TattooStoreItem tattooStoreItem);
    }
}
