/*
 * Handles the two jobs of the page shown after a collage is saved: sending the saved image to a
 * share target and deciding when to ask for a rating. share reads the tapped holder's share id,
 * logs a click event, and hands the file to AppUtils or to its own mail intent. After any share
 * except the save toast, it asks the attached view to show its Home button. showRateDialog reads
 * the stored save count and rated flag from AppPreferences and returns a flag the caller keeps, so
 * the prompt appears at most once per page.
 */
package com.jalralin.collagemaker.presenter.imageedit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.adapter.ShareAdapter;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.appdata.FileProvider;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.presenter.view.ResultShareListener;
import com.jalralin.collagemaker.share.AppUtils;
import com.jalralin.collagemaker.share.EventLogger;

import java.io.File;

/**
 * Presenter of the result pages: shares the saved image to the target tapped in the share list,
 * and offers the rate prompt every third save until the user has rated.
 */
public class ResultPresenter extends BasePresenter<ResultShareListener> {
    private static final String TAG = "ResultPresenter";
    private static final String IMAGE_TYPE = "image/*";
    /**
     * Divisor for the save count: the prompt is due only when the count is a positive multiple of
     * this, e.g. at 3, 6 or 9 saves.
     */
    private static final int RATE_EVERY_SAVES = 3;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean isCloseOnBack() {
        return false;
    }

    /**
     * Shares the saved image to the share list item of this holder: 0 the system chooser, 1 save
     * (already saved: says where), 2 Instagram, 3 WhatsApp, 4 Facebook, 5 Messenger, 6 Twitter
     * (those apps, or the no-app dialog when one is missing), 7 email. Does nothing while the item
     * is disabled or the image is not saved.
     */
    public void share(Activity activity, RecyclerView.ViewHolder holder, String path) {
        // A holder of another adapter has no share id, and a disabled item means the target is not
        // usable yet, so both are ignored silently.
        if (activity == null || !(holder instanceof ShareAdapter.ShareViewHolder) || !holder.itemView.isEnabled()) {
            return;
        }
        // The file must exist on disk, because every branch below passes its path to another app
        // or names it in a toast.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            LogUtils.log(TAG, "share: no saved image " + path);
            return;
        }
        int shareId = ((ShareAdapter.ShareViewHolder) holder).getShareId();
        LogUtils.log(TAG, "share id=" + shareId + ", path=" + path);
        switch (shareId) {
            case 0:
                EventLogger.logEvent(activity, "Click_Share", "Other");
                AppUtils.shareFile(activity, path, IMAGE_TYPE);
                break;
            case 1:
                EventLogger.logEvent(activity, "Click_Share", "Save");
                Toast.makeText(activity, activity.getString(R.string.saved_to, path), Toast.LENGTH_LONG).show();
                // The image is already saved, so this branch only tells where and returns early;
                // unlike the real shares it does not bring up the Home button.
                return;
            case 2:
                EventLogger.logEvent(activity, "Click_Share", "Instagram");
                AppUtils.shareToInstagram(activity, path, IMAGE_TYPE);
                break;
            case 3:
                EventLogger.logEvent(activity, "Click_Share", "WhatsApp");
                // Branches 3 to 6 differ only in the fixed package name given to
                // AppUtils.shareToPackage.
                AppUtils.shareToPackage(activity, "com.whatsapp", path, IMAGE_TYPE);
                break;
            case 4:
                EventLogger.logEvent(activity, "Click_Share", "Facebook");
                AppUtils.shareToPackage(activity, "com.facebook.katana", path, IMAGE_TYPE);
                break;
            case 5:
                EventLogger.logEvent(activity, "Click_Share", "Messenger");
                AppUtils.shareToPackage(activity, "com.facebook.orca", path, IMAGE_TYPE);
                break;
            case 6:
                EventLogger.logEvent(activity, "Click_Share", "Twitter");
                AppUtils.shareToPackage(activity, "com.twitter.android", path, IMAGE_TYPE);
                break;
            case 7:
                EventLogger.logEvent(activity, "Click_Share", "Email");
                shareByEmail(activity, path);
                break;
            default:
                // Unknown ids return before the Home button step, so a new list item without a
                // case here does nothing.
                return;
        }
        // mView is null when no page is attached; the share itself has already started either way.
        if (mView != null) {
            mView.showHomeButton();
        }
    }

    /**
     * The image as a mail attachment, in Gmail when it is installed, through the chooser.
     */
    private void shareByEmail(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(path);
        try {
            // From API 24 a plain file: URI given to another app throws, so newer systems pass a
            // content URI from the app's provider authority (package name plus
            // AppUtils.fileProviderSuffix), older ones the file URI.
            Uri uri = Build.VERSION.SDK_INT > 23
                    ? FileProvider.getUriForFile(activity, activity.getPackageName() + AppUtils.fileProviderSuffix, file)
                    : Uri.fromFile(file);
            intent.setType(IMAGE_TYPE);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            // Lets the receiving app open the content URI; without it the attachment can't be
            // read.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Pinning the package makes the chooser offer only that mail app when it is installed;
            // otherwise every app that accepts the image type is listed.
            if (DimensionUtils.isAppInstalled(activity, "com.google.android.gm")) {
                intent.setPackage("com.google.android.gm");
            }
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
            // Set only after startActivity returns, so a failed start below leaves the flag as it
            // was.
            AppConfig.shareStarted = true;
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            LogUtils.error(TAG, "email share failed", e);
        }
    }

    /**
     * Asks the user to rate the app on every third save until they have rated. Returns whether
     * the prompt has now been shown on this page (alreadyShown, or shown by this call).
     */
    public boolean showRateDialog(boolean alreadyShown, final Activity activity) {
        if (alreadyShown) {
            return true;
        }
        // A finishing activity can't host a dialog, and a user who has rated is never asked again.
        if (activity == null || activity.isFinishing() || AppPreferences.isRated(activity)) {
            return false;
        }
        int saves = AppPreferences.getSavedCount(activity);
        // Example: 7 saves gives 7 % 3 = 1, no prompt; 9 saves gives 0, prompt; 0 saves is
        // excluded outright.
        if (saves <= 0 || saves % RATE_EVERY_SAVES != 0) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marked rated before the store opens, so the prompt stays away even if
                        // the store can't be opened.
                        AppPreferences.setRated(activity);
                        DimensionUtils.openAppInStore(activity, activity.getPackageName());
                    }
                })
                .setNegativeButton(R.string.rate_later, null)
                .show();
        return true;
    }
}
