/*
 * Picked paths go to the shared PhotoGridManager, which rebuilds the grid and reports back through
 * the GridLoadCallback methods here, so the view learns when a load starts and ends. selectImage
 * and replaceImage change one entry of the manager's current path list and reload it, using a
 * template's cells in template mode. startCamera launches the camera and keeps the target file's
 * path; handleActivityResult then passes a taken photo to the view or deletes the empty file.
 */
package com.jalralin.collagemaker.presenter.imageedit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.FileProvider;
import com.jalralin.collagemaker.appdata.FrameLayoutUtils;
import com.jalralin.collagemaker.filter.ISCropFilter;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.mvp.view.ImageGalleryView;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.ImageItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.share.AppUtils;
import com.jalralin.collagemaker.store.bean.StoreTemplateItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the picker inside the grid editor (ImageGalleryFragment): loads the picked photos
 * into the grid, replaces the selected photo or fills a template's empty slots, and takes photos
 * with the camera.
 */
public class ImageGalleryPresenter extends BasePresenter<ImageGalleryView> implements PhotoGridManager.GridLoadCallback {
    /**
     * Request code of the camera intent; handleActivityResult ignores any other code.
     */
    public static final int REQUEST_CAMERA = 13;
    private static final String TAG = "ImageGalleryPresenter";
    private final boolean single;
    /**
     * The camera file's path, kept for when the caller passes no URI back; cleared on each camera
     * result.
     */
    private String cameraPath;

    /**
     * @param single true when one photo replaces the selected one (gallery mode 6)
     */
    public ImageGalleryPresenter(boolean single) {
        this.single = single;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean isCloseOnBack() {
        return true;
    }

    public boolean isSingle() {
        return single;
    }

    /**
     * Rebuilds the grid with these photos (each count in its default layout), keeping the size of
     * the canvas shown, or fitting rect when there is none yet.
     *
     * @param points the cells, null for the default layout of the count
     * @param filter a crop to apply to a single photo, or null
     */
    public void loadBitmapList(ArrayList<String> paths, Rect rect, PointF[][] points, ISCropFilter filter, boolean isReload) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        PhotoGridManager manager = PhotoGridManager.getInstance(context);
        Rect size = PhotoGridManager.getRect();
        // The given rect sizes the manager only while it has no size yet; an existing canvas keeps
        // its size.
        if ((size.width() <= 0 || size.height() <= 0) && rect != null) {
            manager.setSize(rect.width(), rect.height());
        }
        manager.setCropFilter(filter);
        // Null points means the default layout for the count, e.g. 3 paths get the 3-photo
        // default.
        PointF[][] cells = points != null ? points : FrameLayoutUtils.getLayoutPoints(context, paths.size());
        LogUtils.log(TAG, "loadBitmapList size=" + paths.size());
        // Passes a new list, so later changes the caller makes to paths do not reach the load.
        manager.loadPhotoGrid(new ArrayList<>(paths), cells, null, isReload, this, false);
    }

    /**
     * Puts the photo in the place of the selected one (the first one when none is selected).
     */
    public void selectImage(String path) {
        ArrayList<String> paths = PhotoGridManager.getFilePaths();
        if (TextUtils.isEmpty(path) || paths == null || paths.isEmpty()) {
            return;
        }
        int index = selectedIndex(paths);
        // The slot keeps its index, so the new photo takes the old photo's cell.
        paths.set(index, path);
        reload(paths);
    }

    /**
     * While a template's slots are being filled: the photo goes into the first empty slot (the
     * selected one when none is empty); a photo already in a slot stays there.
     */
    public void replaceImage(String path) {
        ArrayList<String> paths = PhotoGridManager.getFilePaths();
        if (TextUtils.isEmpty(path) || paths == null || paths.isEmpty()) {
            return;
        }
        // A path already in the list keeps its slot and reloads unchanged there; otherwise the
        // first slot still holding the default image path takes it.
        int index = paths.contains(path) ? paths.indexOf(path)
                : paths.indexOf(DimensionUtils.getDefaultImagePath(context));
        // With no such slot left, every slot is filled, so the selected slot is replaced.
        if (index < 0) {
            index = selectedIndex(paths);
        }
        paths.set(index, path);
        reload(paths);
    }

    private int selectedIndex(List<String> paths) {
        ImageItem item = GraphicsItemHelper2.getCurrentImage();
        int index = GraphicsItemHelper2.isValidImageItem(item) ? item.getItemIndex() : 0;
        // An index outside the list, e.g. 5 in a 4-photo grid, falls back to 0.
        return index >= 0 && index < paths.size() ? index : 0;
    }

    /**
     * Loads the grid again with these paths: a template keeps its cells and the stickers and
     * texts it already placed.
     */
    private void reload(ArrayList<String> paths) {
        PhotoGridManager manager = PhotoGridManager.getInstance(context);
        StoreTemplateItem template = mView != null ? mView.getFrameBean() : null;
        // Template mode with a template loads with no cells, so the template's own layout is used.
        if (AppConfig.isTemplateMode() && template != null) {
            manager.loadPhotoGrid(paths, null, template, true, this, false);
        } else {
            manager.loadPhotoGrid(paths, FrameLayoutUtils.getLayoutPoints(context, paths.size()), null, true, this, false);
        }
    }

    /**
     * Starts the camera app writing into the save folder; returns the photo's file URI (to keep
     * in the fragment's state), null when no camera could start.
     */
    public Uri startCamera(Fragment fragment, String folder) {
        try {
            File file = AppUtils.createOriginalImageFile(fragment.getActivity(), ".jpg");
            // Above API 23 a file URI cannot be handed to another app, so the camera gets a
            // FileProvider content URI; older versions take the file URI.
            Uri output = Build.VERSION.SDK_INT > 23
                    ? FileProvider.getUriForFile(fragment.getActivity(), context.getPackageName() + AppUtils.fileProviderSuffix, file)
                    : Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            // The grant flags let the camera app write into the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            fragment.startActivityForResult(intent, REQUEST_CAMERA);
            // Set only after the camera started, so a failed start leaves the previous path.
            cameraPath = file.getAbsolutePath();
            LogUtils.log(TAG, "camera into " + cameraPath + " (folder shown: " + folder + ")");
            // The returned URI is a file URI even when the camera got a content URI, so
            // handleActivityResult can read the file path with getPath.
            return Uri.fromFile(file);
        } catch (Exception e) {
            LogUtils.error(TAG, "startCamera failed", e);
            Toast.makeText(context, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
            // Any failure, such as no app handling the capture intent, is logged and shown as a
            // toast, and the method returns null.
            return null;
        }
    }

    /**
     * The camera's answer: a photo taken goes to the view (onPhotoTaken); a cancelled one leaves
     * no empty file behind.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data, Uri cameraUri) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // The URI the caller passes wins; cameraPath covers the case where it is lost.
        String path = cameraUri != null ? cameraUri.getPath() : cameraPath;
        cameraPath = null;
        if (path == null) {
            return;
        }
        File file = new File(path);
        // An empty file counts as no photo, e.g. a camera that returned OK without writing
        // anything.
        if (resultCode == Activity.RESULT_OK && file.length() > 0) {
            if (mView != null) {
                mView.onPhotoTaken(path);
            }
        } else {
            file.delete();
        }
    }

    @Override
    public void onTotal(int total) {
        if (mView != null) {
            mView.onGridLoadStart(total);
        }
    }

    /**
     * Progress and single-image reports are not passed on to the view.
     */
    @Override
    public void onProgress(int percent) {
    }

    @Override
    public void onSingleImage(boolean singleImage) {
    }

    @Override
    public void onLoadFinished() {
        if (mView != null) {
            mView.onGridLoadFinished();
        }
    }
}
