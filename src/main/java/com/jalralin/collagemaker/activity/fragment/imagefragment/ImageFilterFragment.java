/*
 * Drives the filter panel. It reads the current look index and adjuster from ImageFilterPresenter
 * and shows look thumbnails plus tool buttons built in code. Its own working adjuster, mAdjuster,
 * is what taps and slider moves change. Each change sent to the presenter is a clone, so later
 * slider moves do not alter what was already sent. A look applies on tap and a slider value when
 * the finger lifts; Apply confirms through the presenter and Cancel restores. It listens to
 * StoreManager while its view exists, so a finished download can apply the still-selected look.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.baseutils.cache.ThumbnailCache;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.adapter.FilterThumbnailAdapter;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.filter.FilterCatalog;
import com.jalralin.collagemaker.filter.bean.FilterItem;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.presenter.imageedit.ImageFilterPresenter;
import com.jalralin.collagemaker.presenter.view.FilterView;
import com.jalralin.collagemaker.store.FilterStoreFragment;
import com.jalralin.collagemaker.store.StoreManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.a.c_2;

/**
 * Filter panel of the grid editor: a row of looks (with the intensity of the chosen one) and a
 * row of adjustments (brightness, contrast, ...) with one slider. Changes show at once on all
 * photos; Apply keeps them, Cancel or Back puts back the filter of the panel's start. Opened with
 * "Key.Adjust.Mode" it starts on the adjustments. A store look whose lookup file is absent is
 * downloaded when tapped, and applied when it arrives if it is still the one selected.
 */
public class ImageFilterFragment extends BaseImageFragment implements FilterView, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, StoreManager.StoreListener {
    private static final String TAG = "ImageFilterFragment";
    /**
     * The index in this array is the tool number used by getToolValue, setToolValue and
     * TOOL_SIGNED, so all four must keep the same order and length.
     */
    private static final int[] TOOL_NAMES = {R.string.adjust_brightness, R.string.adjust_contrast,
            R.string.adjust_saturation, R.string.adjust_warmth, R.string.adjust_hue,
            R.string.adjust_fade, R.string.adjust_highlights, R.string.adjust_shadows,
            R.string.adjust_vignette, R.string.adjust_grain, R.string.adjust_sharpen,
            R.string.adjust_light};
    /** Tools whose slider runs from -100 to 100 (the others 0..100). */
    private static final boolean[] TOOL_SIGNED = {true, true, true, true, true, false, true, true,
            false, false, false, false};

    private RecyclerView mRecyclerView;
    private View mAdjustScroll;
    private LinearLayout mToolLayout;
    private SeekBar mSeekBar;
    private TextView mSeekLabel;
    private TextView mSeekValue;
    private TextView mTabFilter;
    private TextView mTabAdjust;
    private FilterThumbnailAdapter mAdapter;
    private final List<TextView> mToolViews = new ArrayList<>();
    /**
     * Adapter position of the current look; 0 hides the intensity slider.
     */
    private int mFilterType;
    /**
     * Only a placeholder; onViewCreated replaces it with the presenter's adjuster.
     */
    private c_2 mAdjuster = new c_2();
    private boolean mAdjustMode;
    /**
     * Remembered across tab switches, so going back to the adjustments reopens the last tool.
     */
    private int mTool = 0;
    /**
     * Set on the first close, so Apply followed by Cancel removes the fragment only once.
     */
    private boolean mClosing;

    @Override
    protected final String getFragmentName() {
        return TAG;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_filter_layout;
    }

    @Override
    protected final BasePresenter createPresenter() {
        return new ImageFilterPresenter();
    }

    @Override
    protected final Rect getContentRect(int width, int height) {
        // Leaves 180 dp at the bottom for the panel, e.g. a 1080x1920 container at density 3 gives
        // Rect(0, 0, 1080, 1380).
        return new Rect(0, 0, width, height - DimensionUtils.dpToPx(mContext, 180.0F));
    }

    private ImageFilterPresenter presenter() {
        // mPresenter comes from createPresenter, so this cast always matches.
        return (ImageFilterPresenter) mPresenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.filter_recyclerView);
        mAdjustScroll = view.findViewById(R.id.adjust_scroll_view);
        mToolLayout = (LinearLayout) view.findViewById(R.id.adjust_tool_layout);
        mSeekBar = (SeekBar) view.findViewById(R.id.filter_seekbar);
        mSeekLabel = (TextView) view.findViewById(R.id.filter_seekbar_label);
        mSeekValue = (TextView) view.findViewById(R.id.filter_seekbar_value);
        mTabFilter = (TextView) view.findViewById(R.id.tab_filter);
        mTabAdjust = (TextView) view.findViewById(R.id.tab_adjust);
        view.findViewById(R.id.btn_apply).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mTabFilter.setOnClickListener(this);
        mTabAdjust.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // The tool views must exist before showMode, because selectTool colours mToolViews.
        buildTools();
        mFilterType = presenter().getFilterType();
        mAdjuster = presenter().getAdjuster();
        // Built with no thumbnail cache and the key prefix "grid".
        onAdapterCreated(null, "grid", mFilterType, mAdjuster, presenter().getPreviewBitmap());
        // Only the presence of the key counts; its value is ignored.
        mAdjustMode = getArguments() != null && getArguments().containsKey("Key.Adjust.Mode");
        showMode(mAdjustMode);
        // Registered here and removed in onDestroyView, so downloads reach the panel only while
        // its views exist.
        StoreManager.getInstance().addListener(this);
        // a pack used from the home's store: its first look, as a Use from the panel's store
        if (getArguments() != null && getArguments().getString("STORE_AUTOSHOW_NAME") != null) {
            selectFilter(getArguments().getString("STORE_AUTOSHOW_NAME"));
            // Removed after use, so a recreated view does not select the pack again.
            getArguments().remove("STORE_AUTOSHOW_NAME");
        }
    }

    @Override
    public void onDestroyView() {
        StoreManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDownloadSuccess(String key) {
        if (mAdapter == null) {
            return;
        }
        // the pack's looks show their thumbnails now
        mAdapter.notifyDataSetChanged();
        // The look counts only if the item still selected is a store look waiting for this key.
        FilterItem item = mAdapter.getItem(mAdapter.getSelectedPosition());
        if (item != null && item.getStoreItem() != null && key.equals(item.getDownloadKey())) {
            // Tapped again through the normal path; mFilterType was left unchanged while the file
            // was missing, so the same-look check does not block it.
            onFilterClicked(mAdapter.getSelectedPosition());
        }
    }

    private void buildTools() {
        // Each tool button is 84 dp wide and as tall as the row.
        int width = DimensionUtils.dpToPx(mContext, 84);
        for (int i = 0; i < TOOL_NAMES.length; i++) {
            TextView tool = new TextView(mContext);
            tool.setText(TOOL_NAMES[i]);
            tool.setGravity(Gravity.CENTER);
            tool.setTextSize(12);
            tool.setBackgroundResource(R.drawable.touch_overlay_rectangle_dark);
            // Copied into a final local because the listener needs this loop's own value.
            final int index = i;
            tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTool(index);
                }
            });
            mToolLayout.addView(tool, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            mToolViews.add(tool);
        }
    }

    @Override
    public final void onAdapterCreated(ThumbnailCache cache, String keyPrefix, int filterType, c_2 adjuster,
                                       Bitmap bitmap) {
        List<FilterItem> items = FilterCatalog.getFilterItems(mContext);
        mAdapter = new FilterThumbnailAdapter(mContext, items, bitmap, cache, keyPrefix);
        // Clamps the index into the list, e.g. 30 items and filterType 45 give 29, and -1 gives 0.
        mAdapter.setSelectedPosition(Math.max(0, Math.min(items.size() - 1, filterType)));
        mRecyclerView.setAdapter(mAdapter);
        // The listener instance is not stored; it is given mRecyclerView in its constructor.
        new com.jalralin.baseutils.utils.ItemClickListener(mRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                onFilterClicked(position);
            }
        };
        onFilterSelected(filterType, adjuster);
    }

    @Override
    public final void onFilterSelected(int filterType, c_2 adjuster) {
        mFilterType = filterType;
        // A missing adjuster is replaced with a new one, so the rest of the panel never handles
        // null.
        mAdjuster = adjuster != null ? adjuster : new c_2();
        if (mAdapter != null) {
            mAdapter.setSelectedPosition(filterType);
        }
        updateSeekBar();
    }

    private void onFilterClicked(int position) {
        if (mAdapter == null) {
            return;
        }
        // The last item is the store entry and opens FilterStoreFragment instead of applying a
        // look.
        if (position == mAdapter.getItemCount() - 1) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out)
                    .replace(R.id.full_screen_fragment_for_store, new FilterStoreFragment(),
                            FilterStoreFragment.class.getName())
                    .addToBackStack(null).commitAllowingStateLoss();
            return;
        }
        FilterItem item = mAdapter.getItem(position);
        // Tapping the current look again does nothing.
        if (item == null || position == mFilterType) {
            return;
        }
        // A store look whose file check fails is only highlighted and downloaded;
        // onDownloadSuccess applies it later if it is still selected.
        if (item.getStoreItem() != null && !FileUtils.exists(item.getFilterAdjuster().b())) {
            mAdapter.setSelectedPosition(position);
            StoreManager.getInstance().download(item.getStoreItem(), item.getDownloadKey());
            return;
        }
        // the look changes; the adjustments made so far stay
        c_2 look = item.getFilterAdjuster();
        mAdjuster.setName(look.a());
        mAdjuster.setLookupPath(look.b());
        mAdjuster.n(1f);
        mFilterType = position;
        mAdapter.setSelectedPosition(position);
        // The presenter gets a clone, so slider moves on mAdjuster stay private until the next
        // apply.
        presenter().applyFilter(mFilterType, copyAdjuster());
        updateSeekBar();
        LogUtils.log(TAG, "filter " + item.getName());
    }

    private c_2 copyAdjuster() {
        try {
            return (c_2) mAdjuster.clone();
        } catch (CloneNotSupportedException e) {
            // If cloning fails, the shared instance is sent, and later slider moves change what
            // the presenter holds.
            return mAdjuster;
        }
    }

    private void showMode(boolean adjust) {
        mAdjustMode = adjust;
        // Both modes share one slider; only the list shown above it changes.
        mRecyclerView.setVisibility(adjust ? View.GONE : View.VISIBLE);
        mAdjustScroll.setVisibility(adjust ? View.VISIBLE : View.GONE);
        mTabFilter.setAlpha(adjust ? 0.4f : 1f);
        mTabAdjust.setAlpha(adjust ? 1f : 0.4f);
        if (adjust) {
            selectTool(mTool);
        } else {
            updateSeekBar();
        }
    }

    private void selectTool(int index) {
        mTool = index;
        for (int i = 0; i < mToolViews.size(); i++) {
            // The chosen tool is white and the others grey.
            mToolViews.get(i).setTextColor(i == index ? Color.WHITE : Color.rgb(150, 150, 150));
        }
        updateSeekBar();
    }

    /** Shows the slider of the current tool (or the look's intensity) with its current value. */
    private void updateSeekBar() {
        if (mSeekBar == null) {
            return;
        }
        int progress;
        if (mAdjustMode) {
            mSeekLabel.setText(TOOL_NAMES[mTool]);
            // Signed tools use 0..200 with 100 as zero, e.g. contrast at -0.25 shows -25 at
            // progress 75; fade at 0.3 shows 30 at progress 30 of 100.
            mSeekBar.setMax(TOOL_SIGNED[mTool] ? 200 : 100);
            int value = Math.round(getToolValue(mTool) * 100f);
            progress = TOOL_SIGNED[mTool] ? value + 100 : value;
            mSeekValue.setText(String.valueOf(value));
            mSeekBar.setVisibility(View.VISIBLE);
        } else {
            mSeekLabel.setText(R.string.filter_intensity);
            mSeekBar.setMax(100);
            progress = Math.round(mAdjuster.t() * 100f);
            mSeekValue.setText(String.valueOf(progress));
            // INVISIBLE rather than GONE, so the layout keeps its space when look 0 has no
            // intensity.
            mSeekBar.setVisibility(mFilterType > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        // A progress set from code arrives with fromUser false, so onProgressChanged ignores it.
        mSeekBar.setProgress(progress);
    }

    /** The tool's value on the slider scale (-1..1 or 0..1). */
    private float getToolValue(int tool) {
        // The inverse of setToolValue: contrast and saturation are stored as 1 + v, so 1.0 shows
        // 0, and hue in degrees, so 90 shows 0.5.
        switch (tool) {
            case 0: return mAdjuster.c();
            case 1: return mAdjuster.d() - 1f;
            case 2: return mAdjuster.getSaturation() - 1f;
            case 3: return mAdjuster.h();
            case 4: return mAdjuster.e() / 180f;
            case 5: return mAdjuster.j();
            case 6: return mAdjuster.k();
            case 7: return mAdjuster.l();
            case 8: return mAdjuster.m();
            case 9: return mAdjuster.n();
            case 10: return mAdjuster.o();
            default: return mAdjuster.g();
        }
    }

    private void setToolValue(int tool, float v) {
        switch (tool) {
            case 0: mAdjuster.setBrightness(v); break;
            case 1: mAdjuster.setContrast(1f + v); break;
            case 2: mAdjuster.setSaturation(1f + v); break;
            case 3: mAdjuster.setWarmth(v); break;
            case 4: mAdjuster.setHue(v * 180f); break;
            case 5: mAdjuster.setFade(v); break;
            case 6: mAdjuster.setHighlights(v); break;
            case 7: mAdjuster.setShadows(v); break;
            case 8: mAdjuster.setVignette(v); break;
            case 9: mAdjuster.setGrain(v); break;
            case 10: mAdjuster.setSharpen(v); break;
            default: mAdjuster.setLightAlpha(v); break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips changes made by updateSeekBar, so showing a value never writes it back.
        if (!fromUser) {
            return;
        }
        if (mAdjustMode) {
            // E.g. progress 130 on a signed tool gives 30 and a stored value of 0.3.
            int value = TOOL_SIGNED[mTool] ? progress - 100 : progress;
            setToolValue(mTool, value / 100f);
            mSeekValue.setText(String.valueOf(value));
        } else {
            // Only the working adjuster changes here; the photos are filtered when the finger
            // lifts.
            mAdjuster.n(progress / 100f);
            mSeekValue.setText(String.valueOf(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // the photos are filtered once the finger lifts: a full filter pass per move is too slow
        presenter().applyFilter(mFilterType, copyAdjuster());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_apply) {
            // Confirmed before closing, while the presenter is still attached.
            presenter().confirmFilter();
            close();
        } else if (id == R.id.btn_cancel) {
            handleBackPress();
        } else if (id == R.id.tab_filter) {
            showMode(false);
        } else if (id == R.id.tab_adjust) {
            showMode(true);
        }
    }

    /** Back: the filter of the panel's start comes back and the panel closes. */
    public final void handleBackPress() {
        presenter().restoreFilter();
        close();
    }

    private void close() {
        // Without an activity nothing is removed and mClosing stays false.
        if (!mClosing && mActivity != null) {
            mClosing = true;
            FragmentFactory.removeFragment(mActivity, ImageFilterFragment.class);
        }
    }

    /** The collage was laid out again (or a photo reselected): the panel shows the current filter. */
    public final void resetFilterState() {
        if (mPresenter != null) {
            // Only after the presenter exists, so a call before onViewCreated does nothing.
            onFilterSelected(presenter().getFilterType(), presenter().getAdjuster());
        }
    }

    /** Another photo was selected: the thumbnails show it. */
    public final void refreshFilters() {
        if (mAdapter != null && mPresenter != null) {
            // The old thumbnails are dropped, so they are drawn again from the new photo.
            mAdapter.clearCache();
            mAdapter.setBitmap(presenter().getPreviewBitmap());
        }
    }

    /** Selects (and applies) the look of this name, e.g. a pack chosen in the store. */
    public final void selectFilter(String name) {
        if (mAdapter == null) {
            return;
        }
        // Newly downloaded looks are added first, so a just-bought pack can be found by name.
        mAdapter.addNewLooks();
        int position = mAdapter.getPositionByName(name);
        if (position >= 0) {
            // Switches to the looks tab, so the chosen look and its intensity are visible.
            showMode(false);
            onFilterClicked(position);
            mRecyclerView.scrollToPosition(position);
        } else {
            // An unknown name is only logged; the panel stays as it was.
            LogUtils.log(TAG, "no filter named " + name);
        }
    }
}
