/*
 * AppUtils.showSdCardError posts this runnable to the UI thread. It shows a long toast of the
 * message with its error code, then logs an error event named by getErrorName.
 */
package com.jalralin.collagemaker.share;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
    final String message;
    final Activity activity;
    final int errorCode;

    ErrorToastRunnable(String message, Activity activity, int errorCode) {
        this.message = message;
        this.activity = activity;
        this.errorCode = errorCode;
    }

    public final void run() {
        // Adds a comma only when the message doesn't end in '!', ',' or '.'; "Failed" gives
        // "Failed, ErrorCode 2". An empty message throws here.
        if ("!,.".indexOf(message.substring(message.length() - 1)) != -1) {
            Toast.makeText(activity.getApplicationContext(), message + " ErrorCode " + errorCode, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity.getApplicationContext(), message + ", ErrorCode " + errorCode, Toast.LENGTH_LONG).show();
        }
        String errorName = AppUtils.getErrorName(errorCode);
        EventLogger2.logErrorEvent(activity, errorName, message, Build.MODEL);
    }
}
