/*
 * Lets the user change the background of the images in a batch edit, in a mode chosen by the
 * "BG_MODE" argument: solid color (1), blur with an optional custom gallery image (2), gradient
 * cards (8) or pattern cards (16). onViewCreated reads the arguments and the lock state,
 * preselects what the first GlItem already uses, then shows either the color bar (a horizontal
 * recycler) or the preview bar (seek bar plus custom image slot). Card clicks, seek bar moves and
 * gallery results are all forwarded to BatchBackgroundPresenter. The fields changed, isLocked and
 * previewState are shared between these handlers, and the apply and cancel buttons end with a
 * single guarded reveal-out exit.
 */
package com.jalralin.collagemaker.activity.fragment.batchfragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.jalralin.baseutils.utils.thumbnail.ThumbnailDecoder;
import com.jalralin.collagemaker.activity.adapter.ColorAdapter;
import com.jalralin.collagemaker.activity.adapter.PatternAdapter;
import com.jalralin.collagemaker.activity.adapter.SpaceItemDecoration;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.event.BgChangedEvent;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.mvppresenter.BatchBackgroundPresenter;
import com.jalralin.collagemaker.mvpbatchview.ImageFreeBaseView;
import com.jalralin.collagemaker.photoproc.glitems.GlItem;
import com.jalralin.collagemaker.photoproc.glitems.GlItemManager;
import com.jalralin.collagemaker.photoproc.glitems.GlItemUtils;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.jalralin.collagemaker.share.AppUtils;
import com.jalralin.collagemaker.share.BitmapRecycler;
import com.jalralin.collagemaker.share.ContextWrapperUtils;
import com.jalralin.collagemaker.share.EventTracker;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.R;

/**
 * Registers itself as a preference listener for unlock changes, as the click target for the bound
 * buttons and as the blur seek bar listener.
 */
public class BatchBackgroundFragment extends BaseBatchFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, ImageFreeBaseView {
    private SpaceItemDecoration itemDecoration;
    private LinearLayoutManager layoutManager;
    @BindView(R.id.blur_image)
    LinearLayout blurImage;
    /**
     * Set only by pattern clicks in mode 16 and kept across state saves under "mChanged"; together
     * with isLocked it decides whether apply shows the unlock view.
     */
    private boolean changed;
    @BindView(R.id.color_bar_view)
    RelativeLayout colorBarView;
    private ColorAdapter colorAdapter;
    @BindView(R.id.filter_selected)
    RelativeLayout filterSelected;
    @BindView(R.id.image_delete)
    ImageView imageDelete;
    /**
     * True only when the user is not a Pro subscriber, bgId maps to a store item, and the boolean
     * pref keyed by that item's packageName is true. So whenever it is true, storeItem is
     * non-null.
     */
    private boolean isLocked;
    @BindView(R.id.blur_lever_seekBar)
    SeekBar mBlurLeverSeekBar;
    @BindView(R.id.color_selector_recyclerview)
    RecyclerView mColorSelectorRv;
    @BindView(R.id.preview_image)
    ImageView mPreviewImage;
    @BindView(R.id.tv_custom)
    TextView mTextCustom;
    @BindView(R.id.title)
    TextView mTvTitle;
    private String bgTitle;
    private PatternAdapter patternAdapter;
    private StoreItem storeItem;
    @BindView(R.id.select_customBgImage)
    ImageView selectCustomBgImage;
    private int bgMode;
    /**
     * Centre of the reveal-in and reveal-out animations, read from the "CENTRE_X"/"CENTRE_Y"
     * arguments and 0 when none are given.
     */
    private int centreX;
    private int centreY;

    private int previewState = 0; // 0 = no custom image, 1 = custom image shown
    private String bgId;
    private String bgLetter;
    private View topToolBar;
    /**
     * Ensures exitWithAnimation starts the reveal-out only once, even if apply, cancel and
     * cancelAndClose all fire.
     */
    private boolean hasExited = false;

    /**
     * bgId is assigned only in onViewCreated, so a call made before the arguments are read passes
     * null to the presenter.
     */
    @Override
    protected final BasePresenter createPresenter() {
        return new BatchBackgroundPresenter(bgId);
    }

    /**
     * Blur mode (2) is the default when no arguments or no "BG_MODE" are given.
     */
    public BatchBackgroundFragment() {
        this.bgMode = 2;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_bg_batch_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are read before super.onViewCreated so bgId, bgMode and the lock state are set
        // before the base class runs. A missing "BG_ID" falls back to "A1".
        if (getArguments() != null) {
            this.bgMode = getArguments().getInt("BG_MODE", 2);
            this.centreX = getArguments().getInt("CENTRE_X");
            this.centreY = getArguments().getInt("CENTRE_Y");
            this.bgTitle = getArguments().getString("BG_TITLE");
            this.bgId = getArguments().getString("BG_ID", "A1");
            bgLetter = getArguments().getString("BG_LETTER");

        }
        // Pro subscribers are never locked; otherwise the lock depends on the store item found for
        // bgId.
        if (!BillingPrefs.isSubscribePro(mContext)) {
            storeItem = StoreManager.getInstance().findItem(bgId);
            if (storeItem != null) {
                if (BillingPrefs.getBooleanPref(mContext, storeItem.packageName)) {
                    isLocked = true;
                }
            }
        }
        super.onViewCreated(view, savedInstanceState);
        LogUtils.log("BatchBackgroundFragment",
                "onViewCreated: savedInstanceState=" + savedInstanceState);

        view.setClickable(true);
        topToolBar = mActivity.findViewById(R.id.top_tool_bar_layout);
        mTextCustom.setTypeface(ViewUtils.getTypeface(getContext()));
        // A smaller label size is used when the app language name is "Dansk".
        if (ContextWrapperUtils.getLanguageName(getContext()).equalsIgnoreCase("Dansk")) {
            mTextCustom.setTextSize(8f);
        }
        // Blur levels run 0–4; the start value comes from the "GlimageBgBlurLevel" pref (default
        // 2), and blur mode later overrides it with GlItemUtils.getBlurLevel().
        mBlurLeverSeekBar.setMax(4);
        mBlurLeverSeekBar
                .setProgress(AppPreferences.getPrefs(getContext()).getInt("GlimageBgBlurLevel", 2));

        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        itemDecoration = new SpaceItemDecoration(DimensionUtils.dpToPx(mContext, 10));
        mColorSelectorRv.setLayoutManager(layoutManager);
        mBlurLeverSeekBar.setOnSeekBarChangeListener(this);
        // One listener serves every mode, so each click is dispatched on bgMode. Mode 16 passes
        // the Uri stored in the card view's tag, mode 1 the card's hex color, mode 8 the card
        // position; other modes ignore clicks. Only pattern clicks mark the background as changed.
        new ItemClickListener(mColorSelectorRv) {
            @Override
            public final void onItemClick(RecyclerView.ViewHolder view, int position) {
                switch (bgMode) {
                    case 16: {
                        changed = true;
                        patternAdapter.setSelectedIndex(position);
                        ((BatchBackgroundPresenter) mPresenter).setPatternBackground(bgMode,
                                (Uri) view.itemView.getTag());
                        break;
                    }
                    case 1: {
                        ColorAdapter.ColorViewHolder
                                holder = (ColorAdapter.ColorViewHolder) view;
                        if (holder != null && holder.getItem() != null) {
                            // Color.parseColor turns the adapter's string into an ARGB int, e.g.
                            // "#FF0000" gives opaque red.
                            int color = Color.parseColor(holder.getItem().getColor());
                            ((BatchBackgroundPresenter) mPresenter)
                                    .applyColorBackground(bgMode, color);
                            colorAdapter.setSelectedPosition(position);
                        }
                        break;
                    }
                    case 8: {
                        patternAdapter.setSelectedIndex(position);
                        ((BatchBackgroundPresenter) mPresenter)
                                .setGradientBackground(position);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        // Screen width is passed with the centre point to the reveal-in animation.
        int contentWidth = DimensionUtils.getScreenWidth(mContext);

        switch (bgMode) {
            case 1:
                colorAdapter = new ColorAdapter(mContext, true);
                itemDecoration.enableEdgeSpacing();
                mColorSelectorRv.addItemDecoration(itemDecoration);
                mColorSelectorRv.setAdapter(colorAdapter);
                mTvTitle.setText(R.string.color);
                ViewUtils.applyTypeface(mTvTitle, mContext);
                showColorBar();

                if (colorAdapter != null) {
                    GlItem item = GlItemManager.getInstance().getImageItem(0);
                    // Background mode 1 is a solid color; 4 is used when there is no item
                    if ((item != null ? item.getBgMode() : 4) == 1) {
                        item = GlItemManager.getInstance().getImageItem(0);
                        String color = ViewUtils
                                .colorToHex(item != null ? item.getBgColor() : -1);
                        colorAdapter.setSelectedColor(color);
                        // Scrolls so the selected swatch starts half a screen from the left edge,
                        // e.g. 540 px on a 1080 px wide screen.
                        layoutManager.scrollToPositionWithOffset(
                                colorAdapter.getSelectedPosition(),
                                DimensionUtils.getScreenWidth(mContext) / 2);

                    } else {
                        // -1 clears the highlight because the current background is not a solid
                        // color.
                        colorAdapter.setSelectedPosition(-1);
                    }
                }

                LogUtils.log("TesterLog-Blur BG", "点击切换到颜色背景");
                break;
            case 2:
                mTvTitle.setText(R.string.text_blur);
                ViewUtils.applyTypeface(mTvTitle, mContext);
                // Ends the "ImageBlurBackground" screen track on entering blur mode.
                trackGalleryStage(false);
                mBlurLeverSeekBar.setProgress(GlItemUtils.getBlurLevel());
                GlItem firstItem = GlItemManager.getInstance().getImageItem(0);
                // Reloads an existing custom image so its thumbnail shows again; this also runs
                // the presenter's setCustomBackground once more with a fresh copy.
                Uri uri = firstItem != null ? firstItem.getCustomUri() : null;
                if (uri != null) {
                    loadCustomImage(uri);
                }
                // previewState is still 0 at this point, so the placeholder shows until the
                // background load finishes and calls showCustomPreview.
                showPreviewBar();
                LogUtils.log("TesterLog-Blur BG", "点击切换到调节模糊等级");

                break;
            case 8:
            case 16:
                LogUtils.log("TesterLog-Collage", "点击切换到背景图案界面");
                mColorSelectorRv.addItemDecoration(itemDecoration);
                String uriStr = "";
                Uri patternUri = null;
                // patternUri stays null unless a pattern background is active. It then defaults to
                // pattern_basic_001, and a saved non-empty "GlBGPatternUri" overrides that.
                if (GlItemUtils.hasBgPattern()) {
                    uriStr = AppPreferences.getPrefs(getContext()).getString("GlBGPatternUri",
                            "");
                    patternUri = DimensionUtils.getResourceUri(getContext(), R.drawable.pattern_basic_001);
                    if (!TextUtils.isEmpty(uriStr)) {
                        patternUri = Uri.parse(uriStr);
                    }
                }

                mTvTitle.setText(bgTitle);
                ViewUtils.applyTypeface(mTvTitle, mContext);
                // patternUri is null unless a pattern background is active, as the comment above
                // explains.
                patternAdapter = new PatternAdapter(mContext, bgId, patternUri, bgLetter);
                if (bgMode == 8) {
                    // the gradient the cards show, as the batch presenter stores it
                    GlItem item = GlItemManager.getInstance().getImageItem(0);
                    // -1 leaves no gradient card highlighted when the first item is not in
                    // gradient mode.
                    patternAdapter.setSelectedIndex(item != null && item.getBgMode() == 8 ? item.getGradientPosition() : -1);
                }
                mColorSelectorRv.setAdapter(patternAdapter);
                showColorBar();
                break;
        }
        RevealAnimationUtils.revealIn(view, centreX, centreY, contentWidth);
        // Paired with unregisterListener in onDestroyView.
        BillingPrefs.registerListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Only the changed flag is saved; onViewStateRestored reads it back under the same
            // key.
            outState.putBoolean("mChanged", changed);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            changed = savedInstanceState.getBoolean("mChanged");
        }
    }


    /**
     * Clears the custom image from every item and rebuilds each item's background, then returns
     * the slot to its placeholder state with previewState 0.
     */
    private void resetCustomBackground() {
        LogUtils.log("TesterLog-Blur BG", "点击删除自定义的背景图片");
        EventTracker.logEvent(mContext, "MultiFit", "Edit", "Background/deletePreviewImage");

        if (GlItemManager.getInstance().getImageItems() != null) {
            // Each item drops its custom Uri and cached background bitmap before updateBackground
            // is called.
            for (GlItem item : GlItemManager.getInstance().getImageItems()) {
                item.setCustomUri(null);
                item.resetBgBitmap();
                item.updateBackground();
            }
        }

        showCustomPlaceholder();
        ViewUtils.releaseImage(mPreviewImage);
        previewState = 0;
        refreshView();
    }

    private void showCustomPlaceholder() {
        selectCustomBgImage.setVisibility(View.VISIBLE);
        mPreviewImage.setVisibility(View.GONE);
        imageDelete.setVisibility(View.GONE);
        mTextCustom.setText(R.string.custom);
    }


    @Override
    protected final String getFragmentName() {
        return "BatchBackgroundFragment";
    }

    @OnClick
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_apply: {
                // The unlock view appears only when a locked pack's pattern was actually picked;
                // otherwise apply simply closes. storeItem is non-null here because isLocked is
                // set only when a store item was found.
                if (isLocked && changed) {
                    showUnlockView(storeItem, getString(R.string.bg_count_desc, storeItem.count));
                    ViewUtils.setVisibility(topToolBar, View.INVISIBLE);
                } else {
                    trackGalleryStage(false);
                    exitWithAnimation();
                }
                break;
            }
            case R.id.btn_cancel: {
                ((BatchBackgroundPresenter) mPresenter).applyBackground();
                trackGalleryStage(false);
                exitWithAnimation();
                break;
            }
            case R.id.select_customBgImage: {
                // Picking a custom image needs mounted storage and a usable save folder; on either
                // failure the click ends without opening a picker.
                if (!StorageUtils.isSdCardMounted()) {
                    AppUtils.showToastOnUiThread(mActivity, getString(R.string.sd_card_not_mounted_hint));
                    LogUtils.log("TesterLog-Blur BG", "点击选取自定义背景时SD未挂载");
                    break;
                }

                if (!AppUtils.ensureSaveFolder(mActivity)) {
                    LogUtils.log("TesterLog-Blur BG", "点击选取自定义背景时校验路径失败");
                    break;
                }
                ScreenTracker.startTrack("ImageBackgroundEnteryGallery");
                trackGalleryStage(true);
                AnalyticsUtils.logEvent("ImageBackgroundFragment:selectFromGallery");
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                // ACTION_PICK is tried first, then ACTION_GET_CONTENT; if neither resolves to an
                // activity nothing opens. Request code 5 is matched in onActivityResult.
                if (photoPickerIntent.resolveActivity(mActivity.getPackageManager()) != null) {
                    startActivityForResult(photoPickerIntent, 5);
                } else {
                    AnalyticsUtils.logEvent("BlurBackgroundFragment:selectFromGallery");
                    photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    photoPickerIntent.setType("image/*");
                    if (photoPickerIntent.resolveActivity(mActivity.getPackageManager()) != null) {
                        startActivityForResult(photoPickerIntent, 5);
                    }
                }
                break;
            }
            case R.id.image_delete: {
                resetCustomBackground();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Same as the cancel button but without ending the screen track.
     */
    public final void cancelAndClose() {
        ((BatchBackgroundPresenter) mPresenter).applyBackground();
        exitWithAnimation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.log("TesterLog-Background", "选图做自定义背景");
        // Only request code 5 with a non-null intent is handled here; resultCode is not checked,
        // and other requests go to the base class.
        if (requestCode == 5 && data != null) {
            Uri uri = data.getData();
            if (uri != null) {

                try {
                    // If granting read permission on the picked Uri fails, the Uri is converted
                    // with ListUtils.convertUri and loading continues with it.
                    getContext().grantUriPermission(getContext().getPackageName(), uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    e.printStackTrace();
                    uri = ListUtils.convertUri(uri);
                }
                loadCustomImage(uri);
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.open_image_failed_hint),
                        Toast.LENGTH_SHORT
                ).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Copies the image off the UI thread, since copyCloudImageToFile may read a remote source. An
     * empty path stops silently; otherwise the presenter and preview are updated on the UI thread.
     */
    private void loadCustomImage(Uri uri) {
        LogUtils.log("TesterLog-Background", "图库选图做自定义背景设置自定义背景");
        Thread thread = new Thread() {
            @Override
            public final void run() {
                try {
                    String path = AppUtils.copyCloudImageToFile(mContext, uri);
                    if (!TextUtils.isEmpty(path)) {
                        Uri
                                fileUri = ListUtils.toUri(path);

                        mActivity.runOnUiThread(new Runnable() {

                            /**
                             *  When the thread is completed, update the UI
                             */
                            @Override
                            public final void run() {
                                LogUtils.log("BatchBackgroundFragment", "onSelectPhoto");
                                ((BatchBackgroundPresenter) mPresenter).setCustomBackground(fileUri);
                                showCustomPreview(fileUri);
                            }
                        });
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Shows the thumbnail and sets previewState to 1 only when the Uri's path names an existing
     * file; otherwise previewState becomes 0 and the color bar is shown instead.
     */
    public final void showCustomPreview(Uri imageUri) {

        LogUtils.log("TesterLog-Blur BG", "选图做自定义背景更新自定义背景缩略图");
        if (imageUri != null && FileUtils.exists(imageUri.getPath())) {
            previewState = 1;
            final String path = ListUtils.getPathFromUri(mActivity, imageUri);
            final ImageView imageView = mPreviewImage;
            // The previous bitmap is released before decoding a new one into the same view.
            ViewUtils.releaseImage(imageView);

            try {
                // Decodes at the preview view's layout width and height.
                Bitmap bmp = ThumbnailDecoder.decodeThumbnail(path,
                        imageView.getLayoutParams().width,
                        imageView.getLayoutParams().height);

                if (bmp != null) {
                    int orientation = BitmapRecycler.getRotation(path);
                    if (orientation != 0) {
                        Bitmap rotated = BitmapRecycler.rotateBitmap(bmp, orientation);
                        // The source bitmap is recycled only when rotateBitmap returned a
                        // different object, so the bitmap on screen is never recycled.
                        if (rotated != null && rotated != bmp) {
                            bmp.recycle();
                            bmp = rotated;
                        }
                    }
                }
                if (bmp != null && imageView != null) {
                    if (BitmapRecycler.isBitmapValid(bmp)) {
                        // Crop the centre square for the thumbnail
                        Bitmap cropped;
                        // Centre square crop, e.g. 400×300 gives x = 200 − 150 = 50 and a 300×300
                        // square; 300×400 gives y = 50.
                        if (bmp.getWidth() >= bmp.getHeight()) {
                            cropped = Bitmap.createBitmap(bmp, bmp.getWidth() / 2 - bmp.getHeight() / 2, 0,
                                    bmp.getHeight(), bmp.getHeight());
                        } else {
                            cropped = Bitmap.createBitmap(bmp, 0, bmp.getHeight() / 2 - bmp.getWidth() / 2,
                                    bmp.getWidth(), bmp.getWidth());
                        }
                        // Bitmap.createBitmap can return the source itself when the region covers
                        // the whole bitmap, as for an already square image, so recycling is
                        // skipped in that case.
                        if (cropped != null && cropped != bmp) {
                            bmp.recycle();
                            bmp = cropped;
                        }
                        imageView.setImageBitmap(bmp);
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // Show preview bar
            showPreviewBar();
        } else {
            previewState = 0;
            // Show color bar
            showColorBar();
        }
    }

    private void showColorBar() {
        colorBarView.setVisibility(View.VISIBLE);
        filterSelected.setVisibility(View.GONE);
    }

    /**
     * previewState picks between the placeholder slot and the thumbnail with its delete button.
     */
    private void showPreviewBar() {
        filterSelected.setVisibility(View.VISIBLE);
        colorBarView.setVisibility(View.GONE);
        if (previewState == 0) {
            showCustomPlaceholder();
        } else {
            selectCustomBgImage.setVisibility(View.GONE);
            mPreviewImage.setVisibility(View.VISIBLE);
            imageDelete.setVisibility(View.VISIBLE);
            mTextCustom.setText(R.string.delete);
        }
    }

    /**
     * true starts the "ImageBlurBackground" screen track when the gallery opens; false ends it.
     */
    private static void trackGalleryStage(boolean isSelectFromGalleryStage) {
        if (isSelectFromGalleryStage) {
            ScreenTracker.startTrack("ImageBlurBackground");
        } else {
            ScreenTracker.endTrack("ImageBlurBackground");
        }
    }

    private void exitWithAnimation() {
        if (!hasExited) {
            hasExited = true;
            RevealAnimationUtils.revealOut(mActivity, this, centreX, centreY);
        }
    }


    /**
     * Restores the top toolbar and batch tools menu, posts BgChangedEvent(1) for listeners, and
     * unregisters the preference listener registered in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideUnlockView();
        ViewUtils.setVisible(topToolBar, true);
        ViewUtils.releaseImage(mPreviewImage);
        showBatchToolsMenu();
        EventBusHelper.getInstance().post(new BgChangedEvent(1));
        ScreenTracker.endTrack("ImageBackground");
        BillingPrefs.unregisterListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled; the setProgress calls made in onViewCreated do not reach
        // the presenter.
        if (fromUser) {
            if (getActivity() != null) {
                ((BatchBackgroundPresenter) mPresenter)
                        .setBlurLevel(progress);
                if (progress != -1) {
                    mBlurLeverSeekBar.setProgress(progress);
                }
            }
            // The level is stored even when the fragment is detached, so the next open starts from
            // it.
            AppPreferences.setGlImageBlurLevel(mContext, progress);
            LogUtils.log("TesterLog-Blur BG", "调节模糊等级：" + progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Unlocks when the changed key equals bgId, or when "SubscribePro" changes and the user is
        // now Pro. Either way the unlock view is hidden and the toolbar shown again.
        if (TextUtils.equals(key, bgId)) {
            isLocked = false;
            hideUnlockView();
            ViewUtils.setVisible(topToolBar, true);
        } else if (TextUtils.equals(key, "SubscribePro")
                && BillingPrefs.isSubscribePro(mContext)) {
            isLocked = false;
            hideUnlockView();
            ViewUtils.setVisible(topToolBar, true);
        }
    }
}
