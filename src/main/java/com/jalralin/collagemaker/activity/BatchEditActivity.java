/*
 * Runs the batch fit editor. It reads photo paths from saved state or the launching intent, builds
 * preview items for them, and shows them as a snapping horizontal card list, with a seek bar that
 * scales their border and a horizontal strip of backgrounds. A tap on a background cell either
 * starts a store download or opens a background panel in a mode chosen by the item id; store
 * callbacks then refresh the strip and, for the latest requested download, open its panel. The
 * presenter receives scale, background and lifecycle calls and answers through the view methods
 * near the end, which reload cards, leave when no photos remain and open or close panels. The save
 * button, a save event or leaving hands off to the result activity or the exit helper.
 */
package com.jalralin.collagemaker.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.jalralin.baseutils.utils.AnalyticsUtils;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.ClickGuard;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FontUtils;
import com.jalralin.baseutils.utils.ItemClickListener;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.widget.CenterSnapHelper;
import com.jalralin.baseutils.widget.SpeedRecyclerView;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.adapter.BackgroundAdapter;
import com.jalralin.collagemaker.activity.adapter.CardAdapter;
import com.jalralin.collagemaker.activity.adapter.SpaceItemDecoration;
import com.jalralin.collagemaker.activity.fragment.batchfragment.BatchBackgroundFragment;
import com.jalralin.collagemaker.activity.fragment.batchfragment.BatchFilterFragment;
import com.jalralin.collagemaker.activity.fragment.commonfragment.SubscribeProFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentStack;
import com.jalralin.collagemaker.activity.widget.BatchLayoutView;
import com.jalralin.collagemaker.activity.widget.BatchToolsMenuLayout;
import com.jalralin.collagemaker.advertisement.AdManager;
import com.jalralin.collagemaker.advertisement.card.AdCardManager;
import com.jalralin.collagemaker.advertisement.interstitial.AdBannerHelper;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.appdata.SavedPathRestorer;
import com.jalralin.collagemaker.event.BgChangedEvent;
import com.jalralin.collagemaker.event.SaveRequestEvent;
import com.jalralin.collagemaker.ga.GaManager;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.model.background.BackgroundCatalog;
import com.jalralin.collagemaker.model.background.BackgroundItem;
import com.jalralin.collagemaker.mvp.base.MvpPresenter;
import com.jalralin.collagemaker.mvppresenter.BatchEditPresenter;
import com.jalralin.collagemaker.mvpbatchview.FreeBackgroundView;
import com.jalralin.collagemaker.photoproc.glitems.BatchPhotosManager;
import com.jalralin.collagemaker.photoproc.glitems.GlItemManager;
import com.jalralin.collagemaker.photoproc.glitems.GlItemUtils;
import com.jalralin.collagemaker.store.BackgroundStoreFragment;
import com.jalralin.collagemaker.store.FilterDetailFragment;
import com.jalralin.collagemaker.store.FilterStoreFragment;
import com.jalralin.collagemaker.store.StoreBgDetailFragment;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.share.AppUtils;
import com.jalralin.collagemaker.share.EventLogger;
import com.jalralin.collagemaker.util.TrackingLogger;
import com.jalralin.collagemaker.share.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click, seek bar, batch view and store listener, so the one instance is
 * registered in each role; only the store registration is undone, in onDestroy.
 */
public class BatchEditActivity extends BaseMvpActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        FreeBackgroundView, StoreManager.StoreListener {
    /**
     * Created in onCreate only after the path check, so it stays null when onCreate returns early;
     * onDownloadStart checks it for that reason.
     */
    private BackgroundAdapter bgAdapter;
    @BindView(R.id.bg_recycleView)
    RecyclerView mBgRecyclerView;
    @BindView(R.id.top_tool_bar_layout)
    View mTopBar;
    @BindView(R.id.ad_layout)
    ViewGroup mBannerAdLayout;
    @BindView(R.id.btn_back)
    LinearLayout mBtnBack;
    @BindView(R.id.btn_save)
    FrameLayout mBtnSave;
    @BindView(R.id.edit_page)
    TextView mEditPage;
    @BindView(R.id.tv_filter)
    TextView mTvFilter;
    @BindView(R.id.btn_filter)
    AppCompatImageView mBtnFilter;
    @BindView(R.id.batch_cards_seekBar)
    SeekBar mSeekBar;
    @BindView(R.id.fit_layout_view)
    BatchLayoutView mFitLayoutView;
    @BindView(R.id.speed_recyclerView)
    SpeedRecyclerView mSpeedRecyclerView;
    @BindView(R.id.batch_tools_menu)
    BatchToolsMenuLayout mBatchToolsMenuLayout;
    private CardAdapter cardAdapter;
    /**
     * Set whenever a background panel is opened and cleared by a changed-background event; while
     * set, a finished download does not open a second panel.
     */
    private boolean bgFragmentOpen;
    private boolean scaleChanged = false;
    /**
     * Window position of the last tapped background cover, filled by getLocationInWindow; its x
     * part becomes the reveal centre of the next background panel.
     */
    int[] anchorLocation = new int[2];
    /**
     * Store package names of backgrounds whose download was started from the strip, in tap order;
     * the last entry decides which finished download opens its panel. The synchronized wrapper
     * makes each single add, contains, get and remove atomic.
     */
    List<String> pendingBgIds = Collections.synchronizedList(new ArrayList<String>());
    private List<BackgroundItem> bgItems;
    private CenterSnapHelper snapHelper;
    /**
     * Shows the download percentage, but only for the item whose id equals selectedBgId.
     */
    private TextView filterLabel;
    private String selectedBgId;

    /**
     * Every use of mPresenter below casts it back to BatchEditPresenter, so the type built here
     * has to match those casts.
     */
    @Override
    protected final MvpPresenter createPresenter() {
        return new BatchEditPresenter();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_multi;
    }

    @Override
    protected final String getPageName() {
        return "BatchEditActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log("BatchEditActivity", "BatchEditActivity=" + BatchEditActivity.this);

        // When the base activity flags setup to be skipped, nothing below runs: no views are
        // prepared, no adapters are built and no store listener is registered.
        if (mSkipInit) {
            return;
        }
        ViewUtils.applyTypeface((TextView)findViewById(R.id.tv_save), this);
        mEditPage.setText(R.string.multi_fit);
        // On a screen exactly 480 pixels wide, the title is capped at 160 pixels.
        if(DimensionUtils.getScreenWidth(this) == 480) {
            mEditPage.setMaxWidth(160);
        }
        mEditPage.setTypeface(FontUtils.getTypeface(this, "Roboto-Medium.ttf"));
        ViewUtils.applyTypeface(mTvFilter, this);

        // Only a return from the result page restores the saved scale; every other entry starts at
        // 0, stored too. The listener is attached afterwards, so this setProgress is not seen by it.
        boolean fromResult = getIntent() != null && getIntent().getBooleanExtra("EXTRA_KEY_FROM_RESULT_PAGE", false);
        if (fromResult) {
            mSeekBar.setProgress(AppPreferences.getGlScaleProgress(this));
            // The result page loaded the card of slot 4 for this editor: it shows in the ad layout.
            AdCardManager.getInstance().showAd(mBannerAdLayout, 4);
        } else {
            mSeekBar.setProgress(0);
            AppPreferences.getPrefs(this).edit().putInt("GlScaleProgress", 0).apply();
        }
        mSeekBar.setOnSeekBarChangeListener(this);
        // Paths come from saved state first, then the intent. A null list is also reported as an
        // event, and a null or empty list leaves through onAllPhotosRemoved before any adapter or
        // store listener exists.
        ArrayList<String> filePaths = getFilePaths(savedInstanceState);
        if (filePaths == null) {
            TrackingLogger.logEvent(this, "MultiFit", "FilePaths", "null");
        }
        LogUtils.log("BatchEditActivity", "filePaths=" + filePaths + ", size="
                + (filePaths != null ? filePaths.size() : -1));

        if (filePaths == null || filePaths.size() == 0) {
            onAllPhotosRemoved();
            return;
        }

        // Each non-empty batch that opens drops the stored custom background picture.
        AppPreferences.getPrefs(this).edit().remove("GlBGCustomUri").apply();

        // create images
        Rect textureRect = GlItemUtils.getPreviewRect(this);
        // Items from any earlier batch, and the photos loaded for them, are cleared first so the new
        // paths are not mixed with old ones; a return from the result page keeps the edited items.
        if (!fromResult) {
            BatchPhotosManager.getInstance().clearCache();
            GlItemManager.getInstance().clear();
        }
        // The border passed in is progress / 100 * 40. A fresh start gives 0; a restored progress
        // of 50 gives 0.5 * 40 = 20.
        BatchPhotosManager.createImageItems(textureRect, filePaths, mSeekBar.getProgress() / 100f * 40);
        ViewUtils.setClickListener(mBtnSave, this);
        ViewUtils.setClickListener(mBtnBack, this);
        ViewUtils.setClickListener(mBtnFilter, this);
        cardAdapter = new CardAdapter(this);
        // Up to four card views that leave the screen are held for reuse without rebinding.
        mSpeedRecyclerView.setItemViewCacheSize(4);
        mSpeedRecyclerView.setAdapter(cardAdapter);
        // While the cards are dragged or settling, the adapter is told it is scrolling, and the
        // seek bar and background strip are switched off; they come back only on
        // SCROLL_STATE_IDLE, so scale and background changes land on a list at rest.
        mSpeedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                cardAdapter.setScrolling(newState != RecyclerView.SCROLL_STATE_IDLE);
                boolean noScroll = newState == RecyclerView.SCROLL_STATE_IDLE;
                mSeekBar.setEnabled(noScroll);
                mBgRecyclerView.setClickable(noScroll);
            }
        });
        snapHelper = new CenterSnapHelper();
        snapHelper.enableCenterSnap();
        snapHelper.enableFastFling();
        snapHelper.attachToRecyclerView(mSpeedRecyclerView);

        // The catalogue is reloaded before it is read, so the strip reflects store backgrounds
        // already on the device. The same list is kept in bgItems for lookups by index and by id.
        BackgroundCatalog.reload();
        bgItems = BackgroundCatalog.getItems();
        mBgRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        int spacing = DimensionUtils.dpToPx(this, 10.0f);
        mBgRecyclerView.addItemDecoration(new SpaceItemDecoration(spacing));
        bgAdapter = new BackgroundAdapter(this, bgItems);
        // The stored background id is forced to "White" before the index lookup, so a new session
        // always starts with that item selected; a return from the result page keeps its cell.
        if (!fromResult) AppPreferences.setGlBackgroundId(this, "White");
        // If the stored id matches no item, the position given is -1.
        bgAdapter.setSelectedPosition(findCurrentBgIndex());
        mBgRecyclerView.setAdapter(bgAdapter);
        // The listener is built only for its effect on the strip; the instance is not kept.
        new ItemClickListener(mBgRecyclerView) {
            @Override
            public final void onItemClick(RecyclerView.ViewHolder holder, int position) {
                // Only cells tagged with a BackgroundItem react. The cover's window position is
                // saved first, so any panel opened below grows from this cell, and any pro layout
                // is hidden before acting.
                if (holder.itemView.getTag() instanceof BackgroundItem) {
                    // note: 拿到当前可见锚点坐标数据
                    BackgroundAdapter.BackgroundViewHolder vh = (BackgroundAdapter.BackgroundViewHolder) holder;
                    vh.cover.getLocationInWindow(anchorLocation);
                    BackgroundItem bgItem = (BackgroundItem) holder.itemView.getTag();
                    hideProLayout();
                    // A store item not yet on the device is only queued and downloaded here; its
                    // panel opens later in onDownloadSuccess if it is still the latest request.
                    if (bgItem.isStoreItem && !StoreManager.isDownloaded(bgItem.storeItem)) {
                        pendingBgIds.add(bgItem.storeItem.packageName);
                        StoreManager.getInstance().download(bgItem.storeItem);
                        return;
                    }
                    // Each id maps to a panel mode: Color 1, a selected Blur 2, Custom 2, G1 8 and
                    // any other id 16. White opens no panel and applies opaque white at once
                    // through the presenter with mode 4, then selects the cell.
                    switch (bgItem.id) {
                        case "White":
                            ((BatchEditPresenter) mPresenter).applyColorBackground(4, 0xFFFFFFFF);
                            refreshBgItem(position);
                            break;

                        case "Color":
                            showBackgroundFragment(bgItem, 1);
                            break;

                        case "Blur": {
                            // A first tap on Blur selects the cell and resets the background in
                            // the presenter; a tap on the already selected cover opens the blur
                            // panel.
                            if (vh.cover.isSelected()) {
                                showBackgroundFragment(bgItem, 2);
                            } else {
                                refreshBgItem(position);
                                ((BatchEditPresenter) mPresenter).resetBackground();
                                LogUtils.log("TesterLog-Blur BG", "点击切换到调节模糊等级");
                            }
                            break;
                        }
                        case "Custom":
                            // the custom picture is the blur source: the blur panel picks it
                            showBackgroundFragment(bgItem, 2);
                            break;

                        case "G1":
                            showBackgroundFragment(bgItem, 8);
                            break;

                        // The new mark is cleared once and the choice is stored. The store then
                        // slides in over the full-screen container with a back stack entry, so
                        // Back pops it.
                        case "Store":
                            if (ViewUtils.isVisible(vh.newMark)) {
                                ViewUtils.setVisible(vh.newMark, false);
                                AppPreferences.disableMoreNew(BatchEditActivity.this);
                            }
                            getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out)
                                    .replace(R.id.full_screen_fragment_for_store, new BackgroundStoreFragment(), BackgroundStoreFragment.class.getName())
                                    .addToBackStack(null)
                                    .commitAllowingStateLoss();
                            break;

                        default:
                            showBackgroundFragment(bgItem, 16);
                            break;
                    }
                }
            }
        };
        StoreManager.getInstance().addListener(this);
    }

    /**
     * Marks a panel as open and passes the item's id, letter, title (the title resource when there
     * is no title string), the mode and a reveal centre. The x is the saved cover left plus 32.5
     * dp and the y is fixed at 93 dp; for a cover at x 100 on a density 2 screen, CENTRE_X is 100
     * + 65 = 165.
     */
    private void showBackgroundFragment(BackgroundItem bgItem, int bgMode) {
        bgFragmentOpen = true;
        Bundle args = new Bundle();
        args.putString("BG_ID", bgItem.id);
        args.putString("BG_LETTER", bgItem.letter);
        args.putString("BG_TITLE", bgItem.title == null ? getString(bgItem.titleRes) : bgItem.title);
        args.putInt("BG_MODE", bgMode);
        args.putInt("CENTRE_X", anchorLocation[0] + DimensionUtils.dpToPx(this, 32.5f));
        args.putInt("CENTRE_Y", DimensionUtils.dpToPx(this, 93.0f));
        FragmentFactory.showFragment(this, BatchBackgroundFragment.class, args, false, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ScreenTracker.trackScreen("BatchEditActivity");
        GaManager.dispatch();
    }

    @Override
    protected void onResume() {
        // Each return to the page first has the presenter drop empty items, then restarts the
        // banner, the banner helper and the ad card of slot 4; onPause stops the same three.
        super.onResume();
        ((BatchEditPresenter) mPresenter).removeEmptyItems();
        AdManager.getInstance().showBanner(mBannerAdLayout);
        AdBannerHelper.resume();
        AdCardManager.getInstance().resumeAd(4);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((BatchEditPresenter) mPresenter).loadEditState();
        AdManager.getInstance().hideBanner();
        AdBannerHelper.pause();
        AdCardManager.getInstance().pauseAd(4);
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added at the end of onCreate. This runs even when an early return
        // in onCreate never added it.
        super.onDestroy();
        StoreManager.getInstance().removeListener(this);
    }

    /**
     * Linear search of bgItems for the stored background id. It returns the first matching index,
     * or -1 when nothing matches.
     */
    private int findCurrentBgIndex() {
        String subBgId = AppPreferences.getGlBackgroundId(this);
        for (int i = 0; i < bgItems.size(); ++i) {
            BackgroundItem item = bgItems.get(i);
            if (TextUtils.equals(subBgId, item.id)) {
                return i;
            }
        }
        return -1;
    }

    protected final void hideProLayout() {
        findViewById(R.id.editor_pro_layout).setVisibility(View.GONE);
    }

    /**
     * With mode 4, finds the store item whose package name is key and opens its panel in mode 16,
     * doing nothing if none matches. With mode 2, passes key to the filter panel only while that
     * panel is visible. Any other mode is ignored.
     */
    public final void onBgProgress(int mode, String key) {
        if (mode == 4) {
            BackgroundItem bgItem = null;
            for (BackgroundItem item : bgItems) {
                if (item.storeItem != null && TextUtils.equals(item.storeItem.packageName, key)) {
                    bgItem = item;
                    break;
                }
            }
            if (bgItem != null) {
                showBackgroundFragment(bgItem, 16);
            }
            return;
        }
        if (mode == 2) {
            BatchFilterFragment fragment = (BatchFilterFragment) FragmentFactory.findFragment(this, BatchFilterFragment.class);
            if (fragment != null && fragment.isVisible()) {
                fragment.selectFilterByName(key);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A shared guard key drops rapid repeated taps before any button acts.
        if (!ClickGuard.isClickAllowed("sclick:button-click")) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:
                LogUtils.log("TesterLog-Image Edit", "点击Back按钮");
                ExitHelper.exit(this, true);
                break;

            case R.id.btn_save:
                LogUtils.log("TesterLog-Save", "点击保存图片按钮");
                AnalyticsUtils.logEvent("MultiFit:Save");
                showResultActivity();
                break;

            case R.id.btn_filter:
                EventLogger.logEvent(this, "Click_BottomMenu_Multifit", "Filter");
                hideProLayout();
                // The filter panel's reveal centre is the button's centre within its parent, moved
                // down 50 dp.
                FragmentFactory.showFragment(this, BatchFilterFragment.class, new BundleBuilder()
                        .put("CENTRE_X", v.getLeft() + v.getWidth() / 2)
                        .put("CENTRE_Y", v.getTop() + v.getHeight() / 2 +
                                DimensionUtils.dpToPx(this, 50.0f)).build(), false, false);
                break;

            default:
                break;
        }
    }

    /**
     * Moves the selection and redraws the whole strip. A -1 from a failed lookup is passed through
     * unchanged.
     */
    private void refreshBgItem(int position) {
        bgAdapter.setSelectedPosition(position);
        bgAdapter.notifyDataSetChanged();
    }

    /**
     * With no fragment shown (panels are added without a back stack entry), Back leaves for the selector. Otherwise a visible
     * pro-subscription fragment handles Back first, then store and detail pages pop normally. The
     * background and filter panels close through their own methods rather than a plain pop.
     */
    @Override
    public void onBackPressed() {
        if (FragmentFactory.getFragmentCount(this) == 0) {
            AnalyticsUtils.logEvent("MultiFit:KeyDown");
            // The exit helper is called with false here; its result only decides whether the log
            // line is written.
            if (ExitHelper.exit(this, false)) {
                LogUtils.log("BatchEditActivity", "MultiFit onBackPressed exit");
            }
        } else {
            SubscribeProFragment proFragment = (SubscribeProFragment) FragmentFactory.findFragment(this, SubscribeProFragment.class);
            if (proFragment != null && proFragment.isVisible()) {
                proFragment.onBackPressed();
            } else if (FragmentStack.isShowing(this, StoreBgDetailFragment.class)) {
                super.onBackPressed();
            } else if (FragmentStack.isShowing(this, FilterDetailFragment.class)) {
                super.onBackPressed();
            } else if (FragmentStack.isShowing(this, FilterStoreFragment.class)) {
                super.onBackPressed();
            } else if (FragmentStack.isShowing(this, BatchBackgroundFragment.class)) {
                BatchBackgroundFragment backgroundFragment = (BatchBackgroundFragment) FragmentFactory.findFragment(this, BatchBackgroundFragment.class);
                backgroundFragment.cancelAndClose();
            } else if (FragmentStack.isShowing(this, BatchFilterFragment.class)) {
                BatchFilterFragment batchFilterFragment = (BatchFilterFragment) FragmentFactory.findFragment(this, BatchFilterFragment.class);
                batchFilterFragment.updateFilterState();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    @Subscribe
    public void onEvent(Object event) {
        // A background event that reports a change ends the open-panel state and reselects the
        // cell for the stored id; an unchanged event is ignored. A save request takes the same
        // route as the save button.
        if (event instanceof BgChangedEvent) {
            if (((BgChangedEvent) event).isChanged()) {
                bgFragmentOpen = false;
                int index = findCurrentBgIndex();
                refreshBgItem(index);
            }
        } else if (event instanceof SaveRequestEvent) {
            showResultActivity();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int glProgress, boolean fromUser) {
        // Only user drags count. The value is stored at once, so a later return from the result
        // page restores it, and the presenter gets it as a fraction: 35 becomes 0.35. Calls to
        // setProgress in code, such as in onPhotosReloaded, are skipped.
        if (fromUser) {
            LogUtils.log("BatchEditActivity", "调节预览图大小：" + glProgress);
            AppPreferences.getPrefs(this).edit().
                    putInt("GlScaleProgress", glProgress).apply();
            if (!scaleChanged) {
                scaleChanged = true;
            }
            ((BatchEditPresenter) mPresenter).scaleBorder(glProgress / 100f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Saved state wins when it yields at least one path; otherwise the intent's list is returned,
     * which may itself be null.
     */
    private ArrayList<String> getFilePaths(@Nullable Bundle state) {
        LogUtils.log("BatchEditActivity", "getFilePaths, savedInstanceState=" + state);
        ArrayList<String> filePaths = SavedPathRestorer.restoreFilePaths(state);
        LogUtils.log("BatchEditActivity", "restoreFilePaths:" + filePaths);
        if (filePaths == null || filePaths.size() <= 0) {
            LogUtils.log("BatchEditActivity", "from savedInstanceState get file paths failed");
        } else {
            return filePaths;
        }
        return getIntent().getStringArrayListExtra("EXTRA_KEY_LIST_PATHS");
    }

    private void showResultActivity() {
        // Ignored while an exit is under way. The result page gets the paths of the current items
        // rather than the list this page was opened with, and this activity then finishes.
        if (ExitHelper.isExiting()) {
            return;
        }
        Intent intent = new Intent();
        ArrayList<String> filePaths = GlItemUtils.getFilePaths();
        LogUtils.log("BatchEditActivity", "showImageResultActivity-filePaths=" + filePaths);
        intent.putStringArrayListExtra("EXTRA_KEY_LIST_PATHS", filePaths);
        intent.setClass(this, BatchResultActivity.class);
        startActivity(intent);
        finish();
    }

    // note: batch view implements

    @Override
    public final void onPhotosReloaded() {
        mSeekBar.setProgress(AppPreferences.getGlScaleProgress(this));
        int index = findCurrentBgIndex();
        refreshBgItem(index);
        cardAdapter = new CardAdapter(this);
        mSpeedRecyclerView.setAdapter(cardAdapter);
    }

    @Override
    public final void onAllPhotosRemoved() {
        LogUtils.log("BatchEditActivity", "图片被删除，返回选图页");
        ExitHelper.exit(this, true);
        AppUtils.showToastWithOffset(getString(R.string.no_images_hint), DimensionUtils.dpToPx(this, 50.0f));
    }

    @Override
    public final void refreshView() {
        // cardAdapter is null until onCreate passes the path check.
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void openPage(Class cls, Bundle bundle, boolean allowAnimation, boolean addToBackStack) {
        // allowAnimation is not passed on; every page opened here gets false for that argument,
        // and only addToBackStack is forwarded.
        FragmentFactory.showFragment(this, cls, bundle, false, addToBackStack);
    }

    @Override
    public final void closePage(Class cls) {
        FragmentFactory.removeFragment(this, cls);
    }

    @Override
    public final boolean isPageOpen(Class cls) {
        return FragmentStack.isShowing(this, cls);
    }

    @Override
    public final void setLoading(boolean show) {
    }

    @Override
    public final void setBusy(boolean show) {
    }

    @Override
    public final void showMessage(String hintText) {
        mFitLayoutView.showMessage(hintText);
    }

    @Override
    public final void hideLoading() {
        mFitLayoutView.hideLoading();
    }

    // note: store listener implements

    @Override
    public final void onDownloadStart(String id) {
        // A download started from the strip resets that cell's state in the adapter. Otherwise,
        // when the id is the selected one, the label's icons and their padding are cleared before
        // percentage text is written to it.
        if (pendingBgIds.contains(id)) {
            if (bgAdapter != null) {
                bgAdapter.resetDownloadState(id);
            }
        } else if (TextUtils.equals(id, selectedBgId)) {
            filterLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            filterLabel.setCompoundDrawablePadding(0);
        }
    }

    @Override
    public final void onDownloadProgress(String id, int progress) {
        // Progress text is shown only for the selected id, and never for downloads queued from the
        // strip.
        if (pendingBgIds.contains(id) || !TextUtils.equals(id, selectedBgId)) {
            return;
        }
        ViewUtils.setText(filterLabel, progress + "%");
    }

    @Override
    public final void onDownloadSuccess(String id) {
        // Only ids that start with bg_ are handled as backgrounds; every other download is ignored
        // here.
        if (!id.startsWith("bg_")) {
            return;
        }
        if (TextUtils.equals(id, selectedBgId)) {
            hideProLayout();
        }
        // The catalogue is reloaded so the finished item now counts as on the device, and the
        // adapter gets the new list.
        BackgroundCatalog.reload();
        bgItems = BackgroundCatalog.getItems();
        bgAdapter.setItems(bgItems);
        bgAdapter.notifyDataSetChanged();
        if (pendingBgIds.size() > 0) {
            // The latest queued id is read before this id is removed. With the queue [bg_a, bg_b],
            // finishing bg_a leaves [bg_b] and opens nothing, while finishing bg_b opens its panel
            // in mode 16 unless a panel is already open.
            String latestId = pendingBgIds.get(pendingBgIds.size() - 1);
            pendingBgIds.remove(id);
            if (!bgFragmentOpen && TextUtils.equals(latestId, id)) {
                BackgroundItem bgItem = null;
                for (BackgroundItem item : bgItems) {
                    if (TextUtils.equals(item.id, id)) {
                        bgItem = item;
                        break;
                    }
                }
                if (bgItem != null) {
                    showBackgroundFragment(bgItem, 16);
                }
            }
        }
    }

    @Override
    public final void onDownloadFailed(String id) {

    }
}
