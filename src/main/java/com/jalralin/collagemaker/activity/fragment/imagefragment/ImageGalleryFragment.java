/*
 * Runs the photo picker panel inside the image editor and serves two flows. In template mode,
 * picks fill or replace images of a store template. In collage mode, the whole selection is
 * reloaded into the photo grid. GalleryMultiSelectGroupView reports picks, camera shots, folder
 * changes and grid loading through the GalleryListener callbacks, and the fragment turns them into
 * ImageGalleryPresenter calls or panel layout changes. On creation it resolves the template and
 * shrinks the content view to make room for the gallery, and on destroy it undoes that. The camera
 * URI, template name, template item and single-mode flag are kept in instance state, and the
 * opening photo list lets Cancel put the grid back.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.HandlerUtils;
import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.MediaScanUtils;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.activity.MainActivity;
import com.jalralin.collagemaker.activity.callback.GalleryListener;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.gallery.utils.GalleryModeUtils;
import com.jalralin.collagemaker.activity.gallery.ui.GalleryMultiSelectGroupView;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.appdata.BundleUtils;
import com.jalralin.collagemaker.appdata.FrameLayoutUtils;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.mvp.view.ImageGalleryView;
import com.jalralin.collagemaker.presenter.imageedit.ImageGalleryPresenter;
import com.jalralin.collagemaker.share.AppUtils;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.ga.AnalyticsTracker;
import com.jalralin.collagemaker.photoproc.graphicsitems.ImageItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.StoreTemplateItem;
import com.jalralin.collagemaker.R;

import java.util.ArrayList;

public class ImageGalleryFragment extends BaseImageFragment implements GalleryListener,
        ImageGalleryView {
    @BindView(R.id.btn_apply)
    AppCompatImageView mBtnApply;
    @BindView(R.id.btn_cancel)
    AppCompatImageView mBtnCancel;
    @BindView(R.id.sign_more_less_view)
    AppCompatImageView mSignMoreLessView;
    @BindView(R.id.gallery_view)
    GalleryMultiSelectGroupView mGalleryGroupView;
    @BindView(R.id.photo_folder)
    TextView mBtnSelectedFolder;
    /**
     * Target of the last camera launch; handed to the presenter when the result arrives, and saved
     * and restored with instance state.
     */
    private Uri cameraImageUri;
    /**
     * True while the grid holds a single image; switched to false once a collage selection reaches
     * two photos.
     */
    private boolean isSingleMode;
    /**
     * In template mode, whether picks replace the current image instead of being selected; decided
     * once in onViewCreated.
     */
    private boolean isTemplateFlow;
    private StoreTemplateItem frameBean;
    private String templateName;
    /** The grid's photos when the panel opened, which Cancel puts back. */
    private ArrayList<String> openedPaths;

    @Override
    protected final String getFragmentName() {
        return "ImageGalleryFragment";
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_gallery_layout;
    }

    @Override
    protected final BasePresenter createPresenter() {
        // The presenter's single-select flag comes from the gallery mode in the arguments, which
        // defaults to replace.
        return new ImageGalleryPresenter(GalleryModeUtils.isSingleSelect(getGalleryMode()));
    }

    @Override
    protected final Rect getContentRect(int containerWidth, int containerHeight) {
        // The content area is the container minus 50 dp and minus the gallery's default height.
        int height = containerHeight - DimensionUtils.dpToPx(mContext, 50)
                - GalleryMultiSelectGroupView.getDefaultHeight(mContext);
        return new Rect(0, 0, containerWidth, height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConfig.isTemplateMode()) {
            // The template name comes from the activity first and from saved state second. The
            // item is looked up by that name; if the store lacks it, the item is rebuilt from the
            // JSON saved in onSaveInstanceState.
            templateName = ((ImageEditActivity)mActivity).getAutoShowName();
            if (templateName == null && savedInstanceState != null) {
                templateName = savedInstanceState.getString("mTemplateName");
            }
            frameBean = StoreManager.getInstance().findItem(templateName);
            if (frameBean == null && savedInstanceState != null) {
                frameBean = StoreTemplateItem.parseFromString(savedInstanceState.getString("mFrameBean"));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (itemView != null && AppConfig.isTemplateMode()) {
            ImageItem imageItem = itemView.getSelectedItem() != null ? itemView.getSelectedItem()
                    : itemView.getFirstImage();
            // Template flow applies only when there is a target image, its template is not yet
            // applied, and the grid still has an empty slot. Otherwise the image is marked
            // applied, so later openings of the panel skip template flow for it.
            isTemplateFlow = imageItem != null && !imageItem.templateApplied && itemView.hasEmptyItem(null);
            if (!isTemplateFlow && imageItem != null) {
                imageItem.templateApplied = true;
            }
            GraphicsItemHelper2.setupGridItem(itemView);
            refreshLayout();
        }

        // initTemplateMode runs only outside template mode, while clearTemplateMode runs on
        // destroy in both modes.
        if (!AppConfig.isTemplateMode()) {
            initTemplateMode();
        }

        isSingleMode = GraphicsItemHelper2.isSingleMode();
        openedPaths = PhotoGridManager.getFilePaths();

        ViewUtils.applyTypeface(mContext, mBtnSelectedFolder);
        // init layout & controller views
        mGalleryGroupView.setTopOffset(0);
        mGalleryGroupView.setGalleryListener(this);
        mGalleryGroupView.initView();
        mGalleryGroupView.setGalleryMode(getGalleryMode());
        panelHelper.init();

        // A template caps selection at its image count; a missing template is reported, and no cap
        // is set here.
        if (AppConfig.isTemplateMode()) {
            if (frameBean != null) {
                mGalleryGroupView.setMaxSelectCount(frameBean.imageCount);
            } else {
                AppUtils.reportError(new IllegalStateException("mFrameBean == null"));
            }
        } else {
            mGalleryGroupView.setMaxSelectCount(MainActivity.MAX_PHOTOS);
        }

        adjustLayoutForGallery(true);
        // The panel is shown on a handler 100 ms later instead of at once.
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                panelHelper.show();
            }
        }, 100);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (itemView != null) {
            // Pre-checks the gallery with the photos already in the grid.
            mGalleryGroupView.setSelectedPaths(itemView.getImagePaths());
        }
        cameraImageUri = BundleUtils.getCameraUri(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved flag overrides the value read in onViewCreated, so a switch from single to
            // multi survives recreation.
            isSingleMode = savedInstanceState.getBoolean("mIsSingle");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((ImageGalleryPresenter) mPresenter).handleActivityResult(mActivity, requestCode,
                resultCode, data, cameraImageUri);
    }

    @Override
    public void onResume() {
        super.onResume();
        mGalleryGroupView.reload();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            if (templateName != null) {
                outState.putString("mTemplateName", templateName);
            }
            if (frameBean != null) {
                outState.putString("mFrameBean", frameBean.json);
            }
            outState.putBoolean("mIsSingle", isSingleMode);
        }
        // Saved as a string, which is empty when no camera shot is pending.
        outState.putString("IMAGE_PATH_FROM_CAMERA", cameraImageUri != null ? cameraImageUri.toString() : "");
    }

    @Override
    public void onPause() {
        super.onPause();
        mGalleryGroupView.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGalleryGroupView.stop();
    }

    @OnClick
    public void onClickBtnFolder(View view) {
        mGalleryGroupView.toggleFolderList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // In template mode, editHelper undoes the template edits before the gallery is released
        // and the layout is restored; outside template mode the selection is cleared instead.
        if (AppConfig.isTemplateMode() && itemView != null) {
            editHelper.restore();
        }
        mGalleryGroupView.release();
        adjustLayoutForGallery(false);
        clearTemplateMode();
        if (!AppConfig.isTemplateMode()) {
            GraphicsItemHelper2.clearSelection();
        }
    }

    @Override
    public final boolean canSelectPhoto() {
        return true;
    }

    /**
     * Treats a camera shot as a gallery pick. Multi-select appends it only while the selection is
     * under MAX_PHOTOS and reruns the multi-select logic; single-select makes it the one path. In
     * both modes the photo is inserted into the grid and scanned into the media store, and the
     * gallery reopens on the recent folder.
     */
    @Override
    public final void onPhotoTaken(String path) {
        if (!TextUtils.isEmpty(path)) {
            ArrayList<String> selectedList = mGalleryGroupView.getSelectedPaths();
            if (GalleryModeUtils.isMultiSelect(getGalleryMode())
            		&& selectedList.size() < MainActivity.MAX_PHOTOS) {
                selectedList.add(path);
                mGalleryGroupView.addSelectedPath(path);
                mGalleryGroupView.setSelectedPaths(selectedList);
                onMultiSelected(mGalleryGroupView.getSelectedPaths(), path);
            }
            if (GalleryModeUtils.isSingleSelect(getGalleryMode())) {
            	mGalleryGroupView.setSinglePath(path);
                onSingleSelected(path);
            }
            mGalleryGroupView.insertPhoto(path);
            MediaScanUtils.scanFile(mActivity, path);
            AppPreferences.setRecentPhotoFolder(mContext, "/Recent");
        	mGalleryGroupView.reload();
        }
    }

    @Override
    public final void onSingleSelected(String path) {
        ((ImageGalleryPresenter) mPresenter).selectImage(path);
    }

    @Override
    public final void onCameraClick(int selectCount) {
        cameraImageUri = ((ImageGalleryPresenter) mPresenter).startCamera(this,
        		mGalleryGroupView.getCurrentFolder());
    }

    @Override
    public final void onReplaceSelected(ArrayList<String> selectedList, String path) {
        itemView.setReplacePath(path);
        onMultiSelected(selectedList, path);
    }

    @Override
    public final StoreTemplateItem getFrameBean() {
        return frameBean;
    }

    @Override
    public final int getSelectedCount() {

        // Counts the image items in the edited grid, not the paths checked in the gallery.
        return GraphicsItemHelper2.getImageItemCount();
    }

    @Override
    public final void onMultiSelected(ArrayList<String> selectedList, String path) {
        // Template mode sends only the tapped path, while collage mode below reloads the whole
        // selection.
        if (AppConfig.isTemplateMode()) {
            if (isTemplateFlow) {
                ((ImageGalleryPresenter) mPresenter).replaceImage(path);
            } else {
                ((ImageGalleryPresenter) mPresenter).selectImage(path);
            }
        } else {
            if (isCollageMode() && selectedList != null && selectedList.size() > 0) {
                LogUtils.log("TesterLog-Collage", "本次拼图选图，张数：" + selectedList.size());
                // Going from one photo to two leaves single mode. The ratio and layout settings
                // read with flag true are copied to the flag false entries, and layout 16 resets
                // the ratio to the default read with flag true.
                if (isSingleMode && selectedList.size() == 2) {
                    isSingleMode = false;
                    AppPreferences.setRatioSetting(this.mContext, AppPreferences.getRatioSetting(this.mContext, true),
                            false);
                    int layoutSetting = AppPreferences.getLayoutSetting(this.mContext, true);
                    AppPreferences.setLayoutSetting(this.mContext, layoutSetting, false);
                    if (layoutSetting == 16) {
                        AppPreferences.setRatioSetting(mContext,
                                AppPreferences.getDefaultRatioSetting(this.mContext, true), false);
                    }
                }
                // Selection goes back to the first cell, and the template drawable is set to the
                // default for the photo count, e.g. the default for 3 when three photos are
                // picked.
                itemView.setSelectedIndex(0);
                AppPreferences.setTemplateDrawableId(this.mContext, selectedList.size(),
                        FrameLayoutUtils.getDefaultTemplateDrawableId(selectedList.size()));
            	// The presenter gets a copy, so any change it makes leaves contentRect unchanged.
            	Rect rect = new Rect(contentRect);
                ((ImageGalleryPresenter) mPresenter).loadBitmapList(selectedList,
                		rect, null, null, false);
                GraphicsItemHelper2.clearSelection();
            }
        }
    }

    @Override
    public final void onPreview(String item) {
        // do nothing
    }

    @OnClick
    public void onClickBtnApply(View view) {
        FragmentFactory.removeFragment(mActivity, ImageGalleryFragment.class);
    }

    @OnClick
    public void onClickBtnCancel(View view) {
        // Cancel removes the panel like Apply does. Outside template mode it then reloads the grid
        // with the opening photos when the lists differ, because List.equals compares element by
        // element, in order.
        FragmentFactory.removeFragment(mActivity, ImageGalleryFragment.class);
        if (!AppConfig.isTemplateMode() && !openedPaths.equals(PhotoGridManager.getFilePaths())) {
            ((ImageEditActivity) mActivity).reloadPhotoGrid(openedPaths);
        }
    }

	@Override
	public final void onFolderSelected(String item) {
        // Empty items are ignored. Folder names compare without regard to case; the recent folder
        // label is replaced by the localized string, and analytics gets Recent, Camera or Other.
        if (!TextUtils.isEmpty(item)) {
        	String folderName = ListUtils.getFolderName(item);
            mBtnSelectedFolder.setText(folderName);
            if (folderName.equalsIgnoreCase("Recent")) {
            	mBtnSelectedFolder.setText(R.string.recent);
                AnalyticsTracker.trackFolder("Recent");
            } else if (folderName.equalsIgnoreCase("Camera")) {
            	AnalyticsTracker.trackFolder("Camera");
            } else {
                AnalyticsTracker.trackFolder("Other");
            }
        }

	}

	@Override
	public final void onFolderListShown(boolean shown) {
		// The arrow points up while the folder list is open.
		ViewUtils.setImageResource(mSignMoreLessView,
				(shown ? R.drawable.ic_icon_arrow_up
						: R.drawable.ic_icon_arrow_down));
	}

	@Override
    public final void onGridLoadFinished() {
    	ViewUtils.setVisibility(folderArrowView, View.VISIBLE);
    	ViewUtils.setVisibility(folderDropView, View.VISIBLE);
    	ViewUtils.setVisibility(folderPanelView, View.VISIBLE);

    	resetLayout();
        refreshLayout();
    }

    /**
     * While the grid loads, the folder views are hidden; a count of 1 switches to folder mode, and
     * selection stays enabled only below MAX_PHOTOS.
     */
    @Override
    public final void onGridLoadStart(int count) {
    	ViewUtils.setVisibility(folderArrowView, View.GONE);
    	ViewUtils.setVisibility(folderDropView, View.GONE);
    	ViewUtils.setVisibility(folderPanelView, View.GONE);

    	updateFolderState();
        setFolderMode(count == 1);
    	setSelectEnabled(count < MainActivity.MAX_PHOTOS);
    }

    @Override
    public final void onFolderModeChanged(boolean isShow) {
        setFolderMode(isShow);
        setFolderVisible(false);
    }

    @Override
    public final void onScrollTo(int position) {
        scrollToPosition(position);
    }

    private int getGalleryMode() {
        // Replace mode is used when there are no arguments or the key is absent.
        return this.getArguments() != null ?
                this.getArguments().getInt("Key.Gallery.Mode", GalleryModeUtils.MODE_REPLACE) : GalleryModeUtils.MODE_REPLACE;
    }

    public final void selectCurrentItemFolder() {
    	// Opens the folder holding the current image, but only when GraphicsItemHelper2 counts
    	// that image as valid.
    	ImageItem item = GraphicsItemHelper2.getCurrentImage();
    	if (GraphicsItemHelper2.isValidImageItem(item)) {
        	String folderName = ListUtils.getParentFolder(item.getPath());
            mGalleryGroupView.selectFolder(folderName);
    	}
    }

    // Resize the content view to make room for the gallery
    private void adjustLayoutForGallery(boolean adjust) {
    	if (contentView == null || panelHelper == null) {
    		return;
    	}
    	// Expanding fixes the content height at the screen height minus 50 dp minus the group
    	// height, with weight 0; e.g. a 1920 px screen, 150 px for 50 dp and a 600 px group leave
    	// 1170 px. Collapsing sets height 0 and weight 1, so the view again fills the remaining
    	// space, centered.
    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)contentView.getLayoutParams();
    	panelHelper.setExpanded(adjust);
    	// For the panel offsets, the expanded maximum is the screen height minus 50 dp; the second
    	// offset is the group height minus 25 dp in both states.
    	int maxPanelHeight = DimensionUtils.getScreenHeight(mContext)
    			- DimensionUtils.dpToPx(mContext, 50);
    	int groupHeight = mGalleryGroupView.getGroupHeight(mContext)
    			- DimensionUtils.dpToPx(mContext, 25);
        if (adjust) {
        	params.height = DimensionUtils.getScreenHeight(mContext) -
        			DimensionUtils.dpToPx(mContext, 50) - mGalleryGroupView.getGroupHeight(mContext);
        	params.weight = 0;
        	LogUtils.log(getFragmentName(), "layoutParams.height: " + params.height);
        	panelHelper.setOffsets(maxPanelHeight, groupHeight);
        } else {
        	params.height = 0;
        	params.weight = 1.0f;
        	params.gravity = Gravity.CENTER;
        	panelHelper.setOffsets(0, groupHeight);
        }
        contentView.setLayoutParams(params);
    }
}
