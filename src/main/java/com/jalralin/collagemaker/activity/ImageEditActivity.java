/*
 * Runs the photo editor screen. On creation it picks the photo paths, the mode and the template,
 * preferring saved state over the launching intent, and passes them to the presenter to build
 * either a collage or a template canvas. The presenter then drives the screen through the
 * ImageEditView methods here, which show or hide the canvas, the collage menu, the ratio and
 * background bar, the progress layout and the panel fragments. Touches on the canvas arrive
 * through the ItemView callbacks, which forward them to the presenter and to whichever panel is
 * open. Event-bus events send menu clicks to the presenter and turn a result-page save request
 * into opening the result screen. Most decisions also read the mode in AppConfig and the grid
 * state held by PhotoGridManager and GraphicsItemHelper2.
 */
package com.jalralin.collagemaker.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.jalralin.baseutils.utils.AnalyticsUtils;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.ClickGuard;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.EventBusHelper;
import com.jalralin.baseutils.utils.FontUtils;
import com.jalralin.baseutils.utils.HandlerUtils;
import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.event.MenuEvent;
import com.jalralin.collagemaker.event.SaveRequestEvent;
import com.jalralin.collagemaker.activity.listener.OnEditLayoutListener;
import com.jalralin.collagemaker.activity.fragment.commonfragment.SubscribeProFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.BackgroundListFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.BorderFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageBackgroundFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageCollageFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageFilterFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageGalleryFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageRatioFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageRotateFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageTextFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.LayoutFragment;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.ImageTattooFragment;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.StickerFragment;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.TattooFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentStack;
import com.jalralin.collagemaker.activity.gallery.core.GalleryManager;
import com.jalralin.collagemaker.activity.gallery.core.MediaLoader;
import com.jalralin.collagemaker.activity.widget.EditLayoutView;
import com.jalralin.collagemaker.activity.widget.EditToolsMenuLayout;
import com.jalralin.collagemaker.advertisement.interstitial.AdBannerHelper;
import com.jalralin.collagemaker.advertisement.AdManager;
import com.jalralin.collagemaker.advertisement.card.AdCardManager;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.appdata.FrameLayoutUtils;
import com.jalralin.collagemaker.appdata.SavedPathRestorer;
import com.jalralin.collagemaker.mvp.base.MvpPresenter;
import com.jalralin.collagemaker.presenter.view.ImageEditView;
import com.jalralin.collagemaker.filter.ISCropFilter;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.ga.GaManager;
import com.jalralin.collagemaker.photoproc.graphicsitems.BackgroundView;
import com.jalralin.collagemaker.photoproc.graphicsitems.BodyItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.DoodleView;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsManager;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridContainerItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ImageItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.photoproc.graphicsitems.SwapOverlapView;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.jalralin.collagemaker.presenter.imageedit.ImageEditPresenter;
import com.jalralin.collagemaker.share.AppUtils;
import com.jalralin.collagemaker.share.EventTracker;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.store.StoreBgDetailFragment;
import com.jalralin.collagemaker.store.FilterDetailFragment;
import com.jalralin.collagemaker.store.FilterStoreFragment;
import com.jalralin.collagemaker.store.StoreListFragment;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.StoreStickerDetailFragment;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.bean.StoreTemplateItem;
import com.jalralin.collagemaker.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class ImageEditActivity extends BaseMvpActivity<ImageEditView, ImageEditPresenter> implements View.OnClickListener, OnEditLayoutListener, ImageEditView, ItemView.OnItemActionListener {

  /**
   * The orientation last seen. onConfigurationChanged compares against it so the canvas is
   * rescaled only when a tablet really turns. onPause refreshes it, and it is saved across
   * recreation.
   */
  private int screenOrientation;
  /**
   * The panel to open automatically once the canvas is ready, or -1 for none. autoShowFragment
   * maps 0 to stickers, 1 to tattoos, 2 to filters, 3 to text and 4 to background, then sets it
   * back to -1 so it fires once.
   */
  private int autoShowType;
  /**
   * The store item name from the intent. In template mode it also names the current template pack,
   * which reloadPhotoGridForFrame compares against to skip reloading the same frame.
   */
  private String autoShowName;
  /**
   * Saved with the instance state. When no saved paths are found it is reset from the intent's
   * fast-collage flag and forced to false for one path or fewer.
   */
  private boolean collageLayoutEnabled = true;
  /**
   * The template used in template mode. It is handed to startTemplate and saved as JSON, so it can
   * be rebuilt when the store lookup by name finds nothing.
   */
  private StoreTemplateItem frameBean;
  /**
   * Set once the collage menu has played its slide-in animation; later openings only scroll back
   * instead.
   */
  private boolean collageMenuScrolled = false;

  @BindView(R.id.root_view)
  RelativeLayout mTopToolBarLayout;

  @BindView(R.id.iv_rotate)
  AppCompatImageView mIvRotate;

  @BindView(R.id.ll_ratio_background)
  LinearLayout mRatioAndBgLayout;

  @BindView(R.id.adLayout)
  ViewGroup mBannerAdLayout;

  @BindView(R.id.btn_ratio)
  TextView mBtnRatio;

  @BindView(R.id.btn_background)
  View mBtnBackground;

  @BindView(R.id.tv_background)
  TextView mTvBackground;

  @BindView(R.id.tv_rotate)
  TextView mTvRotate;

  @BindView(R.id.fl_btn_save)
  FrameLayout mBtnSave;

  @BindView(R.id.ll_btn_back)
  LinearLayout mBtnBack;

  @BindView(R.id.doodleview)
  DoodleView mDoodleView;

  /**
   * The canvas. Its measured size is what refreshView copies into the grid container.
   */
  @BindView(R.id.item_view)
  ItemView mItemView;

  @BindView(R.id.ly_result_tools)
  EditToolsMenuLayout mEditToolsMenu;

  @BindView(R.id.sview_swap_overlap)
  SwapOverlapView mSwapOverlapView;

  /**
   * The hint line for swap and drag-swap prompts. Many paths hide it before leaving or on pause so
   * it never outlives its prompt.
   */
  @BindView(R.id.tv_swap_toast)
  TextView mSwapToastView;

  /**
   * While this progress layout is showing, isProgressShowing is true, and both toolbar clicks and
   * the back key are ignored.
   */
  @BindView(R.id.el_progress)
  EditLayoutView mEditLayoutView;

  @BindView(R.id.view_menu_mask)
  View mMenuMask;

  @BindView(R.id.fl_preview_layout)
  FrameLayout mPreviewLayout;

  @BindView(R.id.collage_menu)
  ViewGroup mCollageMenu;

  @BindView(R.id.collage_menu_layout)
  ViewGroup mCollageMenuLayout;

  @BindView(R.id.fl_bottom_layout)
  FrameLayout mBottomLayout;

  @BindView(R.id.gallery_layout)
  View mGalleryLayout;

  @BindView(R.id.background_view)
  BackgroundView mBackgroundView;

  @BindView(R.id.text_alignment_v)
  ImageView mImgAlignLineV;

  @BindView(R.id.text_alignment_h)
  ImageView mImgAlignLineH;

  @BindView(R.id.swap_layout)
  View mSwapLayout;

  @BindView(R.id.crop_layout)
  View mCropLayout;

  @BindView(R.id.filter_layout)
  View mFilterLayout;

  @BindView(R.id.flip_h_layout)
  View mFlipHLayout;

  @BindView(R.id.flip_v_layout)
  View mFlipVLayout;

  @BindView(R.id.rotate_layout)
  View mRotateLayout;

  @BindView(R.id.delete_layout)
  View mDeleteLayout;

  @BindView(R.id.inside_layout)
  LinearLayout mInsideLayout;

  @BindView(R.id.edit_text)
  EditText mEditText;

  @BindView(R.id.text_layout)
  ViewGroup mEditTextLayout;

  @BindView(R.id.tv_edit_page)
  TextView mEditPage;

  /**
   * The presenter receives this activity as its ImageEditView and calls back into the view methods
   * below.
   */
  @Override
  protected final MvpPresenter createPresenter() {
    return new ImageEditPresenter();
  }

  @Override
  protected final String getPageName() {
    return "ImageEditActivity";
  }

  /** The template pack of this name, or null: a sticker, filter, font or background pack is none. */
  private static StoreTemplateItem findTemplate(String name) {
    StoreItem item = StoreManager.getInstance().findItem(name);
    // Because instanceof is false for null, a missing item gives null here as well as a
    // non-template one.
    return item instanceof StoreTemplateItem ? (StoreTemplateItem) item : null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtils.log("ImageEditActivity", "onCreate=" + this + ", savedInstanceState=" + savedInstanceState);
    LogUtils.log("ImageEditActivity", "isGridContainerItemValid=" + GraphicsItemHelper2.isGridContainerItemValid());
    LogUtils.log("ImageEditActivity", "gridImageItemSize=" + GraphicsItemHelper2.getGridCount());
    // All setup below is skipped when the base could not set the screen up.
    if (!mSkipInit) {
      // This is the current configuration's value; when restoring, the saved value below replaces
      // it.
      screenOrientation = getResources().getConfiguration().orientation;

      // The -1 default means no panel opens by itself.
      autoShowType = getIntent().getIntExtra("STORE_AUTOSHOW_TYPE", -1);
      autoShowName = getIntent().getStringExtra("STORE_AUTOSHOW_NAME");
      // The first lookup uses the intent's name. A restored template session looks it up again
      // with the saved name.
      frameBean = findTemplate(autoShowName);
      // On recreation the saved values override what the intent carried.
      if (savedInstanceState != null) {
        collageLayoutEnabled = SavedPathRestorer.restoreCollageFlag(savedInstanceState);
        screenOrientation = savedInstanceState.getInt("mScreenOrientation", Configuration.ORIENTATION_PORTRAIT);
        autoShowName = savedInstanceState.getString("mAutoShowName");
        autoShowType = savedInstanceState.getInt("mAutoShowType", -1);
        if (savedInstanceState.containsKey("Mode")) {
          // The mode must be written back into AppConfig before the template-mode check below and
          // before the title is chosen, because both read the global mode.
          AppConfig.setMode(savedInstanceState.getInt("Mode"));
        }
        if (AppConfig.isTemplateMode()) {
          frameBean = findTemplate(autoShowName);
          // This is the fallback when the store no longer resolves the saved name: the template is
          // rebuilt from the JSON stored by onSaveInstanceState.
          if (frameBean == null && savedInstanceState.containsKey("mFrameBean")) {
            frameBean = StoreTemplateItem.parseFromString(savedInstanceState.getString("mFrameBean"));
          }
        }
      }
      // Template mode wins over collage mode; any other mode shows the plain edit title.
      mEditPage.setText(AppConfig.isTemplateMode() ? R.string.templates : AppConfig.isCollageMode() ? R.string.collage : R.string.edit);
      mEditPage.setTypeface(FontUtils.getTypeface(this, "Roboto-Medium.ttf"));

      mBtnBack.setOnClickListener(this);
      mBtnSave.setOnClickListener(this);
      // The save label gets the shared typeface from ViewUtils, applied by both calls.
      ViewUtils.applyTypeface((TextView) findViewById(R.id.tv_save), this);
      ((TextView) findViewById(R.id.tv_save)).setTypeface(ViewUtils.getTypeface(this));

      mItemView.setOnItemActionListener(this);
      mItemView.setOnEditLayoutListener(this);

      mBtnRatio.setOnClickListener(this);
      mBtnBackground.setOnClickListener(this);
      ViewUtils.applyTypeface(mBtnRatio, this);
      ViewUtils.applyTypeface(mTvBackground, this);
      mBtnRatio.setTypeface(FontUtils.getTypeface(this, "Roboto-Medium.ttf"));
      mTvBackground.setTypeface(FontUtils.getTypeface(this, "Roboto-Medium.ttf"));

      ViewUtils.resetMenuLayout(this, mCollageMenu);
      // One presenter listener serves every collage-menu button. The mask behind them takes no
      // touch: a tap beside the cells reaches the ItemView, which closes the menu, and a drag or
      // pinch on the tapped cell moves or zooms its photo.
      final View.OnClickListener menuClickListener = mPresenter.getMenuClickListener();
      ViewUtils.setClickListener(mSwapLayout, menuClickListener);
      ViewUtils.setClickListener(mCropLayout, menuClickListener);
      ViewUtils.setClickListener(mFilterLayout, menuClickListener);
      ViewUtils.setClickListener(mGalleryLayout, menuClickListener);
      ViewUtils.setClickListener(mFlipHLayout, menuClickListener);
      ViewUtils.setClickListener(mFlipVLayout, menuClickListener);
      ViewUtils.setClickListener(mRotateLayout, menuClickListener);
      ViewUtils.setClickListener(mDeleteLayout, menuClickListener);
      ViewUtils.setClickListener(mInsideLayout, menuClickListener);
      // The collage menu labels get the regular font; the two flags are passed as they stand to
      // applyFont.
      ViewUtils.applyFont(this, mCollageMenuLayout, FontUtils.getTypeface(this, "Roboto-Regular.ttf"), true, false);

      // The result page sets this flag when it reopens the editor; it changes the ad shown and the
      // last start argument below.
      boolean isFromResultActivity = getIntent() != null && getIntent().getBooleanExtra("EXTRA_KEY_FROM_RESULT_PAGE", false);
      LogUtils.log("ImageEditActivity", "isFromResultActivity=" + isFromResultActivity);
      if (isFromResultActivity) {
        // The result page loaded the card of slot 4 for this editor: it shows in the ad layout.
        AdCardManager.getInstance().showAd(mBannerAdLayout, 4);
      }

      // This is non-null only when the crop screen launched the editor with FROM_CROP.
      ISCropFilter filter = getCropFilter();
      LogUtils.log("ImageEditActivity", "getFilePaths, savedInstanceState=" + savedInstanceState);
      // Paths saved in onSaveInstanceState take priority over the intent's list.
      ArrayList<String> filePaths = SavedPathRestorer.restoreFilePaths(savedInstanceState);
      LogUtils.log("ImageEditActivity", "restoreFilePaths:" + filePaths);
      if (filePaths == null || filePaths.size() <= 0) {
        LogUtils.log("ImageEditActivity", "from savedInstanceState get file paths failed");
        // When there is no usable saved list, the intent's list is used, and the collage flag
        // comes from the intent too.
        filePaths = getIntent().getStringArrayListExtra("EXTRA_KEY_LIST_PATHS");
        // The flag restored above survives only if saved paths were found. Otherwise the intent
        // decides.
        collageLayoutEnabled = getIntent().getBooleanExtra("EXTRA_KEY_FAST_COLLAGE", false);
        // With a single path, or none, the fast collage flag is turned off.
        if (filePaths != null && filePaths.size() <= 1) {
          collageLayoutEnabled = false;
        }
      }

      // A null list is recorded as an analytics event. Outside template mode it then leads to
      // showNoImagesHint below.
      if (filePaths == null) {
        EventTracker.logEvent(this, "ImageEdit", "FilePaths", "null");
      }
      LogUtils.log("ImageEditActivity", "filePaths=" + filePaths + ", size=" + (filePaths != null ? filePaths.size() : -1));
      Rect rect = ViewUtils.getScreenRect(this);
      if (AppConfig.isTemplateMode()) {
        // Template mode starts even with null or empty paths. The last flag is true only on a
        // fresh launch: no saved state, not from the result page and not a new session.
        mPresenter.startTemplate(filePaths, rect, null, frameBean, filter, savedInstanceState == null && !isFromResultActivity && !isNewSession());
        mEditToolsMenu.showTemplateMenu();
        mItemView.setTouchEnabled(true);
      } else if (filePaths == null || filePaths.size() == 0) {
        // With nothing to show, the editor exits and shows a toast instead of building a canvas.
        showNoImagesHint();
      } else {
        // The cell layout is looked up by photo count, so three paths get the point set for three
        // cells.
        PointF[][] pointArr = FrameLayoutUtils.getLayoutPoints(this, filePaths.size());
        LogUtils.log("ImageEditActivity", "Layout pointFs=" + (pointArr != null ? pointArr.length : null));
        // The last flag is false when coming from the result page or in a new session; saved state
        // does not matter here, unlike in template mode.
        mPresenter.startCollage(filePaths, rect, pointArr, filter, !isFromResultActivity && !isNewSession());
        mEditToolsMenu.showStartMenu();
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Only tablets rescale, and only when the orientation differs from the one recorded.
    if (DimensionUtils.isTablet(this) && screenOrientation != newConfig.orientation) {
      screenOrientation = newConfig.orientation;
      mPresenter.updateCanvasScale(this);
    }
  }

  /**
   * This reads the filter again from the intent each time, so reloadPhotoGrid and
   * reloadPhotoGridForFrame keep the same crop that onCreate used.
   */
  private ISCropFilter getCropFilter() {
    ISCropFilter filter;
    if (getIntent() != null && getIntent().getBooleanExtra("FROM_CROP", false)) {
      filter = getIntent().getParcelableExtra("CROP_FILTER");
    } else {
      filter = null;
    }
    LogUtils.log("ImageEditActivity", "ISCropFilter=" + filter);
    return filter;
  }

  @Override
  protected final int getLayoutId() {
    return R.layout.activity_edit;
  }

  /**
   * Drops paths from the end until the count fits the template: five paths with an imageCount of 3
   * keep the first three. Then the grid is rebuilt with this template.
   */
  public final void applyFrame(final StoreTemplateItem frameStoreItem) {
    final ArrayList<String> filePaths = PhotoGridManager.getFilePaths();
    while (filePaths.size() > frameStoreItem.imageCount) {
      filePaths.remove(filePaths.size() - 1);
    }
    reloadPhotoGridForFrame(frameStoreItem, filePaths);
  }

  public final String getAutoShowName() {
    return autoShowName;
  }

  @Override
  public void onClick(View v) {
    // All toolbar buttons share this click-guard key, so rapid repeat taps are dropped.
    if (ClickGuard.isClickAllowed("sclick:button-click")) {
      // Taps are ignored while the progress layout is up, so no panel or save starts
      // mid-operation.
      if (!isProgressShowing()) {
        switch (v.getId()) {
          case R.id.btn_background:
            // The background list opens from a point 53.75 dp right of the screen centre and 61 dp
            // from the top. At 2x density on a 1080 px screen, that is (1080 + 215) / 2 = 647 px
            // across and 122 px down.
            FragmentFactory.addFragment(this, BackgroundListFragment.class,
                new BundleBuilder()
                    .put("CENTRE_X", (DimensionUtils.getScreenWidth(this) + DimensionUtils.dpToPx(this, 107.5f)) / 2)
                    .put("CENTRE_Y", DimensionUtils.dpToPx(this, 61))
                    .build(),
                R.id.fragment_collage_layout, true);
            break;
          case R.id.btn_ratio:
            // This is the mirror of the background anchor, left of centre: at 2x density on a 1080
            // px screen, (1080 - 215) / 2 = 432 px.
            FragmentFactory.addFragment(this, ImageRatioFragment.class,
                new BundleBuilder()
                    .put("CENTRE_X", (DimensionUtils.getScreenWidth(this) - DimensionUtils.dpToPx(this, 107.5f)) / 2)
                    .put("CENTRE_Y", DimensionUtils.dpToPx(this, 61))
                    .build(),
                R.id.fragment_collage_layout, true);
            break;
          case R.id.fl_btn_save:
            LogUtils.log("TesterLog-Save", "点击保存图片按钮");
            EventTracker.logEvent(this, "ImageEdit", "SaveImage", "Save");
            AnalyticsUtils.logEvent("ImageEdit:Save");
            ViewUtils.setVisible(mSwapToastView, false);
            AppPreferences.getPrefs(this).edit().putBoolean("IsClickSave", true).apply();
            // Saving does not open the result screen directly. The posted event comes back through
            // onEvent, which opens it.
            EventBusHelper.getInstance().post(new SaveRequestEvent(SaveRequestEvent.TYPE_RESULT_PAGE));
            break;
          case R.id.ll_btn_back:
            LogUtils.log("TesterLog-Image Edit", "点击Back按钮");
            EventTracker.logEvent(this, "ImageEdit", "Return", "BtnBack");
            ViewUtils.setVisible(mSwapToastView, false);
            // Leaving goes through ExitHelper with true, the same call showNoImagesHint makes.
            ExitHelper.exit(this, true);
            break;
        }
      }
    }
  }

  /**
   * Does nothing once ExitHelper reports an exit in progress. Otherwise it clears the auto-show
   * name and the gallery state, passes the current grid paths (and the template name in template
   * mode) to the result screen, and finishes this activity.
   */
  private void openResultActivity() {
    LogUtils.log("ImageEditActivity", "AppExitStatus=" + ExitHelper.isExiting());
    if (ExitHelper.isExiting()) {
      return;
    }
    Intent intent = new Intent();
    GraphicsManager.getInstance(this).setAutoShowName(null);
    GalleryManager.create((MediaLoader.Listener) null).reset(null);
    ArrayList<String> filePaths = PhotoGridManager.getFilePaths();
    LogUtils.log("ImageEditActivity", "showImageResultActivity-filePaths=" + filePaths);
    intent.putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", filePaths);
    if (AppConfig.isTemplateMode()) {
      intent.putExtra("STORE_AUTOSHOW_NAME", autoShowName);
    }
    intent.setClass(this, ImageResultActivity.class);
    startActivity(intent);
    finish();
  }

  @Subscribe
  @Override
  public void onEvent(final Object obj) {
    if (obj instanceof MenuEvent) {
      // Menu events, including the one posted by showExitMessage, are all handled by the
      // presenter.
      mPresenter.handleMenuClick(this, (MenuEvent) obj);
    } else if (obj instanceof SaveRequestEvent && ((SaveRequestEvent) obj).type == SaveRequestEvent.TYPE_RESULT_PAGE) {
      // Only result-page save requests end up here. Other save types are ignored.
      AppConfig.pendingAction = null;
      openResultActivity();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    ScreenTracker.trackScreen("ImageEditActivity");
    GaManager.dispatch();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The paths are rechecked on every resume, so files that disappeared while the editor was in
    // the background are noticed.
    mPresenter.refreshImagePaths();
    // The banner and card slot 4 resumed here are paused in onPause.
    AdManager.getInstance().showBanner(mBannerAdLayout);
    AdBannerHelper.resume();
    AdCardManager.getInstance().resumeAd(4);
  }

  @Override
  protected void onPause() {
    super.onPause();
    AdManager.getInstance().hideBanner();
    AdBannerHelper.pause();
    AdCardManager.getInstance().pauseAd(4);

    ViewUtils.setVisible(mSwapToastView, false);
    // The orientation is refreshed here so a change that happens while paused is not taken as a
    // rotation on return.
    screenOrientation = getResources().getConfiguration().orientation;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Paths are saved only when a grid exists. Otherwise onCreate falls back to the intent's paths
    // and its fast-collage flag.
    GridContainerItem item = GraphicsItemHelper2.getGridContainerItem();
    LogUtils.log("ImageEditBundle", "item=" + item);
    if (item != null) {
      SavedPathRestorer.savePath(outState, item.getImagePaths());
    }
    outState.putBoolean("KEY_ENABLED_SHOW_COLLAGE_LAYOUT", collageLayoutEnabled);
    outState.putInt("mScreenOrientation", screenOrientation);
    outState.putString("mAutoShowName", autoShowName);
    outState.putInt("mAutoShowType", autoShowType);
    // The mode is saved so that onCreate can restore AppConfig before it checks for template mode.
    outState.putInt("Mode", AppConfig.getMode());
    // The template JSON is stored only in template mode, matching the only place onCreate reads it
    // back.
    if (AppConfig.isTemplateMode() && frameBean != null) {
      outState.putString("mFrameBean", frameBean.json);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LogUtils.log("ImageEditActivity", "onDestroy");
  }

  @Override
  public void onBackPressed() {
    LogUtils.log("ImageEditActivity", "onBackPressed");
    // While the progress layout shows, back is swallowed entirely.
    if (isProgressShowing()) {
      LogUtils.log("ImageEditActivity", "Click back pressed but showing progress view");
      return;
    }
    SubscribeProFragment fragment = (SubscribeProFragment) FragmentFactory.findFragment(this, SubscribeProFragment.class);
    // Branch order matters: the subscription page first, then store pages (default back), the
    // collage menu, the tattoo list and tattoo editor, leaving the editor when no panel is open,
    // and finally the panels that revert their own edits.
    if (fragment != null && fragment.isVisible()) {
      fragment.onBackPressed();
    } else if (FragmentStack.isShowing(this, StoreBgDetailFragment.class)
        || FragmentStack.isShowing(this, FilterDetailFragment.class)
        || FragmentStack.isShowing(this, FilterStoreFragment.class)
        || FragmentStack.isShowing(this, StoreListFragment.class)
        || FragmentStack.isShowing(this, StoreStickerDetailFragment.class)) {
      super.onBackPressed();
    } else if (ViewUtils.isVisible(mCollageMenuLayout)) {
      hideCollageMenu(true);
    } else if (FragmentStack.isShowing(this, TattooFragment.class)) {
      // Closing the tattoo list reopens the tattoo editor if a sticker is still on the canvas.
      removeFragment(TattooFragment.class);
      if (PhotoGridManager.hasActiveSticker() && !FragmentStack.isShowing(this, ImageTattooFragment.class)) {
        showFragment(ImageTattooFragment.class, null, false, true);
      }
    } else if (FragmentStack.isShowing(this, ImageTattooFragment.class)) {
      ImageTattooFragment tattooFragment = (ImageTattooFragment) FragmentFactory.findFragment(this, ImageTattooFragment.class);
      if (tattooFragment != null) {
        tattooFragment.handleBackPress();
      }
    } else if (FragmentFactory.getFragmentCount(this) == 0 && !isProgressShowing()) {
      AnalyticsUtils.logEvent("ImageEdit:KeyDown");
      EventTracker.logEvent(this, "ImageEdit", "Return", "KeyBack");
      // When ExitHelper handles the exit, the default back is skipped.
      if (ExitHelper.exit(this, false)) {
        ViewUtils.setVisible(mSwapToastView, false);
        LogUtils.log("ImageEditActivity", "ImageEdit onBackPressed exit");
        return;
      }
      super.onBackPressed();
    } else if (FragmentStack.isShowing(this, ImageBackgroundFragment.class)) {
      ((ImageBackgroundFragment) FragmentFactory.findFragment(this, ImageBackgroundFragment.class)).revertBackground();
    } else if (FragmentStack.isShowing(this, ImageRatioFragment.class)) {
      ((ImageRatioFragment) FragmentFactory.findFragment(this, ImageRatioFragment.class)).finishRatioEdit();
    } else if (FragmentStack.isShowing(this, ImageFilterFragment.class)) {
      ((ImageFilterFragment) FragmentFactory.findFragment(this, ImageFilterFragment.class)).handleBackPress();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public final void setEditLayoutIndex(int index) {
    // Null-checked because the presenter may call this after the view is gone; index values are
    // passed as they stand.
    if (mEditLayoutView != null) {
      mEditLayoutView.setMode(index);
    }
  }

  @Override
  public final View getSwapOverlapView() {
    return mSwapOverlapView;
  }

  @Override
  public final boolean isTattooFragmentShown() {
    return FragmentStack.isShowing(this, ImageTattooFragment.class);
  }

  public final boolean isTattooFragmentVisible() {
    return FragmentStack.isShowing(this, ImageTattooFragment.class);
  }

  public final boolean isTattooFragmentActive() {
    return FragmentStack.isShowing(this, ImageTattooFragment.class);
  }

  public final boolean isTattooFragmentOpen() {
    return FragmentStack.isShowing(this, ImageTattooFragment.class);
  }

  @Override
  public final float getEditScale() {
    // The canvas edit scale comes from the stored zoom preference on each call.
    return AppPreferences.getTargetZoomScale(this);
  }

  @Override
  public final void onTouchDownItem(GraphicItem currentItem, GraphicItem lastItem) {
    LogUtils.log("ImageEditActivity", "onTouchDownItemAction");
    // The presenter hears about the selection change first; then the open tattoo and filter panels
    // refresh from the new selection.
    mPresenter.onItemSelectionChanged(currentItem, lastItem);
    Fragment fragment = FragmentFactory.findFragment(this, ImageTattooFragment.class);
    if (fragment != null) {
      ((ImageTattooFragment) fragment).refreshState();
    }
    if (FragmentStack.isShowing(this, ImageFilterFragment.class)) {
      ((ImageFilterFragment) FragmentFactory.findFragment(this, ImageFilterFragment.class)).resetFilterState();
    }
  }

  @Override
  public final void onClickDeleteItem(GraphicItem itemToDelete) {
    LogUtils.log("ImageEditActivity", "onClickDeleteItemAction");
    // The presenter removes the item first. For a body item, the tattoo editor then refreshes if
    // stickers remain, or closes when none are left.
    mPresenter.onItemRemoved(itemToDelete);
    if (itemToDelete instanceof BodyItem) {
      EventTracker.logEvent(this, "BodyEdit", "Sticker", "Delete");
      if (PhotoGridManager.hasActiveSticker()) {
        Fragment fragment = FragmentFactory.findFragment(this, ImageTattooFragment.class);
        if (fragment != null) {
          ((ImageTattooFragment) fragment).refreshState();
        }
      } else {
        removeFragment(ImageTattooFragment.class);
      }
    }
  }

  @Override
  public final void onClickEditItem(GraphicItem itemToEdit) {
    LogUtils.log("ImageEditActivity", "onClickEditItemAction");
    // The keyboard opens only for editable text and only when the text panel is open.
    if (PhotoGridManager.isEditableText(itemToEdit) && FragmentStack.isShowing(this, ImageTextFragment.class)) {
      cn.dreamtobe.kpswitch.util.KeyboardUtil.showKeyboard(mEditText);
    }
  }

  @Override
  public final void onClickMirrorItem(GraphicItem resizeItem) {
    LogUtils.log("ImageEditActivity", "onClickMirrorItemAction");
    // Mirroring is delegated to the presenter; body items are also logged as sticker flips.
    mPresenter.toggleItemFlag(resizeItem);
    if (resizeItem instanceof BodyItem) {
      EventTracker.logEvent(this, "BodyEdit", "Sticker", "Flip");
    }

  }

  @Override
  public final void onDoubleTapItem(GraphicItem item) {
    LogUtils.log("ImageEditActivity", "onDoubleTapItemAction");
    mPresenter.onItemDoubleTap(item);
  }

  @Override
  public final void onSingleTapItem(GraphicItem currentItem, GraphicItem lastItem) {
    LogUtils.log("ImageEditActivity", "onSingleTapItemAction");
    // The presenter switches the selection first, and the panels below then update from it. Note
    // that text and background panels receive lastItem, not currentItem.
    mPresenter.onItemSwitched(currentItem, lastItem);
    // The swap prompt stays only while the grid still waits for the photo to swap with.
    ViewUtils.setVisible(mSwapToastView, PhotoGridManager.isSwapItem(GraphicsItemHelper2.getGridContainerItem()));
    if (FragmentStack.isShowing(this, ImageFilterFragment.class)) {
      ((ImageFilterFragment) FragmentFactory.findFragment(this, ImageFilterFragment.class)).refreshFilters();
    }
    if (FragmentStack.isShowing(this, ImageBackgroundFragment.class)) {
      ((ImageBackgroundFragment) FragmentFactory.findFragment(this, ImageBackgroundFragment.class)).updateGraphicsItem(lastItem);
    }
    if (FragmentStack.isShowing(this, ImageGalleryFragment.class)) {
      ((ImageGalleryFragment) FragmentFactory.findFragment(this, ImageGalleryFragment.class)).selectCurrentItemFolder();
    }
    if (currentItem instanceof TextItem && lastItem instanceof TextItem) {
      Fragment fragment = FragmentFactory.findFragment(this, ImageTextFragment.class);
      if (fragment != null) {
        ((ImageTextFragment) fragment).refreshPanels((TextItem) lastItem);
      }
    }
    // When lastItem is a grid, the rotate panel follows its selected cell. Any other item closes
    // the rotate panel.
    if (lastItem instanceof GridContainerItem) {
      Fragment fragment = FragmentFactory.findFragment(this, ImageRotateFragment.class);
      if (fragment != null) {
        ((ImageRotateFragment) fragment).syncRotationWithItem(((GridContainerItem) lastItem).getSelectedItem());
      }
    } else {
      FragmentFactory.removeFragment(this, ImageRotateFragment.class);
    }
  }

  @Override
  public final void onSelectedAgainItem(GraphicItem item) {
    LogUtils.log("ImageEditActivity", "onSelectedAgainItemAction");
    // Selecting the same item again releases it through the presenter, resets the filter panel,
    // and ends a pending swap prompt.
    mPresenter.onItemReleased(item);
    if (FragmentStack.isShowing(this, ImageFilterFragment.class)) {
      ImageFilterFragment filterFragment = (ImageFilterFragment) FragmentFactory.findFragment(this, ImageFilterFragment.class);
      if (filterFragment != null) {
        filterFragment.resetFilterState();
      }
    }
    if (PhotoGridManager.isSwapItem(item)) {
      ViewUtils.setVisible(mSwapToastView, false);
    }
  }

  @Override
  public final void onCancelEditItem() {
    // Only logs; cancelling changes no state here.
    LogUtils.log("ImageEditActivity", "onCancelEditItemAction");

  }

  @Override
  public final void onLongClickItem() {
    LogUtils.log("ImageEditActivity", "onLongClickItemAction");
    // A long press puts the presenter's menu state back to its default.
    mPresenter.resetMenuState();
  }

  @Override
  public final void showSwapToast() {
    ViewUtils.setVisible(mSwapToastView, true);
    // This prompt stays until a tap, a hide call or pause clears it; unlike the drag hint it has
    // no timer.
    ViewUtils.setText(mSwapToastView, getString(R.string.select_photo_swap));
  }

  @Override
  public final void showDragSwapHint() {
    // The hint shows on the first long press only: showing it turns the preference off. The hint
    // hides itself after 1500 ms.
    if (AppPreferences.getPrefs(this).getBoolean("enabledHintDragSwap", true)) {
      AppPreferences.disableHintDragSwap(this);
      ViewUtils.setVisible(mSwapToastView, true);
      ViewUtils.setText(mSwapToastView, getString(R.string.drag_photo_swap));
      HandlerUtils.postDelayed(new Runnable() {
        @Override
        public void run() {
          ViewUtils.setVisible(mSwapToastView, false);
        }
      }, 1500);
    } else {
      ViewUtils.setVisible(mSwapToastView, false);
    }
  }

  @Override
  public final void updateTextItem(TextItem resizeTextItem) {
    // Only the open text panel needs the new alignment; otherwise the call does nothing.
    if (FragmentStack.isShowing(this, ImageTextFragment.class)) {
      final ImageTextFragment textFragment = (ImageTextFragment) FragmentFactory.findFragment(this, ImageTextFragment.class);
      if (textFragment != null) {
        textFragment.updateAlignment(resizeTextItem);
      }
    }
  }

  @Override
  public final void setAlignLinesVisible(boolean horizontalVisiable, boolean verticalVisiable) {
    // The first flag controls the view bound to text_alignment_v, and the second the one bound to
    // text_alignment_h.
    ViewUtils.setVisibility(mImgAlignLineV, horizontalVisiable ? View.VISIBLE : View.GONE);
    ViewUtils.setVisibility(mImgAlignLineH, verticalVisiable ? View.VISIBLE : View.GONE);
  }

  public final boolean isTattooFragmentHidden() {
    // The negation of the tattoo editor check above.
    return !FragmentStack.isShowing(this, ImageTattooFragment.class);
  }

  @Override
  public final void autoShowFragment() {
    // In template mode, any requested type opens the gallery in mode 2; the name is not needed.
    // The type is then cleared either way.
    if (AppConfig.isTemplateMode()) {
      if (autoShowType != -1) {
        Bundle bundle = new Bundle();
        bundle.putInt("Key.Gallery.Mode", 2);
        showFragment(ImageGalleryFragment.class, bundle, false, true);
        // Calls the same click guard as onClick and ignores its result.
        ClickGuard.isClickAllowed("sclick:button-click");
      }
      autoShowType = -1;
    } else if (autoShowType != -1 && autoShowName != null) {
      Bundle bundle = new Bundle();
      bundle.putString("STORE_AUTOSHOW_NAME", autoShowName);
      if (autoShowType == 0) {
        // Sticker and tattoo lists open with showMain true; the others pass false.
        showFragment(StickerFragment.class, bundle, true, true);
      } else if (autoShowType == 1) {
        showFragment(TattooFragment.class, bundle, true, true);
      } else if (autoShowType == 3) {
        // Text mode 1 is the same value setTextEditMode documents for editing the text itself.
        bundle.putInt("EXTRA_KEY_EDIT_TEXT_MODE", 1);
        showFragment(ImageTextFragment.class, bundle, false, true);
      } else if (autoShowType == 4) {
        // On a single photo, the background list opens directly with the same anchor as
        // the background button. Otherwise the collage panel opens with the background list named
        // as its tag.
        if (PhotoGridManager.isGridImageItemSelected()) {
          bundle.putInt("CENTRE_X", (DimensionUtils.getScreenWidth(this) + DimensionUtils.dpToPx(this, 107.5f)) / 2);
          bundle.putInt("CENTRE_Y", DimensionUtils.dpToPx(this, 61));
          FragmentFactory.addFragment(this, BackgroundListFragment.class, bundle, R.id.fragment_collage_layout, true);
        } else {
          bundle.putString("FRAGMENT_TAG", "BackgroundListFragment");
          showFragment(ImageCollageFragment.class, bundle, false, true);
        }
      } else if (autoShowType == 2) {
        // The filter panel gets the store name in its bundle like the others.
        showFragment(ImageFilterFragment.class, bundle, false, true);
      }
      // Both are cleared so a later call, for example after recreation, does not open the panel
      // again.
      autoShowType = -1;
      autoShowName = null;
    }
  }

  @Override
  public final void showItemView() {
    ViewUtils.setVisibility(mItemView, View.VISIBLE);
    if (AppConfig.isTemplateMode()) {
      // In template mode, showing the canvas also restores the template menu state.
      mEditToolsMenu.showTemplateMenuState();
    }
  }

  @Override
  public final void setItemsEnabled(boolean enabled) {
    if (mItemView != null) {
      // Null-checked because the presenter may call this before binding or after teardown.
      mItemView.setItemsEnabled(enabled);
    }
  }

  @Override
  public final void hideItemView() {
    ViewUtils.setVisibility(mItemView, View.GONE);
  }

  @Override
  public final void showDoodleView() {
    ViewUtils.setVisibility(mDoodleView, View.VISIBLE);
  }

  @Override
  public final void hideDoodleView() {
    ViewUtils.setVisibility(mDoodleView, View.GONE);
  }

  @Override
  public final void setToolsMenuVisible(boolean visible) {
    // Showing the tools menu closes the collage panel, since the two share the bottom area.
    mEditToolsMenu.setMenuVisible(visible);
    if (visible) {
      FragmentFactory.removeFragment(this, ImageCollageFragment.class);
    }
  }

  @Override
  public final void hideKeyboard() {
    // The keyboard is tied to the text field, so it closes wherever focus is.
    cn.dreamtobe.kpswitch.util.KeyboardUtil.hideKeyboard(mEditText);
  }

  @Override
  public final void showExitMessage(int requestCode) {
    // While the text panel is open, no exit message is posted. Otherwise, menu event 6 carries the
    // request code back through onEvent to the presenter.
    if (!FragmentStack.isShowing(this, ImageTextFragment.class)) {
      MenuEvent event = new MenuEvent(6);
      event.setValue(requestCode);
      EventBusHelper.getInstance().post(event);
    }
  }

  @Override
  public final void hideTextFragment() {
    // This hides the text panel rather than removing it.
    FragmentFactory.hideFragment(this, ImageTextFragment.class);
  }

  @Override
  public final void disableItemSwap() {
    // The swap state lives in the canvas view; the grid's own flag is what refreshView reads.
    mItemView.setSwapEnabled(false);
  }

  @Override
  public final void showCollageMenu(boolean isFromClickItem) {
    // The menu stays closed while a filter, gallery, sticker, text or tattoo panel is open, and
    // while the background panel is in blur mode.
    if (!FragmentStack.isShowing(this, ImageFilterFragment.class)
        && !FragmentStack.isShowing(this, ImageGalleryFragment.class)
        && !FragmentStack.isShowing(this, StickerFragment.class)
        && !FragmentStack.isShowing(this, ImageTextFragment.class)
        && !FragmentStack.isShowing(this, TattooFragment.class)) {
      if (FragmentStack.isShowing(this, ImageBackgroundFragment.class)) {
        ImageBackgroundFragment fragment = (ImageBackgroundFragment) FragmentFactory.findFragment(this, ImageBackgroundFragment.class);
        if (fragment != null && !fragment.isNotBlurMode()) {
          return;
        }
      }
      // While the rotate panel is open the menu is not shown either, but the blur check above
      // still applies.
      if (!FragmentStack.isShowing(this, ImageRotateFragment.class)) {
        LogUtils.log("TesterLog-Collage", "在拼图界面点击格子弹出拼图菜单<交换、镜像、旋转、删除>");
        // Delete is hidden for a single photo and in template mode. Swap and filter are hidden
        // for a single photo. Crop is shown unless the grid is a single photo, and
        // always in template mode. Gallery appears only in collage and template modes.
        ViewUtils.setVisible(mDeleteLayout, !PhotoGridManager.isGridImageItemSelected() && !AppConfig.isTemplateMode());
        ViewUtils.setVisible(mSwapLayout, !PhotoGridManager.isGridImageItemSelected());
        ViewUtils.setVisible(mCropLayout, !PhotoGridManager.isGridImageItemSelected() || AppConfig.isTemplateMode());
        ViewUtils.setVisible(mFilterLayout, !PhotoGridManager.isGridImageItemSelected());
        ViewUtils.setVisible(mGalleryLayout, AppConfig.isCollageMode() || AppConfig.isTemplateMode());

        // The rotated wording and icon apply only to a single rotated photo; a collage always
        // shows plain rotate.
        final boolean isRotated = PhotoGridManager.isGridImageItemSelected() && PhotoGridManager.isRotated();
        final String rotateText = isRotated ? getString(R.string.rotate90) : getString(R.string.rotate);
        ViewUtils.setText(mTvRotate, rotateText);

        mIvRotate.setImageResource(isRotated ? R.drawable.ic_icon_rotate90_1 : R.drawable.icon_rotate);

        // The menu layout is reset before applying offsets, so offsets from an earlier opening do
        // not add up.
        ViewUtils.resetMenuLayout(this, mCollageMenu);

        // With no panel open, the menu sits lower (70 and 39). With a panel open, it moves above
        // it (180 and 59).
        if (FragmentFactory.getFragmentCount(this) == 0) {
          ViewUtils.setMenuOffset(this, mMenuMask, 70);
          ViewUtils.setMenuOffsetCompact(this, mCollageMenu, 39);
        } else {
          ViewUtils.setMenuOffset(this, mMenuMask, 180);
          ViewUtils.setMenuOffsetCompact(this, mCollageMenu, 59);
        }

        // The ratio and background bar hides while the menu shows; hideCollageMenu decides whether
        // it comes back.
        hideRatioAndBgLayout();

        ViewUtils.setVisibility(mCollageMenuLayout, View.VISIBLE);

        // Only a tap on an item animates or scrolls, and only if the menu's first child is a
        // ViewGroup.
        if (isFromClickItem && mCollageMenu.getChildCount() > 0 && mCollageMenu.getChildAt(0) instanceof ViewGroup) {
          final ViewGroup menuContent = (ViewGroup) mCollageMenu.getChildAt(0);
          // The first time the menu is wider than the screen, slide it in; afterwards just scroll back to the start
          menuContent.post(new Runnable() {
            @Override
            public void run() {
              // Example: content 1400 px wide, screen 1080 px and 24 dp = 48 px at 2x gives a
              // scroll of 368 px. Left to right, the content starts at -368 and slides to 0 over
              // 800 ms; a width no larger than the screen minus 48 px gives no animation.
              int borderWidth = (menuContent.getWidth() - DimensionUtils.getScreenWidth(ImageEditActivity.this));
              int gradientLength = DimensionUtils.dpToPx(ImageEditActivity.this, 24);
              int scrollXLength = borderWidth + gradientLength;
              if (!collageMenuScrolled) {
                if (scrollXLength > 0) {
                  collageMenuScrolled = true;
                  menuContent.setTranslationX(DimensionUtils.isRtl(ImageEditActivity.this) ? scrollXLength : -scrollXLength);
                  menuContent.animate().translationX(0).setDuration(800).start();
                }
              } else {
                ((HorizontalScrollView) mCollageMenu).smoothScrollTo(DimensionUtils.isRtl(ImageEditActivity.this) ? scrollXLength : 0, 0);
              }
            }
          });
        }
      }
    }
  }

  @Override
  public final void hideCollageMenu(boolean tryReset) {
    LogUtils.log("TesterLog-Collage", "隐藏拼图菜单<交换、镜像、旋转、删除>");
    // With tryReset the selection is cleared and the edit layout returns to mode 15, except while
    // the rotate panel keeps the selection.
    if (tryReset && !FragmentStack.isShowing(this, ImageRotateFragment.class)) {
      GraphicsItemHelper2.clearSelection();
      showEditLayoutMenu();
    }
    // The menu hides whether or not the reset happened.
    ViewUtils.setVisibility(mCollageMenuLayout, View.GONE);
    // Ratio/background buttons come back only for an unrotated single photo with no
    // fragment open. setRatioAndBgVisible ignores this in template mode.
    setFitEnabled(PhotoGridManager.isGridImageItemSelected() && !PhotoGridManager.isRotated() && FragmentFactory.getFragmentCount(this) == 0);
  }

  @Override
  public final void updateMenuForSelection() {
    // A collage, or a single photo not selected, leaves the menu unchanged.
    if (PhotoGridManager.isGridImageItemSelected() && FragmentFactory.getFragmentCount(this) == 0 && !AppConfig.isTemplateMode()) {
      // A single photo with no panel open outside template mode: image type 1 on a non-free ratio
      // gets menu mode 7 and the bar; other types get mode 1 without it. With no current image
      // nothing changes.
      ImageItem imageItem = GraphicsItemHelper2.getCurrentImage();
      if (imageItem != null) {
        if (!PhotoGridManager.isFreeRatio() && imageItem.getImageType() == 1) {
          mEditToolsMenu.setMenuMode(7);
          ViewUtils.setVisible(mRatioAndBgLayout, true);
        } else {
          mEditToolsMenu.setMenuMode(1);
          ViewUtils.setVisible(mRatioAndBgLayout, false);
        }
      }
    } else {
      hideRatioAndBgLayout();
    }
  }

  private void hideRatioAndBgLayout() {
    ViewUtils.setVisible(mRatioAndBgLayout, false);
  }

  @Override
  public final void setButtonsClickable(boolean enable) {
    // Back and save are toggled together while the presenter works.
    mBtnBack.setClickable(enable);
    mBtnSave.setClickable(enable);
  }

  @Override
  public final void setMenuClickable(boolean enable) {
    // This toggles clickability only; the menu stays visible.
    mEditToolsMenu.setClickable(enable);
  }

  @Override
  public final void resetEditLayout() {
    // Index 0 is the same value setEditLayoutIndexAsync would set for a reset.
    mEditLayoutView.setIndex(0);
  }

  @Override
  public final void setEditLayoutIndexAsync(final int targetIndex) {
    // Posting to the UI thread lets the presenter call this from a worker thread. The null check
    // runs when the task runs, not when it is posted.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mEditLayoutView != null) {
          mEditLayoutView.setIndex(targetIndex);
        }
      }
    });
  }

  @Override
  public final boolean isProgressShowing() {
    // A null layout counts as not showing, so clicks are allowed before binding.
    return mEditLayoutView != null && mEditLayoutView.isShowing();
  }

  @Override
  public final void hideEditLayout() {
    mEditLayoutView.hide();
  }

  @Override
  public final void setEditLayoutBounds(int width, int height) {
    // The bounds always start at 0,0 with the given size.
    mEditLayoutView.setBounds(new Rect(0, 0, width, height));
  }

  @Override
  public final void selectItem(GraphicItem item) {
    // Selection goes through the canvas view so its touch state matches.
    mItemView.selectItem(item);
  }

  @Override
  public final void showEditLayoutMenu() {
    if (mEditLayoutView != null) {
      // Mode 15 is the one hideCollageMenu restores after clearing the selection.
      mEditLayoutView.setMode(15);
    }
  }

  @Override
  public final void hideBackgroundView() {
    ViewUtils.setVisibility(mBackgroundView, View.GONE);
  }

  @Override
  public final void showBackgroundView() {
    ViewUtils.setVisibility(mBackgroundView, View.VISIBLE);
  }

  @Override
  public final void setFitEnabled(boolean visible) {
    // In template mode the bar is never shown or hidden here; every caller of setFitEnabled relies
    // on this.
    if (!AppConfig.isTemplateMode()) {
      ViewUtils.setVisible(mRatioAndBgLayout, visible);
    }
  }

  @Override
  public final void setFitMode(int menuIndex) {
    // Same menu modes as updateMenuForSelection uses (1 and 7).
    mEditToolsMenu.setMenuMode(menuIndex);
  }

  @Override
  public final void hideSwapToast() {
    ViewUtils.setVisible(mSwapToastView, false);
  }

  @Override
  public final void showFragment(Class fragment, Bundle b, boolean showMain, boolean isHugeFragment) {
    // Showing an open panel again is a no-op, so repeated requests do not stack fragments.
    if (FragmentStack.isShowing(this, fragment)) {
      return;
    }
    // The collage panel goes into the collage container as an added fragment. Every other panel
    // goes through FragmentFactory.showFragment with the showMain flag.
    if (fragment.getName().equalsIgnoreCase(ImageCollageFragment.class.getName())) {
      FragmentFactory.addFragment(this, fragment, b, R.id.fragment_collage_layout, isHugeFragment);
    } else {
      FragmentFactory.showFragment(this, fragment, b, showMain, isHugeFragment);
    }
  }

  @Override
  public final void removeFragment(Class clazz) {
    // Null means every panel is closed; exitToMainMenu uses this.
    if (clazz == null) {
      FragmentFactory.clearFragments(this);
    } else {
      FragmentFactory.removeFragment(this, clazz);
    }
  }

  @Override
  public final boolean isFragmentShown(Class fragment) {
    return FragmentStack.isShowing(this, fragment);
  }

  @Override
  public final void showNoImagesHint() {
    LogUtils.log("TesterLog-Image Edit", "图片被删除，返回选图页");
    // The exit starts before the toast. The toast is raised 50 dp from its default spot.
    ExitHelper.exit(this, true);
    AppUtils.showToastWithOffset(getString(R.string.no_images_hint), DimensionUtils.dpToPx(this, 50));
  }

  @Override
  public final void reloadPhotoGrid(ArrayList<String> filePaths) {
    // Every panel is closed first, since the grid it edited is rebuilt.
    FragmentFactory.clearFragments(this);

    ISCropFilter filter = getCropFilter();
    LogUtils.log("ImageEditActivity", "filePaths=" + filePaths + ", size=" + (filePaths != null ? filePaths.size() : -1));
    Rect rect = ViewUtils.getScreenRect(this);
    if (AppConfig.isTemplateMode()) {
      // Template reloads always pass true. Collage reloads pass false and need a non-null list,
      // because size() is read.
      mPresenter.startTemplate(filePaths, rect, null, frameBean, filter, true);
      mItemView.setTouchEnabled(true);
    } else {
      PointF[][] pointArr = FrameLayoutUtils.getLayoutPoints(this, filePaths.size());
      LogUtils.log("ImageEditActivity", "Layout pointFs=" + (pointArr != null ? pointArr.length : null));
      mPresenter.startCollage(filePaths, rect, pointArr, filter, false);
    }
  }

  @Override
  public final void reloadPhotoGridForFrame(StoreTemplateItem frameItem, ArrayList<String> list) {
    // The same template as the current one closes the panels and returns without reloading. A null
    // frameItem reloads with the current template.
    if (frameItem != null) {
      String name = frameItem.packageName;
      LogUtils.log("ImageEditActivity", "reloadPhotoGrid4Frame name = " + name + ", mAutoShowName = " + autoShowName);
      FragmentFactory.clearFragments(this);
      if (TextUtils.equals(name, autoShowName)) {
        return;
      }
      autoShowName = name;
      frameBean = frameItem;
    }

    ISCropFilter filter = getCropFilter();
    // A null list means the current grid paths. Empty entries are removed before the grid is
    // rebuilt.
    final ArrayList<String> filePaths = list != null ? list : PhotoGridManager.getFilePaths();
    ListUtils.removeEmpty(filePaths);

    // The frame state is reset before startTemplate, so the new template does not start from the
    // previous one's state.
    PhotoGridManager.resetFrameState();
    Rect rect = ViewUtils.getScreenRect(this);
    mPresenter.startTemplate(filePaths, rect, null, frameBean, filter, true);
    mItemView.setTouchEnabled(true);

  }

  @Override
  public final void refreshCollageFragments() {
    // Only the collage panel's own child fragments are refreshed: the layout list and the border
    // seekbars.
    if (FragmentStack.isShowing(this, ImageCollageFragment.class)) {
      ImageCollageFragment fragment = (ImageCollageFragment) FragmentFactory.findFragment(this, ImageCollageFragment.class);
      if (fragment != null) {
        LayoutFragment layoutFragment = (LayoutFragment) FragmentFactory.findFragment(fragment.getChildFragmentManager(), LayoutFragment.class);
        if (layoutFragment != null) {
          layoutFragment.refreshLayout();
        }
        BorderFragment borderFragment = (BorderFragment) FragmentFactory.findFragment(fragment.getChildFragmentManager(), BorderFragment.class);
        if (borderFragment != null) {
          borderFragment.updateSeekbars();
        }
      }
    }
  }

  @Override
  public final void setEditable(boolean editable) {
    if (mEditToolsMenu != null) {
      mEditToolsMenu.setEditable(editable);
    }
  }

  @Override
  public final void cropImage() {
    // Each guard logs and returns: no grid, the current image is not a grid image, no source, no
    // intent.
    final GridContainerItem container = GraphicsItemHelper2.getGridContainerItem();
    if (container == null) {
      LogUtils.log("ImageEditActivity", "ItemUtils.getGridContainerItem() == null");
      return;
    }
    final ImageItem item = GraphicsItemHelper2.getCurrentImage();
    if (!PhotoGridManager.isGridImage(item)) {
      LogUtils.log("ImageEditActivity", "ItemUtils.isGridImageItem(item)=false");
      return;
    }
    final Uri path = item.getSrcUri();
    if (path == null) {
      LogUtils.log("ImageEditActivity", "item.getSrcPath() == null");
      return;
    }
    if (getIntent() == null) {
      LogUtils.log("ImageEditActivity", "getIntent() == null");
      return;
    }

    AnalyticsUtils.logEvent("ImageEdit:Crop");
    ScreenTracker.logEvent("Crop");
    Uri backUri = Uri.parse(path.toString());
    if (backUri == null) {
      LogUtils.log("ImageEditActivity", "backUri == null");
      return;
    }
    try {
      Intent cropIntent = new Intent(ImageEditActivity.this, ImageCropActivity.class);
      cropIntent.putExtra("ORG_FILE_PATH", path.toString());
      cropIntent.putExtra("STORE_AUTOSHOW_NAME", autoShowName);
      cropIntent.putExtra("EXTRA_KEY_LIST_PATHS", PhotoGridManager.getFilePaths());
      // The copy constructor keeps the crop info's matrix untouched. postConcat applies the draw
      // matrix after the crop matrix, and the 9 values are passed on to the crop screen.
      Matrix cropFinalMatrix = new Matrix(item.getCropInfo().getMatrix());
      cropFinalMatrix.postConcat(item.getDrawMatrix());
      float[] mv = new float[9];
      cropFinalMatrix.getValues(mv);
      cropIntent.putExtra("CROP_MATRIX", mv);
      startActivity(cropIntent);
      // The editor finishes and the grid state is reset only after the crop screen starts. If
      // launching throws, the error is reported and the editor stays.
      finish();
      PhotoGridManager.resetGridState();
    } catch (Exception e) {
      e.printStackTrace();
      AppUtils.reportError(e);
      LogUtils.log("ImageEditActivity", "Open ImageCropActivity occur exception");
    }
  }

  @Override
  public final void setInsideFillMode(int mode) {
    // This expects exactly two children, the icon and then the label; any other count leaves them
    // unchanged. Mode 1 shows fill, any other mode shows inside.
    if (mInsideLayout != null && mInsideLayout.getChildCount() == 2) {
      final boolean fillMode = mode == 1;
      ((AppCompatImageView) mInsideLayout.getChildAt(0)).setImageResource(fillMode ? R.drawable.icon_fill : R.drawable.icon_inside);
      ((TextView) mInsideLayout.getChildAt(1)).setText(fillMode ? R.string.fill : R.string.inside);
    }
  }

  /**
   * Redraws the canvas at the canvas view's current size; in swap mode the swap hint shows.
   */
  @Override
  public final void refreshView() {
    GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
    // Sizes are copied only once the view is laid out and only when they differ. Example: a
    // 1080x1080 view with a 1080x1350 grid sets the grid and the manager's rect to 1080x1080.
    if (grid != null && mItemView.getWidth() > 0 && mItemView.getHeight() > 0
        && (grid.getWidth() != mItemView.getWidth() || grid.getHeight() != mItemView.getHeight())) {
      grid.setWidth(mItemView.getWidth());
      grid.setHeight(mItemView.getHeight());
      PhotoGridManager.setRectSize(mItemView.getWidth(), mItemView.getHeight());
    }
    mItemView.invalidate();
    // A grid still waiting for a swap target brings the swap prompt back after each redraw.
    if (grid != null && grid.isSwapEnabled()) {
      showSwapToast();
    }
  }

  /**
   * A bottom-menu choice closes the collage menu (keeping the selection) and the swap hint.
   */
  @Override
  public final void clearPanels() {
    // Unlike hideCollageMenu, this does not clear the selection or touch the ratio bar.
    ViewUtils.setVisibility(mCollageMenuLayout, View.GONE);
    hideSwapToast();
  }

  /**
   * Closes every panel and the collage menu and shows the tools menu again.
   */
  @Override
  public final void exitToMainMenu() {
    // Panels are removed first so that hideCollageMenu sees no rotate panel and a zero fragment
    // count: the selection clears and the single-photo ratio bar can return.
    removeFragment(null);
    hideCollageMenu(true);
    setToolsMenuVisible(true);
  }

  @Override
  public final void setCanvasScale(float scale) {
    // Both axes scale alike, so the canvas keeps its aspect ratio.
    mItemView.setScaleX(scale);
    mItemView.setScaleY(scale);
  }

  @Override
  public final void onItemDeleted() {
    // Does the same as clearPanels, for after a deletion.
    ViewUtils.setVisibility(mCollageMenuLayout, View.GONE);
    hideSwapToast();
  }

  /**
   * Hides the text editing aids: the keyboard and the alignment lines.
   */
  @Override
  public final void hideSubMenu() {
    // Only hides; the text panel itself stays as it is.
    hideKeyboard();
    ViewUtils.setVisibility(mImgAlignLineV, View.GONE);
    ViewUtils.setVisibility(mImgAlignLineH, View.GONE);
  }

  /**
   * Opens the text panel in the given mode (EXTRA_KEY_EDIT_TEXT_MODE: 1 edit the text, 4 the
   * selected text's styles) unless it is open.
   */
  @Override
  public final void setTextEditMode(int mode) {
    // If the panel is already open, the mode is not applied.
    if (!FragmentStack.isShowing(this, ImageTextFragment.class)) {
      Bundle bundle = new Bundle();
      bundle.putInt("EXTRA_KEY_EDIT_TEXT_MODE", mode);
      showFragment(ImageTextFragment.class, bundle, false, true);
    }
  }

  /**
   * Puts the selected text into the edit field, cursor at its end, and shows the keyboard.
   */
  @Override
  public final void resetTextEditor() {
    TextItem textItem = GraphicsItemHelper2.getSelectedTextItem();
    if (textItem != null && mEditText != null) {
      // Null text becomes empty, and the cursor goes to the end: "Hello" puts it at 5.
      String text = textItem.getText() != null ? textItem.getText() : "";
      mEditText.setText(text);
      mEditText.setSelection(text.length());
      cn.dreamtobe.kpswitch.util.KeyboardUtil.showKeyboard(mEditText);
    }
  }
}
