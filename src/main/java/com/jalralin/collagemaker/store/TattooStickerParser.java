/*
 * Reads a tattoo sticker description from an app asset on the io scheduler, parses it into a
 * TattooStoreItem and delivers the result to a callback on the main thread. The callback supplies
 * the asset path and receives either the parsed item or null when any step fails. Each call starts
 * its own subscription, and nothing is kept between calls.
 */
package com.jalralin.collagemaker.store;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.StreamUtils;
import com.jalralin.collagemaker.store.bean.TattooStoreItem;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class TattooStickerParser {
    /**
     * A null context or callback returns at once and the callback is never called.
     */
    public static void parse(final Context context, final ParseCallback callback) {
        if (context == null || callback == null) {
            LogUtils.log("TattooStickerParser", "parserTattooSticker failed: context == null || callback == null");
            return;
        }
        Observable.create(new ObservableOnSubscribe<TattooStoreItem>() {
            @Override
            public final void subscribe(final ObservableEmitter<TattooStoreItem> emitter) throws IOException, JSONException {
                // Opening the asset, reading it or parsing the JSON may throw; RxJava routes a
                // throw from subscribe to the error consumer below.
                final InputStream in = context.getAssets().open(callback.getAssetPath());
                final String jsonStr = StreamUtils.readString(in, "utf-8");
                // Empty content is reported as an error, so the callback receives null.
                if (TextUtils.isEmpty(jsonStr)) {
                    emitter.onError(new NullPointerException("parserTattooSticker failed: jsonstr is empty"));
                    emitter.onComplete();
                    return;
                }
                final JSONObject jsonObject = new JSONObject(jsonStr);
                // getInt throws when "type" is missing or not a number, so such a file also ends
                // in the error path.
                LogUtils.log("TattooStickerParser", "parserTattooSticker type:" + jsonObject.getInt("type"));
                // At most one item is emitted per call.
                emitter.onNext(TattooStoreItem.parse(jsonObject));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TattooStoreItem>() {
            @Override
            public final void accept(final TattooStoreItem tattooStoreItem) {
                LogUtils.log("TattooStickerParser", "parserTattooSticker success");
                callback.onParsed(tattooStoreItem);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                // A failure hands the callback null, so the panel falls back to its defaults.
                LogUtils.error("TattooStickerParser", "parserTattooSticker failed:", error);
                callback.onParsed(null);
            }
        }, new Action() {
            // Completion needs no work, because the result has already been delivered through
            // onNext.
            @Override
            public final void run() {
            }
        });
    }

    /**
     * Implemented by the caller: getAssetPath is called on the io thread inside subscribe, and
     * onParsed is called on the main thread.
     */
    public interface ParseCallback {
        String getAssetPath();

        void onParsed(TattooStoreItem tattooStoreItem);
    }
}
