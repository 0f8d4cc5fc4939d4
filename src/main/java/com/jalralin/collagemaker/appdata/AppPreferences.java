/*
 * Stores and reads the app's user settings in one private SharedPreferences file named
 * "collagemaker". Nearly every method calls getPrefs, then either reads one key with a fixed
 * fallback default or writes one key through an editor committed with apply(). Settings that
 * differ between single-photo and collage editing take a boolean and choose between two keys; the
 * single-photo key is built by appending AppConfig.getKeySuffix(). upgradePreferences compares the
 * stored CollageVersionCode with the installed version code to remap background settings and
 * language names and to remove obsolete keys. Recent emojis and recent stickers are stored as
 * single strings ('#'-separated and JSON) and turned back into lists on read.
 */
package com.jalralin.collagemaker.appdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.JsonUtils;
import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.share.AppUtils;
import com.jalralin.collagemaker.R;

import java.util.ArrayList;

/**
 * Holds no instance state; every setting lives in the SharedPreferences file, so values written
 * through one method are visible to any other method reading the same key.
 */
public final class AppPreferences {

    /**
     * Only a NullPointerException triggers the fallback to the
     * application context. If the fallback also fails, this returns null.
     */
    public static SharedPreferences getPrefs(Context context) {
        // Stays null unless one of the two lookups below succeeds, so a null return means both
        // lookups failed.
        SharedPreferences prefs = null;
        try {
            prefs = context.getSharedPreferences("collagemaker", Context.MODE_PRIVATE);
        } catch (NullPointerException e) {
            e.printStackTrace();

            // Fall back to the application context when the given context is unusable
            try {
                prefs = CollageMakerApplication.getAppContext()
                    .getSharedPreferences("collagemaker", Context.MODE_PRIVATE);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Only logs; the null is still returned to the caller.
            if (prefs == null) {
                LogUtils.log("PreferenceException",
                        "getSharedPreferences return null," + context);
            }

        }
        return prefs;
    }

    /**
     * Checks whether the key is stored at all, whatever its value; a key removed by
     * upgradePreferences reports false.
     */
    public static boolean hasKey(Context context, String key) {
        return getPrefs(context).contains(key);
    }

    public static String getLanguage(Context context) {
        return getPrefs(context).getString("language", "");
    }

    public static void setLanguage(Context context, String language) {
        getPrefs(context).edit().putString("language", language).apply();
    }

    /**
     * 0 when the key was never written; upgradePreferences treats 0 as the case for clearing every
     * listed obsolete key.
     */
    public static int getVersionCode(Context context) {
        return getPrefs(context).getInt("CollageVersionCode", 0);
    }

    /**
     * Called with oldVersion read from the file and newVersion from the installed package. Every
     * change goes into one editor and is committed by the single apply() at the end, so the
     * migration and the key removals land together.
     */
    public static void upgradePreferences(Context context) {
        final int oldVersion = getVersionCode(context);
        // The installed app's version code, compared against the stored one to decide which
        // migration steps run.
        final int newVersion = DimensionUtils.getVersionCode(context);
        LogUtils.log("Preferences", "onUpgrade oldVersion = " + oldVersion);
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // Runs only when moving from a stored version between 1 and 56 to 57 or later. For
        // example, old 50 and new 60 take this branch; old 0 (nothing stored) or old 57 skip it.
        if (oldVersion > 0 && oldVersion < 57 && newVersion >= 57) {
            editor.putBoolean("EnableMoreNew", true);
            // The background values are read through the application context. Both it and the
            // given context open the same "collagemaker" file, so they read the values this editor
            // will overwrite.
            Context appContext = CollageMakerApplication.getAppContext();
            if (appContext != null) {
                // Each stored mode is converted into a type and an ID and written back to the same
                // slot. With a stored BackgroundMode of 8, the result is (16, "B1"), so
                // BackgroundMode becomes 16 and BackgroundID becomes "B1".
                Pair<Integer, String> result = getBackgroundByMode(
                    getPrefs(appContext).getInt("BackgroundMode",
                        2), "Blur", 2);
                editor.putString("BackgroundID", result.second);
                editor.putInt("BackgroundMode", result.first);
                result = getBackgroundByMode(getPrefs(appContext).getInt("SingleBackgroundMode1", 2),
                    "Blur", 2);
                editor.putString("SingleBackgroundID1", result.second);
                editor.putInt("SingleBackgroundMode1", result.first);
                result = getBackgroundByMode(getPrefs(appContext).getInt("SingleBackgroundMode2", 2),
                    "Blur", 2);
                editor.putString("SingleBackgroundID2", result.second);
                editor.putInt("SingleBackgroundMode2", result.first);
                // The free-layout background falls back to mode 512 when unset, which maps to (16,
                // "H1"); the "H1"/16 arguments are used only for a mode absent from the table.
                result = getBackgroundByMode(getPrefs(appContext).getInt("FreeBgMode", 512),
                    "H1", 16);
                editor.putString("FreeBgID", result.second);
                editor.putInt("FreeBgMode", result.first);
            }

            // Replaces a few stored language names with other spellings; any other value,
            // including an empty string, matches no case and is left unchanged.
            switch (getLanguage(CollageMakerApplication.getAppContext())) {
                case "Espa\u00f1a":
                    editor.putString("language", "Espa\u00f1ol");
                    break;
                case "\u0939\u093f\u0902\u0926\u0940":
                    editor.putString("language", "\u0939\u093f\u0928\u094d\u0926\u0940");
                    break;
                case "\u0420\u0443\u0441\u0441\u043a\u0438\u0439 \u044f\u0437\u044b\u043a":
                    editor.putString("language",
                        "\u0420\u0443\u0441\u0441\u043a\u0438\u0439");
                    break;
                case "slovensk\u00fd jazyk":
                    editor.putString("language", "Sloven\u010dina");
                    break;
                case "Indonesia":
                    editor.putString("language", "Bahasa Indonesia");
                    break;
                case "ti\u1ebfng Vi\u1ec7t":
                    editor.putString("language", "Ti\u1ebfng Vi\u1ec7t");
                    break;
            }
        }
        // Cases fall through so that older versions drop every later obsolete key as well
        switch (oldVersion) {
            // A missing version key gives 0, which runs this case and every case below it,
            // removing every listed key.
            case 0:
                editor.remove("isShowFollowME")
                    .remove("CollageSwapGuideShowFlag")
                    .remove("EnabelGradientBgHot")
                    .remove("EnabelE1BgNew")
                    .remove("EnabelF1BgNew")
                    .remove("EnabelH1BgNew")
                    .remove("EnabelStickerMummyNew")
                    .remove("EnabelStickerSoonlineNew")
                    .remove("EnabelStickerSpeechbubbleNew")
                    .remove("EnabelStickerBabyWishNew")
                    .remove("EnabelStickerOneFineDayNew")
                    .remove("EnabelStickerFathersDayNew")
                    .remove("DefaultPatternPager")
                    .remove("EnabelSnapNew")
                    .remove("EnabelPatternEmojiNew")
                    .remove("EnabelPatternHalloweenNew")
                    .remove("StickerIndependenceDayNew")
                    .remove("EnabelStickerOmgNew")
                    .remove("EnabledHalloweenStickerNew");
            // Entering at 46 removes this key and then, by falling through, every key from the
            // later cases; 47 and 48 skip this line.
            case 46:
                editor.remove("EnabelPatternOrnamentsNew");
            case 47:
            case 48:
                editor.remove("EnabelPatternHalloweenNew")
                    .remove("StickerIndependenceDayNew")
                    .remove("EnabelStickerOmgNew")
                    .remove("EnabledHalloweenStickerNew");
            // For example, a stored version of 49 removes only this key, the one in case 53 and
            // the group in case 56. A version such as 50, 52 or 57 matches no case, so nothing is
            // removed.
            case 49:
                editor.remove("EnabelPatternThanksgivingNew");
            case 53:
                editor.remove("EnabelPatternXmasNew");
            case 54:
            case 55:
            case 56:
                // The last group, reached by every entry point; it removes EnableBgNewMark, so
                // isStoreNewMarkEnabled returns its default of true again after an upgrade from 56
                // or earlier.
                editor.remove("EnabelPatternEmoji2New")
                    .remove("EnabelPatternPartyrsNew")
                    .remove("EnableStickerNewMark")
                    .remove("EnableBgNewMark")
                    .remove("EnableBodyNewMark");
        }

        // apply() updates the in-memory values at once and writes to disk in the background, so
        // later reads in the same process see the migrated values.
        editor.apply();
    }

    /**
     * Translates a stored mode value into a (type, background ID) pair. The backgroundId and
     * backgroundType arguments are the result only when the mode matches none of the cases.
     */
    private static Pair<Integer, String> getBackgroundByMode(int backgroundMode,
                                                             String backgroundId,
                                                             int backgroundType) {
        // Only the listed values, 1 and the powers of two from 2 to 32768, are recognised. Mode 32
        // gives (4, "White"), mode 2 gives (2, "Blur"), and mode 3 returns the caller's fallback
        // unchanged.
        switch (backgroundMode) {
            case 1:
                backgroundType = 1;
                backgroundId = "Color";
                break;
            case 2:
                backgroundType = 2;
                backgroundId = "Blur";
                break;
            case 4:
                backgroundType = 16;
                backgroundId = "A1";
                break;
            case 8:
                backgroundType = 16;
                backgroundId = "B1";
                break;
            case 16:
                backgroundType = 16;
                backgroundId = "C1";
                break;
            case 32:
                backgroundType = 4;
                backgroundId = "White";
                break;
            case 64:
                backgroundType = 16;
                backgroundId = "G1";
                break;
            case 128:
                backgroundType = 16;
                backgroundId = "E1";
                break;
            case 256:
                backgroundType = 16;
                backgroundId = "F1";
                break;
            case 512:
                backgroundType = 16;
                backgroundId = "H1";
                break;
            case 1024:
                backgroundType = 16;
                backgroundId = "Emoji";
                break;
            case 2048:
                backgroundType = 16;
                backgroundId = "Ornaments";
                break;
            case 4096:
                backgroundType = 16;
                backgroundId = "Halloween";
                break;
            case 8192:
                backgroundType = 16;
                backgroundId = "Thanksgiving";
                break;
            case 16384:
                backgroundType = 16;
                backgroundId = "Xmas";
                break;
            case 32768:
                backgroundType = 16;
                backgroundId = "Emoji2";
                break;
        }
        // first is the type and second is the ID, the order that upgradePreferences reads them
        // back in.
        return new Pair<>(backgroundType, backgroundId);
    }

    public static int getSavedCount(Context activity) {
        return getPrefs(activity).getInt("SavedCount", 0);
    }

    public static void setSavedCount(Context activity, int savedCount) {
        getPrefs(activity).edit().putInt("SavedCount", savedCount).apply();
    }

    public static boolean isRated(Context activity) {
        return getPrefs(activity).getBoolean("isRated", false);
    }

    public static void setRated(Context activity) {
        getPrefs(activity).edit().putBoolean("isRated", true).apply();
    }

    public static int getRateCount(Context activity) {
        return getPrefs(activity).getInt("getRateCount", 0);
    }

    public static String getUuid(Context activity) {
        return getPrefs(activity).getString("uuid", "");
    }

    public static int getNewUserVersion(Context activity) {
        return getPrefs(activity).getInt("NewUserVersion", -1);
    }

    public static void setLogCollection(Context activity, boolean enabled) {
        getPrefs(activity).edit().putBoolean("logCollection", enabled).apply();
    }

    /**
     * Returns the stored folder only when it exists in the file and passes FileUtils.isValidPath;
     * otherwise it returns AppUtils.getInCollageFolder(). The fallback is not written back, so the
     * stored value stays as it was.
     */
    public static String getSavePath(Context activity) {
        String savePath;
        // contains() is checked first, so a null stored value and a missing key both lead to the
        // default folder.
        if (getPrefs(activity).contains("savePath")) {
            savePath = getPrefs(activity).getString("savePath", null);
            if (FileUtils.isValidPath(savePath)) {
                return savePath;
            }
        }
        savePath = AppUtils.getInCollageFolder();

        return savePath;
    }

    public static void setSavePath(Context activity, String savePath) {
        getPrefs(activity).edit().putString("savePath", savePath).apply();
    }

    public static String getGpuModel(Context activity) {
        return getPrefs(activity).getString("gpuModel", "");
    }

    public static void setImageBgBlurLevel(Context context, int blurLevel) {
        getPrefs(context).edit().putInt("imageBgBlurLevel", blurLevel).apply();
    }

    public static void setIsImageCustomMode(Context context, boolean isImageCustomMode) {
        getPrefs(context).edit().putBoolean("IsImageCustomMode", isImageCustomMode).apply();
    }

    /**
     * -1 when unset. The single-photo color uses a key ending in the current
     * AppConfig.getKeySuffix(), so each suffix keeps its own color, while the collage color uses
     * one fixed key.
     */
    public static int getImageBgColor(Context context, boolean single) {
        if (single) {
            return getPrefs(context).getInt("SingleImageBGColor" + AppConfig.getKeySuffix(), -1);
        } else {
            return getPrefs(context).getInt("ImageBGColor", -1);
        }
    }

    public static void setImageBgColor(Context context, int imageBgColor, boolean single) {
        if (single) {
            getPrefs(context).edit().putInt("SingleImageBGColor" + AppConfig.getKeySuffix(), imageBgColor)
                .apply();
        } else {
            getPrefs(context).edit().putInt("ImageBGColor", imageBgColor).apply();
        }
    }

    /**
     * A null Uri writes nothing, so the previously stored pattern stays in place.
     */
    public static void setBgPatternUri(Context context, Uri patternUri, boolean single) {
        if (patternUri != null) {
            if (single) {
                getPrefs(context).edit().putString("SingleBGPatternUri" + AppConfig.getKeySuffix(),
                    patternUri.toString()).apply();
            } else {
                getPrefs(context).edit().putString("BGPatternUri", patternUri.toString())
                    .apply();
            }
        }
    }

    /**
     * A missing or empty stored string yields the URI of the built-in pattern_basic_001 drawable
     * instead of an empty Uri.
     */
    public static Uri getBgPatternUri(Context context, boolean single) {
        String uri;
        if (single) {
            uri = getPrefs(context).getString("SingleBGPatternUri" + AppConfig.getKeySuffix(), "");
        } else {
            uri = getPrefs(context).getString("BGPatternUri", "");
        }
        Uri defPatternUri = DimensionUtils.getResourceUri(context, R.drawable.pattern_basic_001);
        return TextUtils.isEmpty(uri) ? defPatternUri : Uri.parse(uri);
    }

    public static void setBackgroundId(Context context, String backgroundId, boolean single) {
        if (single) {
            getPrefs(context).edit().putString("SingleBackgroundID" + AppConfig.getKeySuffix(), backgroundId)
                .apply();
        } else {
            getPrefs(context).edit().putString("BackgroundID", backgroundId).apply();
        }
    }

    /**
     * The defaults differ: "Blur" for a single photo and "White" for a collage.
     */
    public static String getBackgroundId(Context context, boolean single) {
        if (single) {
            return getPrefs(context).getString("SingleBackgroundID" + AppConfig.getKeySuffix(), "Blur");
        } else {
            return getPrefs(context).getString("BackgroundID", "White");
        }

    }

    public static void setBackgroundMode(Context context, int mode, boolean single) {
        if (single) {
            getPrefs(context).edit().putInt("SingleBackgroundMode" + AppConfig.getKeySuffix(), mode).apply();
        } else {
            getPrefs(context).edit().putInt("BackgroundMode", mode).apply();
        }
    }

    /**
     * Defaults are 2 for a single photo and 4 for a collage; in getBackgroundByMode's table these
     * are the Blur mode and the "A1" pattern mode.
     */
    public static int getBackgroundMode(Context context, boolean single) {
        if (single) {
            return getPrefs(context).getInt("SingleBackgroundMode" + AppConfig.getKeySuffix(), 2);
        } else {
            return getPrefs(context).getInt("BackgroundMode", 4);
        }
    }

    public static int getGlScaleProgress(Context context) {
        return getPrefs(context).getInt("GlScaleProgress", 0);
    }

    public static void setGlImageBlurLevel(Context context, int blurLevel) {
        getPrefs(context).edit().putInt("GlimageBgBlurLevel", blurLevel).apply();
    }

    public static void setGlImageBgColor(Context context, int imageBgColor) {
        getPrefs(context).edit().putInt("GlImageBGColor", imageBgColor).apply();
    }

    /**
     * Ignores a null Uri and keeps the previous value, the same as setGlBgCustomUri below.
     */
    public static void setGlBgPatternUri(Context context, Uri patternUri) {
        if (patternUri != null) {
            getPrefs(context).edit().putString("GlBGPatternUri", patternUri.toString()).apply();
        }
    }

    public static void setGlBgCustomUri(Context context, Uri customUri) {
        if (customUri != null) {
            getPrefs(context).edit().putString("GlBGCustomUri", customUri.toString()).apply();
        }
    }

    public static void setGlBackgroundMode(Context context, int mode) {
        getPrefs(context).edit().putInt("GlBackgroundMode", mode).apply();
    }

    public static void setGlBackgroundId(Context context, String backgroundId) {
        getPrefs(context).edit().putString("GlBackgroundID", backgroundId).apply();
    }

    public static String getGlBackgroundId(Context context) {
        return getPrefs(context).getString("GlBackgroundID", "Blur");
    }

    /**
     * Stores the mode and the color through two separate editors, each committed with its own
     * apply(). Both getters below return -1 when nothing was saved.
     */
    public static void setBackgroundBeforeFrame(Context context, int mode, int color) {
        getPrefs(context).edit().putInt("BackgroundModeBeforeFrame", mode).apply();
        getPrefs(context).edit().putInt("BackgroundColorBeforeFrame", color).apply();
    }

    public static int getBackgroundModeBeforeFrame(Context context) {
        return getPrefs(context).getInt("BackgroundModeBeforeFrame", -1);
    }

    public static int getBackgroundColorBeforeFrame(Context context) {
        return getPrefs(context).getInt("BackgroundColorBeforeFrame", -1);
    }

    /**
     * When unset, the default depends on orientation: 1 for vertical and 2 otherwise. Once a
     * position is stored, isVertical has no effect.
     */
    public static int getImagePositionMode(Context context, boolean isVertical) {
        return getPrefs(context).getInt("imagePositionMode" + AppConfig.getKeySuffix(),
                isVertical ? 1 : 2);
    }

    public static void setImagePositionMode(Context contextWeakReference, int position) {
        getPrefs(contextWeakReference).edit()
                .putInt("imagePositionMode" + AppConfig.getKeySuffix(), position).apply();
    }

    public static boolean isNewUser(Context contextWeakReference) {
        return getPrefs(contextWeakReference).getBoolean("isNewUser", true);
    }

    public static void setShowAnimCircleVersion(Context contextWeakReference, int version) {
        getPrefs(contextWeakReference).edit().putInt("ShowAnimCircleVersion", version).apply();
    }

    /**
     * Decodes a single '#'-joined string into a list; a missing or empty string gives an empty
     * list.
     */
    public static ArrayList<String> getRecentEmojis(Context context) {
        ArrayList<String> emojis = new ArrayList<>();

        try {
            String recentEmojiArrayString = getPrefs(context).getString("recentEmojiArray", null);
            if (recentEmojiArrayString != null && !recentEmojiArrayString.equals("")) {
                // String.split drops trailing empty parts: "a#b#" gives [a, b]. A leading '#'
                // keeps an empty first entry, so "#a" gives ["", "a"].
                String[] recentEmojiArray = recentEmojiArrayString.split("#");

                for (String emoji : recentEmojiArray) {
                    emojis.add(emoji);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return emojis;
    }

    public static boolean isNoGA(Context context) {
        return getPrefs(context).getBoolean("NoGA", false);
    }

    public static float getCollagePercentageAbnormity(Context context) {
        return getPrefs(context).getFloat("CollagePercentageAbnormuty", 0.98F);
    }

    public static float getCollagePercentageBorder(Context context) {
        return getPrefs(context).getFloat("CollagePercentageBorder", 1.0F);
    }

    public static float getCollagePercentageRadius(Context context) {
        return getPrefs(context).getFloat("CollagePercentageRadius", 0.0F);
    }

    public static String getRecentPhotoFolder(Context contextWeakReference) {
        return getPrefs(contextWeakReference).getString("RecentPhotoFolder", null);
    }

    public static void setRecentPhotoFolder(Context contextWeakReference, String folder) {
        getPrefs(contextWeakReference).edit().putString("RecentPhotoFolder", folder).apply();
    }

    public static void setFirstPhotoInterstitialFinished(Context context, boolean finished) {
        getPrefs(context).edit().putBoolean("isFirstPhotoInterstitialFinished", finished).apply();
    }

    public static int getPhotoSaveTimesSinceLastInterstitial(Context contextWeakReference) {
        return getPrefs(contextWeakReference).getInt("PhotoSaveTimesSinceLastInterstitial", 0);
    }

    public static void setPhotoSaveTimesSinceLastInterstitial(Context contextWeakReference,
                                                              int photoSaveTimesSinceLastInterstitial) {
        getPrefs(contextWeakReference).edit()
                .putInt("PhotoSaveTimesSinceLastInterstitial", photoSaveTimesSinceLastInterstitial)
                .apply();
    }

    /**
     * Decodes the stored JSON array of URI strings. File URIs are checked on disk and kept only if
     * the file exists, while any other scheme is added without a check.
     */
    public static ArrayList<Uri> getRecentStickers(Context contextWeakReference) {
        ArrayList<Uri> stickerUriList = new ArrayList<>();

        String recentStickerUris =
                getPrefs(contextWeakReference).getString("RecentSticker", "");
        try {
            if (!TextUtils.isEmpty(recentStickerUris)) {
                // The cast to ArrayList<String> is unchecked. If the JSON holds a different shape,
                // the exception is caught below and the list built so far is returned.
                ArrayList<String> listString = (ArrayList<String>) JsonUtils.fromJson(recentStickerUris);
                for (String uriString : listString) {
                    Uri uri = Uri.parse(uriString);

                    // Local sticker files that no longer exist are removed instead of listed
                    if (uri != null && ListUtils.isFileUri(uri.toString())) {
                        if (FileUtils.exists(uri)) {
                            stickerUriList.add(uri);
                        } else {
                            // Deleting the stale entry's path has no effect on the stored JSON
                            // string, which still lists the URI until it is rewritten.
                            FileUtils.delete(ListUtils.getPath(uri));
                        }
                    } else {
                        stickerUriList.add(uri);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stickerUriList;
    }

    public static void setSelectFontPosition(Context contextWeakReference, int fontPosition) {
        getPrefs(contextWeakReference).edit().putInt("SelectFontPosition", fontPosition).apply();

    }

    /**
     * A null or empty font name is ignored, so the previously saved font is kept.
     */
    public static void setKeyTextFont(Context context, String keyTextFont) {
        if (!TextUtils.isEmpty(keyTextFont)) {
            getPrefs(context).edit().putString("KEY_TEXT_FONT", keyTextFont).apply();
        }
    }

    public static long getAppWallClickedTime(Context contextWeakReference) {
        return getPrefs(contextWeakReference).getLong("appWallClickedTime", 0L);
    }

    /**
     * One key per image count; for count 3 the key is "TemplateDrawableId_3".
     */
    public static void setTemplateDrawableId(Context contextWeakReference, int count, int drawableId) {
        LogUtils.log("Preferences", "setTemplateDrawableId count = " + count + ", id = " + drawableId);
        getPrefs(contextWeakReference).edit().putInt("TemplateDrawableId_" + count, drawableId).apply();
    }

    /**
     * Falls back to FrameLayoutUtils.getDefaultTemplateDrawableId for that same count when nothing
     * is stored for it.
     */
    public static int getTemplateDrawableId(Context contextWeakReference, int count) {
        return getPrefs(contextWeakReference).getInt("TemplateDrawableId_" + count,
                FrameLayoutUtils.getDefaultTemplateDrawableId(count));
    }

    public static void disableHintDragSwap(Context contextWeakReference) {
        getPrefs(contextWeakReference).edit().putBoolean("enabledHintDragSwap", false).apply();
    }

    /**
     * The "new" mark on the background list's Store cell, shown until the cell is tapped.
     */
    public static boolean isStoreNewMarkEnabled(Context context) {
        return getPrefs(context).getBoolean("EnableBgNewMark", true);
    }

    /**
     * Sets the same key that isStoreNewMarkEnabled reads, so the mark stays hidden until
     * upgradePreferences removes the key.
     */
    public static void setStoreNewMarkShown(Context context) {
        getPrefs(context).edit().putBoolean("EnableBgNewMark", false).apply();
    }

    public static boolean isShowAnimCircleEnabled(Context context) {
        return getPrefs(context).getBoolean("enabledShowAnimCircle", true);
    }

    public static void setShowAnimCircleEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean("enabledShowAnimCircle", enabled).apply();
    }

    public static void setPatternGradientPosition(Context context, int position) {
        getPrefs(context).edit().putInt("PatternGradientPosition", position).apply();
    }

    public static int getPatternGradientPosition(Context context) {
        return getPrefs(context).getInt("PatternGradientPosition", -1);
    }

    public static int getFreeBorderProgress(Context context) {
        return getPrefs(context).getInt("FreeBorderProgress", 20);
    }

    public static void setFreeBgId(Context context, String freeBgID) {
        getPrefs(context).edit().putString("FreeBgID", freeBgID).apply();
    }

    /**
     * Defaults to "H1" with mode 16 below, matching the pair getBackgroundByMode returns for mode
     * 512.
     */
    public static String getFreeBgId(Context context) {
        return getPrefs(context).getString("FreeBgID", "H1");
    }

    public static void setFreeBgMode(Context context, int freeBgMode) {
        getPrefs(context).edit().putInt("FreeBgMode", freeBgMode).apply();
    }

    public static int getFreeBgMode(Context context) {
        return getPrefs(context).getInt("FreeBgMode", 16);
    }

    public static void setFreeBgColor(Context context, int freeBgColor) {
        getPrefs(context).edit().putInt("FreeBgColor", freeBgColor).apply();
    }

    public static void setIsFreeCustomMode(Context context, boolean isFreeCustomMode) {
        getPrefs(context).edit().putBoolean("IsFreeCustomMode", isFreeCustomMode).apply();
    }

    public static void setFreeBlurLevel(Context context, int freeBlurLevel) {
        getPrefs(context).edit().putInt("FreeBlurLevel", freeBlurLevel).apply();
    }

    public static void setFreeBgGradientPosition(Context context, int position) {
        getPrefs(context).edit().putInt("FreeBgGradientPosition", position).apply();
    }

    public static int getFreeBgGradientPosition(Context context) {
        return getPrefs(context).getInt("FreeBgGradientPosition", -1);
    }

    /**
     * A missing or empty stored string yields the URI of the built-in pattern_h1_08 drawable.
     */
    public static Uri getFreeBgPatternUri(Context context) {
        String uri = getPrefs(context).getString("FreeBGPatternUri", "");
        Uri defPatternUri = DimensionUtils.getResourceUri(
                context,
                R.drawable.pattern_h1_08);

        return (TextUtils.isEmpty(uri) ? defPatternUri : Uri.parse(uri));
    }

    /**
     * Unlike setBgPatternUri, this has no null check, so callers must pass a non-null Uri.
     */
    public static void setFreeBgPatternUri(Context context, Uri pattern) {
        getPrefs(context).edit().putString("FreeBGPatternUri", pattern.toString()).apply();
    }

    public static float getFreeFullScale(Context context) {
        return getPrefs(context).getFloat("FreeFullScale", 1);
    }

    public static void setTextStyle(Context context, int textStyle) {
        getPrefs(context).edit().putInt("TextStyle", textStyle).apply();
    }

    public static long getFirstEnterTime(Context context) {
        return getPrefs(context).getLong("FirstEnterTime", 0L);
    }

    public static void setTargetZoomScale(Context context, float scale) {
        getPrefs(context).edit().putFloat("TargetZoomScale", scale).apply();
    }

    public static float getTargetZoomScale(Context context) {
        return getPrefs(context).getFloat("TargetZoomScale", 0.1F);
    }

    public static int getPositionModeBeforeTattoo(Context context) {
        return getPrefs(context).getInt("PositionModeBeforeTattoo", 1);
    }

    public static int getMaskShapeIndex(Context context) {
        return getPrefs(context).getInt("MaskShapeIndex", 0);
    }

    public static float getMaskShapeScale(Context context) {
        return getPrefs(context).getFloat("MaskShapeScale", 1);
    }

    public static void setLocalStickerPackageVersion(Context context, int version) {
        getPrefs(context).edit().putInt("LocalStickerPackageVersion", version).apply();
    }

    public static void setLocalBgPackageVersion(Context context, int version) {
        getPrefs(context).edit().putInt("LocalBgPackageVersion", version).apply();
    }

    public static void setLocalFontPackageVersion(Context context, int version) {
        getPrefs(context).edit().putInt("LocalFontPackageVersion", version).apply();
    }

    public static void setLocalFilterPackageVersion(Context context, int version) {
        getPrefs(context).edit().putInt("LocalFilterPackageVersion", version).apply();
    }

    public static void setLocalFramePackageVersion(Context context, int version) {
        getPrefs(context).edit().putInt("LocalFramePackageVersion", version).apply();
    }

    public static void disableMove2NewFilter(Context context) {
        getPrefs(context).edit().putBoolean("EnableMove2NewFilter", false).apply();
    }

    public static boolean isMove2NewFilterEnabled(Context context) {
        return getPrefs(context).getBoolean("EnableMove2NewFilter", true);
    }

    public static void setStorageAccessDenied(Context context) {
        getPrefs(context).edit().putBoolean("HasDeniedStorageAccess", true).apply();
    }

    public static boolean hasDeniedStorageAccess(Context context) {
        return getPrefs(context).getBoolean("HasDeniedStorageAccess", false);
    }

    public static int getMaxTextureSize(Context context) {
        return getPrefs(context).getInt("MaxTextureSize", -1);
    }

    public static void disableMoreNew(Context context) {
        getPrefs(context).edit().putBoolean("EnableMoreNew", false).apply();
    }

    /**
     * Defaults to false; upgradePreferences sets it to true when migrating from a version below
     * 57, and disableMoreNew clears it.
     */
    public static boolean isMoreNew(Context context) {
        return getPrefs(context).getBoolean("EnableMoreNew", false);
    }

    /**
     * One flag per layout index; index 2 is stored as "EnableShowLayoutNewMark2".
     */
    public static void setLayoutNewMark(Context context, int index, boolean isNew) {
        getPrefs(context).edit().putBoolean("EnableShowLayoutNewMark" + index, isNew).apply();
    }

    public static boolean isNewMarkTemplate(Context context) {
        return getPrefs(context).getBoolean("EnableNewMarkTemplate", true);
    }

    public static void disableProCelebrate(Context context) {
        getPrefs(context).edit().putBoolean("EnableShowProCelebrate", false).apply();
    }

    public static boolean isProCelebrateEnabled(Context context) {
        return getPrefs(context).getBoolean("EnableShowProCelebrate", true);
    }

    public static int getOpenTime(Context context) {
        return getPrefs(context).getInt("OpenTime", 0);
    }

    /**
     * One flag per ad type string, stored under "EnableAdType" followed by the type; any type
     * never written counts as enabled.
     */
    public static boolean isAdTypeEnabled(Context mContext, String adType) {
        return getPrefs(mContext).getBoolean("EnableAdType" + adType, true);
    }

    public static int getAbTestFlag(Context context) {
        return getPrefs(context).getInt("ABTestFlag", 0);
    }

    public static int getAbTest2Flag(Context context) {
        return getPrefs(context).getInt("ABTest2Flag", 0);
    }

    /**
     * Stored per key suffix, so switching AppConfig.getKeySuffix() reads a different tag, which
     * starts at 0.
     */
    public static void setFullAdTag(Context context, int fullAdTag) {
        getPrefs(context).edit().putInt("ShowFullAdTag" + AppConfig.getKeySuffix(), fullAdTag).apply();
    }

    public static int getFullAdTag(Context context) {
        return getPrefs(context).getInt("ShowFullAdTag" + AppConfig.getKeySuffix(), 0);
    }

    /**
     * The canvas ratio (width / height) chosen for a single photo or for a collage; the default
     * ratio when none is stored.
     */
    public static float getRatioSetting(Context context, boolean single) {
        return getPrefs(context).getFloat(single ? "SingleRatioSetting" + AppConfig.getKeySuffix() : "RatioSetting",
                getDefaultRatioSetting(context, single));
    }

    /**
     * Writes to the key that getRatioSetting reads; the single-photo key includes the current
     * suffix, so a value saved under one suffix is not seen under another.
     */
    public static void setRatioSetting(Context context, float ratio, boolean single) {
        getPrefs(context).edit().putFloat(single ? "SingleRatioSetting" + AppConfig.getKeySuffix() : "RatioSetting",
                ratio).apply();
    }

    /**
     * Square, the first of the ratio list, for both.
     */
    public static float getDefaultRatioSetting(Context context, boolean single) {
        // Returns 1.0 whatever the context and mode, so getRatioSetting falls back to the same
        // ratio in both cases.
        return 1.0f;
    }

    /**
     * The layout chosen for a single photo or for a collage; 0, the first layout, when none is
     * stored.
     */
    public static int getLayoutSetting(Context context, boolean single) {
        return getPrefs(context).getInt(single ? "SingleLayoutSetting" + AppConfig.getKeySuffix() : "LayoutSetting", 0);
    }

    /**
     * Shares its key choice with getLayoutSetting, so the layout saved here is the one read back
     * for the same mode and suffix.
     */
    public static void setLayoutSetting(Context context, int layout, boolean single) {
        getPrefs(context).edit().putInt(single ? "SingleLayoutSetting" + AppConfig.getKeySuffix() : "LayoutSetting",
                layout).apply();
    }
}
