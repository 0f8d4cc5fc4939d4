package com.jalralin.collagemaker.share;

import android.app.Activity;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
   final Activity activity;
   final String message;
   final int xOffset;
   final int yOffset;

   ToastRunnable(Activity activity, String message, int yOffset) {
      this.activity = activity;
      this.message = message;
      this.xOffset = 0;
      this.yOffset = yOffset;
   }

   public final void run() {
      try {
         Toast toast = Toast.makeText(this.activity.getApplicationContext(), this.message, 0);
         // Gravity 48 is TOP. yOffset is in pixels below the top edge. Short duration, and any
         // failure is only printed.
         toast.setGravity(48, this.xOffset, this.yOffset);
         toast.show();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
