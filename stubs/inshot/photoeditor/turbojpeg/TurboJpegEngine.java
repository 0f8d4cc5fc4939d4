/*
 * Stand-in for inshot.photoeditor.turbojpeg.TurboJpegEngine, a JNI wrapper of libjpeg-turbo that no
 * registry serves. It writes the JPEG with Bitmap.compress instead.
 */
package inshot.photoeditor.turbojpeg;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class TurboJpegEngine {
    /** The quality the collage is saved at. */
    private static final int QUALITY = 100;

    private TurboJpegEngine() {
    }

    /**
     * Writes the bitmap as a JPEG file at the path; false (and no file left) when it can't.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        boolean written;
        try (OutputStream out = new FileOutputStream(file)) {
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            Log.e("TurboJpegEngine", "can't write " + path, e);
            written = false;
        }
        if (!written) {
            file.delete();
        }
        return written;
    }
}
