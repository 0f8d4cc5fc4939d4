/*
 * Edits the collage background in one of several modes, picked by the BG_MODE argument: a colour
 * list (1), a blur level with a row of photo thumbnails and a gallery entry (2), or a pattern list
 * (8 and 16). While the panel is open, each choice goes straight to BackgroundPresenter. Apply
 * commits these changes and cancel reverts them; both use mWasSelected, captured when the view was
 * created, and both close with a reveal animation centred on CENTRE_X and CENTRE_Y. A picture from
 * the gallery comes back through onActivityResult and is copied on a worker thread. The thumbnails
 * and the preview are then updated on the UI thread. A billing preference listener stays
 * registered from onViewCreated to onDestroyView and can clear the purchase prompt flag.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.baseutils.utils.AnalyticsUtils;
import com.jalralin.baseutils.utils.RevealAnimationUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.EventBusHelper;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.ItemClickListener;
import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.StorageUtils;
import com.jalralin.collagemaker.activity.adapter.ColorAdapter;
import com.jalralin.collagemaker.activity.adapter.PatternAdapter;
import com.jalralin.collagemaker.activity.adapter.SpaceItemDecoration;
import com.jalralin.collagemaker.activity.adapter.ThumbnailAdapter;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.event.BgChangedEvent;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.ImageItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.presenter.imageedit.BackgroundPresenter;
import com.jalralin.collagemaker.presenter.view.ImageBackgroundView;
import com.jalralin.collagemaker.share.AppUtils;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.jalralin.collagemaker.R;

import java.util.ArrayList;
import java.util.List;

public class ImageBackgroundFragment extends BaseImageFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
    SeekBar.OnSeekBarChangeListener, ImageBackgroundView {
  @BindView(R.id.color_bar_view)
  RelativeLayout colorBarView;
  @BindView(R.id.color_selector_recyclerview)
  RecyclerView mColorSelectorRv;
  @BindView(R.id.filter_selected)
  LinearLayout filterSelected;
  @BindView(R.id.title)
  TextView mTvTitle;
  @BindView(R.id.blur_lever_seekBar)
  SeekBar mBlurLeverSeekBar;
  @BindView(R.id.recyclerView_gallery_thumbnail)
  RecyclerView mThumbnailRv;
  /**
   * Whether the presenter already held this background id when the view was created; passed to
   * applyChanges and cancelChanges.
   */
  private boolean mWasSelected = false;
  /**
   * Stays 2 (blur) when no arguments are supplied.
   */
  private int mBgMode = 2;
  private boolean mFromLayout = false;
  private boolean mHasPendingUpdate = false;
  private ColorAdapter mColorAdapter;
  private PatternAdapter mPatternAdapter;
  private LinearLayoutManager mColorLayoutManager;
  private SpaceItemDecoration mSpaceDecoration;
  private String mBgId;
  private String mBgLetter;
  private String mBgTitle;
  private int mCentreX;
  private int mCentreY;
  private StoreItem mBgStoreItem;
  /**
   * Set only for non-subscribers whose store item's package preference is true; together with
   * mChanged it makes apply show the purchase dialog instead of committing.
   */
  private boolean mNeedsReload;
  /**
   * When non-null, the thumbnail list has an extra entry at position 1, so item thumbnails start
   * at position 2 instead of 1.
   */
  Uri mCustomBgUri;
  /**
   * Set only by clicks in mode 16; kept across state saves so the purchase check still applies
   * after recreation.
   */
  private boolean mChanged;
  ThumbnailAdapter mThumbnailAdapter;
  List<ImageItem> mBgItems;
  /**
   * Parallel to mBgItems: index i holds the thumbnail of item i; fillThumbnails rebuilds it.
   */
  ArrayList<Bitmap> mThumbnailBitmaps = new ArrayList<>();
  /**
   * Adapter position, which counts the gallery entry and the optional custom entry.
   */
  private int mSelectedPosition = -1;

  @Override
  protected final BasePresenter createPresenter() {
    return new BackgroundPresenter();
  }

  @Override
  protected final boolean isSaveEnabled() {
    return false;
  }

  @Override
  protected final int getLayoutId() {
    return R.layout.fragment_blur_color_layout;
  }

  @Override
  protected final boolean isBorderOnly() {
    return false;
  }

  @Override
  protected final boolean isFlipEnabled() {
    return false;
  }

  @Override
  protected final boolean isRotateEnabled() {
    return false;
  }

  @Override
  protected final boolean isShadowEnabled() {
    return false;
  }

  @Override
  protected final boolean isTitleHidden() {
    return false;
  }

  @Override
  protected final Rect getContentRect(int width, int height) {
    // Leaves 180 dp at the bottom for the panel; for example, height 1920 at density 3 gives 1920
    // - 540 = 1380 px.
    int h = height - DimensionUtils.dpToPx(mContext, 180.0F);
    return new Rect(0, 0, width, h);
  }

  @Override
  public final Rect getCropRect() {
    // Returns the inherited contentRect field rather than computing a new rectangle.
    return contentRect;
  }

  @Override
  protected final float getCornerRadius() {
    return GraphicsItemHelper2
        .getCornerRadius(this.mContext, GraphicsItemHelper2.getCornerRadiusLevel());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    LogUtils.log("ImageBackgroundFragment", "onViewCreated: savedInstanceState=" + savedInstanceState);
    LogUtils.log("ImageBackgroundFragment","isGridContainerItemValid="+ GraphicsItemHelper2.isGridContainerItemValid());
    // Blur levels run from 0 to 4; the bar starts at the helper's stored level.
    mBlurLeverSeekBar.setMax(4);
    mBlurLeverSeekBar.setProgress(this.mBgHelper.getBlurLevel());
    this.mColorLayoutManager = new LinearLayoutManager(this.mContext, LinearLayoutManager.HORIZONTAL, false);
    this.mSpaceDecoration = new SpaceItemDecoration(DimensionUtils.dpToPx(mContext, 10.0f));
    this.mColorSelectorRv.setLayoutManager(this.mColorLayoutManager);

    this.mBlurLeverSeekBar.setOnSeekBarChangeListener(this);
    // With no arguments, the mode stays 2 and the other fields keep their defaults; a missing
    // BG_ID becomes "A1" and missing centres become 0.
    Bundle b = getArguments();
    if(b != null){
      this.mBgMode = b.getInt("BG_MODE", 2);
      this.mBgId = b.getString("BG_ID", "A1");
      this.mBgLetter = b.getString("BG_LETTER");
      this.mBgTitle = b.getString("BG_TITLE");
      this.mFromLayout = b.getBoolean("FROM_LAYOUT", false);

      this.mCentreX = b.getInt("CENTRE_X");
      this.mCentreY = b.getInt("CENTRE_Y");
    }

    // Subscribers skip the store lookup, so mNeedsReload stays false for them.
    if (!BillingPrefs.isSubscribePro(this.mContext)) {
      this.mBgStoreItem = StoreManager.getInstance().findItem(this.mBgId);
      if (this.mBgStoreItem != null
          && BillingPrefs.getBooleanPref(this.mContext, this.mBgStoreItem.packageName)) {
        this.mNeedsReload = true;
      }
    }

    // Captured before any edit, so cancel can restore the state from when the panel opened.
    this.mWasSelected = ((BackgroundPresenter) this.mPresenter).hasBackground(this.mBgId);

    // One click handler serves the colour and pattern lists; the mode picks what a click does.
    new ItemClickListener(this.mColorSelectorRv) {
      @Override
      public final void onItemClick(RecyclerView.ViewHolder v, int position) {
        switch (ImageBackgroundFragment.this.mBgMode) {
          case 1:
            ColorAdapter.ColorViewHolder colorHolder = (ColorAdapter.ColorViewHolder) v;
            if (colorHolder != null && colorHolder.getItem() != null) {
              int color = Color.parseColor(colorHolder.getItem().getColor());

              ((BackgroundPresenter) ImageBackgroundFragment.this.mPresenter).setBgColor(color);
              ImageBackgroundFragment.this.mColorAdapter.setSelectedPosition(position);
              return;
            }
            return;
          case 8:
            ImageBackgroundFragment.this.mPatternAdapter.setSelectedIndex(position);
            ((BackgroundPresenter) ImageBackgroundFragment.this.mPresenter).setPatternPosition(position);
            return;
          case 16:
            // Only mode 16 marks a change; the item view's tag holds the pattern Uri.
            ImageBackgroundFragment.this.mChanged = true;
            ImageBackgroundFragment.this.mPatternAdapter.setSelectedIndex(position);
            ((BackgroundPresenter) ImageBackgroundFragment.this.mPresenter)
                .setPattern(ImageBackgroundFragment.this.mBgMode, (Uri) v.itemView.getTag());
            return;
          default:
            return;
        }
      }
    };
    switch (this.mBgMode) {
      case 1:
        this.mColorAdapter = new ColorAdapter(this.mContext, true);
        // Edge spacing is enabled only for the colour list.
        this.mSpaceDecoration.enableEdgeSpacing();
        this.mColorSelectorRv.addItemDecoration(this.mSpaceDecoration);
        this.mColorSelectorRv.setAdapter(this.mColorAdapter);
        this.mTvTitle.setText(R.string.color);
        ViewUtils.applyTypeface(this.mTvTitle, this.mContext);
        showColorBar();
        if (this.mColorAdapter != null) {
          // The current colour is highlighted only when the background type is 1; otherwise
          // nothing is selected.
          if (this.mBgHelper.getBgType() == 1) {
            this.mColorAdapter.setSelectedPosition(ColorAdapter.indexOf(this.mBgHelper.getColor()));
            // Scrolls with an offset of half the screen width to bring the selected swatch towards
            // the middle.
            this.mColorLayoutManager.scrollToPositionWithOffset(this.mColorAdapter.getSelectedPosition(),
                    DimensionUtils.getScreenWidth(this.mContext) / 2);
          } else {
            this.mColorAdapter.setSelectedPosition(-1);
          }
        }
        LogUtils.log("TesterLog-Blur BG", "点击切换到颜色背景");
        break;

      case 2:
        ScreenTracker.endTrack("ImageBlurBackground");
        this.mTvTitle.setText(R.string.text_blur);
        ViewUtils.applyTypeface(this.mTvTitle, this.mContext);
        trackBlurState(false);
        this.mBgHelper.setBgMode(2);
        applyBlur(this.mBgHelper.getBlurLevel());

        // The thumbnail row is built only when the photo grid has items.
        if(!PhotoGridManager.getInstance(mContext).isEmpty()) {
          LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.mContext, LinearLayoutManager.HORIZONTAL, false);
          SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(DimensionUtils.dpToPx(mContext, 15.0F));
          mThumbnailRv.setLayoutManager(linearLayoutManager);
          mThumbnailRv.addItemDecoration(spaceItemDecoration);
          mBgItems = this.mBgHelper.getBgItems();
          // An existing custom picture is listed at position 1 and shifts the photo thumbnails.
          mCustomBgUri = this.mBgHelper.getCustomUri();
          mSelectedPosition = fillThumbnails();
          // An OutOfMemoryError while the adapter is built is swallowed, leaving the thumbnail
          // list without an adapter.
          try {
            this.mThumbnailAdapter = new ThumbnailAdapter(getContext(), mThumbnailBitmaps, mCustomBgUri, mSelectedPosition);
            mThumbnailRv.setAdapter(this.mThumbnailAdapter);
          } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
          }
          // position 0 opens the gallery; with a custom image, position 1 is that image
          new ItemClickListener(mThumbnailRv) {
            @Override
            public final void onItemClick(RecyclerView.ViewHolder v, int position) {
              if (position == 0) {
                pickCustomImage();
                return;
              }
              mThumbnailAdapter.updateData(mThumbnailBitmaps, position, mCustomBgUri);
              // Without a custom image, position 3 maps to item 2; with one, position 3 maps to
              // item 1.
              if (mCustomBgUri == null) {
                GraphicsItemHelper2.clearSelection();
                mBgItems.get(position - 1).setSelected(true);
                mBgHelper.setSelectedItem(mBgItems.get(position - 1));
                updateBackground();
              } else if (position == 1) {
                loadCustomImage(mCustomBgUri);
              } else {
                GraphicsItemHelper2.clearSelection();
                mBgItems.get(position - 2).setSelected(true);
                mBgHelper.setSelectedItem(mBgItems.get(position - 2));
                updateBackground();
              }

            }
          };
        }
        showFilterSelected();
        int targetBlurLevel;
        // Each later applyBlur call overrides the previous one; the stored level wins, and -1 is
        // replaced by 2.
        if (GraphicsItemHelper2.getSelectedItem() != null) {
          this.applyBlur(this.mBgHelper.getLastBlur());
        }
        if (this.mBgHelper.getBlurLevel() == -1) targetBlurLevel = 2; else targetBlurLevel = this.mBgHelper.getBlurLevel();
        applyBlur(targetBlurLevel);
        LogUtils.log("TesterLog-Blur BG", "点击切换到调节模糊等级");
        break;
      case 8:
      case 16:
        LogUtils.log("TesterLog-Collage", "点击切换到背景图案界面");
        mColorSelectorRv.addItemDecoration(mSpaceDecoration);
        Uri customUri = GraphicsItemHelper2.hasCustomPattern() ? mBgHelper.getCustomUri() : null;
        mTvTitle.setText(this.mBgTitle);
        ViewUtils.applyTypeface(this.mTvTitle, this.mContext);
        this.mPatternAdapter = new PatternAdapter(this.mContext, this.mBgId, customUri, this.mBgLetter);
        this.mColorSelectorRv.setAdapter(this.mPatternAdapter);
        showColorBar();
        break;
    }


    // Opens with a reveal animation from the centre passed in the arguments.
    int screenWidth = DimensionUtils.getScreenWidth(this.mContext);
    RevealAnimationUtils.revealIn(view, this.mCentreX, this.mCentreY, screenWidth);
    // Registered here and unregistered in onDestroyView, so billing changes are heard only while
    // the view exists.
    BillingPrefs.registerListener(this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if(outState != null){
      // Saves mChanged so a recreated fragment still prompts for purchase before applying.
      outState.putBoolean("mChanged", this.mChanged);
    }
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    if(savedInstanceState != null){
      this.mChanged = savedInstanceState.getBoolean("mChanged");
    }
  }

  // Returns the adapter position of the selected item: the gallery entry and
  // an optional custom image come before the item thumbnails.
  private int fillThumbnails() {
    mThumbnailBitmaps.clear();
    int selected = 0;
    for (int i = 0; i < mBgItems.size(); i++) {
      mThumbnailBitmaps.add(mBgItems.get(i).getThumbnail());

      if (mBgItems.get(i).equals(this.mBgHelper.getSelectedHolder().getItem())) {
        selected = mCustomBgUri == null ? i + 1: i + 2;
      }
    }
    return selected;
  }

  @Override
  protected final String getFragmentName() {
    return "ImageBackgroundFragment";
  }

  @Override
  @OnClick({R.id.btn_apply, R.id.btn_cancel, R.id.select_customBgImage})
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_apply:
        // A changed pattern that still needs purchase opens the dialog, which shows the store
        // item's count, and the panel stays open.
        if (this.mNeedsReload && this.mChanged) {
          showPurchaseDialog(this.mBgStoreItem,
              getString(R.string.bg_count_desc, Integer.valueOf(this.mBgStoreItem.count)));
        } else {
          ((BackgroundPresenter) this.mPresenter).applyChanges(this.mWasSelected);
          trackBlurState(false);
          closeWithReveal();
        }
        break;
      case R.id.select_customBgImage:
        pickCustomImage();
        break;
      case R.id.btn_cancel:
        ((BackgroundPresenter) this.mPresenter).cancelChanges(this.mWasSelected);
        trackBlurState(false);
        closeWithReveal();
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    LogUtils.log("TesterLog-Background", "选图做自定义背景");
    // 5 is the request code used by pickCustomImage; other results go to the base class.
    if (requestCode == 5 && data != null) {
      Uri selectedImage = data.getData();
      if (selectedImage != null) {
        Uri uri;
        try {
          // If granting read permission to the app's own package fails, the Uri is converted by
          // ListUtils instead.
          getContext().grantUriPermission(getContext().getPackageName(), selectedImage, Intent.FLAG_GRANT_READ_URI_PERMISSION);
          uri = selectedImage;
        } catch (Exception e){
          e.printStackTrace();
          uri = ListUtils.convertUri(selectedImage);
        }

        // The picked Uri is stored first; loadCustomImage later replaces it with the Uri of the
        // local copy.
        this.mBgHelper.setCustomUri(uri);
        loadCustomImage(uri);
      }else {
        Toast.makeText(getContext(), getResources().getString(R.string.open_image_failed_hint), Toast.LENGTH_SHORT).show();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Copies the picked image to a local file, then selects it as the custom background.
   */
  private void loadCustomImage(final Uri imageUri) {
    LogUtils.log("TesterLog-Background", "图库选图做自定义背景设置自定义背景");
    showProgress();
    // The copy runs off the UI thread. An empty path or an OutOfMemoryError hides the progress and
    // shows the colour bar again.
    new Thread() {
      @Override
      public final void run() {
        try {
          String filePath = AppUtils.copyCloudImageToFile(ImageBackgroundFragment.this.mContext, imageUri);
          if (!TextUtils.isEmpty(filePath)) {
            final Uri uri = ListUtils.toUri(filePath);
            // Both fields are set on the worker thread before the UI update is posted, so the
            // adapter sees the new Uri.
            ImageBackgroundFragment.this.mBgHelper.setCustomUri(uri);
            ImageBackgroundFragment.this.mCustomBgUri = uri;
            ImageBackgroundFragment.this.mActivity.runOnUiThread(new Runnable() {
              @Override
              public final void run() {
                LogUtils.log("ImageBackgroundFragment", "onSelectPhoto");
                if(ImageBackgroundFragment.this.mThumbnailAdapter != null){
                  // Position 1 is the custom entry, which exists now that mCustomBgUri is set.
                  ImageBackgroundFragment.this.mThumbnailAdapter.updateData(mThumbnailBitmaps, 1, ImageBackgroundFragment.this.mCustomBgUri);
                }
                ImageBackgroundFragment.this.onCustomImageReady(uri);
                updateBackground();
                refreshEditor();
              }
            });
            // Skips the failure branch below, which runs after an empty path or an
            // OutOfMemoryError.
            return;
          }
        } catch (OutOfMemoryError e){
          System.gc();
          e.printStackTrace();
        }
        ImageBackgroundFragment.this.mActivity.runOnUiThread(new Runnable() {
          @Override
          public final void run() {
            ImageBackgroundFragment.this.onCustomImageReady(null);
            hideProgress();
          }
        });
      }
    }.start();
  }

  @Override
  public final void onCustomImageReady(Uri uri) {
    LogUtils.log("TesterLog-Blur BG", "选图做自定义背景更新自定义背景缩略图");
    if (uri == null || !FileUtils.exists(uri.getPath())) {
      showColorBar();
      return;
    }
    showFilterSelected();
  }

  public final boolean isNotBlurMode() {
    return this.mBgMode != 2;
  }

  /**
   * Only acts in blur mode; it passes the item to the presenter, then rebuilds the thumbnails and
   * the selected position from the helper's current selection.
   */
  public final void updateGraphicsItem(GraphicItem item) {
    if (this.mPresenter != null && this.mBgMode == 2) {
      ((BackgroundPresenter) this.mPresenter).updateGraphicItem(item);
      mSelectedPosition = fillThumbnails();
      this.mThumbnailAdapter.updateData(mThumbnailBitmaps, mSelectedPosition, mCustomBgUri);
    }
  }
  private void showColorBar(){
    this.colorBarView.setVisibility(View.VISIBLE);
    this.filterSelected.setVisibility(View.GONE);
  }
  private void showFilterSelected(){
    this.filterSelected.setVisibility(View.VISIBLE);
    this.colorBarView.setVisibility(View.GONE);
  }
  /**
   * Does nothing while detached from an activity; level -1 still reaches the presenter but leaves
   * the seek bar unchanged.
   */
  private void applyBlur(int level) {
    if(getActivity() != null){
      ((BackgroundPresenter) this.mPresenter).setBlurLevel(level);
      if (level != -1) {
        this.mBlurLeverSeekBar.setProgress(level);
      }
    }
  }

  /**
   * Needs mounted storage and a usable save folder; it tries ACTION_PICK first and falls back to
   * GET_CONTENT, and does nothing if neither has a handler.
   */
  final void pickCustomImage() {
    if (!StorageUtils.isSdCardMounted()) {
      AppUtils.showToastOnUiThread(this.mActivity, this.getString(R.string.sd_card_not_mounted_hint));
      LogUtils.log("TesterLog-Blur BG", "点击选取自定义背景时SD未挂载");
      return;
    }
    if (!AppUtils.ensureSaveFolder(this.mActivity)) {
      LogUtils.log("TesterLog-Blur BG", "点击选取自定义背景时校验路径失败");
      return;
    }
    ScreenTracker.startTrack("ImageBackgroundEnteryGallery");
    trackBlurState(true);
    AnalyticsUtils.logEvent("ImageBackgroundFragment:selectFromGallery");
    Intent intent = new Intent("android.intent.action.PICK");
    intent.setType("image/*");
    if (intent.resolveActivity(this.mActivity.getPackageManager()) != null) {
      startActivityForResult(intent, 5);
    } else {
      AnalyticsUtils.logEvent("BlurBackgroundFragment:selectFromGallery");
      intent = new Intent("android.intent.action.GET_CONTENT");
      intent.setType("image/*");
      if (intent.resolveActivity(this.mActivity.getPackageManager()) != null) {
        startActivityForResult(intent, 5);
      }
    }
  }

  private static void trackBlurState(boolean start) {
    if (start) {
      ScreenTracker.startTrack("ImageBlurBackground");
    } else {
      ScreenTracker.endTrack("ImageBlurBackground");
    }
  }

  /**
   * Reverts like the cancel button, without ending the blur tracking.
   */
  public final void revertBackground() {
    ((BackgroundPresenter) this.mPresenter).cancelChanges(this.mWasSelected);
    closeWithReveal();
  }

  private void closeWithReveal() {
    RevealAnimationUtils.revealOut(this.mActivity, this, this.mCentreX, this.mCentreY);
  }

  /**
   * On teardown, a selected text item is deselected unless AppConfig.sKeepSelection is set; the
   * flag is reset every time, so it covers only one teardown.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    refreshEditor();
    if (!AppConfig.sKeepSelection) {
      GraphicItem selectedItem = GraphicsItemHelper2.getSelectedItem();
      if (selectedItem != null && (selectedItem instanceof TextItem)) {
        GraphicsItemHelper2.clearSelection();
      }
    }
    AppConfig.sKeepSelection = false;
    refreshEditor();
    // Posts a BgChangedEvent so listeners elsewhere can react to the background change.
    EventBusHelper.getInstance().post(new BgChangedEvent(1));
    ScreenTracker.endTrack("ImageBackground");
    BillingPrefs.unregisterListener(this);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only user drags are applied and saved as the new default blur level; setProgress calls from
    // applyBlur are ignored here.
    if (fromUser) {
      applyBlur(progress);
      AppPreferences.setImageBgBlurLevel(mContext,progress);
      LogUtils.log("TesterLog-Blur BG","调节模糊等级：" + progress);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // A preference change for this background id or a new subscription clears the purchase prompt
    // flag and refreshes the editor.
    if (TextUtils.equals(key, this.mBgId)) {
      this.mNeedsReload = false;
      refreshEditor();
      return;
    }
    if (TextUtils.equals(key, "SubscribePro") && BillingPrefs.isSubscribePro(this.mContext)) {
      this.mNeedsReload = false;
      refreshEditor();
    }
  }
}
