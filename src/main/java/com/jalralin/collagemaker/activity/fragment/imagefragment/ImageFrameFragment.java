/*
 * Shows a horizontal strip of frame choices, each an icon above a label, plus a seek bar, and
 * passes the user's picks to FramePresenter. Entry i of the strip takes icon i and name i from the
 * two arrays, and index 0 is the no-frame entry. Tapping an entry highlights it, records
 * selectedIndex, and then either removes the frame or applies it with the current frameScale. The
 * seek bar then edits frameScale for a chosen frame, or the fit scale when no frame is chosen.
 * selectedIndex, frameScale and the list of entry layouts are shared by the click handler, the
 * seek bar listener and the visibility check.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.OnClick;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.widget.RippleImageView;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.mvp.view.FrameView;
import com.jalralin.collagemaker.presenter.imageedit.FramePresenter;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.R;

import java.util.ArrayList;
import java.util.List;

public class ImageFrameFragment extends BaseImageFragment implements View.OnClickListener,
        FrameView {
    /**
     * Must be the same length as frameNameResIds, because the build loop reads both arrays with
     * the same index i.
     */
    private static final int[] frameIconResIds = {R.drawable.ic_icon_none,
            R.drawable.ic_layout_1_01, R.drawable.ic_layout_1_02, R.drawable.ic_layout_1_03,
            R.drawable.ic_layout_1_04, R.drawable.ic_layout_1_05, R.drawable.ic_layout_1_06,
            R.drawable.ic_layout_1_07, R.drawable.ic_layout_1_08, R.drawable.ic_layout_1_09,
            R.drawable.ic_layout_1_10, R.drawable.ic_layout_1_11, R.drawable.ic_layout_1_12,
            R.drawable.ic_layout_1_13, R.drawable.ic_layout_1_14};
    /**
     * Public so other code can map a frame type index to its label; index 0 is the no-frame label.
     */
    public static final int[] frameNameResIds = {R.string.frame_none, R.string.frame_s1,
            R.string.frame_s2, R.string.frame_s3, R.string.frame_s4, R.string.frame_s5,
            R.string.frame_s6, R.string.frame_s7, R.string.frame_s8, R.string.frame_s9,
            R.string.frame_s10, R.string.frame_s11, R.string.frame_s12, R.string.frame_s13,
            R.string.frame_s14};
    // Progress 取值范围 0-20，实际值 0.5-1.0，根据实际值为必然值0.75 作为缺省值
    private float frameScale = 0.75f;
    /**
     * Index into frameLayouts of the highlighted entry; 0 means no frame, and any value above 0 is
     * passed to the presenter as the frame type.
     */
    private int selectedIndex = 0;
    private SeekBar seekBar;
    /**
     * Entry layouts in strip order, so a layout's position equals its frame type index; onClick
     * relies on this to turn a tapped view into an index.
     */
    private List<LinearLayout> frameLayouts = new ArrayList<>();

    @Override
    protected final String getFragmentName() {
        return "ImageFrameFragment";
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_frame_layout;
    }

    @Override
    protected final BasePresenter createPresenter() {
        return new FramePresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout frameListLayout = (LinearLayout) view.findViewById(R.id.frame_list_layout);
        // Populate the frame type items
        List<View> viewList = new ArrayList<>();
        // Gap between icon and label, converted from dp so it scales with screen density.
        int labelTopMargin = DimensionUtils.dpToPx(mContext, 2.5f);
        for (int i = 0; i < frameIconResIds.length; ++i) {
            RippleImageView rippleImageView = new RippleImageView(mContext);
            rippleImageView.setScaleType(ScaleType.CENTER);
            rippleImageView.setImageResource(frameIconResIds[i]);
            // Dark grey marks an unselected entry; the selected entry is repainted white below and
            // in onClick.
            rippleImageView.setColorFilter(Color.rgb(85, 85, 85));

            TextView textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            textView.setText(frameNameResIds[i]);
            textView.setTextColor(Color.parseColor("#555555"));
            textView.setTextSize(10);

            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundResource(R.drawable.touch_overlay_rectangle_dark);
            layout.setGravity(Gravity.CENTER);
            layout.setOnClickListener(this);
            layout.addView(rippleImageView);
            layout.addView(textView);
            // Starting width comes from a dimension resource; adjustItemWidths may overwrite it
            // once all entries exist.
            layout.setLayoutParams(new LinearLayout.LayoutParams((int) mActivity.getResources().getDimension(R.dimen.frame_shape_type_item_width),
                    LayoutParams.MATCH_PARENT));
            rippleImageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.topMargin = labelTopMargin;
            textView.setLayoutParams(params);
            frameListLayout.addView(layout);

            frameLayouts.add(layout);
            viewList.add(layout);
        }
        // Runs after the loop because it needs the final number of entries.
        adjustItemWidths(viewList);

        seekBar = (SeekBar) view.findViewById(R.id.frame_seekbar);
        seekBar.setMax(20);
        // Restores the edited item's frame type and scale so the strip and bar reflect them;
        // without an item the defaults stay (no frame, 0.75).
        if (itemView != null) {
            selectedIndex = itemView.getFrameType();
            frameScale = itemView.getFrameScale();
        }
        int progress = ViewUtils.frameScaleToProgress(frameScale);
        seekBar.setProgress(progress);
        // A stored frame type outside 0..14 makes get throw; the exception is only printed, and no
        // entry is highlighted.
        try {
            LinearLayout selectedLayout = frameLayouts.get(selectedIndex);
            ((ImageView) selectedLayout.getChildAt(0)).setColorFilter(Color.rgb(255, 255, 255));
            ((TextView) selectedLayout.getChildAt(1)).setTextColor(Color.parseColor("#FFFFFF"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        updateSeekBarVisibility(this.selectedIndex);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e("Progress", "Progress:" + progress);
                // Only user drags change the image; setProgress calls from code also fire this
                // listener and are ignored here.
                if (fromUser) {
                    if (selectedIndex > 0) {
                        LogUtils.log("TesterLog-Frame", "调整Frame大小：" + progress);
                        // Inverse of the progress mapping: progress 10 gives 10 / 40 + 0.5 = 0.75,
                        // and progress 20 gives 1.0.
                        frameScale = progress * 1.0f / 40 + 0.5f;
                        ((FramePresenter) mPresenter).updateFrameScale(selectedIndex, frameScale);
                    } else {
                        // With no frame chosen, the bar drives the presenter's fit scale instead;
                        // the value is always computed but applied only when GraphicsItemHelper2
                        // reports a layout type other than 7.
                        float fitScale = ((FramePresenter) mPresenter).getFitScale(progress);
                        if (GraphicsItemHelper2.getLayoutType() != 7) {
                            ((FramePresenter) mPresenter).applyFitScale(fitScale);
                        }
                        LogUtils.log("TesterLog-Fit", "调节Fit缩放拖动条：" + fitScale);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (selectedIndex > 0) {
                    LogUtils.log("TesterLog-Frame", "开始调整Frame大小");
                } else {
                    LogUtils.log("TesterLog-Frame", "开始调整InstaSize");
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (selectedIndex > 0) {
                    LogUtils.log("TesterLog-Frame", "结束调整Frame大小");
                } else {
                    LogUtils.log("TesterLog-Frame", "结束调整InstaSize");
                }
            }
        });
    }

    /**
     * Bound to btn_apply and btn_cancel by the view binding class; other ids fall through and do
     * nothing.
     */
    @OnClick
    public void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_apply:
                ((FramePresenter) mPresenter).apply();
                break;
            case R.id.btn_cancel:
                ((FramePresenter) mPresenter).cancel();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // The views are rebuilt on the next onViewCreated, which appends a fresh set; clearing
        // keeps list positions equal to frame type indexes.
        frameLayouts.clear();
        super.onDestroyView();
    }

    @Override
    protected final Rect getContentRect(int containerWidth, int containerHeight) {
        // Leaves 124 dp at the bottom for the strip and seek bar; e.g. a 1920 px container at
        // density 3 yields a rect 1548 px tall.
        int height = containerHeight - DimensionUtils.dpToPx(mContext, 124);
        return new Rect(0, 0, containerWidth, height);
    }

    /**
     * Resizes entries so the screen holds a whole number of entries plus a half; integer division
     * floors first. Example: a 1080 px screen and 200 px items give 5 + 0.5 = 5.5, and with 15
     * entries each becomes (int)(1080 / 5.5) = 196 px. With fewer entries than count, widths stay
     * as set.
     */
    private void adjustItemWidths(List<View> items) {
        int totalWidth = DimensionUtils.getScreenWidth(mContext);
        int len = items.size();
        int itemWidth = getResources().getDimensionPixelSize(
                R.dimen.frame_icon_item_layout_width);
        float count = totalWidth / itemWidth + 0.5f;
        if (len >= count) {
            int imageWidth = (int) (totalWidth / count);
            for (View view : items) {
                LayoutParams params = (LayoutParams) view.getLayoutParams();
                params.width = imageWidth;
                view.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Walks every entry so the tapped one turns white and all others revert to grey; index
        // tracks the position, because the list holds layouts and not indexes.
        int index = 0;
        for (LinearLayout layout : frameLayouts) {
            if (layout == view) {
                selectedIndex = index;
                ((ImageView) layout.getChildAt(0)).setColorFilter(Color.rgb(255, 255, 255));
                ((TextView) layout.getChildAt(1)).setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                ((ImageView) layout.getChildAt(0)).setColorFilter(Color.rgb(85, 85, 85));
                ((TextView) layout.getChildAt(1)).setTextColor(Color.parseColor("#555555"));
            }
            index++;
        }
        // contentRect and frameScale go to the presenter, so a newly applied frame keeps the scale
        // last set on the bar.
        if (selectedIndex == 0) {
            ((FramePresenter) mPresenter).removeFrame(contentRect);
        } else {
            ((FramePresenter) mPresenter).applyFrame(contentRect, selectedIndex, frameScale);
        }
        updateSeekBarVisibility(this.selectedIndex);
        String logStr = selectedIndex > 0 ? "选择Frame类型：" + selectedIndex : "关闭Frame";
        LogUtils.log("TesterLog-Frame", logStr);
    }

    /**
     * In single-image fit layout the bar is hidden whatever the index; otherwise it shows only
     * when a frame is chosen, and its max and progress are reset from frameScale each time.
     */
    private void updateSeekBarVisibility(int index) {
        if (!GraphicsItemHelper2.isSingleMode() || !GraphicsItemHelper2.isFitLayout()) {
            if (index > 0) {
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setMax(20);
                int progress = ViewUtils.frameScaleToProgress(frameScale);
                seekBar.setProgress(progress);
            } else {
                seekBar.setVisibility(View.INVISIBLE);
            }
        } else {
            seekBar.setVisibility(View.INVISIBLE);
        }
    }
}
