/*
 * Shows a long toast with the resource_error message and then finishes the given activity; the
 * handler holds that activity for its own lifetime.
 */
package com.jalralin.collagemaker.share;

import android.app.Activity;
import android.widget.Toast;

import com.jalralin.collagemaker.R;

/**
 * Handles a screen whose layout could not be inflated, which happens when the app's resources are
 * damaged: it tells the user to reinstall and closes the screen.
 */
public final class ResourceErrorHandler {
    private final Activity activity;

    public ResourceErrorHandler(Activity activity) {
        this.activity = activity;
    }

    public void handle() {
        // The application context lets the toast stay on screen after the activity finishes.
        Toast.makeText(activity.getApplicationContext(), R.string.resource_error, Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
