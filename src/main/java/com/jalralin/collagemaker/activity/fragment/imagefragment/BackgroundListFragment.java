/*
 * Background chooser for the image editor, showing the entries of BackgroundCatalog in a
 * horizontal list. A tap branches on the item id. Store opens the background store, White and Blur
 * apply directly, and Custom starts a gallery pick whose image is copied on a worker thread and
 * applied on the UI thread. Other items open ImageBackgroundFragment with a mode code. Store items
 * that are not yet downloaded go to StoreManager instead, and their ids are tracked in
 * downloadingIds. When the most recently requested download is added, the StoreManager callbacks
 * open its editor, unless an editor is already pending. Cancel restores the starting background
 * and then closes like Apply.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.ItemClickListener;
import com.jalralin.baseutils.utils.ListUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.StorageUtils;
import com.jalralin.collagemaker.activity.adapter.BackgroundAdapter;
import com.jalralin.collagemaker.activity.adapter.SpaceItemDecoration;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.event.BgChangedEvent;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.model.background.BackgroundCatalog;
import com.jalralin.collagemaker.model.background.BackgroundItem;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.presenter.imageedit.BackgroundPresenter;
import com.jalralin.collagemaker.presenter.view.ImageBackgroundView;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.store.BackgroundStoreFragment;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.share.AppUtils;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BackgroundListFragment extends BaseImageFragment implements View.OnClickListener, ImageBackgroundView, StoreManager.StoreListener {
  /**
   * Centre point from the arguments; stored but not read elsewhere in this class.
   */
  private int centerX;
  private int centerY;
  private BackgroundAdapter adapter;
  /**
   * True while a gallery image is the chosen background; written to preferences when the view is
   * destroyed.
   */
  private boolean customImageSelected;
  @BindView(R.id.bg_recycleView)
  RecyclerView mRecyclerView;

  /**
   * When true, there is no content rect, clipping is off and the title bar is not shown.
   */
  private boolean fromLayout = false;
  /**
   * Blur state captured when the view is built, so Cancel can restore it.
   */
  private boolean originalBlur = false;
  /**
   * Set when an editor is opened and cleared by a BgChangedEvent; while set, a finished download
   * does not open another editor.
   */
  private boolean pendingRefresh;
  /**
   * Guards against removing the fragment twice when Apply or Cancel is tapped again.
   */
  private boolean applyPending = false;
  private List<BackgroundItem> backgroundItems = new ArrayList<>();
  /**
   * Store package to open straight away, taken from the STORE_AUTOSHOW_NAME argument.
   */
  private String autoShowName;

  private void showBackgroundStore() {
    // The store replaces whatever is in its full-screen container and joins the back stack, so
    // Back pops it. State loss is allowed, so the commit still runs after state has been saved.
    getActivity().getSupportFragmentManager().beginTransaction()
        .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out,
            R.anim.bottom_in, R.anim.bottom_out)
        .replace(R.id.full_screen_fragment_for_store,
            new BackgroundStoreFragment(), BackgroundStoreFragment.class.getName())
        .addToBackStack(null).commitAllowingStateLoss();
  }

  @Override
  protected final BasePresenter createPresenter() {
    return new BackgroundPresenter();
  }

  @Override
  protected final Rect getContentRect(int width, int height) {
    // The list panel's 180.5dp is taken off the bottom; at 2x density that is 361 px, so a 1280 px
    // tall view gives a rect ending at 919.
    return fromLayout ? null : new Rect(0, 0, width, height - DimensionUtils.dpToPx(mContext, 180.5F));
  }

  @Override
  public final Rect getCropRect() {
    // contentRect is the base class field, presumably filled from getContentRect.
    return contentRect;
  }

  @Override
  protected final boolean isClipEnabled() {
    return !fromLayout;
  }

  @Override
  protected final String getFragmentName() {
    return "BackgroundListFragment";
  }

  @Override
  protected final int getLayoutId() {
    return R.layout.fragment_background_layout;
  }

  @BindView(R.id.background_title_layout)
  RelativeLayout mTitleLayout;
  @BindView(R.id.background_title)
  TextView mTvTitle;
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Read before super.onViewCreated, so fromLayout is already set if the base class calls
    // getContentRect or isClipEnabled during it.
    if (getArguments() != null) {
      fromLayout = getArguments().getBoolean("FROM_LAYOUT", false);
      centerX = getArguments().getInt("CENTRE_X");
      centerY = getArguments().getInt("CENTRE_Y");
      autoShowName = getArguments().getString("STORE_AUTOSHOW_NAME");
    }
    super.onViewCreated(view, savedInstanceState);

    // The catalog is reloaded first, so items added by the store since the last visit appear.
    BackgroundCatalog.reload();
    backgroundItems = BackgroundCatalog.getItems();
    originalBlur = ((BackgroundPresenter) mPresenter).isBlurBackground(null);
    if (!fromLayout) {
      ViewUtils.applyTypeface(mContext, mTvTitle);
      ViewUtils.setVisible(mTitleLayout, true);
    }

    // add recycler view
    mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,
        false));
    mRecyclerView.addItemDecoration(new SpaceItemDecoration(DimensionUtils.dpToPx(mContext, 10.0F)));
    adapter = new BackgroundAdapter(mContext, backgroundItems);
    // Yields -1 when the saved id matches no item, which the adapter receives as its selection.
    int index = findSelectedIndex();
    adapter.setSelectedPosition(index);
    mRecyclerView.setAdapter(adapter);
    new ItemClickListener(mRecyclerView) {
      @Override
      public final void onItemClick(RecyclerView.ViewHolder holder, int position) {
        if (holder.itemView.getTag() instanceof BackgroundItem) {
          BackgroundAdapter.BackgroundViewHolder viewHolder = (BackgroundAdapter.BackgroundViewHolder) holder;
          // The tapped cover's window position is saved into itemLocation; openBackgroundEditor
          // derives CENTRE_X from it.
          viewHolder.cover.getLocationInWindow(itemLocation);
          BackgroundItem item = (BackgroundItem) holder.itemView.getTag();
          dismissPendingUpdate();
          if (item.isStoreItem && !StoreManager.isDownloaded(item.storeItem)) {
            // The package name is queued before download starts, so every StoreManager callback
            // for it sees it as one this list requested.
            downloadingIds.add(item.storeItem.packageName);
            StoreManager.getInstance().download(item.storeItem);
          } else {
            int mode;
            switch (item.id) {
              case "Store":
                if (ViewUtils.isVisible(viewHolder.newMark)) {
                  ViewUtils.setVisible(viewHolder.newMark, false);
                  AppPreferences.setStoreNewMarkShown(mContext);
                }
                showBackgroundStore();
                return;
              case "Blur":
                // A tap on the blur entry that is already selected reapplies the custom-image flag
                // and opens the editor in mode 2.
                if (viewHolder.cover.isSelected()) {
                  // 如果点击的是已设置的模糊背景
                  // 应用自定义背景状态
                  AppPreferences.setIsImageCustomMode(mContext, customImageSelected);
                  // 调节模糊等级
                  mode = 2;
                } else {
                  // 如果点击的是非模糊背景
                  refreshAdapterSelection(position);
                  // 应用模糊背景
                  customImageSelected = false;
                  ((BackgroundPresenter) mPresenter).applyBlurBackground();

                  if (GraphicsItemHelper2.getSelectedItem() != null) {
                    // With a graphics item selected, the highlight is reset to the index the
                    // background helper reports rather than the tapped row.
                    refreshAdapterSelection(mBgHelper.getBackgroundIndex());
                  }
                  LogUtils.log("TesterLog-Blur BG", "点击切换到调节模糊等级");
                  return;
                }
                break;
              case "Color":
                mode = 1;
                break;
              case "G1":
                mode = 8;
                break;
              case "White":
                LogUtils.log("TesterLog-Background", "选取白色");
                // The custom flag is cleared even when canApplyWhite refuses, so a gallery copy
                // still in progress will not be applied.
                customImageSelected = false;
                if (canApplyWhite()) {
                  // 应用白色背景
                  ((BackgroundPresenter) mPresenter).applyWhiteBackground();
                  refreshAdapterSelection(position);
                }
                return;
              case "Custom":
                if (!StorageUtils.isSdCardMounted()) {
                  AppUtils.showToastOnUiThread(mActivity, getString(R.string.sd_card_not_mounted_hint));
                  LogUtils.log("TesterLog-Blur BG", "点击选取自定义背景时SD未挂载");
                  return;
                }
                if (!AppUtils.ensureSaveFolder(mActivity)) {
                  LogUtils.log("TesterLog-Blur BG", "点击选取自定义背景时校验路径失败");
                  return;
                }
                ScreenTracker.logEvent("ImageBackgroundEnteryGallery");
                // ACTION_PICK is tried first and GET_CONTENT only if no app handles it. If neither
                // resolves, the tap does nothing. Request code 5 must match onActivityResult.
                Intent intent = new Intent("android.intent.action.PICK");
                intent.setType("image/*");
                if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                  startActivityForResult(intent, 5);
                } else {
                  intent = new Intent("android.intent.action.GET_CONTENT");
                  intent.setType("image/*");
                  if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                    startActivityForResult(intent, 5);
                  }
                }
                return;
              default:
                mode = 16;
            }
            openBackgroundEditor(item, mode);
            // In the layout flow, the first opening of an editor turns the animated circle hint
            // off and records the app version it was dismissed in.
            if (fromLayout && AppPreferences.isShowAnimCircleEnabled(
                mContext)) {
              AppPreferences.setShowAnimCircleEnabled(mContext, false);
              AppPreferences.setShowAnimCircleVersion(mContext, DimensionUtils.getVersionCode(mContext));
              updateAnimCircle();
            }
          }
        }
      }
    };
    // register update callback
    StoreManager.getInstance().addListener(this);

    if (autoShowName != null) {
      selectBackgroundById(autoShowName);
      // The argument is removed after use, so a recreated view does not open the same editor
      // again.
      getArguments().remove("STORE_AUTOSHOW_NAME");
    }
  }

  private void openBackgroundEditor(BackgroundItem item, int mode) {
    // 打开背景编辑界面
    pendingRefresh = true;
    Bundle bundle = new Bundle();
    bundle.putBoolean("FROM_LAYOUT", fromLayout);
    bundle.putString("BG_ID", item.id);
    bundle.putString("BG_LETTER", item.letter);
    // Items without a literal title fall back to their string resource.
    bundle.putString("BG_TITLE", item.title == null ? getString(item.titleRes) : item.title);
    bundle.putInt("BG_MODE", mode);
    // The reveal centre is the tapped cover's x plus 32.5dp horizontally, with a fixed 105.5dp
    // vertically.
    bundle.putInt("CENTRE_X", itemLocation[0] + DimensionUtils.dpToPx(mContext,
        32.5F));
    bundle.putInt("CENTRE_Y",
        DimensionUtils.dpToPx(mContext, 105.5F));
    FragmentFactory.showFragment(mActivity, ImageBackgroundFragment.class, bundle,
        false, false);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The key is written only when downloads are pending; restore leaves the list as it is when
    // the key is absent.
    if (outState != null && downloadingIds.size() > 0) {
      outState.putStringArray("mDownloadList", downloadingIds.toArray(new String[0]));
    }
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    if (savedInstanceState != null && savedInstanceState.containsKey("mDownloadList")) {
      String[] list = savedInstanceState.getStringArray("mDownloadList");
      if (list != null) {
        // The restored array replaces, rather than extends, the current list.
        downloadingIds.clear();
        downloadingIds.addAll(Arrays.asList(list));
      }
    }
  }

  /**
   * x and y in window coordinates of the most recently tapped cover.
   */
  int[] itemLocation = new int[2];

  private int findSelectedIndex() {
    // The stored id depends on single mode, so each mode keeps its own selection.
    String bgId = AppPreferences.getBackgroundId(mContext, GraphicsItemHelper2.isSingleMode());
    for (int i = 0; i < this.backgroundItems.size(); i++) {
      if (TextUtils.equals(bgId, this.backgroundItems.get(i).id)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Matches on storeItem.packageName, not item id. Does nothing when no item matches.
   */
  public final void selectBackgroundById(String id) {
    BackgroundItem item = null;
    for (BackgroundItem aItem : this.backgroundItems) {
      if (aItem.storeItem != null && TextUtils.equals(aItem.storeItem.packageName, id)) {
        item = aItem;
        break;
      }
    }
    if (item != null) {
      openBackgroundEditor(item, 16);
    }
  }

  @Override
  @OnClick
  public void onClick(View view) {
    switch (view.getId()) {
      // Cancel restores the starting blur state and then falls through into the Apply branch to
      // close the panel.
      case R.id.btn_cancel:
        ((BackgroundPresenter) mPresenter).restoreBackground(originalBlur);
      case R.id.btn_apply:
        if (!applyPending) {
          applyPending = true;
          FragmentFactory.removeFragment(mActivity, BackgroundListFragment.class);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Runs after super, so pending update UI is dismissed and the custom flag is saved on every
    // view teardown.
    dismissPendingUpdate();
    AppPreferences.setIsImageCustomMode(mContext, customImageSelected);
    StoreManager.getInstance().removeListener(this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    LogUtils.log("TesterLog-Background", "选图做自定义背景");
    // Only request code 5 with data is handled here; the result code is not checked, and all other
    // results go to the base class.
    if (requestCode == 5 && data != null) {
      Uri uri = data.getData();
      if (uri != null) {
        try {
          // If granting read permission throws, the uri is passed through ListUtils.convertUri and
          // used anyway.
          getContext().grantUriPermission(getContext().getPackageName(), uri,
              Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
          e.printStackTrace();
          uri = ListUtils.convertUri(uri);
        }

        // The picked uri is set at once. The posted task later replaces it with one built from the
        // resolved file path.
        mBgHelper.setCustomUri(uri);
        customImageSelected = true;
        setCustomBackground(uri);
      } else {
        Toast.makeText(getContext(), getResources().getString(R.string.open_image_failed_hint),
            Toast.LENGTH_SHORT).show();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private void setCustomBackground(final Uri uri) {
    LogUtils.log("TesterLog-Background", "图库选图做自定义背景设置自定义背景");
    // The background state is reset before the copy starts, so a new pick never layers over the
    // old one.
    resetBackgroundState();
    new Thread() {
      @Override
      public final void run() {
        String path;
        try {
          // The copy runs off the UI thread; an empty path means nothing is posted and the
          // background stays reset.
          path = AppUtils.copyCloudImageToFile(mContext, uri);
          if (!TextUtils.isEmpty(path)) {
            final Uri imageUri = ListUtils.toUri(path);
            mActivity.runOnUiThread(new Runnable() {
              @Override
              public final void run() {
                LogUtils.log("BackgroundListFragment", "onSelectPhoto");
                // Applies only if the custom flag is still set when the posted task runs (White or
                // Blur tapped meanwhile clear it).
                if (customImageSelected) {
                  mBgHelper.setCustomUri(imageUri);
                  mBgHelper.setBgMode(2);
                  ((BackgroundPresenter)
                      BackgroundListFragment.this.mPresenter).applyCustomBackground(0);
                  refreshAdapterSelection(0);
                }
                // The editor and layout are refreshed even when the custom flag has been cleared
                // and the image skipped.
                refreshEditor();
                refreshLayout();
              }
            });
          }
        } catch (OutOfMemoryError e) {
          // An OutOfMemoryError during the copy is caught and logged, and nothing is applied.
          System.gc();
          e.printStackTrace();
        }
      }
    }.start();
  }

  private void refreshAdapterSelection(int position) {
    adapter.setSelectedPosition(position);
    // A full data-set refresh, so both the old and new highlighted rows are redrawn.
    adapter.notifyDataSetChanged();
  }

  @Override
  public final void onCustomImageReady(Uri imageUri) {
  }

  @Override
  public void onEvent(Object event) {
    // Only an event that reports a real change clears pendingRefresh and moves the highlight to
    // the stored background.
    if (event instanceof BgChangedEvent && ((BgChangedEvent) event).isChanged()) {
      pendingRefresh = false;
      int index = findSelectedIndex();
      refreshAdapterSelection(index);
    }
  }

  /**
   * Package names of downloads this list started, in request order; the synchronized wrapper makes
   * each single call atomic.
   */
  private List<String> downloadingIds = Collections.synchronizedList(new ArrayList());

  @Override
  public final void onDownloadFailed(String packName) {
    // A failure for a tracked package resets that adapter row. Otherwise, when it is the current
    // background, the indicator drawable is removed. The id is not removed from the list here.
    if (downloadingIds.contains(packName)) {
      if (adapter != null) {
        adapter.resetDownloadState(packName);
      }
    } else if (TextUtils.equals(packName, mCurrentBgId)) {
      mCurrentBgView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      mCurrentBgView.setCompoundDrawablePadding(0);
    }
  }

  @Override
  public final void onDownloadProgress(String packName, int progress) {
    // Progress text is shown only for the current background when this list did not start its
    // download, e.g. "42%".
    if (!downloadingIds.contains(packName) && TextUtils.equals(packName, mCurrentBgId)) {
      ViewUtils.setText(mCurrentBgView, progress + "%");
    }
  }

  @Override
  public final void onStoreItemAdded(String backgroundId) {
    // Only ids with the bg_ prefix are handled; other store content is ignored.
    if (backgroundId.startsWith("bg_")) {
      if (TextUtils.equals(backgroundId, mCurrentBgId)) {
        dismissPendingUpdate();
      }
      BackgroundCatalog.reload();
      backgroundItems = BackgroundCatalog.getItems();
      adapter.setItems(backgroundItems);
      adapter.notifyDataSetChanged();
      if (downloadingIds.size() > 0) {
        // The last queued id is read before the finished one is removed. With [bg_a, bg_b], adding
        // bg_a opens nothing; adding bg_b then finds bg_b last and opens its editor.
        String currentId = downloadingIds.get(downloadingIds.size() - 1);
        downloadingIds.remove(backgroundId);
        if (!pendingRefresh && TextUtils.equals(currentId, backgroundId)) {
          BackgroundItem item = null;
          for (BackgroundItem aItem : backgroundItems) {
            // Matching here uses the item id, while selectBackgroundById matches the store package
            // name.
            if (TextUtils.equals(aItem.id, backgroundId)) {
              item = aItem;
              break;
            }
          }
          if (item != null) {
            openBackgroundEditor(item, 16);
          }
        }
      }
    }
  }

  @Override
  public final void onDownloadSuccess(String packName) {
    // Removes the package from the list and resets its row's download state, whether or not this
    // list started the download.
    downloadingIds.remove(packName);
    if (adapter != null) {
      adapter.resetDownloadState(packName);
    }
  }
}
