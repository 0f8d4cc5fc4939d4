/*
 * AppUtils.showToastAt posts this runnable to the UI thread to show a short toast anchored to the
 * top edge, using the application context and the caller's pixel y offset.
 */
package com.jalralin.collagemaker.share;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
   final Activity activity;
   final String message;
   final int xOffset;
   final int yOffset;

   ToastRunnable(Activity activity, String message, int yOffset) {
      this.activity = activity;
      this.message = message;
      // The x offset is always 0, so the toast stays horizontally centered.
      this.xOffset = 0;
      this.yOffset = yOffset;
   }

   public final void run() {
      try {
         Toast toast = Toast.makeText(this.activity.getApplicationContext(), this.message, Toast.LENGTH_SHORT);
         // yOffset is in pixels below the top edge. Short duration, and any
         // failure is only printed.
         toast.setGravity(Gravity.TOP, this.xOffset, this.yOffset);
         toast.show();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
