/*
 * Runs the free-layout collage editor: a new collage is built from the EXTRA_KEY_LIST_PATHS
 * photos, while a recreated editor, or one back from the result page, resumes with the sources
 * FreeItemManager still holds. Each photo becomes a FreeItem stored in GraphicsItemHelper2 and
 * drawn by the ItemPanel. Panel events and photo-menu taps go to FreeEditPresenter, which calls
 * back through the FreeEditView methods here. startCollage, updateFilePaths and replacePhoto keep
 * FreeItemManager's paths and sources in step with mFreeImageSources. The photo picker and crop
 * screen return through onActivityResult, and Save passes the canvas size to FreeResultActivity.
 */
package com.jalralin.collagemaker.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.fragment.base.BaseFragment;
import com.jalralin.collagemaker.activity.fragment.freefragment.FreeBgRatioBorderFragment;
import com.jalralin.collagemaker.activity.fragment.freefragment.FreeFilterFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageTextFragment;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.StickerFragment;
import com.jalralin.collagemaker.activity.widget.FreeBottomMenu;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.mvp.base.MvpPresenter;
import com.jalralin.collagemaker.photoproc.freeitem.FreeBitmapUtils;
import com.jalralin.collagemaker.photoproc.freeitem.FreeImageSource;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItem;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItemManager;
import com.jalralin.collagemaker.photoproc.freeitem.ItemPanel;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.presenter.free.FreeEditPresenter;
import com.jalralin.collagemaker.presenter.view.FreeEditView;

import java.util.ArrayList;
import java.util.List;

/**
 * The free-style collage editor: the photos lie freely on a canvas (ItemPanel) where they are
 * moved, zoomed, rotated and deleted by touch; a selected photo gets a menu (crop, filter, flips);
 * the bottom menu adds photos and opens the background, border and ratio panel. Save hands the
 * canvas size to FreeResultActivity, which renders the file.
 */
public class ImageFreeActivity extends BaseMvpActivity<FreeEditView, FreeEditPresenter>
        implements FreeEditView, ItemPanel.OnItemActionListener, View.OnClickListener,
        FreeBottomMenu.OnMenuClickListener {
    private static final String TAG = "ImageFreeActivity";
    /**
     * Request codes that onActivityResult uses to tell the photo picker's result from the crop
     * screen's.
     */
    private static final int REQUEST_ADD_PHOTOS = 11;
    private static final int REQUEST_CROP = 12;

    /**
     * onCreate calls methods on these views right after super.onCreate, so they must be set by
     * then; of them, only mFreeMenuLayout is null-checked where it is used.
     */
    ImageView mBtnBack;
    TextView mBtnSave;
    View mCropLayout;
    View mFilterLayout;
    View mFlipHLayout;
    View mFlipVLayout;
    ViewGroup mFreeMenuLayout;
    ViewGroup mFreeMenu;
    View mMenuMask;
    ImageView mBtnShadow;
    AppCompatImageView mIvBorder;
    EditText mEditText;
    FreeBottomMenu mBottomMenu;
    ImageView mBtnAd;

    /**
     * Stays null until onCreate looks it up, and for good when mSkipInit is set, which is why most
     * methods check it before use.
     */
    private ItemPanel mItemPanel;
    /**
     * The photo sources of the collage, in canvas order; the same FreeImageSource objects are
     * handed to FreeItemManager, so removing or finding a source by identity works on both.
     */
    private ArrayList<FreeImageSource> mFreeImageSources = new ArrayList<>();
    /**
     * Set by both setBusy and setLoading, so whichever ran last decides; while it is true,
     * onMenuClick ignores every bottom-menu tap.
     */
    private boolean mProcessing;
    /**
     * The photo sent to the crop screen, kept until its result arrives so replacePhoto knows which
     * item to swap; cleared after a result or when the crop screen cannot start.
     */
    private FreeItem mCropItem;

    @Override
    protected MvpPresenter createPresenter() {
        return new FreeEditPresenter(this);
    }

    @Override
    protected String getPageName() {
        return "ImageFreeActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_free;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The result page reopens the editor with EXTRA_KEY_FROM_RESULT_PAGE set to true; a
        // missing intent counts as false.
        boolean fromResult = getIntent() != null
                && getIntent().getBooleanExtra("EXTRA_KEY_FROM_RESULT_PAGE", false);
        if (savedInstanceState == null && !fromResult) {
            // A new collage: the presenter and the canvas made below take the new item editor.
            FreeItemManager.reset();
        }
        super.onCreate(savedInstanceState);
        // When mSkipInit is set, none of the views or listeners below are wired and no collage is
        // loaded.
        if (mSkipInit) {
            return;
        }
        mItemPanel = (ItemPanel) findViewById(R.id.free_item_panel);
        // The panel reports selection, deletion, flips and double taps to this activity, which
        // passes each one on to the presenter.
        mItemPanel.setOnItemActionListener(this);

        mBtnBack.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mIvBorder.setOnClickListener(this);
        mBottomMenu.setOnMenuClickListener(this);
        // A single listener from the presenter serves the mask and all four photo-menu buttons.
        View.OnClickListener menuClickListener = mPresenter.getMenuClickListener();
        mMenuMask.setOnClickListener(menuClickListener);
        mCropLayout.setOnClickListener(menuClickListener);
        mFilterLayout.setOnClickListener(menuClickListener);
        mFlipHLayout.setOnClickListener(menuClickListener);
        mFlipVLayout.setOnClickListener(menuClickListener);
        // Every saved collage has its photos shadowed (FreeSaveManager), so there is nothing to
        // switch; no ad is served either.
        mBtnShadow.setVisibility(View.GONE);
        mBtnAd.setVisibility(View.GONE);
        // The photo menu starts hidden; it is only wanted while a photo is selected.
        setMenuVisible(false);

        // Null when there is no intent or no path list; startCollage treats null like an empty
        // list.
        ArrayList<String> paths = getIntent() != null
                ? getIntent().getStringArrayListExtra("EXTRA_KEY_LIST_PATHS") : null;
        FreeItemManager manager = FreeItemManager.getInstance();
        if (savedInstanceState != null || fromResult) {
            // Back from the result page or recreated: the collage in FreeItemManager and the item
            // list goes on where it was.
            mFreeImageSources = new ArrayList<>(manager.getImageSources());
            // If the manager holds no sources, the intent's paths start the collage anew, so the
            // editor does not come back to an empty canvas while paths were given.
            if (mFreeImageSources.isEmpty() && paths != null) {
                startCollage(paths);
            }
        } else {
            // A fresh start always builds the collage from the intent, even from an empty list,
            // which then leaves the canvas empty.
            startCollage(paths);
        }
        LogUtils.log(TAG, "onCreate fromResult=" + fromResult + " photos=" + mFreeImageSources.size());
    }

    /**
     * A new collage: forgets the items of the previous one (or of the grid editor) and lays out one
     * photo per path.
     */
    private void startCollage(ArrayList<String> paths) {
        GraphicsItemHelper.getInstance().clearAll();
        FreeItemManager manager = FreeItemManager.getInstance();
        // The list is replaced, not cleared, so a list handed out earlier by getFreeImageSources
        // is not changed.
        mFreeImageSources = new ArrayList<>();
        // With no paths, the manager's file paths and sources are left as they were and no item is
        // made.
        if (paths == null || paths.isEmpty()) {
            return;
        }
        // The manager gets both the paths and the sources, while mFreeImageSources and the canvas
        // receive those same source objects.
        manager.setFilePaths(paths);
        ArrayList<FreeImageSource> sources = new ArrayList<>();
        for (String path : paths) {
            sources.add(new FreeImageSource(path));
        }
        manager.setImageSources(sources);
        mFreeImageSources.addAll(sources);
        addFreeImageSources(sources);
    }

    /**
     * Keeps only the photo items among GraphicsItemHelper2's graphic items. The result is a new
     * list on each call, so updateFilePaths can remove items from the helper while looping over
     * it.
     */
    private static List<FreeItem> freeItems() {
        List<FreeItem> items = new ArrayList<>();
        for (Object item : GraphicsItemHelper2.getFreeItems()) {
            if (item instanceof FreeItem) {
                items.add((FreeItem) item);
            }
        }
        return items;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the editor returns to the front, the presenter reloads its file paths (false
        // is passed on as is) and the panel decodes its bitmaps.
        mPresenter.loadFilePaths(false);
        if (mItemPanel != null) {
            mItemPanel.loadBitmaps();
        }
    }

    public ItemPanel getItemPanel() {
        return mItemPanel;
    }

    public ArrayList<FreeImageSource> getFreeImageSources() {
        return mFreeImageSources;
    }

    public void setFreeImageSources(ArrayList<FreeImageSource> sources) {
        // Null becomes an empty list, so the other methods never meet a null source list.
        mFreeImageSources = sources != null ? sources : new ArrayList<FreeImageSource>();
    }

    /**
     * Makes a photo item for each source, scattered over the canvas, and starts decoding them.
     */
    public void addFreeImageSources(ArrayList<FreeImageSource> added) {
        if (added == null || added.isEmpty()) {
            return;
        }
        // New photos continue the grid after the photos already on the canvas, and the grid is
        // sized for all of them together.
        int existing = freeItems().size();
        int total = existing + added.size();
        // The border preference is kept as a whole number and stored on the items as a fraction:
        // the default 20 becomes 0.2.
        float borderRatio = AppPreferences.getPrefs(this).getInt("FreeBorderProgress", 20) / 100f;
        NinePatchDrawable shadow = loadShadow();
        // Photos are placed on a grid of cols x rows cells with a small tilt each; the box takes
        // nine tenths of a cell, so it stays on the canvas with its handles.
        int cols = (int) Math.ceil(Math.sqrt(total));
        int rows = (int) Math.ceil((double) total / cols);
        float fraction = Math.min(0.8f, 0.9f / Math.max(cols, rows));
        // Tilts repeat every six photos by grid index; a lone photo is placed straight.
        float[] tilts = {-6f, 4f, -3f, 7f, -5f, 2f};
        for (int i = 0; i < added.size(); i++) {
            FreeImageSource source = added.get(i);
            int index = existing + i;
            // Index 4 in a 3-column grid lands in column 4 % 3 = 1 and row 4 / 3 = 1.
            int col = index % cols;
            int row = index / cols;
            FreeItem item = new FreeItem(source);
            int[] size = FreeBitmapUtils.decodeSize(source.getPath());
            // decodeSize's result is read as width at index 0 and height at index 1.
            item.setImageSize(size[0], size[1]);
            // The centre of the cell, as a fraction of the canvas: column 1 of 3 gives (1 + 0.5) /
            // 3 = 0.5, and row 1 of 2 gives (1 + 0.5) / 2 = 0.75.
            item.setPlacement((col + 0.5f) / cols, (row + 0.5f) / rows, fraction,
                    total == 1 ? 0f : tilts[index % tilts.length]);
            item.setBorderRatio(borderRatio);
            item.setShadow(shadow);
            // The panel draws from the helper's items, so an item shows only after it is added
            // here and the panel relays out.
            GraphicsItemHelper2.addGraphicItem(item);
        }
        if (mItemPanel != null) {
            mItemPanel.relayout();
        }
    }

    private NinePatchDrawable loadShadow() {
        // When the shadow resource is not a nine-patch, null is returned and every new item is
        // given a null shadow.
        Drawable drawable = getResources().getDrawable(R.drawable.shadow);
        return drawable instanceof NinePatchDrawable ? (NinePatchDrawable) drawable : null;
    }

    /**
     * Shows the photo on the canvas as the selected one.
     */
    public void handleFreeItem(FreeItem freeItem) {
        if (mItemPanel != null) {
            mItemPanel.selectItem(freeItem);
        }
    }

    /**
     * Fits the canvas to the current ratio; the photos keep their places relative to it.
     */
    public void refreshLayout(boolean reload) {
        if (mItemPanel != null) {
            mItemPanel.relayout();
            // relayout alone keeps the decoded bitmaps; reload also decodes them again.
            if (reload) {
                mItemPanel.loadBitmaps();
            }
        }
    }

    /**
     * Renders every photo again with its filter.
     */
    public void refreshFilters() {
        // Each photo's filter is applied in turn, then a single refresh redraws the whole canvas.
        for (FreeItem item : freeItems()) {
            item.applyFilter();
        }
        refreshBatch();
    }

    @Override
    public void refreshBatch() {
        if (mItemPanel != null) {
            mItemPanel.refresh();
        }
    }

    public boolean isProcessing() {
        return mProcessing;
    }

    /**
     * True while photos are still being decoded.
     */
    public boolean isLoading() {
        // Unlike isProcessing, this also reports true while the panel is still decoding bitmaps.
        return mProcessing || (mItemPanel != null && mItemPanel.isLoading());
    }

    @Override
    public void setBusy(boolean busy) {
        // Besides blocking the bottom menu through mProcessing, this also turns canvas touch off
        // for the busy period.
        mProcessing = busy;
        if (mItemPanel != null) {
            mItemPanel.setTouchEnabled(!busy);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // Only the flag is set; unlike setBusy, canvas touch is left as it was.
        mProcessing = loading;
    }

    @Override
    public void openPage(Class<?> klass, Bundle args, boolean animation, boolean isOpen) {
        // The page is opened only when isPageOpen finds no live fragment under the class name, so
        // a repeated tap does not stack a second copy; animation is passed on to FragmentFactory.
        if (!isPageOpen(klass)) {
            FragmentFactory.showFragment(this, klass, args, animation, true);
        }
    }

    @Override
    public void closePage(Class<?> klass) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(klass.getName());
        if (fragment != null) {
            // commitAllowingStateLoss lets the page close even after the activity state is saved;
            // the inclusive pop then drops the back-stack entry with that name and every entry
            // above it.
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            manager.popBackStack(klass.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public boolean isPageOpen(Class<?> clazz) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(clazz.getName());
        // A fragment that is still on its way out counts as closed, so openPage may open a new
        // one.
        return fragment != null && fragment.isAdded() && !fragment.isRemoving();
    }

    @Override
    public void finishEditing() {
        LogUtils.log(TAG, "no photos left, finishing");
        // The presenter calls this when the collage has no photos left; the editor shows a message
        // and closes.
        Toast.makeText(this, R.string.free_no_photos, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void updateFilePaths(ArrayList<String> filePaths) {
        FreeItemManager manager = FreeItemManager.getInstance();
        // Photos whose path was dropped are taken off the canvas.
        for (FreeItem item : freeItems()) {
            FreeImageSource source = item.getImageSource();
            if (source != null && !filePaths.contains(source.getPath())) {
                mFreeImageSources.remove(source);
                GraphicsItemHelper2.removeItem(item);
                if (mItemPanel != null) {
                    mItemPanel.removeImage(source);
                }
            }
        }
        // The manager then holds the trimmed source list.
        manager.setImageSources(mFreeImageSources);
        refreshBatch();
    }

    @Override
    public void setMenuVisible(boolean visible) {
        if (mFreeMenuLayout != null) {
            mFreeMenuLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void refreshMenu() {
        GraphicItem selected = GraphicsItemHelper2.getSelectedItem();
        // This only hides the photo menu, when nothing or a non-photo item is selected; it never
        // shows the menu.
        if (!(selected instanceof FreeItem)) {
            setMenuVisible(false);
        }
        // The border button is enabled only while at least one photo is on the canvas.
        mIvBorder.setEnabled(!freeItems().isEmpty());
    }

    @Override
    public void openTextEditor() {
        Bundle bundle = new Bundle();
        // Setting EXTRA_KEY_EDIT_TEXT_MODE to 1 is the only difference from showTextPanel, which
        // opens the same page with no arguments.
        bundle.putInt("EXTRA_KEY_EDIT_TEXT_MODE", 1);
        openPage(ImageTextFragment.class, bundle, false, true);
    }

    @Override
    public void showTextPanel() {
        openPage(ImageTextFragment.class, null, false, true);
    }

    @Override
    public void setActivePanel(Class<?> panel) {
        // The background, ratio and border panel always closes first; a null panel only closes it.
        closePage(FreeBgRatioBorderFragment.class);
        if (panel != null) {
            openPage(panel, null, false, true);
        }
    }

    /**
     * Opens the crop screen on the selected photo; the cropped image it returns replaces the
     * photo in place.
     */
    @Override
    public void openCrop() {
        GraphicItem selected = GraphicsItemHelper2.getSelectedItem();
        // Only a selected photo can be cropped; with a sticker, text or no selection, nothing
        // happens.
        if (!(selected instanceof FreeItem)) {
            return;
        }
        mCropItem = (FreeItem) selected;
        Intent intent = new Intent(this, ImageCropActivity.class);
        // The crop screen gets the path of the image the item shows, as its original file.
        intent.putExtra("ORG_FILE_PATH", mCropItem.path);
        intent.putExtra("EXTRA_KEY_FROM_FREE", true);
        try {
            startActivityForResult(intent, REQUEST_CROP);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "cannot open the crop screen", e);
            mCropItem = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            onBackPressed();
        } else if (v == mBtnSave) {
            openResultActivity();
        } else if (v == mIvBorder) {
            // The border icon goes the same way as the bottom menu's border entry, so the busy
            // check applies to it too.
            onMenuClick(FreeBottomMenu.MENU_BORDER);
        }
    }

    @Override
    public void onMenuClick(int menu) {
        if (mProcessing) {
            return;
        }
        switch (menu) {
            case FreeBottomMenu.MENU_ADD:
                pickPhotos();
                break;
            case FreeBottomMenu.MENU_STICKER:
                // Stickers and text first close the background, ratio and border panel, so at most
                // one of these pages is open.
                setActivePanel(null);
                openPage(StickerFragment.class, null, true, true);
                break;
            case FreeBottomMenu.MENU_TEXT:
                // No text selected: the text page adds a new one.
                setActivePanel(null);
                // Clearing the selection means no existing text is edited.
                mItemPanel.selectItem(null);
                openTextEditor();
                break;
            case FreeBottomMenu.MENU_BACKGROUND:
            case FreeBottomMenu.MENU_BORDER:
            case FreeBottomMenu.MENU_RATIO:
                setMenuVisible(false);
                FreeBgRatioBorderFragment panel = (FreeBgRatioBorderFragment)
                        getSupportFragmentManager().findFragmentByTag(FreeBgRatioBorderFragment.class.getName());
                // Example: MENU_RATIO leads to TAB_RATIO; if the panel is already shown, only its
                // tab changes, otherwise it opens on that tab through ARG_TAB.
                int tab = menu == FreeBottomMenu.MENU_BACKGROUND ? FreeBgRatioBorderFragment.TAB_BACKGROUND
                        : menu == FreeBottomMenu.MENU_BORDER ? FreeBgRatioBorderFragment.TAB_BORDER
                        : FreeBgRatioBorderFragment.TAB_RATIO;
                if (panel != null && panel.isAdded()) {
                    panel.selectTab(tab);
                } else {
                    Bundle args = new Bundle();
                    args.putInt(FreeBgRatioBorderFragment.ARG_TAB, tab);
                    openPage(FreeBgRatioBorderFragment.class, args, false, true);
                }
                break;
            default:
                break;
        }
    }

    private void pickPhotos() {
        // A system chooser for several images; the results come back as content URIs to
        // REQUEST_ADD_PHOTOS.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.free_add_photos)),
                    REQUEST_ADD_PHOTOS);
        } catch (RuntimeException e) {
            // When no app can pick photos, the failure is only logged and the canvas stays as it
            // was.
            LogUtils.error(TAG, "no photo picker", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result does nothing, whatever the request.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ADD_PHOTOS) {
            ArrayList<String> paths = new ArrayList<>();
            // Several picks arrive as ClipData and a single pick as the intent's data; either way,
            // each URI's string form is used as the photo path.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    Uri uri = clip.getItemAt(i).getUri();
                    if (uri != null) {
                        paths.add(uri.toString());
                    }
                }
            } else if (data.getData() != null) {
                paths.add(data.getData().toString());
            }
            if (!paths.isEmpty()) {
                // The presenter adds the photos; an empty pick never reaches it.
                mPresenter.addImages(paths);
            }
        } else if (requestCode == REQUEST_CROP && mCropItem != null) {
            // The crop screen's CROP_RESULT_PATH extra takes precedence; the intent's data URI is
            // used only when the extra is missing.
            String cropped = data.getStringExtra("CROP_RESULT_PATH");
            if (cropped == null && data.getData() != null) {
                cropped = data.getData().toString();
            }
            if (cropped != null) {
                replacePhoto(mCropItem, cropped);
            }
            mCropItem = null;
        }
    }

    /**
     * Puts another image (the cropped one) in the item's place, keeping its position, tilt, zoom,
     * flips, filter and border.
     */
    private void replacePhoto(FreeItem old, String path) {
        FreeImageSource source = new FreeImageSource(path);
        FreeItem item = new FreeItem(source);
        int[] size = FreeBitmapUtils.decodeSize(path);
        item.setImageSize(size[0], size[1]);
        // The new box keeps the old one's size relative to the canvas: a 300 x 200 box on a 1000 x
        // 800 canvas gives 300 / 800 = 0.375. An item with no base width gets 0.6, and max(1, ...)
        // keeps the divisor from being zero.
        item.setPlacement(old.getCenterX(), old.getCenterY(), old.getBaseWidth() > 0
                ? Math.max(old.getBaseWidth(), old.getBaseHeight())
                / Math.max(1, Math.min(old.canvasWidth, old.canvasHeight)) : 0.6f, old.getAngle());
        // The old zoom is applied on top of the placement, so the photo keeps its on-screen size.
        item.scale(old.getZoom());
        item.setFlipHorizontal(old.isFlipHorizontal());
        item.setFlipVertical(old.isFlipVertical());
        item.setBorderRatio(old.getBorderRatio());
        item.setShadow(old.getShadow());
        item.getFilter().setFilterType(old.getFilter().getFilterType());
        item.getFilter().setAdjuster(old.getFilter().getAdjuster());
        // The new source takes the old one's slot, keeping the order; if the old source is not in
        // the list, the new one is appended.
        int index = mFreeImageSources.indexOf(old.getImageSource());
        if (index >= 0) {
            mFreeImageSources.set(index, source);
        } else {
            mFreeImageSources.add(source);
        }
        FreeItemManager manager = FreeItemManager.getInstance();
        // The manager swaps the old path for the new one, and its sources are reset to the updated
        // list.
        manager.removeFilePath(old.path);
        ArrayList<String> added = new ArrayList<>();
        added.add(path);
        manager.addFilePaths(added);
        manager.setImageSources(mFreeImageSources);
        // The old item leaves the panel and the helper before the new one is added; then the new
        // item is selected, so the photo menu follows the cropped photo.
        mItemPanel.removeImage(old.getImageSource());
        GraphicsItemHelper2.removeItem(old);
        GraphicsItemHelper2.addGraphicItem(item);
        mItemPanel.relayout();
        mItemPanel.selectItem(item);
    }

    /**
     * Hands the canvas size and the output width to the result page, which saves the collage.
     */
    private void openResultActivity() {
        // Save does nothing until the canvas has a width and holds at least one photo.
        if (mItemPanel == null || mItemPanel.getCanvasWidth() <= 0 || freeItems().isEmpty()) {
            return;
        }
        GraphicsItemHelper2.clearSelection();
        Intent intent = new Intent(this, FreeResultActivity.class);
        intent.putExtra("LAYOUT_WIDTH", mItemPanel.getCanvasWidth());
        intent.putExtra("LAYOUT_HEIGHT", mItemPanel.getCanvasHeight());
        intent.putExtra("FREE_SAVE_WIDTH", getSaveWidth());
        // The manager's file paths are copied into a new list for the intent.
        intent.putStringArrayListExtra("EXTRA_KEY_LIST_PATHS",
                new ArrayList<>(FreeItemManager.getInstance().getFilePaths()));
        startActivity(intent);
        // The editor closes here; if it is opened again with EXTRA_KEY_FROM_RESULT_PAGE, onCreate
        // keeps FreeItemManager's collage instead of resetting it.
        finish();
    }

    /**
     * Output width by the memory the app may use: 2048 px with 256 MB or more, 1660 with 128 MB,
     * else 1080 (FreeSaveManager steps down on running out of memory).
     */
    private static int getSaveWidth() {
        // maxMemory is the heap limit in bytes; for example, a 192 MB limit lies between the two
        // thresholds and gives 1660.
        long max = Runtime.getRuntime().maxMemory();
        if (max >= 256L * 1024 * 1024) {
            return 2048;
        }
        if (max >= 128L * 1024 * 1024) {
            return 1660;
        }
        return 1080;
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // Back goes first to the top page: a filter page always handles it itself, another
        // BaseFragment may handle it, and otherwise the page is popped.
        if (manager.getBackStackEntryCount() > 0) {
            String name = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
            // The top fragment is looked up by its back-stack entry name used as a tag; an entry
            // without a name is simply popped.
            Fragment top = name != null ? manager.findFragmentByTag(name) : null;
            if (top instanceof FreeFilterFragment) {
                ((FreeFilterFragment) top).handleBack();
                return;
            }
            if (top instanceof BaseFragment && ((BaseFragment) top).onBackPressed()) {
                return;
            }
            manager.popBackStack();
            return;
        }
        // With no page open, back first clears a selection and only a second press leaves.
        if (GraphicsItemHelper2.getSelectedItem() != null) {
            mItemPanel.selectItem(null);
            return;
        }
        // Leaving the editor drops the collage that FreeItemManager held.
        FreeItemManager.reset();
        super.onBackPressed();
    }

    // ItemPanel.OnItemActionListener

    @Override
    public void onSelectionChanged(GraphicItem oldItem, GraphicItem newItem) {
        // Every panel event goes to the presenter unchanged; a double tap goes to its text
        // handler.
        mPresenter.onSelectionChanged(oldItem, newItem);
    }

    @Override
    public void onItemSwitched(GraphicItem oldItem, GraphicItem newItem) {
        mPresenter.onItemSwitched(oldItem, newItem);
    }

    @Override
    public void onItemDeselected(GraphicItem item) {
        mPresenter.onItemDeselected(item);
    }

    @Override
    public void onItemDeleted(GraphicItem item) {
        mPresenter.onItemDeleted(item);
    }

    @Override
    public void onItemFlipped(GraphicItem item) {
        mPresenter.onItemFlipped(item);
    }

    @Override
    public void onItemDoubleTapped(GraphicItem item) {
        mPresenter.onTextDoubleTapped(item);
    }

    @Override
    public void onCanvasLaidOut(int width, int height) {
        // The size is only logged here; Save reads it from the panel when it is needed.
        LogUtils.log(TAG, "canvas " + width + "x" + height);
    }
}
