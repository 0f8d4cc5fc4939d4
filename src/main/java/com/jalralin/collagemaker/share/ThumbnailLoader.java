/*
 * Decodes an image file into a sized thumbnail off the main thread, rotates it by the angle
 * `BitmapRecycler` reports for the path, then posts it to an `ImageView` on the UI thread. Both
 * entry points run the same decode, rotate and recycle steps. They differ only in what happens
 * after the bitmap is set: one shows a companion frame view, the other applies a background and
 * padding.
 */
package com.jalralin.collagemaker.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.thumbnail.ThumbnailDecoder;
import com.jalralin.collagemaker.R;

/**
 * Static helpers only; nothing is shared between calls, and each call captures its own arguments.
 */
public final class ThumbnailLoader {
    public static void loadThumbnailWithFrame(final Activity activity, final ImageView frame, final ImageView imageView, final String path, final int targetWidth, final int targetHeight) {
        // Returns without starting any work when the activity or image view is null or the path is
        // null or empty; `frame` is not checked here.
        if (activity == null || TextUtils.isEmpty(path) || imageView == null) {
            return;
        }
        // Each call starts its own thread, so results of several calls for the same view arrive in
        // whatever order their threads finish.
        new Thread(new Runnable() {
            public final void run() {
                try {
                    final Bitmap thumbnail = ThumbnailDecoder.decodeThumbnail(path, targetWidth, targetHeight);
                    Bitmap rotated = thumbnail;
                    if (thumbnail != null) {
                        // A non-zero rotation produces a new bitmap; if `rotateBitmap` returns
                        // null, the unrotated thumbnail is shown instead.
                        final int rotation = BitmapRecycler.getRotation(path);
                        if (rotation != 0) {
                            rotated = BitmapRecycler.rotateBitmap(thumbnail, rotation);
                            if (rotated != null) {
                                // The source is recycled only after a rotated copy exists, so its
                                // pixel memory is freed without leaving the view with nothing to
                                // draw.
                                thumbnail.recycle();
                            } else {
                                rotated = thumbnail;
                            }
                        } else {
                            rotated = thumbnail;
                        }
                    } else {
                        // A failed decode is logged with the device model; `rotated` stays null,
                        // so the posted UI task does nothing.
                        EventLogger2.logFeature(activity, "ImageResult", "createImageThumbnailFailed", Build.MODEL);
                    }
                    // A final copy is needed because the anonymous UI runnable can only capture
                    // final locals.
                    final Bitmap bitmap = rotated;
                    // View changes must run on the main thread, so all view updates are posted
                    // here.
                    activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            if (bitmap != null && imageView != null && BitmapRecycler.isBitmapValid(bitmap)) {
                                imageView.setImageBitmap(bitmap);
                                // The frame is shown only when a valid bitmap was actually set.
                                ViewUtils.setVisible(frame, true);
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                // Portrait images keep the view height and shrink its width to the bitmap's aspect ratio
                                if (height > width) {
                                    int layoutHeight = imageView.getLayoutParams().height;
                                    // Multiplying before dividing keeps integer precision; for
                                    // example, a 300x600 bitmap in a view 200 tall gives
                                    // 300*200/600 = 100 wide.
                                    int scaledWidth = width * layoutHeight / height;
                                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                    layoutParams.width = scaledWidth;
                                    layoutParams.height = layoutHeight;
                                    imageView.setLayoutParams(layoutParams);
                                }
                            }
                        }
                    });
                } catch (Throwable th) {
                    // Any `Throwable`, including out-of-memory during decode or rotation, is
                    // printed and dropped; no UI update is posted in that case.
                    th.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same pipeline as `loadThumbnailWithFrame`, but without a frame view; it styles the image
     * view itself once the bitmap is set.
     */
    public static void loadThumbnail(final Activity activity, final ImageView imageView, final String path, final int targetWidth, final int targetHeight) {
        if (activity == null || TextUtils.isEmpty(path) || imageView == null) {
            return;
        }
        new Thread(new Runnable() {
            public final void run() {
                try {
                    final Bitmap thumbnail = ThumbnailDecoder.decodeThumbnail(path, targetWidth, targetHeight);
                    Bitmap rotated = thumbnail;
                    if (thumbnail != null) {
                        final int rotation = BitmapRecycler.getRotation(path);
                        if (rotation != 0) {
                            rotated = BitmapRecycler.rotateBitmap(thumbnail, rotation);
                            if (rotated != null) {
                                thumbnail.recycle();
                            } else {
                                rotated = thumbnail;
                            }
                        } else {
                            rotated = thumbnail;
                        }
                    } else {
                        EventLogger2.logFeature(activity, "ImageResult", "createImageThumbnailFailed", Build.MODEL);
                    }
                    final Bitmap bitmap = rotated;
                    activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            if (bitmap != null && imageView != null && BitmapRecycler.isBitmapValid(bitmap)) {
                                imageView.setImageBitmap(bitmap);
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                // Portrait images keep the view height and shrink its width to the bitmap's aspect ratio
                                if (height > width) {
                                    int layoutHeight = imageView.getLayoutParams().height;
                                    int scaledWidth = width * layoutHeight / height;
                                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                    layoutParams.width = scaledWidth;
                                    layoutParams.height = layoutHeight;
                                    imageView.setLayoutParams(layoutParams);
                                }
                                // The background and padding are applied after any resize and for
                                // landscape bitmaps too, whenever a valid bitmap was set.
                                imageView.setBackgroundResource(R.drawable.bg_result_preview);
                                // Right and bottom padding of 8dp, converted to pixels for the
                                // device's density; left and top stay 0.
                                imageView.setPadding(0, 0, DimensionUtils.dpToPx(activity, 8.0f), DimensionUtils.dpToPx(activity, 8.0f));
                            }
                        }
                    });
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }).start();
    }
}
