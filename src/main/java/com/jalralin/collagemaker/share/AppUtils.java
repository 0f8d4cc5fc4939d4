/*
 * Static helpers for sharing a saved file through Android intents, showing toasts and error
 * messages, and building working folders under the user's save path. Each share method builds a
 * SEND intent for the file and starts it. Above API 23 it uses a FileProvider content URI with a
 * read grant, and at 23 or below a plain file URI. A share that starts sets
 * AppConfig.shareStarted, and the targeted shares also set AppConfig.shareActivity. When a target
 * app is missing or its share can't start, shareToPackage shows the no_app_dialog layout instead.
 * Save-folder checks report failures through getErrorName and ErrorToastRunnable, and init points
 * LogUtils at the same .log folder that sendFeedbackEmail later attaches files from.
 */
package com.jalralin.collagemaker.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.HashUtils;
import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.MemoryUtils;
import com.jalralin.baseutils.utils.StorageUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppConstants;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.appdata.FileProvider;
import com.crashlytics.android.Crashlytics;
import com.jalralin.collagemaker.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public final class AppUtils {
    /**
     * Shared by showToast and showToastWithOffset. It is created on first use with the application
     * context, and each later call changes only its text, duration and gravity before show(), so
     * both methods drive this one object.
     */
    private static Toast toast;
    public static String tempSuffix = ".temp";
    /**
     * Appended to the app package name to form the FileProvider authority that every getUriForFile
     * call here uses. The single-file share methods catch the IllegalArgumentException thrown when
     * the URI can't be built.
     */
    public static String fileProviderSuffix = ".fileprovider";

    /**
     * Called once when the process starts.
     */
    public static void init(Context context) {
        initInstagramTags(context);
        // getLogDir builds the .log path under the current save path and passes it to
        // FileUtils.ensureDir before LogUtils receives it.
        LogUtils.setLogDir(getLogDir(context));
    }

    public static String getAppPackageName() {
        return getAppContext().getPackageName();
    }

    /**
     * Joins the save path, folder and file name with '/' without checking that they exist. For
     * example, save path /sdcard/inCollage, folder x and file y.jpg give
     * /sdcard/inCollage/x/y.jpg.
     */
    public static String buildPath(Context context, String folderName, String fileName) {
        return AppPreferences.getSavePath(context) + "/" + folderName + "/" + fileName;
    }

    public static Context getAppContext() {
        return CollageMakerApplication.getAppContext();
    }

    public static String getDownloadFailedMessage() {
        return getAppContext().getResources().getString(R.string.download_failed);
    }

    /**
     * Opens a general share with no target package and waits for a result under request code 4.
     */
    public static void shareFile(Activity activity, String FilePath, String type) {
        Intent share = new Intent("android.intent.action.SEND");
        File mFile = new File(FilePath);
        // If getUriForFile throws on this branch, the error is logged and the intent is still
        // started, carrying none of the extras set below.
        if (Build.VERSION.SDK_INT > 23) {
            try {
                Uri uri = FileProvider.getUriForFile(activity, getAppContext().getPackageName() + fileProviderSuffix, mFile);
                LogUtils.log("File Selector", "The selected file shared: " + uri);
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the
                // content URI.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setDataAndType(uri, type);
                share.putExtra("android.intent.extra.STREAM", uri);
                // The self-share flag and the plain file path are attached only on the content-URI
                // branch, not on the API 23 and below branch.
                share.putExtra("EXTRA_KEY_SHARE_SELF", true);
                share.putExtra("EXTRA_KEY_IMAGE_FILE_PATH", FilePath);
            } catch (IllegalArgumentException e) {
                LogUtils.error("File Selector", "The selected file can't be shared: " + mFile.toString(), e);
            }
        } else {
            share.putExtra("android.intent.extra.STREAM", Uri.fromFile(mFile));
            share.setType(type);
            share.setFlags(4194304);
        }
        try {
            // shareStarted is set only when startActivityForResult returns without throwing. A
            // missing handler is printed and leaves the flag unchanged.
            activity.startActivityForResult(share, 4);
            AppConfig.shareStarted = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void shareToInstagram(Activity activity, String FilePath, String type) {
        // Delegates to shareToPackage, so an empty path or a missing Instagram leads to that
        // method's fallback handling.
        AppUtils.shareToPackage(activity, "com.instagram.android", FilePath, type);
    }

    /**
     * Shares several files to Instagram at once, through a chooser as shareToPackage does. One
     * file, or an Instagram that is missing, goes through shareToInstagram and its dialog.
     */
    public static void shareToInstagram(Activity activity, ArrayList<String> filePaths, String type) {
        // Callers must pass at least one path, because both fallbacks read filePaths.get(0).
        if (filePaths.size() == 1 || !DimensionUtils.isAppInstalled(activity, "com.instagram.android")) {
            shareToInstagram(activity, filePaths.get(0), type);
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : filePaths) {
            // Every file goes through FileProvider whatever the SDK level, and an
            // IllegalArgumentException from it is not caught here, so it propagates to the caller.
            uris.add(FileProvider.getUriForFile(activity, getAppContext().getPackageName() + fileProviderSuffix, new File(path)));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage("com.instagram.android").setType(type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        try {
            // Uses request code 5, the same code shareToPackage uses for its Instagram chooser.
            // The chooser wraps an intent already limited to the Instagram package.
            activity.startActivityForResult(Intent.createChooser(share, activity.getString(R.string.share_to)), 5);
            AppConfig.shareStarted = true;
            AppConfig.shareActivity = activity;
        } catch (ActivityNotFoundException e) {
            // If nothing handles the chooser, only the first file is shared, through the
            // single-file route, which can show the fallback dialog.
            shareToInstagram(activity, filePaths.get(0), type);
        }
    }

    /**
     * Starts Instagram's launch intent when the app is installed. Otherwise it shows the
     * not-installed dialog with only the download and cancel actions.
     */
    public static void openInstagram(final Activity activity) {
        if (DimensionUtils.isAppInstalled(activity, "com.instagram.android")) {
            try {
                activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage("com.instagram.android"));
            } catch (Exception ex) {
                // Any exception from building or starting the launch intent is logged and printed,
                // and nothing is shown to the user.
                LogUtils.log("AppUtils", "openInstagram failed : " + ex);
                ex.printStackTrace();
            }
        } else {
            final Dialog dialog = new Dialog(activity);
            // FEATURE_NO_TITLE must be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.no_app_dialog);
            // The transparent window background means only what the layout draws itself is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            String titleFormat = activity.getString(R.string.app_not_installed_title);
            TextView titleView = dialog.findViewById(R.id.no_app_dialog_title);
            TextView contentView = dialog.findViewById(R.id.no_app_dialog_content);
            // The title format receives the app name as its one argument, and the content line is
            // left empty.
            titleView.setText(String.format(titleFormat, new Object[]{"Instagram"}));
            contentView.setText("");
            TextView downloadButton = dialog.findViewById(R.id.btn_download_app);
            TextView cancelButton = dialog.findViewById(R.id.btn_cancel);
            TextView shareButton = dialog.findViewById(R.id.btn_share_with_other_app);
            ViewUtils.applyTypeface(cancelButton, activity);
            String downloadFormat = activity.getString(R.string.app_not_installed_download_app);
            Object[] objArr = new Object[1];
            // The download label gets the upper-cased name, INSTAGRAM.
            objArr[0] = "Instagram".toUpperCase();
            downloadButton.setText(String.format(downloadFormat, objArr));
            // Hidden because this method has no file to pass to another app.
            shareButton.setVisibility(View.GONE);
            dialog.show();
            downloadButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    dialog.dismiss();
                    DimensionUtils.openAppInStore(activity, "com.instagram.android");
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Shares one file to the given package. Instagram goes through a chooser; other packages get a
     * direct intent. If the path is empty, the app is missing, the URI can't be built or no
     * activity handles the intent, a dialog is shown instead to get the app from the store or
     * share the file elsewhere.
     */
    public static void shareToPackage(final Activity activity, final String packageName, String FilePath, String type) {
        boolean canShareDirectly = true;
        String instagramPackage = "com.instagram.android";
        boolean isInstagram = TextUtils.equals(packageName, instagramPackage);
        Intent share = new Intent("android.intent.action.SEND");
        // canShareDirectly stays true only while the targeted share is still possible. Every
        // failure path sets it to false, and that is what triggers the fallback dialog.
        if (TextUtils.isEmpty(FilePath) || !DimensionUtils.isAppInstalled(activity, packageName)) {
            canShareDirectly = false;
        } else {
            share.setPackage(packageName);
            File mFile = new File(FilePath);
            if (Build.VERSION.SDK_INT > 23) {
                try {
                    Uri uri = FileProvider.getUriForFile(activity, getAppContext().getPackageName() + fileProviderSuffix, mFile);
                    LogUtils.log("File Selector", "The selected file shared: " + uri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.setDataAndType(uri, type);
                    share.putExtra("android.intent.extra.STREAM", uri);
                } catch (IllegalArgumentException e) {
                    LogUtils.error("File Selector", "The selected file can't be shared: " + mFile.toString(), e);
                    canShareDirectly = false;
                }
            } else {
                share.putExtra("android.intent.extra.STREAM", Uri.fromFile(mFile));
                share.setType(type);
                share.setFlags(4194304);
            }
            // Only for the Instagram target, five folders under its external Android/data
            // directory are created if they are absent. The results of mkdirs are not checked and
            // don't stop the share.
            if (isInstagram) {
                StringBuilder sb = new StringBuilder();
                sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                sb.append("/Android/data/com.instagram.android");
                String instagramDir = sb.toString();
                File videosDir = new File(instagramDir + "/files/videos");
                if (!videosDir.exists()) {
                    videosDir.mkdirs();
                }
                File coversDir = new File(instagramDir + "/files/covers");
                if (!coversDir.exists()) {
                    coversDir.mkdirs();
                }
                File musicDir = new File(instagramDir + "/files/music");
                if (!musicDir.exists()) {
                    musicDir.mkdirs();
                }
                File renderedVideosDir = new File(instagramDir + "/files/rendered_videos");
                if (!renderedVideosDir.exists()) {
                    renderedVideosDir.mkdirs();
                }
                File cachesDir = new File(instagramDir + "/caches");
                if (!cachesDir.exists()) {
                    cachesDir.mkdirs();
                }
            }
        }
        if (canShareDirectly) {
            try {
                // Instagram goes through a chooser titled share_to with request code 5, and other
                // packages start directly with request code 4. shareActivity keeps the activity
                // that launched the share.
                activity.startActivityForResult(isInstagram ? Intent.createChooser(share, activity.getString(R.string.share_to)) : share, isInstagram ? 5 : 4);
                AppConfig.shareStarted = true;
                AppConfig.shareActivity = activity;
            } catch (ActivityNotFoundException e) {
                canShareDirectly = false;
            }
        }
        // The fallback runs only with a non-empty path, so an empty FilePath ends here with
        // nothing shown. A second intent without setPackage is built so the user can pick any app
        // to share to.
        if (!canShareDirectly && !TextUtils.isEmpty(FilePath)) {
            final File file = new File(FilePath);
            final Intent otherAppShare = new Intent("android.intent.action.SEND");
            if (Build.VERSION.SDK_INT > 23) {
                try {
                    Uri uri = FileProvider.getUriForFile(activity, getAppContext().getPackageName() + fileProviderSuffix, file);
                    otherAppShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    otherAppShare.setDataAndType(uri, type);
                    otherAppShare.putExtra("android.intent.extra.STREAM", uri);
                } catch (IllegalArgumentException e) {
                    // Here the failure is only logged, without the throwable, and the dialog is
                    // still shown.
                    LogUtils.log("File Selector", "The selected file can't be shared: " + file.toString());
                }
            } else {
                otherAppShare.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                otherAppShare.setType(type);
                otherAppShare.setFlags(4194304);
            }
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.no_app_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Known packages map to a display name. Any other package leaves title empty, so the
            // formatted strings receive an empty name.
            String title = "";
            if (packageName.equals(instagramPackage)) {
                title = "Instagram";
            } else if (packageName.equals("com.facebook.katana")) {
                title = "Facebook";
            } else if (packageName.equals("com.twitter.android")) {
                title = "Twitter";
            } else if (packageName.equals("com.whatsapp")) {
                title = "Whatsapp";
            } else if (packageName.equals("com.facebook.orca")) {
                title = "Messenger";
            } else if (packageName.equals("com.google.android.youtube")) {
                title = "YouTube";
            }
            String title_string = String.format(activity.getString(R.string.app_not_installed_title), title);
            String content_string = String.format(activity.getString(R.string.app_not_installed_content), title);
            TextView title_textview = dialog.findViewById(R.id.no_app_dialog_title);
            TextView content_textview = dialog.findViewById(R.id.no_app_dialog_content);
            title_textview.setText(title_string);
            content_textview.setText(content_string);
            TextView downloadApp = dialog.findViewById(R.id.btn_download_app);
            TextView btn_cancel = dialog.findViewById(R.id.btn_cancel);
            ViewUtils.applyTypeface(btn_cancel, activity);
            // The label uses the upper-cased name; com.whatsapp, for example, gives WHATSAPP.
            String downloadapp_string = String.format(activity.getString(R.string.app_not_installed_download_app), title.toUpperCase());
            downloadApp.setText(downloadapp_string);
            dialog.show();
            dialog.findViewById(R.id.btn_download_app).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    dialog.dismiss();
                    DimensionUtils.openAppInStore(activity, packageName);
                }
            });
            // Starts the untargeted intent with startActivity, so no result comes back. The dialog
            // closes whether or not the start succeeded.
            dialog.findViewById(R.id.btn_share_with_other_app).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    try {
                        activity.startActivity(otherAppShare);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Like shareFile, but sent to this app only and started with startActivity, so no result comes
     * back. The self-share extras are always attached.
     */
    public static void shareToSelf(Activity activity, String FilePath, String type) {
        Intent share = new Intent("android.intent.action.SEND");
        File mFile = new File(FilePath);
        LogUtils.log("File Selector", "包名"+ activity.getApplicationContext().getPackageName());
        if (Build.VERSION.SDK_INT > 23) {
            try {
                Uri uri = FileProvider.getUriForFile(activity, getAppContext().getPackageName() + fileProviderSuffix, mFile);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setDataAndType(uri, type);
                share.putExtra("android.intent.extra.STREAM", uri);
            } catch (IllegalArgumentException e) {
                LogUtils.error("File Selector", "The selected file can't be shared: " + mFile.toString(), e);
            }
        } else {
            share.putExtra("android.intent.extra.STREAM", Uri.fromFile(mFile));
            share.setType(type);
            share.setFlags(4194304);
        }
        share.putExtra("EXTRA_KEY_SHARE_SELF", true);
        share.putExtra("EXTRA_KEY_IMAGE_FILE_PATH", FilePath);
        share.setPackage(activity.getPackageName());
        try {
            activity.startActivity(share);
            // shareStarted is set here too, even though startActivity gives no result callback.
            AppConfig.shareStarted = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the fixed inCollage folder on external storage, not the configured save path. It
     * returns the path even if the folder could not be created.
     */
    public static String getInCollageFolder() {
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/inCollage";
        File f = new File(dirPath);
        // A regular file holding the folder's name is deleted first, so that mkdirs can create the
        // directory in its place.
        if (f.exists() && !f.isDirectory()) {
            f.delete();
        }
        // retry once if the first attempt did not create the folder
        if (!f.exists() && !f.mkdirs() && !f.isDirectory()) {
            f.mkdirs();
        }
        return dirPath;
    }

    /**
     * Long toast, posted to the UI thread so it can be called from
     * worker threads.
     */
    public static void showToastOnUiThread(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The codes come in blocks: 0 to 4 for save-folder checks, 256 to 262 for saving images, 512
     * to 518 for applying filters and 768 to 773 for loading images. ensureSaveFolder reports with
     * 2, 3 and 4.
     */
    public static String getErrorName(int errorCode) {
        String name;
        switch (errorCode) {
            case 0:
                name = "ERROR_OK";
                break;
            case 1:
                name = "ERROR_SD_NOT_MOUNTED";
                break;
            case 2:
                name = "ERROR_SD_CREATE_SAVE_FOLDER_FAILED";
                break;
            case 3:
                name = "ERROR_SD_CREATE_SAVE_FOLDER_FAILED_EXCEPTION";
                break;
            case 4:
                name = "ERROR_SD_SAVE_FOLDER_NOT_WRITABLE";
                break;
            case 256:
                name = "ERROR_SAVE_IMAGE_SD_NOT_MOUNTED";
                break;
            case 257:
                name = "ERROR_SAVE_IMAGE_NO_ENOUGH_SPACE";
                break;
            case 258:
                name = "ERROR_SAVE_IMAGE_FILE_NOT_FOUND";
                break;
            case 259:
                name = "ERROR_SAVE_IMAGE_IO_EXCEPTION";
                break;
            case 260:
                name = "ERROR_SAVE_IMAGE_OHER_EXCEPTION";
                break;
            case 261:
                name = "ERROR_SAVE_IMAGE_OOM";
                break;
            case 262:
                name = "ERROR_SAVE_IMAGE_APPLY_FILTER_FAILED";
                break;
            case 512:
                name = "ERROR_APPLY_IAMGE_FILTER_INVALID_IMAGE_SIZE";
                break;
            case 513:
                name = "ERROR_APPLY_IAMGE_FILTER_LOAD_IMAGE_FAILED";
                break;
            case 514:
                name = "ERROR_APPLY_IAMGE_FILTER_SAVE_FILTERED_IMAGE_EXCEPTION";
                break;
            case 515:
                name = "ERROR_APPLY_IAMGE_FILTER_NO_BITMAP_CREATED";
                break;
            case 516:
                name = "ERROR_APPLY_IAMGE_FILTER_NPE";
                break;
            case 517:
                name = "ERROR_APPLY_IAMGE_FILTER_FINAL_OOM";
                break;
            case 518:
                name = "ERROR_APPLY_IAMGE_FILTER_OTHER_ERROR";
                break;
            case 768:
                name = "ERROR_LOAD_IMAGE_FILE_NOT_FOUND";
                break;
            case 769:
                name = "ERROR_LOAD_IMAGE_IO_EXCEPTION";
                break;
            case 770:
                name = "ERROR_LOAD_IMAGE_NPE";
                break;
            case 771:
                name = "ERROR_LOAD_IMAGE_FILE_SECURITY_EXCEPTION";
                break;
            case 772:
                name = "ERROR_LOAD_IMAGE_INVALID_IMAGE_SIZE";
                break;
            case 773:
                name = "ERROR_LOAD_IMAGE_FAILED_NO_EXCEPTION";
                break;
            default:
                name = "ERROR_UNKNOWN";
                break;
        }
        // The code is always appended. For example, 257 gives
        // "ERROR_SAVE_IMAGE_NO_ENOUGH_SPACE_257" and 5 gives "ERROR_UNKNOWN_5".
        return name + "_" + errorCode;
    }

    /**
     * yOffset is in pixels from the top of the screen. The x offset is always 0.
     */
    public static void showToastAt(final Activity activity, String message, int yOffset) {
        // The ToastRunnable shows a short toast anchored to the top edge, using the application
        // context.
        activity.runOnUiThread(new ToastRunnable(activity, message, yOffset));
    }

    /**
     * The title of the save-path setting is inserted into the sd_card_error text.
     * ErrorToastRunnable then shows that text with the code on the UI thread and logs an error
     * event.
     */
    private static void showSdCardError(final Activity activity, final int errorCode) {
        String title = activity.getResources().getString(R.string.setting_savepath_title);
        final String message = String.format(activity.getString(R.string.sd_card_error), title);
        activity.runOnUiThread(new ErrorToastRunnable(message, activity, errorCode));
    }

    /**
     * Returns true only when the save path exists, or was just created, and is writable. Each
     * failure shows an error toast and returns false: code 2 when mkdirs fails, 3 when an
     * exception is thrown while checking, and 4 when the path isn't writable.
     */
    public static boolean ensureSaveFolder(Activity activity) {
        String path = AppPreferences.getSavePath(activity);
        boolean usable = false;
        try {
            File f = new File(path);
            if (!f.exists() && !f.mkdirs()) {
                showSdCardError(activity, 2);
                return usable;
            }
        } catch (Exception e) {
            showSdCardError(activity, 3);
            e.printStackTrace();
            return usable;
        }
        if (!FileUtils.isWritable(path)) {
            showSdCardError(activity, 4);
        } else {
            usable = true;
        }
        return usable;
    }

    public static void showToast(String message, int duration) {
        try {
            // makeText needs an initial message, but the message is set again below anyway, so the
            // first call and later calls take the same path.
            if (toast == null) {
                toast = Toast.makeText(getAppContext(), message, duration);
            }
            toast.setText(message);
            toast.setDuration(duration);
            // Raised 161dp from the bottom edge.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DimensionUtils.dpToPx(getAppContext(), 161.0f));
            toast.show();
        } catch (Exception ex) {
            // Any exception here is printed and swallowed, so a failed toast never reaches the
            // caller.
            ex.printStackTrace();
        }
    }

    /**
     * yOffset is a raw pixel offset from the bottom, not dp. Like showToast, this reuses the shared
     * Toast.
     */
    public static void showToastWithOffset(String message, int yOffset) {
        try {
            if (toast == null) {
                toast = Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG);
            }
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
            toast.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each folder getter here builds a hidden subfolder of the current save path and passes it to
     * FileUtils.ensureDir on every call before returning it.
     */
    public static String getLogDir(Context context) {
        String path = AppPreferences.getSavePath(context) + "/.log";
        FileUtils.ensureDir(path);
        return path;
    }

    public static String getCacheDir(Context context) {
        String path = AppPreferences.getSavePath(context) + "/.cache";
        FileUtils.ensureDir(path);
        return path;
    }

    public static String getDiskCacheDir(Context context) {
        String path = AppPreferences.getSavePath(context) + "/.diskCache";
        FileUtils.ensureDir(path);
        return path;
    }

    public static String getCloudDir(Context context) {
        String path = AppPreferences.getSavePath(context) + "/.clound";
        FileUtils.ensureDir(path);
        return path;
    }

    /**
     * On a background thread named deleteCloudCacheFiles, deletes the plain files directly inside
     * the cloud folder. Subfolders and the results of delete are ignored, and a null from
     * listFiles is skipped.
     */
    public static void clearCloudCache(final Context context) {
        new Thread(new Runnable() {
            public final void run() {
                try {
                    File dir = new File(getCloudDir(context));
                    File[] files = dir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (file.isFile()) {
                                file.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "deleteCloudCacheFiles").start();
    }

    public static boolean isVersionCurrent(Context context) {
        // True only when the stored new-user version equals the installed version code.
        return AppPreferences.getNewUserVersion(context) == DimensionUtils.getVersionCode(context);
    }

    public static boolean shouldShowAnimCircle(Context context) {
        // With no stored value, the default -1 is below any positive version code, so a fresh
        // install returns true. Once the stored value reaches the current version code, it returns
        // false.
        return AppPreferences.getPrefs(context).getInt("ShowAnimCircleVersion", -1) < DimensionUtils.getVersionCode(context);
    }

    /**
     * Returns a local path for the URI. That is the resolved path when ListUtils finds one, and
     * otherwise a copy in the cloud folder named inCollage_ plus the current time as
     * yyyyMMdd_HHmmss.SSS plus .cloud. It returns null when the copy fails.
     */
    public static String copyCloudImageToFile(Context context, Uri mUri) {
        String srcPath = ListUtils.getPathFromUri(context, mUri);
        if (srcPath == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(getCloudDir(context));
            sb.append("/inCollage_");
            sb.append(new SimpleDateFormat("yyyyMMdd_HHmmss.SSS").format(new Date()));
            sb.append(".cloud");
            String destFile = sb.toString();
            LogUtils.log("AppUtils", "copyCloudImageToFile : " + destFile);
            srcPath = FileUtils.copyUriToFile(context, mUri, destFile) ? destFile : null;
        }
        return srcPath;
    }

    /**
     * Does nothing when activity is null. Otherwise it builds a body from the user's text, the app
     * version, the device, storage and memory figures and the time zone, attaches any existing log
     * files and opens a chooser for a SEND_MULTIPLE intent.
     */
    public static void sendFeedbackEmail(final Activity activity, String content, String subject) {
        String versionName = "unknown";
        int myVersion=0;

        if (activity != null) {
            try {
                versionName = "v" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                // getPackageInfo is queried once for each value. If the lookup fails, the body
                // reads "inCollage unknown_0".
                myVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            StringBuilder sb = new StringBuilder();
            // Empty content is left out, along with the five newlines that would separate it from
            // the device details.
            if (!(TextUtils.isEmpty(content)||content.equals(""))) {
                sb.append(content);
                sb.append("\n\n\n\n\n");
            }

            sb.append("inCollage ");
            sb.append(versionName);
            sb.append("_" + myVersion + "\n\n");

            sb.append("Model:");
            sb.append(Build.MODEL);
            sb.append("GPUModel:");
            sb.append(AppPreferences.getGpuModel(activity));
            sb.append(",OS:v");
            sb.append(Build.VERSION.RELEASE);
            sb.append(",CPU:");
            sb.append(Build.CPU_ABI);
            sb.append(",ScreenSize:");
            sb.append(activity.getResources().getDisplayMetrics().widthPixels);
            sb.append("x");
            sb.append(activity.getResources().getDisplayMetrics().heightPixels);
            sb.append(",Screen density:");
            sb.append(activity.getResources().getDisplayMetrics().densityDpi);
            sb.append(",Total Internal Space:");
            sb.append(StorageUtils.getTotalInternalSpace() + "M");
            sb.append(",Total External Space:");
            sb.append(StorageUtils.getTotalExternalSpace() + "M");
            sb.append(",Free Internal Space:");
            sb.append(StorageUtils.getFreeInternalSpace() + "M");
            sb.append(",Free External Space:");
            sb.append(StorageUtils.getFreeExternalSpace() + "M");
            sb.append(",Free Space For Saving:");
            // The free bytes at the save path are converted to megabytes by dividing by 1024
            // twice; 524288000 bytes, for example, gives 500.0M.
            sb.append(StorageUtils.getAvailableBytes(AppPreferences.getSavePath(activity)) / 1024.0f / 1024.0f + "M");
            sb.append(",Total Memory:");
            sb.append(MemoryUtils.getTotalMemory());
            sb.append(",Free Memory:");
            sb.append(MemoryUtils.getFreeMemory());
            sb.append("M,");
            sb.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
            Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
            intent.setType("application/octet-stream");
            intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@mail.example"});

            String mailSubject = subject + " " + versionName;
            intent.putExtra("android.intent.extra.SUBJECT", mailSubject);

            String basicInfo = sb.toString();
            intent.putExtra("android.intent.extra.TEXT", basicInfo);
            LogUtils.log(activity.getClass().getSimpleName(), "BasicInfo=" + basicInfo);
            // Flushed before the logs are attached, so that the BasicInfo line just logged is
            // written out first.
            LogUtils.flush();
            ArrayList<Uri> uris = new ArrayList<>();
            String dir = getLogDir(activity);
            // Only the log files that exist are attached: the current and previous app logs and a
            // service log. If none exist, no stream extra is added.
            File currentLog = new File(dir + "/incollage0.log");
            if (currentLog.exists()) {
                uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + fileProviderSuffix, currentLog));
            }
            File previousLog = new File(dir + "/incollage1.log");
            if (previousLog.exists()) {
                uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + fileProviderSuffix, previousLog));
            }
            File serviceLog = new File(dir + "/instashotservice0.log");
            if (serviceLog.exists()) {
                uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + fileProviderSuffix, serviceLog));
            }
            if (!uris.isEmpty()) {
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
            }
            // Targets Gmail when it is installed, in a new task. The
            // intent is still wrapped in a chooser.
            if (DimensionUtils.isAppInstalled(activity, "com.google.android.gm")) {
                intent.setPackage("com.google.android.gm");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(Intent.createChooser(intent, mailSubject));
        }
    }

    public static void initInstagramTags(Context context) {
        int defaultIndex = AppPreferences.getPrefs(context).getInt("IG_TAGS_AUTO_RANDOM_INT", -1);
        if (defaultIndex != -1) {
            AppPreferences.getPrefs(context).getBoolean("isTurnOnTags", true);
        }
    }

    public static String getDeviceInfo(Context context) {
        // Builds a single comma-separated line. Space is the raw byte count available at the save
        // path, unlike the megabytes in the feedback email, and time is in epoch milliseconds.
        return "AppVer:" + DimensionUtils.getVersionName(context) + ",OS:" + Build.VERSION.RELEASE + ",Model:" + Build.MODEL + ",TimeZone:" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ",Space:" + StorageUtils.getAvailableBytes(AppPreferences.getSavePath(context)) + ",ID:" + AppPreferences.getUuid(context) + ",time:" + System.currentTimeMillis();
    }

    /**
     * Copies the URI into a new .mp4 temp file in the disk cache whose name starts with a hash of
     * the URI string. It returns that file's path, or null for a null URI, a failed copy or any
     * exception.
     */
    public static String copyVideoToCache(Context context, Uri uri) {
        if (uri != null) {
            try {
                File cacheDir = new File(AppUtils.getDiskCacheDir(context));
                File file = File.createTempFile(HashUtils.getHash(uri.toString()), ".mp4", cacheDir);
                if (FileUtils.copyUriToFile(context, uri, file.getAbsolutePath())) {
                    return file.getAbsolutePath();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Creates an empty, uniquely named file in the save folder. createTempFile adds a generated
     * part between the inCollage_ date-time prefix and the ".org" plus suffix ending.
     */
    public static File createOriginalImageFile(Activity activity, String suffix) throws IOException {
        String prefix = "inCollage_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        String uploadDir = AppPreferences.getSavePath(activity);
        // ensureSaveFolder runs for its side effects, either creating the folder or showing an
        // error toast. If the folder still can't take the file, createTempFile throws an
        // IOException to the caller.
        AppUtils.ensureSaveFolder(activity);
        File dir = new File(uploadDir);
        File file = File.createTempFile(prefix, ".org" + suffix, dir);
        LogUtils.log("AppUtils", "createNewFile:" + file.getAbsolutePath());

        return file;
    }

    public static File createCameraTempFile(Activity activity, String suffix) throws IOException {
        // Follows the same pattern, but the leading dot makes the file hidden and the suffix is
        // used as given.
        String prefix = ".Temp_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        String saveDir = AppPreferences.getSavePath(activity);
        ensureSaveFolder(activity);
        File file = File.createTempFile(prefix, suffix, new File(saveDir));
        LogUtils.log("AppUtils", "createCameraTempFile:" + file.getAbsolutePath());
        return file;
    }

    public static String getResourceName(Context context, int groupResource) {
        String name = "";
        // Index 0 and out-of-range values return an empty string, as does a resource id that
        // Resources can't find.
        if (groupResource > 0 && groupResource < AppConstants.resourceIds.length) {
            int resId = AppConstants.resourceIds[groupResource];
            try {
                name = context.getResources().getResourceEntryName(resId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            return name;
        }
        return name;
    }

    /**
     * Sends a non-fatal throwable to Crashlytics. Anything thrown by the report itself, errors
     * included, is printed, so reporting can't crash the caller.
     */
    public static void reportError(Throwable throwable) {
        try {
            Crashlytics.logException(throwable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
