/*
 * Renders the free-style collage into a JPEG file on a background thread and reports progress to a
 * ProgressListener. save() first logs analytics about the project (ratio, materials, text styles,
 * filters), then starts a worker that calls doSave with the current saveWidth. doSave picks and
 * opens the output file, allocates the output bitmap, has applyToBitmap draw the background and
 * every item into it, and compresses it, returning a code and a path. When the worker sees an
 * OutOfMemoryError it lowers saveWidth and posts message 1 to the handler, which runs save()
 * again. resultCode and resultPath hold the outcome of the last attempt for the caller to read
 * after onFinish.
 */
package com.jalralin.collagemaker.photoproc.freeitem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.appdata.AnalyticsEvents;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridContainerItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.StickerItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.jalralin.collagemaker.share.BitmapRecycler;
import com.jalralin.collagemaker.share.EventLogger;
import com.jalralin.collagemaker.share.EventLogger2;
import com.jalralin.collagemaker.share.FontPanelUtils;
import com.jalralin.collagemaker.share.PathBuilder;
import com.jalralin.collagemaker.R;
import jp.co.cyberagent.android.gpuimage.a.c_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public final class FreeSaveManager {
    /**
     * Used for analytics, preferences, resources and the content resolver throughout the save.
     */
    public Activity activity;
    /**
     * Built in the constructor, so it belongs to the looper of the thread that created this
     * object; retries run save() on that thread.
     */
    protected Handler handler;
    /**
     * Width passed to the constructor; doSave divides saveWidth by originalHeight to get the scale
     * and multiplies this width by it to get the output height.
     */
    private int originalWidth;
    private int originalHeight;
    private ProgressListener listener;
    /**
     * Target width in pixels for the next doSave; the worker lowers it step by step after an
     * out-of-memory failure, so it keeps the lowered value for later saves.
     */
    private int saveWidth;
    /**
     * Set only when doSave returns code "0"; on any other outcome it keeps its previous value.
     */
    private String resultPath;
    private final int mode = 1;
    /**
     * Stays "" until a save attempt returns a result array; then holds its first element.
     */
    private String resultCode = "";
    /**
     * Record the size and scale of the most recent applyToBitmap call.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    private float scale;

    /**
     * The handler is created first so that the retry path can post message 1 to it; any other
     * message value is ignored.
     */
    public FreeSaveManager(
            Activity activity, int width, int height, ProgressListener listener) {
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        save();
                        break;
                    default:
                        break;
                }
            }
        };
        this.activity = activity;
        originalWidth = width;
        originalHeight = height;
        this.listener = listener;
    }

    /**
     * After this, notifyProgress and the worker's onFinish calls do nothing, so a save already
     * running finishes silently.
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * Must be called before save(); its value is the starting width that the out-of-memory retries
     * step down from.
     */
    public void setSaveWidth(int width) {
        LogUtils.log("FreeSaveManager", "setSaveWidth : " + width);
        saveWidth = width;
    }

    /**
     * Meaningful once onFinish has fired and getResultCode is "0".
     */
    public String getResultPath() {
        return resultPath;
    }

    /**
     * "0" success, "1" output file could not be created or opened, "2" save directory could not be
     * created, "3" the failure message mentioned no space, "-1" any other exception.
     */
    public String getResultCode() {
        return resultCode;
    }

    /**
     * A null path is ignored and any exception from the delete is printed rather than thrown, so
     * the failure paths in doSave can call it freely.
     */
    private static void deleteFile(String path) {
        if (path != null) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the caller's thread up to the thread start; all analytics are logged before the file
     * work, and every retry posted through the handler logs them again.
     */
    public void save() {
        final FreeItemManager freeItemManager = FreeItemManager.getInstance();
        EventLogger2.logFeature(activity,"Save", "FreeStyle", "");
        EventLogger.logEvent(activity, "Save_Mode", "FreeStyle");
        EventLogger.logEvent(activity, AnalyticsEvents.SaveEvent.freestyle_save);
        EventLogger.logEvent(activity, AnalyticsEvents.SaveEvent.total_save);
        if (AppConfig.fromShare) {
            EventLogger2.logFeature(activity, "SaveFromShare", "FreeStyle", "");
        }
        EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature",
                "PhotoCount/" + freeItemManager.getPhotoCount());

        // A full-ratio project logs "Full"; otherwise the numeric ratio from FreeItemManager is
        // logged as text.
        if (freeItemManager.isFullRatio()) {
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature", "Ratio/Full");
            EventLogger.logEvent(activity, "Save_Feature_FreeRatio", "Full");
        } else {
            EventLogger2.logFeature(activity,
                    "FreeSaveManager", "SaveFeature",
                    "Ratio/" + freeItemManager.getRatio());
            EventLogger.logEvent(activity,
                    "Save_Feature_FreeRatio", "" + freeItemManager.getRatio());
        }

        // Only stickers and text items yield a material name (from the sticker URI or the font
        // path); other item types leave it null and log nothing.
        List<GraphicItem> graphicItems = GraphicsItemHelper2.getGraphicItems();
        for (GraphicItem item : graphicItems) {
            String material = null;

            if (item instanceof StickerItem) {
                material = FontPanelUtils.getNameFromPath(((StickerItem) item).getUri().toString());
            } else if (item instanceof TextItem) {
                material = FontPanelUtils.getNameFromPath(((TextItem) item).getFontPath());
            }

            if (material != null) {
                EventLogger.logEvent(activity,"Save_Feature_Material", material);
            }
        }

        // The background id comes from preferences, so it is logged only when a background exists
        // and a stored id is non-null.
        if (FreeItemManager.getInstance().getBackground() != null) {
            String material = AppPreferences.getFreeBgId(activity);
            if (material != null) {
                EventLogger.logEvent(activity,"Save_Feature_Material", material);
            }
        }

        // Each of these logs at most once per save, no matter how many items have the feature.
        if (GraphicsItemHelper.getInstance().textItems.size() != 0) {
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature", "Text");
        }
        if (GraphicsItemHelper.getInstance().stickerItems.size() != 0) {
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature", "Emoji");
        }
        if (GraphicsItemHelper2.hasSnap()) {
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature", "Snap");
        }

        if (GraphicsItemHelper2.hasTextAlpha()) {
            EventLogger2.logFeature(activity,
                    "FreeSaveManager", "SaveFeature", "Text/Alpha");
        }
        if (GraphicsItemHelper2.hasTextBackground()) {
            EventLogger2.logFeature(activity,
                    "FreeSaveManager", "SaveFeature", "Text/Background");
        }
        if (GraphicsItemHelper2.hasTextOutline()) {
            EventLogger2.logFeature(activity,
                    "FreeSaveManager", "SaveFeature", "Text/Outline");
        }
        if (GraphicsItemHelper2.hasTextShadow()) {
            EventLogger2.logFeature(activity,
                    "FreeSaveManager", "SaveFeature", "Text/Shadow");
        }
        EventLogger.logEvent(activity,
                "Save_Feature_FreeCount", String.valueOf(GraphicsItemHelper2.getFreeItems().size()));

        // FreeItems
        for (FreeItem item : GraphicsItemHelper2.getFreeItems()) {
            // The break stops after the first item whose filter type is not 0, so "Filter" is
            // logged once even if several photos are filtered.
            if (item.getFilter().getFilterType() != 0) {
                EventLogger2.logFeature(activity,
                        "FreeSaveManager", "SaveFeature", "Filter");
                break;
            }
        }

        // Nothing in this block runs when getFilterAdjuster returns null.
        c_2 filterAdjuster = GraphicsItemHelper2.getFilterAdjuster();
        if (filterAdjuster != null) {
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature",
                    "FilterProperty/Alpha-" + filterAdjuster.t());
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature",
                    "FilterProperty/Brightness-" + filterAdjuster.c());
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature",
                    "FilterProperty/Contrast-" + filterAdjuster.d());
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature",
                    "FilterProperty/Fade-" + filterAdjuster.j());
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature",
                    "FilterProperty/Grain-" + filterAdjuster.n());
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature",
                    "FilterProperty/Highlights-" + filterAdjuster.k());
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature",
                    "FilterProperty/HighlightsTint-" + filterAdjuster.q());
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature",
                    "FilterProperty/HighlightsTintColor-" + filterAdjuster.s());
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature",
                    "FilterProperty/Hue-" + filterAdjuster.e());
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature",
                    "FilterProperty/LightAlpha-" + filterAdjuster.g());
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature",
                    "FilterProperty/Shadows-" + filterAdjuster.l());
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature",
                    "FilterProperty/ShadowsTint-" + filterAdjuster.p());
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature",
                    "FilterProperty/ShadowsTintColor-" + filterAdjuster.r());
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature",
                    "FilterProperty/Sharpen-" + filterAdjuster.o());
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature",
                    "FilterProperty/Vignette-" + filterAdjuster.m());
            EventLogger2.logFeature(activity, "FreeSaveManager", "SaveFeature",
                    "FilterProperty/Warmth-" + filterAdjuster.h());

            // The material name is logged only when non-null.
            if (filterAdjuster.a() != null) {
                EventLogger.logEvent(activity,
                        "Save_Feature_Material", filterAdjuster.a());
            }

            if (filterAdjuster.A()) {
                EventLogger.logEvent(activity, "Save_Feature_Adjust", "Brightness");
            }
            if (filterAdjuster.N()) {
                EventLogger.logEvent(activity, "Save_Feature_Adjust", "Alpha");
            }
            if (filterAdjuster.J()) {
                EventLogger.logEvent(activity, "Save_Feature_Adjust", "Contrast");
            }
            if (filterAdjuster.D()) {
                EventLogger.logEvent(activity, "Save_Feature_Adjust", "Fade");
            }
            if (filterAdjuster.F()) {
                EventLogger.logEvent(activity, "Save_Feature_Adjust", "Grain");
            }
            if (filterAdjuster.K()) {
                EventLogger.logEvent(activity, "Save_Feature_Adjust", "Highlights");
            }
            if (filterAdjuster.I()){
                EventLogger.logEvent(activity, "Save_Feature_Adjust", "HighlightsTint");
            }
            if (filterAdjuster.B()) {
                EventLogger.logEvent(activity, "Save_Feature_Adjust", "Hue");
            }
            if (filterAdjuster.M()) {
                EventLogger.logEvent(activity, "Save_Feature_Adjust", "Saturation");
            }
            if (filterAdjuster.L()) {
                EventLogger.logEvent(activity, "Save_Feature_Adjust", "Shadows");
            }
            if (filterAdjuster.H()) {
                EventLogger.logEvent(activity, "Save_Feature_Adjust", "ShadowsTint");
            }
            if (filterAdjuster.G()) {
                EventLogger.logEvent(activity, "Save_Feature_Adjust", "Sharpen");
            }
            if (filterAdjuster.E()) {
                EventLogger.logEvent(activity, "Save_Feature_Adjust", "Vignette");
            }
            if (filterAdjuster.C()) {
                EventLogger.logEvent(activity, "Save_Feature_Adjust", "Warmth");
            }
        }

        // Reported on the caller's thread before the worker starts; later progress comes from the
        // worker thread.
        notifyProgress(10);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The worker waits one second before saving; an interrupt is only printed and
                    // the save goes ahead.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    notifyProgress(15);
                    // Success needs both code "0" and a non-empty path; a null result, any other
                    // code or an empty path all count as failed.
                    String[] result = doSave(saveWidth);
                    if (result != null) {
                        resultCode = result[0];
                        if (result[0] != null && result[0].equals("0")) {
                            resultPath = result[1];
                            if (resultPath == null || resultPath.equals("")) {
                                EventLogger2.logFeature(activity,
                                        "FreeSaveManager", "SaveFeature", "Result/Failed");
                                EventLogger.logEvent(activity, "Save_Result_Free",
                                        "Failed");
                            } else {
                                EventLogger2.logFeature(activity,
                                        "FreeSaveManager", "SaveFeature", "Result/Success");
                                EventLogger.logEvent(activity, "Save_Result_Free",
                                        "Success");
                            }
                        } else {
                            EventLogger2.logFeature(activity,
                                    "FreeSaveManager", "SaveFeature", "Result/Failed");
                            EventLogger.logEvent(activity, "Save_Result_Free",
                                    "Failed");
                        }
                    } else {
                        EventLogger2.logFeature(activity,
                                "FreeSaveManager", "SaveFeature", "Result/Failed");
                        EventLogger.logEvent(activity, "Save_Result_Free",
                                "Failed");
                    }

                    // Called on the worker thread after success or failure alike, so the listener
                    // must switch threads itself before touching views.
                    if (listener != null) {
                        listener.onFinish();
                    }
                } catch (OutOfMemoryError e) {
                    // Reached when doSave rethrows its out-of-memory error or anything else in
                    // this try runs out of memory; onFinish is not called when a retry is posted.
                    LogUtils.log("FreeSaveManager",
                            "oom when doSave");
                    // Widths step down 2048, 1920, 1660, 1080, 1024, 720, 540, 480, 320, and
                    // anything above 2048 drops to 2048. A width off this ladder, such as 1200, or
                    // 320 itself, gets no retry and ends with onFinish. A retry restarts save(),
                    // so progress begins again at 10.
                    System.gc();
                    System.gc();
                    // retry with the next smaller save width
                    if (saveWidth == 480) {
                        saveWidth = 320;
                        handler.sendEmptyMessage(1);
                    } else if (saveWidth == 540) {
                        saveWidth = 480;
                        handler.sendEmptyMessage(1);
                    } else if (saveWidth == 720) {
                        saveWidth = 540;
                        handler.sendEmptyMessage(1);
                    } else if (saveWidth == 1024) {
                        saveWidth = 720;
                        handler.sendEmptyMessage(1);
                    } else if (saveWidth == 1080) {
                        saveWidth = 1024;
                        handler.sendEmptyMessage(1);
                    } else if (saveWidth == 1660) {
                        saveWidth = 1080;
                        handler.sendEmptyMessage(1);
                    } else if (saveWidth == 1920) {
                        saveWidth = 1660;
                        handler.sendEmptyMessage(1);
                    } else if (saveWidth == 2048) {
                        saveWidth = 1920;
                        handler.sendEmptyMessage(1);
                    } else if (saveWidth > 2048) {
                        saveWidth = 2048;
                        handler.sendEmptyMessage(1);
                    } else {
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            }

        }).start();
    }

    /**
     * Returns a two-element array of code and path, or throws OutOfMemoryError when the bitmap
     * can't be allocated or drawn, leaving the retry choice to save().
     */
    private String[] doSave(int saveWidth) {

        Bitmap bitmapWork = null;

        OutputStream outputStream = null;
        String savedPath = null;
        try {
            // The directory comes from preferences and is created when missing.
            String path = AppPreferences.getSavePath(activity);
            File imageFile = new File(path);
            if (!imageFile.exists()) {
                boolean rightPath = imageFile.mkdirs();
                if (!rightPath) {
                    // Only on API 19 does a failed mkdirs get a second chance through
                    // SafFileHelper.prepare; if that succeeds the save continues, otherwise, and
                    // on every other version, code "2" is returned with the directory path.
                    if (Build.VERSION.SDK_INT == 19) {
                        SafFileHelper safFileHelper = new SafFileHelper(activity.getContentResolver(), imageFile);
                        try {
                            safFileHelper.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return new String[] {
                                    "2", path
                            };
                        }
                    } else {
                        return new String[] {
                                "2", path
                        };
                    }
                }
            }
            notifyProgress(20);

            // Always JPEG; the compress call below uses quality 100.
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            notifyProgress(25);
            File resultFile = new File(PathBuilder.buildSavePath(activity));
            try {
                // A failed createNewFile switches to a temporary name under an "inCollage" folder
                // in external storage only on API 18 and lower, and stores that folder as the new
                // save path; on later versions the error is only printed and the first file is
                // kept.
                resultFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                if (Build.VERSION.SDK_INT <= 18) {
                    path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/inCollage";
                    resultFile = new File(path, FileUtils.createTempName("inCollage_", ".jpg"));
                    try {
                        resultFile.createNewFile();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        return new String[] {
                                "1", imageFile.getAbsolutePath()
                        };
                    }
                    AppPreferences.setSavePath(activity, path);
                }
            }
            // Recorded so the failure paths can delete the partly written file.
            savedPath = resultFile.getAbsolutePath();
            notifyProgress(30);
            // A writable regular file gets a plain FileOutputStream; otherwise API above 18 tries
            // a SafFileHelper stream and older versions return code "1".
            if (resultFile.isFile() && resultFile.canWrite()) {
                outputStream = new FileOutputStream(resultFile);
            } else {
                if (Build.VERSION.SDK_INT > 18) {
                    try {
                        SafFileHelper safFileHelper = new SafFileHelper(activity.getContentResolver(), resultFile);
                        outputStream = safFileHelper.openOutputStream();
                        if (outputStream == null) {
                            // A null stream is turned into an exception so the catch below falls
                            // back to the external-storage temp file.
                            throw new IOException("4.4 IOException");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/inCollage";
                        resultFile = new File(path, FileUtils.createTempName("inCollage_", ".jpg"));
                        try {
                            resultFile.createNewFile();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                            return new String[] {
                                    "1", imageFile.getAbsolutePath()
                            };
                        }
                        // The fallback folder becomes the stored save path, so later saves start
                        // there.
                        AppPreferences.setSavePath(activity, path);
                        if (outputStream != null) {
                            outputStream.flush();
                            outputStream.close();
                        }
                        outputStream = new FileOutputStream(resultFile);
                    }
                } else {
                    return new String[] {
                            "1", imageFile.getAbsolutePath()
                    };
                }
            }

            // The scale is taken against originalHeight, and the bitmap height comes from
            // originalWidth. For example, saveWidth 1080 with originalHeight 1200 gives a scale of
            // 0.9, and originalWidth 1000 then gives saveHeight 900.
            float scale = saveWidth * 1f / originalHeight;
            int saveHeight = (int) (originalWidth * scale);
            // For example, saveWidth 1080 with originalWidth 1000 and originalHeight 1200
            // allocates a 1080 by 900 bitmap in FreeConfig.bitmapConfig.
            bitmapWork = BitmapRecycler.createBitmap(saveWidth, saveHeight,
                    FreeConfig.bitmapConfig);
            // A null bitmap skips the drawing and falls through to the cleanup and the
            // out-of-memory throw below.
            if (bitmapWork != null) {
                notifyProgress(32);
                applyToBitmap(scale, saveWidth, saveHeight, bitmapWork);
                notifyProgress(70);
                bitmapWork.compress(compressFormat, 100, outputStream);
                notifyProgress(80);
                outputStream.flush();
                outputStream.close();
                notifyProgress(85);
                // The bitmap is recycled before returning so its memory is freed before the worker
                // reports the result.
                if (bitmapWork != null && !bitmapWork.isRecycled()) {
                    bitmapWork.recycle();
                    bitmapWork = null;
                }

                notifyProgress(90);

                return new String[] {
                        "0", resultFile.getAbsolutePath()
                };
            }
            // Close and delete the empty file first, then throw so the catch below rethrows and
            // save() retries at a smaller width.
            if (outputStream != null) {
                outputStream.close();
            }
            deleteFile(savedPath);
            throw new OutOfMemoryError("save createBitmap oom mWidth:" + saveWidth + " mHeight:"
                    + saveHeight);
        } catch (OutOfMemoryError e) {
            deleteFile(savedPath);
            BitmapRecycler.recycle(bitmapWork);
            e.printStackTrace();
            throw new OutOfMemoryError("do save oom");
        } catch (Exception e) {
            deleteFile(savedPath);
            if (bitmapWork != null && !bitmapWork.isRecycled()) {
                bitmapWork.recycle();
                bitmapWork = null;
            }
            e.printStackTrace();
            // Prefixing "" turns a null message into the text "null", so the contains check never
            // throws.
            String errorInfo = "" + e.getMessage();
            if (errorInfo.contains("No space")) {
                return new String[] {
                        "3", ""
                };
            } else {
                return new String[] {
                        "-1", ""
                };
            }
        } finally {
            // A failure after the stream was opened still closes it; a second close does nothing.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Draws into canvasBitmap in list order, so later items cover earlier ones; scale maps editor
     * coordinates to output pixels.
     */
    private void applyToBitmap(float scale, int width, int height, Bitmap canvasBitmap) {
        Canvas canvas = new Canvas(canvasBitmap);
        // Clears no flags and adds anti-aliasing, bitmap filtering and dithering to every paint
        // used on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        FreeItemManager freeItemManager = FreeItemManager.getInstance();

        bitmapWidth = width;
        bitmapHeight = height;
        this.scale = scale;

        // The background is handled before the item loop, with setup given the output size and
        // scale before setBitmap and refresh.
        BackgroundItem backgroundItem = freeItemManager.getBackground();
        if (backgroundItem != null) {
            backgroundItem.setup(canvasBitmap.getWidth(), canvasBitmap.getHeight(), scale);
            backgroundItem.setBitmap(canvasBitmap);
            backgroundItem.refresh();
        }

        notifyProgress(35);

        List<GraphicItem> items = GraphicsItemHelper2.getGraphicItems();
        // One shadow drawable is loaded once and shared by every photo item in this render.
        NinePatchDrawable shadow = (NinePatchDrawable) activity.getResources()
                .getDrawable(R.drawable.shadow);
        for (int i = 0; i < items.size(); i++) {
            GraphicItem item = items.get(i);
            // Items of type FreeItemWrapper are cast to FreeItem below, so they must also be
            // FreeItem instances.
            if (item instanceof FreeItemWrapper) {
                // A copy is drawn at the output size; the photo on the editor's canvas stays as it is.
                FreeItemWrapper wrappedItem = ((FreeItem) item).copy();
                FreeItem freeItem = (FreeItem) wrappedItem;
                BitmapFactory.Options options = new BitmapFactory.Options();

                int inSampleSize = 1;
                // The photo is decoded for the output size, not the editor size; for example
                // targetSize 800 at scale 0.9 asks for at most 720.
                int maxSize = (int) (wrappedItem.targetSize * scale);
                Bitmap bitmap = FreeBitmapUtils.decodeBitmap(wrappedItem.path, maxSize, options,
                        freeItem.isHighQuality());
                // A photo that can't be read fails the save.
                if (bitmap == null || bitmap.isRecycled()) {
                    // Thrown inside doSave's try, so it ends the save with code "-1".
                    throw new IllegalStateException("cannot decode " + wrappedItem.path);
                }
                int bitmapWidth = bitmap.getWidth();
                int decodedWidth = bitmap.getWidth();
                if (decodedWidth < bitmapWidth) {
                    float swapScale = (float) bitmapWidth / decodedWidth;
                    bitmap = FreeBitmapUtils.scaleBitmap(bitmap, swapScale);
                    if (bitmap == null || bitmap.isRecycled()) {
                        throw new IllegalStateException("cannot scale " + wrappedItem.path);
                    } else {
                        // inSampleSize is read from the options passed to the decoder, so it
                        // reflects what decodeBitmap set.
                        inSampleSize = options.inSampleSize;
                    }
                } else {
                    inSampleSize = options.inSampleSize;
                }
                // The copy's filter is applied to the decoded photo; the filtered bitmap is
                // recycled right after it is drawn.
                Bitmap bitmapToSave = freeItem.getFilter().applyFilter(bitmap);
                // Reset first, then set the output scale ratio, then the fit scale, so state from
                // the editor copy doesn't leak into the output.
                freeItem.reset();
                freeItem.setScaleRatio(scale);
                // The larger of the two ratios is kept; for example a 1000 by 1500 bitmap over a
                // 500 by 500 base gives 2 and 3, so the scale is 3.
                float swapScaleX = bitmapToSave.getWidth() / freeItem.getBaseWidth();
                float swapScaleY = bitmapToSave.getHeight() / freeItem.getBaseHeight();
                if (swapScaleX > swapScaleY) {
                    freeItem.setScale(swapScaleX);
                } else {
                    freeItem.setScale(swapScaleY);
                }
                // The copy gets the output canvas size and its own size multiplied by scale before
                // it draws.
                wrappedItem.canvasHeight = height;
                wrappedItem.canvasWidth = width;
                wrappedItem.width *= scale;
                wrappedItem.height *= scale;
                freeItem.setShadow(shadow);
                freeItem.setBitmap(bitmapToSave, inSampleSize, true);

                wrappedItem.draw(canvas);
                BitmapRecycler.recycle(bitmapToSave);

            } else if (!(item instanceof GridContainerItem)) {
                // Other non-grid items (stickers, text) lie in the editor's canvas pixels, scaled to
                // the output. Grid containers are skipped here.
                int save = canvas.save();
                canvas.scale(scale, scale);
                item.draw(canvas);
                canvas.restoreToCount(save);
            }
        }
    }

    /**
     * Does nothing once clearListener has run; called from both the caller's thread and the worker
     * thread.
     */
    private void notifyProgress(int progress) {
        if (this.listener != null) {
            this.listener.onProgress(progress);
        }
    }

    /**
     * onProgress receives values from 10 to 90 as the save goes on; onFinish fires once when an
     * attempt ends without a retry, and the caller then reads getResultCode and getResultPath.
     */
    public static interface ProgressListener {
        public void onProgress(int progress);

        public void onFinish();
    }

}
