/*
 * Static helpers that read from a Context. They give pixel sizes from the display metrics, and the
 * app's version, resources and locale from its configuration and package manager. They also check
 * whether other packages are installed, open store pages, and check from the header alone that a
 * URI holds an image. Each call reads the context anew, and nothing is cached.
 */
package com.jalralin.baseutils.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;

import com.jalralin.collagemaker.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * Screen sizes, the app's own version and resources, and other installed apps.
 */
public final class DimensionUtils {
    private DimensionUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: at density 1.5, 16 dp is 24 px, and 8.5 dp is 12.75, which
        // rounds to 13.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 0 when the package can't be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Gives an empty string rather than null when the package can't be read.
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for no extra data.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * An android.resource URI naming the resource by type and entry, e.g.
     * "android.resource://com.example/drawable/pattern".
     */
    public static Uri getResourceUri(Context context, int resId) {
        // Built from the names the resource table holds for the id; an id it doesn't hold makes
        // these calls throw.
        return Uri.parse("android.resource://" + context.getResources().getResourcePackageName(resId)
                + "/" + context.getResources().getResourceTypeName(resId)
                + "/" + context.getResources().getResourceEntryName(resId));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds counts; the info is dropped.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's store page in the store app, else in a browser.
     */
    public static void openAppInStore(Activity activity, String packageName) {
        try {
            // Tries the store scheme first; when no app handles it, the web page; when that also
            // fails, it only logs.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e2) {
                LogUtils.error("DimensionUtils", "no app opens the store page of " + packageName, e2);
            }
        }
    }

    /**
     * Crash reporting runs in release builds only.
     */
    public static boolean isFabricEnabled(Context context) {
        // True unless the app is built debuggable.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The height of the system status bar; 0 when the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's dimension by name; an id of 0 means there is no such resource.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The language of the app's texts as a store text-map key: the ISO code, e.g. "en", "de";
     * Chinese also names the script's region, e.g. "zh-CN", "zh-TW".
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            // Falls back to the JVM default when the configuration has no locale.
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        // Only Chinese keeps its country: zh_TW gives "zh-TW" and zh alone gives "zh", while en_US
        // gives just "en".
        if ("zh".equals(language) && !TextUtils.isEmpty(locale.getCountry())) {
            return language + "-" + locale.getCountry();
        }
        return language;
    }

    /**
     * True on a large screen (7 inch and up).
     */
    public static boolean isTablet(Context context) {
        // Takes the size bits of screenLayout; large and extra-large both pass the >= test, normal
        // and small don't.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when the app's texts run right to left.
     */
    public static boolean isRtl(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Uses the same locale fallback as getLanguage; the direction comes from the locale, not
        // from any view.
        return TextUtilsCompat.getLayoutDirectionFromLocale(locale == null ? Locale.getDefault() : locale)
                == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /** validateUri: the image can be read. */
    public static final int URI_OK = 0;
    /** validateUri: nothing can be read from the URI. */
    public static final int URI_UNREADABLE = 1;
    /** validateUri: the URI can be read but holds no image the app decodes. */
    public static final int URI_NOT_IMAGE = 2;

    /**
     * Checks that the URI (a file, content or resource URI) holds an image: URI_OK, else
     * URI_UNREADABLE or URI_NOT_IMAGE.
     */
    public static int validateUri(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header into outWidth and outHeight; no pixels are allocated, and the
        // decode call returns null.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                // A content provider may hand back null instead of throwing.
                return URI_UNREADABLE;
            }
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            // A missing file shows up as FileNotFoundException, which is an IOException; a missing
            // permission shows up as SecurityException.
            LogUtils.error("DimensionUtils", "can't read " + uri, e);
            return URI_UNREADABLE;
        }
        // When the decoder can't read the data, the sizes are not positive, so a text file, for
        // example, gives URI_NOT_IMAGE.
        return options.outWidth > 0 && options.outHeight > 0 ? URI_OK : URI_NOT_IMAGE;
    }

    /**
     * The image an empty collage cell shows until a photo is put in, as a resource URI string.
     */
    public static String getDefaultImagePath(Context context) {
        // Builds the string through getResourceUri, from the resource's names.
        return getResourceUri(context, R.drawable.default_cell_image).toString();
    }

    public static String getStackTraceString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // printStackTrace writes the whole trace, causes included, into the string writer.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
