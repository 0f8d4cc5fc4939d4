/*
 * Shows the home list and, over it, a photo picker opened for one editor mode at a time. Tapping
 * an entry opens a screen, the store, the template store or the picker; the picker's Apply starts
 * the editor for mPickerMode with the chosen paths. A store pack's "Use" comes back through
 * onActivityResult to useStoreItem, which either starts a template or opens the picker with a
 * store item to show. Camera shots go out through onCameraClick and come back through
 * onActivityResult to onPhotoTaken. The picker mode, camera path and pending store item are saved
 * across recreation.
 */
package com.jalralin.collagemaker.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.MediaScanUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.callback.GalleryListener;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.gallery.core.MediaLoader;
import com.jalralin.collagemaker.activity.gallery.ui.GalleryMultiSelectGroupView;
import com.jalralin.collagemaker.activity.gallery.utils.GalleryModeUtils;
import com.jalralin.collagemaker.advertisement.card.AdCardManager;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.FileProvider;
import com.jalralin.collagemaker.share.AppUtils;
import com.jalralin.collagemaker.store.StoreActivity;
import com.jalralin.collagemaker.store.StoreFrameFragment;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.billing.BillingPrefs;

import java.io.File;
import java.util.ArrayList;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The home screen: a list with an entry for each part of the app. An editor entry opens the photo
 * picker; its Apply starts that editor with the photos picked. The store entry opens the store
 * (StoreActivity), the templates entry the template store (StoreFrameFragment) over the list.
 */
public class MainActivity extends BaseActivity implements GalleryListener {
    /**
     * Opens the picker for this editor mode (2 grid, 16 MultiFit, 32 free) on start; the editors
     * leave back to the picker with it (ExitHelper.exit).
     */
    public static final String EXTRA_OPEN_PICKER = "EXTRA_KEY_OPEN_PICKER";
    /** The most photos an editor is opened with (the grid's limit). */
    public static final int MAX_PHOTOS = 18;
    /**
     * REQUEST_STORAGE is used for the permission request, not for an activity result; the other
     * two are matched in onActivityResult.
     */
    private static final String TAG = "MainActivity";
    private static final int REQUEST_CAMERA = 11;
    private static final int REQUEST_STORAGE = 12;
    private static final int REQUEST_STORE = 13;
    /** Entry kinds besides an editor mode: a screen of its own, and the store. */
    private static final int ENTRY_SCREEN = 0;
    /**
     * Negative, so they stay apart from ENTRY_SCREEN (0) and from the editor modes that
     * EntryAdapter passes straight to openPicker.
     */
    private static final int ENTRY_STORE = -1;
    private static final int ENTRY_TEMPLATES = -2;

    /** Each entry's title, what it opens and, for a screen, which. */
    private static final int[] ENTRY_TITLES = {R.string.setting_title, R.string.main_collage,
            R.string.main_free, R.string.main_multifit, R.string.main_store, R.string.templates};
    /**
     * The three arrays run in parallel by position, so a new entry needs a value at the same index
     * in each; ENTRY_SCREENS is read only where the kind is ENTRY_SCREEN.
     */
    private static final int[] ENTRY_KINDS = {ENTRY_SCREEN, AppConfig.MODE_COLLAGE,
            AppConfig.MODE_FREE, AppConfig.MODE_MULTIFIT, ENTRY_STORE, ENTRY_TEMPLATES};
    private static final Class<?>[] ENTRY_SCREENS = {SettingActivity.class, null, null, null, null, null};

    /**
     * Filled by ButterKnife.bind in onCreate and released through unbinder in onDestroy.
     */
    View mProgressView;
    RecyclerView mRecyclerView;
    View mToTop;
    private Unbinder unbinder;

    /**
     * The picker's views are looked up by id in initPicker.
     */
    private View mPickerLayout;
    private GalleryMultiSelectGroupView mGalleryView;
    private TextView mPhotoFolder;
    private ImageView mFolderArrow;
    /** The editor mode the picker is open for, 0 when it is closed. */
    private int mPickerMode;
    /** A store item to show in the editor once photos are picked (type -1 = none). */
    private int mAutoShowType = -1;
    private String mAutoShowName;
    /**
     * The file the camera app writes into. It is kept through recreation so the camera result can
     * still find it.
     */
    private String mCameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must come before the first use of mRecyclerView just below.
        unbinder = ButterKnife.bind(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(new EntryAdapter());
        // The to-top button shows once the first entry has scrolled out of sight.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With row 0 still partly visible, the position is 0 and the button stays hidden.
                mToTop.setVisibility(layoutManager.findFirstVisibleItemPosition() > 0
                        ? View.VISIBLE : View.GONE);
            }
        });
        mToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
        // The picker is set up before the saved state is restored, because openPicker works on
        // mGalleryView.
        initPicker();
        // The store starts with the app: it restores the purchases that billing holds.
        StoreManager.getInstance();
        // The same ad id, 2, is passed to destroyAd in onDestroy.
        AdCardManager.getInstance().showAd((FrameLayout) findViewById(R.id.home_ad_layout), 2);

        // After recreation, the pending store item and camera path come back, and the picker
        // reopens if it was open (a non-zero mode).
        if (savedInstanceState != null) {
            mCameraPath = savedInstanceState.getString("mCameraPath");
            mAutoShowType = savedInstanceState.getInt("mAutoShowType", -1);
            mAutoShowName = savedInstanceState.getString("mAutoShowName");
            if (savedInstanceState.getInt("mPickerMode") != 0) {
                openPicker(savedInstanceState.getInt("mPickerMode"));
            }
        } else {
            if (getIntent() == null || !getIntent().hasExtra(EXTRA_OPEN_PICKER)) {
                // A fresh home screen starts with nothing picked.
                mGalleryView.setSelectedPaths(null);
            }
            // A fresh start may open a picker straight away, as asked by EXTRA_OPEN_PICKER.
            handlePickerExtra(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent; handlePickerExtra then opens or closes
        // the picker on the activity that is reused.
        setIntent(intent);
        handlePickerExtra(intent);
    }

    /** Back on the picker (e.g. from an editor): the device's photos and the picks are read again. */
    @Override
    protected void onResume() {
        super.onResume();
        if (mPickerMode != 0) {
            mGalleryView.reload();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The gallery view is paused with the activity and reloaded in onResume only while a
        // picker is open.
        mGalleryView.pause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mPickerMode", mPickerMode);
        outState.putString("mCameraPath", mCameraPath);
        outState.putInt("mAutoShowType", mAutoShowType);
        outState.putString("mAutoShowName", mAutoShowName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The gallery view and the ad are released before the views are unbound.
        mGalleryView.release();
        AdCardManager.getInstance().destroyAd(2);
        unbinder.unbind();
    }

    @Override
    public void onBackPressed() {
        // Back closes things in order: the store or template page (popping its back stack when it
        // has one), then the folder list, then the picker, and only then the home screen.
        Fragment store = getSupportFragmentManager().findFragmentById(R.id.full_screen_fragment_for_store);
        if (store != null) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                getSupportFragmentManager().beginTransaction().remove(store).commitAllowingStateLoss();
            }
            return;
        }
        if (mPickerMode != 0) {
            if (mGalleryView.isFolderListShown()) {
                mGalleryView.toggleFolderList();
            } else {
                closePicker();
            }
            return;
        }
        // Leaving the home: the house ad, for a free user.
        if (BillingPrefs.isFreeVersion(this)) {
            startActivity(new Intent(this, FunnyAdActivity.class));
        }
        super.onBackPressed();
    }

    /** The picker's views: those of fragment_gallery_layout, included in activity_main. */
    private void initPicker() {
        mPickerLayout = findViewById(R.id.picker_layout);
        mGalleryView = (GalleryMultiSelectGroupView) findViewById(R.id.gallery_view);
        mPhotoFolder = (TextView) findViewById(R.id.photo_folder);
        mFolderArrow = (ImageView) findViewById(R.id.sign_more_less_view);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePicker();
            }
        });
        findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPicker();
            }
        });
        findViewById(R.id.btn_choose_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGalleryView.toggleFolderList();
            }
        });
        mGalleryView.setGalleryListener(this);
        // The listener is set before initView, so the folder and selection callbacks can reach
        // this activity from the start.
        mGalleryView.initView();
    }

    /**
     * EXTRA_OPEN_PICKER: 16 and 32 open the MultiFit and free pickers, a template (4) only comes
     * home, any other mode opens the grid picker. Coming home without it (a result page's Home)
     * shows the home list.
     */
    private void handlePickerExtra(Intent intent) {
        // Examples: mode 16 opens the MultiFit picker, and mode 4 closes an open picker.
        int mode = intent != null ? intent.getIntExtra(EXTRA_OPEN_PICKER, 0) : 0;
        if (mode == 0 || mode == AppConfig.MODE_TEMPLATE) {
            if (mPickerMode != 0) {
                closePicker();
            }
            return;
        }
        openPicker(mode == AppConfig.MODE_MULTIFIT || mode == AppConfig.MODE_FREE ? mode : AppConfig.MODE_COLLAGE);
    }

    /**
     * Shows the picker for an editor mode (2 grid, 16 MultiFit, 32 free) with the photos picked
     * so far, and reads the device's photos.
     */
    public void openPicker(int mode) {
        LogUtils.log(TAG, "openPicker mode=" + mode);
        // mPickerMode drives canSelectPhoto, isPickerShown, onResume and the back order;
        // AppConfig's mode is set to match.
        mPickerMode = mode;
        AppConfig.setMode(mode);
        mGalleryView.setGalleryMode(GalleryModeUtils.MODE_MULTI);
        mGalleryView.setMaxSelectCount(MAX_PHOTOS);
        mPickerLayout.setVisibility(View.VISIBLE);
        // The folder title and arrow are brought in line with the gallery's current state before
        // the photos are read.
        onFolderSelected(mGalleryView.getCurrentFolder());
        onFolderListShown(mGalleryView.isFolderListShown());
        mGalleryView.reload();
        // From API 33, image access has its own permission. The picker opens and reloads whether
        // or not it is granted, and onRequestPermissionsResult reloads once it is.
        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_STORAGE);
        }
    }

    /** Hides the picker and drops what was picked. */
    public void closePicker() {
        // Closing also drops any pending store item, so it cannot carry over to a later pick.
        mPickerMode = 0;
        // With no store item pending, the type is -1, as at the start.
        mAutoShowType = -1;
        mAutoShowName = null;
        mGalleryView.setSelectedPaths(null);
        if (mGalleryView.isFolderListShown()) {
            mGalleryView.toggleFolderList();
        }
        mPickerLayout.setVisibility(View.GONE);
    }

    public boolean isPickerShown() {
        return mPickerMode != 0;
    }

    /**
     * Starts the editor of the picker's mode with the photos picked (EXTRA_KEY_LIST_PATHS). The
     * picker stays open underneath, so leaving the editor comes back to it.
     */
    private void applyPicker() {
        ArrayList<String> paths = mGalleryView.getSelectedPaths();
        // At least one photo must be picked, or only a hint is shown.
        if (paths.isEmpty()) {
            Toast.makeText(this, R.string.gallery_select_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // MultiFit goes to BatchEditActivity and free to ImageFreeActivity; every other mode opens
        // ImageEditActivity.
        Class<?> editor = mPickerMode == AppConfig.MODE_MULTIFIT ? BatchEditActivity.class
                : mPickerMode == AppConfig.MODE_FREE ? ImageFreeActivity.class : ImageEditActivity.class;
        // AppConfig's mode is set to the picker's mode again right before the editor starts.
        AppConfig.setMode(mPickerMode);
        Intent intent = new Intent(this, editor);
        intent.putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", paths);
        // A pending store item goes with the first Apply only and is then cleared, so a later
        // Apply does not show it again.
        if (mAutoShowType != -1) {
            intent.putExtra("STORE_AUTOSHOW_TYPE", mAutoShowType);
            intent.putExtra("STORE_AUTOSHOW_NAME", mAutoShowName);
            mAutoShowType = -1;
            mAutoShowName = null;
        }
        LogUtils.log(TAG, "start " + editor.getSimpleName() + " with " + paths);
        startActivity(intent);
    }

    /** Opens the store; a pack's "Use" there comes back as its result (onActivityResult). */
    public void openStore() {
        AppConfig.setStoreEntrance(0);
        startActivityForResult(new Intent(this, StoreActivity.class), REQUEST_STORE);
    }

    /**
     * "Use" of a store item on the home screen. A template (type 5) opens the grid editor in
     * template mode, whose picker then fills the slots; a sticker (0), tattoo (1), filter (2),
     * font (3) or background (4) asks for photos first and is shown once the grid editor opens.
     */
    public void useStoreItem(String packageName, int type) {
        LogUtils.log(TAG, "useStoreItem " + packageName + ", type=" + type);
        Fragment store = getSupportFragmentManager().findFragmentById(R.id.full_screen_fragment_for_store);
        // The store or template page is removed from the screen before the item is used.
        if (store != null) {
            getSupportFragmentManager().beginTransaction().remove(store).commitAllowingStateLoss();
        }
        if (type == 5) {
            AppConfig.setMode(AppConfig.MODE_TEMPLATE);
            Intent intent = new Intent(this, ImageEditActivity.class);
            // A template starts with an empty photo list; the editor's own picker fills it.
            intent.putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", new ArrayList<String>());
            intent.putExtra("STORE_AUTOSHOW_NAME", packageName);
            intent.putExtra("STORE_AUTOSHOW_TYPE", type);
            startActivity(intent);
            return;
        }
        // The picker opens first and the item is stored after; openPicker leaves mAutoShowType as
        // it is, while closePicker clears it.
        openPicker(AppConfig.MODE_COLLAGE);
        mAutoShowType = type;
        mAutoShowName = packageName;
    }

    /** "Use" of a sticker pack: tab 0 stickers, 1 tattoos (the editor's auto-show types). */
    public void useSticker(String packageName, int tab) {
        useStoreItem(packageName, tab);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The gallery is reloaded only if storage access was granted and the picker is still open.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && mPickerMode != 0) {
            mGalleryView.reload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_STORE && resultCode == RESULT_OK && data != null) {
            int type = data.getIntExtra(StoreActivity.EXTRA_STORE_TYPE, -1);
            // A sticker pack passes on its tab instead of its type: tab 1 reaches useStoreItem as
            // type 1 (tattoos). Other types pass through unchanged.
            useStoreItem(data.getStringExtra(StoreActivity.EXTRA_STORE_PACKAGE),
                    type == StoreActivity.TYPE_STICKER ? data.getIntExtra(StoreActivity.EXTRA_KEY_STORE_TAB, 0) : type);
        }
        if (requestCode == REQUEST_CAMERA) {
            // The path is cleared first, so no later result can use it. A failed or empty shot has
            // its file deleted; a missing file reads as length 0 and falls into that branch.
            String path = mCameraPath;
            mCameraPath = null;
            if (resultCode == RESULT_OK && path != null && new File(path).length() > 0) {
                onPhotoTaken(path);
            } else if (path != null) {
                new File(path).delete();
            }
        }
    }

    // The picker's callbacks.

    @Override
    public boolean canSelectPhoto() {
        // Photos can be picked only while a picker is open.
        return mPickerMode != 0;
    }

    /** A photo just taken is scanned in, shown first in "/Recent" and picked. */
    @Override
    public void onPhotoTaken(String path) {
        MediaScanUtils.scanFile(this, path);
        mGalleryView.insertPhoto(path);
        // At 18 picked photos, a new shot still appears in the gallery but is not picked.
        if (mGalleryView.getSelectedPaths().size() < MAX_PHOTOS) {
            mGalleryView.addSelectedPath(path);
        }
    }

    @Override
    public void onSingleSelected(String path) {
        // The home picker always picks several photos.
    }

    /** Takes a photo into the save folder with the camera app. */
    @Override
    public void onCameraClick(int selectCount) {
        try {
            File file = AppUtils.createOriginalImageFile(this, ".jpg");
            // Above API 23, the camera app gets a FileProvider content URI, with read and write
            // grants; older versions get a plain file URI.
            Uri uri = Build.VERSION.SDK_INT > 23
                    ? FileProvider.getUriForFile(this, getPackageName() + AppUtils.fileProviderSuffix, file)
                    : Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The path is recorded just before the camera starts; any failure clears it and shows
            // a message.
            mCameraPath = file.getAbsolutePath();
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            LogUtils.error(TAG, "camera failed", e);
            mCameraPath = null;
            Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onReplaceSelected(ArrayList<String> selectedList, String path) {
        // The picker performs the replacement itself; here it is only logged.
        LogUtils.log(TAG, "picker full, replaced the last photo with " + path);
    }

    @Override
    public int getSelectedCount() {
        return mGalleryView.getSelectedPaths().size();
    }

    @Override
    public void onMultiSelected(ArrayList<String> selectedList, String path) {
        LogUtils.log(TAG, "picked " + selectedList.size() + " photos");
    }

    @Override
    public void onPreview(String path) {
        LogUtils.log(TAG, "preview " + path);
    }

    @Override
    public void onFolderSelected(String folder) {
        // An empty folder or the recent folder shows the "recent" title; any other folder shows
        // its last path segment, for example "Camera" for a folder ending in /DCIM/Camera.
        if (TextUtils.isEmpty(folder) || MediaLoader.RECENT_FOLDER.equals(folder)) {
            mPhotoFolder.setText(R.string.recent);
        } else {
            mPhotoFolder.setText(new File(folder).getName());
        }
    }

    @Override
    public void onFolderListShown(boolean shown) {
        // The arrow points up while the folder list is open and down while it is closed.
        mFolderArrow.setImageResource(shown ? R.drawable.ic_icon_arrow_up : R.drawable.ic_icon_arrow_down);
    }

    @Override
    public void onFolderModeChanged(boolean isShow) {
    }

    @Override
    public void onScrollTo(int position) {
    }

    /**
     * One row per entry of ENTRY_TITLES; a tap is routed through ENTRY_KINDS at the same position.
     */
    private final class EntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the row.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_main_entry, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(ENTRY_TITLES[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, not at binding time; NO_POSITION, which
                    // comes during a layout change, is ignored.
                    int entry = holder.getAdapterPosition();
                    if (entry == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (ENTRY_KINDS[entry] == ENTRY_SCREEN) {
                        startActivity(new Intent(MainActivity.this, ENTRY_SCREENS[entry]));
                    } else if (ENTRY_KINDS[entry] == ENTRY_STORE) {
                        openStore();
                    } else if (ENTRY_KINDS[entry] == ENTRY_TEMPLATES) {
                        // The template store goes into full_screen_fragment_for_store, the
                        // container that onBackPressed and useStoreItem look in.
                        FragmentFactory.addFragment(MainActivity.this, StoreFrameFragment.class, null,
                                R.id.full_screen_fragment_for_store, false);
                    } else {
                        // Every remaining kind is an editor mode, opened as a picker.
                        openPicker(ENTRY_KINDS[entry]);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return ENTRY_TITLES.length;
        }
    }
}
