/*
 * Shows the device's photos in a four-column grid for picking, with a folder list and a selection
 * tray that initView builds in code. Loaded data arrives through onMediaLoaded, which copies the
 * folders and chooses the folder to show. Every later change then goes through refresh, which
 * points photos at that folder's list and redraws all three lists. Grid clicks go to onPhotoClick,
 * which changes the manager's selection according to galleryMode and maxSelectCount and reports to
 * the GalleryListener. Until initView runs, refresh only updates photos.
 */
package com.jalralin.collagemaker.activity.gallery.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.adapter.SelectedImageAdapter;
import com.jalralin.collagemaker.activity.callback.GalleryListener;
import com.jalralin.collagemaker.activity.gallery.core.GalleryManager;
import com.jalralin.collagemaker.activity.gallery.core.MediaLoader;
import com.jalralin.collagemaker.activity.gallery.thumbnail.ThumbnailLoader;
import com.jalralin.collagemaker.activity.gallery.utils.GalleryModeUtils;
import com.jalralin.collagemaker.appdata.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The photo picker: the photos of one folder in a grid (a camera cell first), a folder list shown
 * over it, and, when several photos may be picked, a tray of the photos picked so far in which
 * each one can be removed. The selection lives in GalleryManager, so it outlasts this view. The
 * folder shown is kept in the "RecentPhotoFolder" preference ("/Recent" = every photo).
 */
public class GalleryMultiSelectGroupView extends LinearLayout implements MediaLoader.Listener,
        SelectedImageAdapter.OnItemDeleteListener {
    private static final String TAG = "GalleryMultiSelectGroupView";
    /**
     * Number of grid columns; it also divides the grid width to get the thumbnail size, so a 1080
     * px wide grid gives 270 px thumbnails.
     */
    private static final int COLUMNS = 4;

    /**
     * Holds the loaded folders and the selection. It is created with this view as its argument, so
     * this view, as a MediaLoader.Listener, is where its load results are delivered.
     */
    private final GalleryManager manager = GalleryManager.create(this);
    private final ThumbnailLoader thumbnailLoader = new ThumbnailLoader();
    private GalleryListener listener;
    private int galleryMode = GalleryModeUtils.MODE_MULTI;
    /**
     * Default cap for multi-select; refresh shows it in the tray's count text next to the number
     * picked.
     */
    private int maxSelectCount = 18;
    /**
     * The photo marked in single-select modes; it is only compared with paths when binding and is
     * never added to the manager.
     */
    private String singlePath;
    private String currentFolder;
    /**
     * Starts as an immutable empty list; showFolders replaces it with an ArrayList copy, which
     * insertPhoto may append to.
     */
    private List<MediaLoader.MediaFolder> folders = Collections.emptyList();
    /**
     * The shown folder's photos, without the camera cell; adapter position p shows photos.get(p -
     * 1).
     */
    private List<String> photos = new ArrayList<>();
    private int topOffset;

    private RecyclerView photoList;
    private RecyclerView folderList;
    private View selectedLayout;
    private TextView selectedCount;
    private RecyclerView selectedList;
    private SelectedImageAdapter selectedAdapter;
    private PhotoAdapter photoAdapter;
    private FolderAdapter folderAdapter;

    public GalleryMultiSelectGroupView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public GalleryMultiSelectGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public GalleryMultiSelectGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * The height the picker takes below an editor: half the screen.
     */
    public static int getDefaultHeight(Context context) {
        // Integer division, so a 1920 px tall screen gives 960.
        return context.getResources().getDisplayMetrics().heightPixels / 2;
    }

    /**
     * The laid-out height once known, else the default one.
     */
    public int getGroupHeight(Context context) {
        // getHeight is 0 before the first layout pass, so the default stands in until then.
        return getHeight() > 0 ? getHeight() : getDefaultHeight(context);
    }

    public void setTopOffset(int offset) {
        topOffset = offset;
        // The offset becomes the top padding, pushing the grid and tray down while keeping the
        // other three paddings.
        setPadding(getPaddingLeft(), offset, getPaddingRight(), getPaddingBottom());
    }

    public void setGalleryListener(GalleryListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the grid, folder list and tray (once), and shows the photos last loaded, if any.
     * reload() reads the device again.
     */
    public void initView() {
        // The views are built only on the first call; later calls just refresh the data shown in
        // them.
        if (photoList == null) {
            Context context = getContext();
            FrameLayout body = new FrameLayout(context);
            // Height 0 with weight 1 means the grid area takes whatever height the wrap-content
            // tray below leaves over.
            addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

            photoList = new RecyclerView(context);
            photoList.setId(R.id.gallery_photo_list);
            photoList.setLayoutManager(new GridLayoutManager(context, COLUMNS));
            photoAdapter = new PhotoAdapter();
            photoList.setAdapter(photoAdapter);
            body.addView(photoList, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            // Added after the grid in the same FrameLayout, so when visible it covers the grid;
            // the white background keeps the grid from showing through.
            folderList = new RecyclerView(context);
            folderList.setId(R.id.gallery_folder_list);
            folderList.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
            folderList.setLayoutManager(new LinearLayoutManager(context));
            folderAdapter = new FolderAdapter();
            folderList.setAdapter(folderAdapter);
            folderList.setVisibility(GONE);
            body.addView(folderList, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            LinearLayout tray = new LinearLayout(context);
            tray.setOrientation(VERTICAL);
            tray.setId(R.id.gallery_selected_layout);
            int padding = DimensionUtils.dpToPx(context, 4);
            tray.setPadding(padding, padding, padding, padding);
            selectedCount = new TextView(context);
            selectedCount.setId(R.id.gallery_selected_count);
            tray.addView(selectedCount);
            selectedList = new RecyclerView(context);
            selectedList.setId(R.id.gallery_selected_list);
            selectedList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // The adapter reports deletions from the tray back to onItemDelete on this view.
            selectedAdapter = new SelectedImageAdapter(context, thumbnailLoader, this);
            selectedList.setAdapter(selectedAdapter);
            tray.addView(selectedList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(tray, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            selectedLayout = tray;
        }
        // If the manager already holds folders from an earlier load but this view has none, they
        // are shown at once without reading the device again.
        if (folders.isEmpty() && !manager.getFolders().isEmpty()) {
            showFolders(manager.getFolders());
        }
        refresh();
    }

    public void setGalleryMode(int mode) {
        galleryMode = mode;
        refresh();
    }

    public int getGalleryMode() {
        return galleryMode;
    }

    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
        refresh();
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    /** A copy of the photos picked, in picking order. */
    public ArrayList<String> getSelectedPaths() {
        return manager.getSelectedPaths();
    }

    public void setSelectedPaths(List<String> paths) {
        // Replaces the whole selection in the manager, then redraws the badges and the tray.
        manager.reset(paths);
        refresh();
    }

    public void addSelectedPath(String path) {
        // Null or empty paths are ignored, and unlike a grid click no check against maxSelectCount
        // is made here.
        if (!TextUtils.isEmpty(path)) {
            manager.select(path);
            refresh();
        }
    }

    /** In a single-select mode, marks the photo picked. */
    public void setSinglePath(String path) {
        singlePath = path;
        refresh();
    }

    /**
     * Puts a new photo (e.g. just taken) first in "/Recent" and in its folder, and scrolls to it
     * if it is shown.
     */
    public void insertPhoto(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // getParent is null for a bare file name; in that case only "/Recent" gets the photo and
        // no folder is created.
        String parent = new File(path).getParent();
        MediaLoader.MediaFolder own = null;
        for (MediaLoader.MediaFolder folder : folders) {
            if (MediaLoader.RECENT_FOLDER.equals(folder.path) || folder.path.equals(parent)) {
                // A path already listed is skipped, so inserting the same photo twice keeps a
                // single entry.
                if (!folder.photos.contains(path)) {
                    folder.photos.add(0, path);
                }
                if (folder.path.equals(parent)) {
                    own = folder;
                }
            }
        }
        // A photo from a folder not yet listed gets a new folder appended at the end. With no
        // folders loaded nothing is added, and that isEmpty check also ensures folders is the
        // ArrayList from showFolders, not the immutable empty default.
        if (own == null && parent != null && !folders.isEmpty()) {
            own = new MediaLoader.MediaFolder(parent);
            own.photos.add(path);
            folders.add(own);
        }
        refresh();
        // Looks the photo up in the folder currently shown; if that folder does not hold it,
        // nothing scrolls.
        int position = photos.indexOf(path);
        if (position >= 0 && photoList != null) {
            // Skips the camera cell: a photo now at index 0 sits at adapter position 1.
            position += 1;
            photoList.scrollToPosition(position);
            if (listener != null) {
                listener.onScrollTo(position);
            }
        }
    }

    /**
     * Shows a folder by its path ("/Recent" for every photo) and keeps it as the folder to show
     * next time. A folder the device no longer has shows no photos until the next load.
     */
    public void selectFolder(String folder) {
        if (TextUtils.isEmpty(folder)) {
            return;
        }
        // The preference is written before refresh, so the next load, through showFolders, returns
        // to this folder.
        currentFolder = folder;
        AppPreferences.setRecentPhotoFolder(getContext(), folder);
        if (folderList != null && folderList.getVisibility() == VISIBLE) {
            // Hiding through toggleFolderList rather than setting visibility directly also tells
            // the listener the list closed.
            toggleFolderList();
        }
        refresh();
        if (photoList != null) {
            // Back to the top, the camera cell, since the old scroll position belonged to another
            // folder.
            photoList.scrollToPosition(0);
        }
        if (listener != null) {
            listener.onFolderSelected(folder);
        }
    }

    public String getCurrentFolder() {
        // Before any load currentFolder is null, so "/Recent" is reported.
        return currentFolder != null ? currentFolder : MediaLoader.RECENT_FOLDER;
    }

    /** Shows the folder list if hidden, hides it if shown. */
    public void toggleFolderList() {
        if (folderList == null) {
            return;
        }
        boolean show = folderList.getVisibility() != VISIBLE;
        folderList.setVisibility(show ? VISIBLE : GONE);
        if (listener != null) {
            listener.onFolderListShown(show);
            // Both callbacks receive the same flag, which is true when the list has just opened.
            listener.onFolderModeChanged(show);
        }
    }

    public boolean isFolderListShown() {
        return folderList != null && folderList.getVisibility() == VISIBLE;
    }

    /** Reads the device's photos again; the folder shown comes from the preference. */
    public void reload() {
        // Thumbnails resume before refresh so the redraw can load them; the grid keeps showing old
        // data until the new folders reach onMediaLoaded.
        thumbnailLoader.setPaused(false);
        refresh();
        manager.load(getContext());
    }

    public void pause() {
        // Only thumbnail loading pauses; the manager's folders and selection stay as they are.
        thumbnailLoader.setPaused(true);
    }

    public void stop() {
        // Cancels a load in progress but keeps the listener, so reload can start again later.
        manager.cancel();
    }

    public void release() {
        manager.cancel();
        listener = null;
        // clearCache is static, so it empties the thumbnail cache for every ThumbnailLoader, not
        // only this view's.
        ThumbnailLoader.clearCache();
    }

    @Override
    public void onMediaLoaded(List<MediaLoader.MediaFolder> loaded) {
        LogUtils.log(TAG, "folders loaded: " + loaded.size());
        showFolders(loaded);
        if (listener != null) {
            // Tells the listener which folder showFolders settled on, which is "/Recent" if the
            // saved folder was not found.
            listener.onFolderSelected(getCurrentFolder());
        }
    }

    private void showFolders(List<MediaLoader.MediaFolder> loaded) {
        // Copied so insertPhoto can append folders without touching the caller's list; the
        // MediaFolder objects and their photo lists stay shared.
        folders = new ArrayList<>(loaded);
        String wanted = AppPreferences.getRecentPhotoFolder(getContext());
        // Falls back to "/Recent" when the saved folder is not among those loaded, for example
        // after that folder was emptied or deleted.
        currentFolder = findFolder(wanted) != null ? wanted : MediaLoader.RECENT_FOLDER;
        refresh();
    }

    private MediaLoader.MediaFolder findFolder(String path) {
        // Linear search by exact path; a null or unknown path gives null, which refresh turns into
        // an empty grid.
        if (path != null) {
            for (MediaLoader.MediaFolder folder : folders) {
                if (folder.path.equals(path)) {
                    return folder;
                }
            }
        }
        return null;
    }

    /** Photo deleted from the tray. */
    @Override
    public void onItemDelete(String path, int position) {
        // Removes by path, then refresh redraws the grid badges, whose numbers come from
        // manager.indexOf and so follow the new order.
        manager.unselect(path);
        refresh();
        if (listener != null) {
            listener.onMultiSelected(manager.getSelectedPaths(), path);
        }
    }

    private void onPhotoClick(String path) {
        // The listener may veto a pick in every mode, including single-select.
        if (listener != null && !listener.canSelectPhoto()) {
            return;
        }
        // Single-select modes (bit 4 set, such as mode 6) never touch the manager's selection, and
        // clicking the marked photo again keeps it marked.
        if (GalleryModeUtils.isSingleSelect(galleryMode)) {
            setSinglePath(path);
            if (listener != null) {
                listener.onSingleSelected(path);
            }
            return;
        }
        // A second click on a picked photo unpicks it, whatever the count.
        if (manager.isSelected(path)) {
            manager.unselect(path);
            refresh();
            if (listener != null) {
                listener.onMultiSelected(manager.getSelectedPaths(), path);
            }
        } else if (manager.getSelectedPaths().size() < maxSelectCount) {
            // Room left: with a cap of 18 and 17 picked, the click adds the 18th.
            manager.select(path);
            refresh();
            if (listener != null) {
                listener.onMultiSelected(manager.getSelectedPaths(), path);
            }
        } else if (maxSelectCount > 0) {
            // Full: the newest pick takes the place of the last one.
            ArrayList<String> selected = manager.getSelectedPaths();
            // The maxSelectCount > 0 test above means this branch never runs with a cap of 0. With
            // a cap of 18 and 18 picked, the count is still 18 after the swap.
            manager.unselect(selected.get(selected.size() - 1));
            manager.select(path);
            refresh();
            if (listener != null) {
                // Reported as a replacement rather than as a plain multi-select change.
                listener.onReplaceSelected(manager.getSelectedPaths(), path);
            }
        }
    }

    private void refresh() {
        MediaLoader.MediaFolder folder = findFolder(getCurrentFolder());
        // Shares the folder's own list, so photos inserted into it appear on the next notify. A
        // missing folder gives an empty grid holding only the camera cell.
        photos = folder != null ? folder.photos : new ArrayList<String>();
        // Null until initView builds the views; the adapters and tray views are all created
        // together, so this one check covers them.
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
            folderAdapter.notifyDataSetChanged();
            boolean multi = GalleryModeUtils.isMultiSelect(galleryMode);
            // The tray is hidden in single-select modes.
            selectedLayout.setVisibility(multi ? VISIBLE : GONE);
            ArrayList<String> selected = manager.getSelectedPaths();
            // Shows the number picked against the cap, using the string resource with both values.
            selectedCount.setText(getContext().getString(R.string.gallery_selected_count,
                    selected.size(), maxSelectCount));
            selectedAdapter.setItems(selected);
            selectedAdapter.notifyDataSetChanged();
        }
    }

    /** Camera cell, then the folder's photos; a picked photo shows its number. */
    private final class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // Square cells make each row as tall as a column is wide.
            SquareFrameLayout cell = new SquareFrameLayout(context);
            int margin = DimensionUtils.dpToPx(context, 1);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            cell.setLayoutParams(params);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView badge = new TextView(context);
            badge.setGravity(Gravity.CENTER);
            badge.setTextColor(ContextCompat.getColor(context, R.color.white_color));
            int size = DimensionUtils.dpToPx(context, 24);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
            cell.addView(badge, badgeParams);
            // A bare holder: binding finds the image and the badge by child index 0 and 1, so the
            // order in which they are added must not change.
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewGroup cell = (ViewGroup) holder.itemView;
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView badge = (TextView) cell.getChildAt(1);
            // Position 0 is always the camera cell, even when the folder is empty.
            if (position == 0) {
                image.setImageResource(R.drawable.ic_gallery_camera);
                // A recycled photo cell may arrive here, so the scale type, badge and long-click
                // are reset explicitly.
                image.setScaleType(ImageView.ScaleType.CENTER);
                badge.setVisibility(GONE);
                cell.setContentDescription(getContext().getString(R.string.gallery_camera));
                cell.setOnLongClickListener(null);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // Passes the listener's own count, not the manager's.
                            listener.onCameraClick(listener.getSelectedCount());
                        }
                    }
                });
                return;
            }
            final String path = photos.get(position - 1);
            // Restores cropping, since this cell may last have shown the camera icon.
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int width = photoList.getWidth() > 0 ? photoList.getWidth()
                    : getResources().getDisplayMetrics().widthPixels;
            // One column's width in pixels, at least 1: a 1080 px grid gives 1080 / 4 = 270, so
            // thumbnails are requested at 270 x 270.
            int size = Math.max(1, width / COLUMNS);
            thumbnailLoader.loadThumbnail(path, image, size, size);
            cell.setContentDescription(path);
            // Zero-based pick order, or -1 when not picked; the badge shows it one-based, so the
            // first pick reads 1.
            int index = manager.indexOf(path);
            boolean picked = GalleryModeUtils.isSingleSelect(galleryMode) ? path.equals(singlePath) : index >= 0;
            badge.setVisibility(picked ? VISIBLE : GONE);
            badge.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gallery_selected));
            badge.setText(GalleryModeUtils.isSingleSelect(galleryMode) ? "\u2713" : String.valueOf(index + 1));
            cell.setSelected(picked);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPhotoClick(path);
                }
            });
            // A long press previews without changing the selection, and returning true consumes
            // the event so no click follows.
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) {
                        listener.onPreview(path);
                    }
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // One extra item for the camera cell.
            return photos.size() + 1;
        }
    }

    /** One row per folder: its newest photo, its name and how many photos it holds. */
    private final class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = DimensionUtils.dpToPx(context, 8);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            int size = DimensionUtils.dpToPx(context, 56);
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover, new LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setPadding(padding * 2, 0, 0, 0);
            name.setTextColor(ContextCompat.getColor(context, R.color.text_normal));
            row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Positions map straight onto folders; this list has no header row.
            final MediaLoader.MediaFolder folder = folders.get(position);
            ViewGroup row = (ViewGroup) holder.itemView;
            int size = DimensionUtils.dpToPx(getContext(), 56);
            thumbnailLoader.loadThumbnail(folder.getCover(), (ImageView) row.getChildAt(0), size, size);
            // The "/Recent" entry uses the localized label and other folders use their own name,
            // with the count appended, e.g. "Camera (42)".
            String name = MediaLoader.RECENT_FOLDER.equals(folder.path)
                    ? getContext().getString(R.string.recent) : folder.getName();
            ((TextView) row.getChildAt(1)).setText(name + " (" + folder.photos.size() + ")");
            // Highlights the row of the folder shown, which is "/Recent" before any load.
            row.setSelected(folder.path.equals(getCurrentFolder()));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectFolder(folder.path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }

    /** A cell as tall as it is wide. */
    private static final class SquareFrameLayout extends FrameLayout {
        SquareFrameLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec is passed as the height spec too, so the cell's height is measured to
            // equal its width.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
