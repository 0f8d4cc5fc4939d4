/*
 * Loads, filters and caches the photos of a multi-fit collage, and saves each collage item to its
 * own file. It is a single shared ImageLoader subclass with a memory-only cache. createImageItems
 * first registers a border item and an image item for each photo path in GlItemManager.
 * loadImageToView then runs the inherited loading pipeline: processBitmap decodes and filters the
 * photo off the main thread, and the ImageLoadCallback hands the cached result to
 * processRenderItem, which initialises the border item and refreshes its image item.
 * saveMultiFitPhotos logs analytics, then saves the items on an RxJava IO thread and reports
 * progress and results on the main thread. The savedPaths list is shared across save runs.
 */
package com.jalralin.collagemaker.photoproc.glitems;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalralin.baseutils.cache.ImageCache;
import com.jalralin.baseutils.cache.ImageLoader;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.baseutils.utils.MediaScanUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.activity.ErrorCodeException;
import com.jalralin.collagemaker.appdata.AnalyticsEvents;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.appdata.FrameLayoutUtils;
import com.jalralin.collagemaker.share.BitmapRecycler;
import com.jalralin.collagemaker.share.EventLogger;
import com.jalralin.collagemaker.share.EventLogger2;
import com.jalralin.collagemaker.share.EventTracker;
import com.jalralin.collagemaker.share.PathBuilder;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.filter.ISGPUFilter;
import com.jalralin.collagemaker.photoproc.graphicsitems.AsyncTaskBase;
import jp.co.cyberagent.android.gpuimage.a.c_2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.observable.ObservableDoOnLifecycle;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class BatchPhotosManager extends ImageLoader {
  private static BatchPhotosManager instance;
  /**
   * Holds the output files of the latest save run. It is appended to from the IO thread and handed
   * to SaveCallback on the main thread as this same list object, so a later save's clear() also
   * empties the list an earlier callback received.
   */
  private ArrayList<String> savedPaths = new ArrayList<>();
  private ExecutorService executor;

  /**
   * The thumbnail cache keeps bitmaps in memory only, because the disk cache is disabled. Its size
   * is set as a fraction of memory through setMemCacheSizePercent(0.5F).
   */
  private BatchPhotosManager() {
    super(CollageMakerApplication.getAppContext());
    ImageCache.CacheParams cacheParams = new ImageCache.CacheParams(context, "thumbs");
    cacheParams.diskCacheEnabled = false;
    cacheParams.setMemCacheSizePercent(0.5F);
    addImageCache(cacheParams);

    executor = AsyncTaskBase.newExecutor(1);
  }

  /**
   * Creates the instance lazily on the first call; every later call returns that same instance.
   */
  public static BatchPhotosManager getInstance() {
    if (instance == null)
      instance = new BatchPhotosManager();
    return instance;
  }

  /**
   * Returns true only when rect is non-null with a nonzero width and height, paths is non-empty,
   * and GlItemManager holds no items yet. If items already exist, it logs and returns false
   * without creating duplicates.
   */
  public static boolean createImageItems(Rect rect, List<String> paths, float photoMargin) {
    boolean result = false;
    if (rect != null && paths != null && paths.size() > 0) {
      if (GlItemManager.getInstance().getAllItems().size() > 0) {
        LogUtils.log("BatchPhotosManager", "Don't need to create image items: image items has created");
      } else if (paths != null && paths.size() > 0) {
        // This second check catches a rect that is present but has zero size, for example 0x500,
        // which logs and yields false.
        if (rect != null && rect.width() != 0 && rect.height() != 0) {
          GlItemManager glItemManager = GlItemManager.getInstance();

          // Each path creates one border item and one image item, so three paths give six items in
          // creation order. result becomes true even if the created items fail the type checks
          // below.
          for (String uriPath : paths) {
            GlBaseItem borderItem = glItemManager.createItem(GlItemManager.TYPE_BORDER);
            GlBaseItem imageItem = glItemManager.createItem(GlItemManager.TYPE_IMAGE);
            if (GlItemUtils.isBorderItem(borderItem)) {
              GlBorderItem glBorderItem = (GlBorderItem)borderItem;
              glBorderItem.setWidth(rect.width());
              glBorderItem.setHeight(rect.height());
              Uri imageUri = ListUtils.toUri(uriPath);
              glBorderItem.setUri(imageUri);
              // reset() runs after the size and URI are set and before setLayout, which lays the
              // border out with the first ratio entry, the given margin and the rect size.
              glBorderItem.reset();
              glBorderItem.setLayout(Arrays.asList(FrameLayoutUtils.ratios[0]), photoMargin, rect.width(), rect.height());
              if (GlItemUtils.isGlItem(imageItem)) {
                GlItem item = (GlItem)imageItem;
                item.setDisplayWidth(rect.width());
                item.setDisplayHeight(rect.height());
                // Links the image item to its border item, so later lookups by item index can
                // reach both of them.
                item.setBorderItem(glBorderItem);
              }
            }
          }

          result = true;
        } else {
          LogUtils.log("GlItemUtils", "createImageItems failed: displaySize == null || displaySize.width() == 0 || displaySize.height() == 0");
        }
      } else {
        LogUtils.log("GlItemUtils", "createImageItems failed: paths == null || paths.size() <= 0");
      }
    } else {
      LogUtils.log("BatchPhotosManager", "createImageItems failed: displaySize == null || paths == null || paths.size() <= 0");
    }

    return result;
  }

  @Override
  protected final Bitmap processBitmap(Object data, int maxw, int maxh, ImageLoader.LoadCallback callback)
  {
    // The cache key and the border-item lookup both come from the same string form of data, so
    // they must match the path that createImageItems stored as a URI.
    String path = String.valueOf(data);
    Uri imageUri = ListUtils.toUri(path);
    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inJustDecodeBounds = true;
    // A bounds-only decode reads the source dimensions without allocating pixels. From these the
    // sample size is chosen so the decoded bitmap fits within maxw by maxh.
    BitmapRecycler.decodeBounds(context, imageUri, opts);
    int orgImageHeight = opts.outHeight;
    int orgImageWidth = opts.outWidth;
    LogUtils.log("BatchPhotosManager", "imageUri=" + imageUri);
    LogUtils.log("BatchPhotosManager", "orgImageHeight=" + orgImageHeight + ", orgImageWidth=" + orgImageWidth);
    Bitmap bitmap = null;
    // A negative dimension means the bounds could not be read. The code then sets error code 772
    // in AppConfig.errorCode and leaves bitmap null.
    if (orgImageWidth >= 0 && orgImageHeight >= 0) {
      opts.inSampleSize = BitmapRecycler.calculateSampleSize(maxw, maxh, orgImageWidth, orgImageHeight);
      opts.inJustDecodeBounds = false;
      bitmap = BitmapRecycler.decodeBitmap(context, imageUri, opts, 1);
    } else {
      AppConfig.errorCode.set(772);
    }

    // The filter is applied only when a border item is registered for this URI, using that item's
    // filter type and adjuster. For a URI with no border item, the decoded bitmap is returned
    // unfiltered.
    GlBorderItem glBorderItem = GlItemUtils.getBorderItemByUri(imageUri);
    if (GlItemUtils.isBorderItem(glBorderItem)) {
      if (bitmap == null) {
        bitmap = null;
      } else {
        // A bitmap without a config cannot be filtered, so copy it to a usable one first
        if (BitmapRecycler.isBitmapValid(bitmap) && bitmap.getConfig() == null) {
          Bitmap copy = bitmap.copy(BitmapRecycler.getSafeConfig(bitmap), true);
          BitmapRecycler.recycle(bitmap);
          bitmap = copy;
        }

        ISGPUFilter isgpuFilter = new ISGPUFilter();
        isgpuFilter.setFilterType(glBorderItem.getFilterType());
        isgpuFilter.setAdjuster(glBorderItem.getFilterAdjuster());
        // The bitmap is replaced by the filter's output, so the cache stores the filtered image
        // under the path key.
        bitmap = isgpuFilter.applyFilter(bitmap);
      }
    }

    return bitmap;
  }

  /**
   * The cache is keyed by path strings, so the URI is converted to its path first. A null URI logs
   * and returns null.
   */
  public final Bitmap getBitmapFromMemCache(Uri uri) {
    Bitmap bitmap = null;
    if (uri == null) {
      LogUtils.log("BatchPhotosManager", "getBitmapFromMemCache failed: uri == null");
    } else {
      bitmap = this.getBitmapFromMemCache(ListUtils.toPath(uri));
    }

    return bitmap;
  }

  /**
   * Returns null, with a log entry, in three cases: the path is empty, no image cache is attached,
   * or the cached drawable fails isDrawableValid.
   */
  public final Bitmap getBitmapFromMemCache(String path) {
    Bitmap bitmap = null;
    if (TextUtils.isEmpty(path)) {
      LogUtils.log("BatchPhotosManager", "getBitmapFromMemCache failed: path == null");
    } else {
      ImageCache imageCache = getImageCache();
      if (imageCache == null) {
        LogUtils.log("BatchPhotosManager", "getBitmapFromMemCache failed: imageCache == null");
      } else {
        BitmapDrawable bitmapDrawable = imageCache.getBitmapFromMemCache(path);
        if (!BitmapRecycler.isDrawableValid(bitmapDrawable)) {
          LogUtils.log("BatchPhotosManager", "getBitmapFromMemCache failed: bitmapDrawable invalid");
        } else {
          LogUtils.log("BatchPhotosManager", "getBitmapFromMemCache successed:bitmap=" + bitmapDrawable.getBitmap());
          bitmap = bitmapDrawable.getBitmap();
        }
      }
    }

    return bitmap;
  }

  /**
   * Wraps itemIndex and progressBar in an ImageLoadCallback, so the loaded bitmap can later be
   * matched to the GL item at that index.
   */
  public final void loadImageToView(GlItemView itemView, ProgressBar progressBar, String uriPath, int width, int height, int itemIndex) {
    this.loadImage(uriPath, itemView, width, height, new BatchPhotosManager.ImageLoadCallback(itemIndex, progressBar));
  }

  /**
   * The drawable argument is only logged. The bitmap is read again from the memory cache by the
   * string form of data, so nothing is initialised if that entry is missing or invalid.
   */
  protected final void processRenderItem(Object data, BitmapDrawable drawable, int itemIndex) {
    LogUtils.log("BatchPhotosManager", "processRenderItem-drawable=" + drawable + ", data=" + data);
    Bitmap bitmap = this.getBitmapFromMemCache(String.valueOf(data));
    if (!BitmapRecycler.isBitmapValid(bitmap)) {
      LogUtils.log("BatchPhotosManager", "init ImageItem failed: bitmap is invalid");
    } else {
      GlBorderItem borderItem = GlItemManager.getInstance().getBorderItem(itemIndex);
      if (!GlItemUtils.isBorderItem(borderItem)) {
        LogUtils.log("BatchPhotosManager", "init ImageItem failed: imageItem == null");
      } else {
        // The image item at the same index is refreshed only when the border item's init() returns
        // true. The callback calls this from both onProcessed and onSet, so one load can run it
        // twice.
        boolean result = borderItem.init();
        LogUtils.log("BatchPhotosManager", "init ImageItem result=" + result);
        GlItem imageItem = GlItemManager.getInstance().getImageItem(itemIndex);
        if (result && GlItemUtils.isGlItem(imageItem)) {
          imageItem.refresh();
        }
      }
    }
  }

  @SuppressLint("CheckResult")
  public final void saveMultiFitPhotos(final Activity activity, final BatchPhotosManager.SaveCallback callback) {
    AppConfig.isSaving = false;
    // The save is skipped only when an earlier run left saved paths and no items are pending. In
    // every other case enableSaveBtn becomes true and a new save runs.
    boolean enableSaveBtn = GlItemManager.getInstance().hasPendingItems();
    if (this.savedPaths.size() > 0 && !enableSaveBtn) {
      enableSaveBtn = false;
    } else {
      enableSaveBtn = true;
    }

    if (callback != null) {
      callback.setSaveEnabled(enableSaveBtn);
    }

    // When the save is skipped, the previous paths are reported again with result code 0. With a
    // null callback the condition fails, so the save runs anyway.
    if (!enableSaveBtn && callback != null) {
      callback.onSaveResult(0, this.savedPaths);
    } else {
      // Clearing the list first means the final onSaveResult reports only the files written by
      // this run.
      this.savedPaths.clear();
      // Recycles the cached item bitmaps and clears the cache before saving begins.
      this.releaseBitmaps();
      EventLogger2.logFeature(this.context, "Save", "MultiFit", "");
      EventLogger.logEvent(this.context, "Save_Mode", "MultiFit");
      EventLogger.logEvent(this.context, AnalyticsEvents.SaveEvent.multifit_save);
      EventLogger.logEvent(this.context, AnalyticsEvents.SaveEvent.total_save);
      if (AppConfig.fromShare) {
        EventLogger2.logFeature(this.context, "SaveFromShare", "MultiFit", "");
      }

      EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "MultiFit/" + GlItemUtils.getMultiFitCount());
      EventLogger.logEvent(this.context, "Save_Feature_MultifitCount", String.valueOf(GlItemUtils.getMultiFitCount()));
      EventLogger.logEvent(this.context, "Save_Feature_Material", AppPreferences.getGlBackgroundId(this.context));
      if (GlItemUtils.hasBackground()) {
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "Background");
      }

      if (GlItemUtils.hasBgPattern()) {
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "BGPattern");
      }

      boolean isBlurBgCustom;
      GlItem imageItem;
      // Custom blur is checked only on the image item at index 0.
      if (GlItemUtils.hasBlurBg()) {
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "BlurBg");
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "BlurBg/" + GlItemUtils.getBlurLevel());
        imageItem = GlItemManager.getInstance().getImageItem(0);
        isBlurBgCustom = imageItem != null && imageItem.isBlurBgCustom();
        if (isBlurBgCustom) {
          EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "BlurBgCustom/" + GlItemUtils.getBlurLevel());
        }
      }

      // enableSaveBtn is reused here as a flag that is true only when border item 0 has a nonzero
      // filter type.
      enableSaveBtn = false;
      GlBorderItem glBorderItem = GlItemManager.getInstance().getBorderItem(0);
      if (glBorderItem != null) {
        if (glBorderItem.getFilterType() != 0) {
          enableSaveBtn = true;
        }
      }

      if (enableSaveBtn) {
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "Filter");
        Context context = this.context;
        StringBuilder builder = new StringBuilder("Filter/type-");
        glBorderItem = GlItemManager.getInstance().getBorderItem(0);
        // The filter type is appended as an int, so type 3 logs "Filter/type-3". A missing border
        // item appends 0.
        EventLogger2.logFeature(context, "BatchPhotosManager", "SaveFeature", builder.append(glBorderItem != null ? (int) glBorderItem.getFilterType() : 0).toString());
      }

      // Uses the adjuster of border item 0, or a newly constructed c_2 when there is no border
      // item.
      c_2 filterAdjuster = null;
      glBorderItem = GlItemManager.getInstance().getBorderItem(0);
      if (glBorderItem != null) {
        filterAdjuster = glBorderItem.getFilterAdjuster();
      } else {
        filterAdjuster = new c_2();
      }

      // The per-property logging below runs only when filterAdjuster.y() returns false. It sends
      // sixteen property values, an optional material name, and up to fourteen adjust events.
      if (filterAdjuster != null && !filterAdjuster.y()) {
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "FilterProperty/Alpha-" + filterAdjuster.t());
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "FilterProperty/Brightness-" + filterAdjuster.c());
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "FilterProperty/Contrast-" + filterAdjuster.d());
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "FilterProperty/Fade-" + filterAdjuster.j());
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "FilterProperty/Grain-" + filterAdjuster.n());
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "FilterProperty/Highlights-" + filterAdjuster.k());
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "FilterProperty/HighlightsTint-" + filterAdjuster.q());
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "FilterProperty/HighlightsTintColor-" + filterAdjuster.s());
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "FilterProperty/Hue-" + filterAdjuster.e());
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "FilterProperty/LightAlpha-" + filterAdjuster.g());
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "FilterProperty/Shadows-" + filterAdjuster.l());
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "FilterProperty/ShadowsTint-" + filterAdjuster.p());
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "FilterProperty/ShadowsTintColor-" + filterAdjuster.r());
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "FilterProperty/Sharpen-" + filterAdjuster.o());
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "FilterProperty/Vignette-" + filterAdjuster.m());
        EventLogger2.logFeature(this.context, "BatchPhotosManager", "SaveFeature", "FilterProperty/Warmth-" + filterAdjuster.h());
        // The value from a() is logged as a material only when it is non-null.
        if (filterAdjuster.a() != null) {
          EventLogger.logEvent(this.context, "Save_Feature_Material", filterAdjuster.a());
        }

        if (filterAdjuster.A()) {
          EventLogger.logEvent(this.context, "Save_Feature_Adjust", "Brightness");
        }

        if (filterAdjuster.N()) {
          EventLogger.logEvent(this.context, "Save_Feature_Adjust", "Alpha");
        }

        if (filterAdjuster.J()) {
          EventLogger.logEvent(this.context, "Save_Feature_Adjust", "Contrast");
        }

        if (filterAdjuster.D()) {
          EventLogger.logEvent(this.context, "Save_Feature_Adjust", "Fade");
        }

        if (filterAdjuster.F()) {
          EventLogger.logEvent(this.context, "Save_Feature_Adjust", "Grain");
        }

        if (filterAdjuster.K()) {
          EventLogger.logEvent(this.context, "Save_Feature_Adjust", "Highlights");
        }

        if (filterAdjuster.I()) {
          EventLogger.logEvent(this.context, "Save_Feature_Adjust", "HighlightsTint");
        }

        if (filterAdjuster.B()) {
          EventLogger.logEvent(this.context, "Save_Feature_Adjust", "Hue");
        }

        if (filterAdjuster.M()) {
          EventLogger.logEvent(this.context, "Save_Feature_Adjust", "Saturation");
        }

        if (filterAdjuster.L()) {
          EventLogger.logEvent(this.context, "Save_Feature_Adjust", "Shadows");
        }

        if (filterAdjuster.H()) {
          EventLogger.logEvent(this.context, "Save_Feature_Adjust", "ShadowsTint");
        }

        if (filterAdjuster.G()) {
          EventLogger.logEvent(this.context, "Save_Feature_Adjust", "Sharpen");
        }

        if (filterAdjuster.E()) {
          EventLogger.logEvent(this.context, "Save_Feature_Adjust", "Vignette");
        }

        if (filterAdjuster.C()) {
          EventLogger.logEvent(this.context, "Save_Feature_Adjust", "Warmth");
        }
      }

      MultiFitSaver multiFitSaver = MultiFitSaver.getInstance();
      // The loop re-reads getMultiFitCount() on every pass and checks for cancellation before each
      // item. If cancelled, it returns without calling onComplete or throwing, so the callback
      // receives no final result.
      Observable<Integer> saveObservable = Observable.create(new ObservableOnSubscribe<Integer>() {
        @Override
        public final void subscribe(ObservableEmitter<Integer> e) throws ErrorCodeException {
          for (int i = 0; i < GlItemUtils.getMultiFitCount(); ++i) {
            if (AppConfig.isCancelled()) {
              return;
            }

            String savePath = PathBuilder.buildSavePath(activity);
            // A nonzero result aborts the loop by throwing. Observable.create routes that
            // exception to onError, and paths saved before the failure stay in savedPaths.
            int result = MultiFitSaver.saveImageItem(BatchPhotosManager.this.context, i, savePath);
            LogUtils.log("BatchPhotosManager", "save " + i + " ImageItem, result " + result);
            if (result != 0) {
              EventTracker.logEvent(BatchPhotosManager.this.context, "MultiFit", "Save", "Result/Failed");
              EventLogger.logEvent(BatchPhotosManager.this.context, "Save_Result_Multifit", "Failed");
              throw new ErrorCodeException(result, "MultiFit save failed:");
            }

            EventTracker.logEvent(BatchPhotosManager.this.context, "MultiFit", "Save", "Result/Success");
            EventLogger.logEvent(BatchPhotosManager.this.context, "Save_Result_Multifit", "Success");
            // The index is emitted before its path is added. Because delivery is moved to the main
            // thread, the progress callback may see the list with or without this item's path.
            e.onNext(i);
            BatchPhotosManager.this.savedPaths.add(savePath);
            // Asks the media scanner to index the new file once it has been written.
            MediaScanUtils.scanFile(BatchPhotosManager.this.context, savePath);
          }

          e.onComplete();
        }
      }).subscribeOn(Schedulers.io());

      // Attach a no-op subscribe hook, then deliver the results on the main thread
      Consumer<Disposable> onSubscribe = new Consumer<Disposable>() {
        @Override
        public final void accept(Disposable disposable) {}
      };
      Action onDispose = Functions.EMPTY_ACTION;
      ObjectHelper.requireNonNull(onSubscribe, "onSubscribe is null");
      ObjectHelper.requireNonNull(onDispose, "onDispose is null");
      // Does the same wiring as Observable.doOnLifecycle with both hooks doing nothing. The
      // subscribeOn closest to the source wins, so the save loop still runs on the IO scheduler
      // while observeOn delivers all events on the main thread.
      RxJavaPlugins.onAssembly(new ObservableDoOnLifecycle<Integer>(saveObservable, onSubscribe, onDispose))
          .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<Integer>() {
        @Override
        public final void accept(Integer i) {
          if (callback != null) {
            // Progress counts the finished item. For example, index 1 of 4 items gives round(100 *
            // 2 / 4) = 50, and the last index always gives 100.
            int progress = Math.round(100.0F * (i.intValue() + 1.0F) / GlItemUtils.getMultiFitCount());
            callback.onSaveProgress(i.intValue(), progress);
          }

        }
      }, new Consumer<Throwable>() {
        @Override
        public final void accept(Throwable throwable) {
          // Nothing is reported when the callback is null. Otherwise onSaveError comes first, then
          // onSaveResult with the exception's own code, or 260 for any other throwable.
          if (callback != null && throwable != null) {
            LogUtils.log("BatchPhotosManager", "save multi fit photos occur error:" + throwable);
            callback.onSaveError(throwable.getMessage());
            if (throwable instanceof ErrorCodeException) {
              ErrorCodeException ex = (ErrorCodeException) throwable;
              callback.onSaveResult(ex.getErrorCode(), BatchPhotosManager.this.savedPaths);
            } else {
              callback.onSaveResult(260, BatchPhotosManager.this.savedPaths);
            }
          }

        }
      }, new Action() {
        @Override
        public final void run() {
          // Completion reports code 0 together with every path saved in this run.
          if (callback != null) {
            callback.onSaveResult(0, BatchPhotosManager.this.savedPaths);
          }

        }
      });
    }
  }

  /**
   * Recycles each valid cached bitmap for the current item file paths, then clears the whole
   * cache. When there are no file paths, nothing is recycled and the cache is kept.
   */
  public final void releaseBitmaps() {
    ArrayList<String> filePaths = GlItemUtils.getFilePaths();
    if (filePaths.size() > 0) {
      for (String path : filePaths) {
        Bitmap bitmap = this.getBitmapFromMemCache(path);
        if (BitmapRecycler.isBitmapValid(bitmap)) {
          bitmap.recycle();
        }
      }

      this.clearCache();
    }
  }

  /**
   * A null or empty path does nothing. Otherwise the cached bitmap is recycled and its entry is
   * removed from the cache.
   */
  public final void removeBitmap(String path) {
    if (path != null && !path.isEmpty()) {
      Bitmap bitmap = this.getBitmapFromMemCache(path);
      if (BitmapRecycler.isBitmapValid(bitmap)) {
        bitmap.recycle();
      }

      this.getImageCache().removeFromCache(path);
    }
  }

  /**
   * During a save, setSaveEnabled is called first, then onSaveProgress once per saved item. The
   * run ends with a single onSaveResult, where 0 means success; on failure, onSaveError comes just
   * before it.
   */
  public interface SaveCallback {
    void onSaveProgress(int itemIndex, int progress);

    void onSaveResult(int resultCode, ArrayList<String> savedPaths);

    void onSaveError(String errorMsg);

    void setSaveEnabled(boolean enable);
  }

  /**
   * Binds one load request to a GL item index and a progress bar. The view is hidden while loading
   * and shown again when the bitmap is set.
   */
  private final class ImageLoadCallback implements ImageLoader.LoadCallback {
    private int itemIndex = -1;
    private ProgressBar progressBar;

    ImageLoadCallback(int index, ProgressBar pb) {
      this.itemIndex = index;
      this.progressBar = pb;
    }

    @Override
    public final void onStart(Object data, ImageView imageView) {
      LogUtils.log("BatchPhotosManager", "onStart-data=" + data);
      if (imageView != null) {
        imageView.setVisibility(View.INVISIBLE);
      }

      ViewUtils.setVisible(this.progressBar, true);
    }

    @Override
    public final void onError(Object data, int errorType) {
      LogUtils.log("BatchPhotosManager", "onError-errorType=" + errorType + ", data=" + data);
    }

    @Override
    public final void onProcessed(Object data, BitmapDrawable drawable) {
      BatchPhotosManager.this.processRenderItem(data, drawable, this.itemIndex);
    }

    @Override
    public final void onLoaded(Object data, BitmapDrawable drawable) {
      LogUtils.log("BatchPhotosManager", "onLoaded-drawable=" + drawable + ", data=" + data);
    }

    @Override
    public final void onSet(Object data, ImageView imageView, BitmapDrawable drawable) {
      LogUtils.log("BatchPhotosManager", "onSet-drawable=" + drawable + ", data=" + data);
      ViewUtils.setVisible(imageView, true);
      ViewUtils.setVisible(this.progressBar, false);
      BatchPhotosManager.this.processRenderItem(data, drawable, this.itemIndex);
    }

    @Override
    public final void onCancelled(Object data, BitmapDrawable drawable) {
      LogUtils.log("BatchPhotosManager", "onCancelled-drawable=" + drawable + ", data=" + data);
    }
  }
}
