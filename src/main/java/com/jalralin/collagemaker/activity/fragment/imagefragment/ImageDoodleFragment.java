/*
 * Runs the doodle panel, where the user draws on the collage with a brush or eraser, picks one of
 * five stroke widths and a color, and uses undo and redo. onViewCreated wires the undo bar, finds
 * or creates the shared doodle GraphicsItem sized to the grid rect, selects it, sets the default
 * width and fills the color list. Width and color changes are written straight onto the doodle
 * item. Eraser mode, undo, redo and reset go through ImageDoodlePresenter. The eraserMode flag and
 * the selected state of the width button together decide what each tap on that button does.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.ItemClickListener;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.adapter.ColorAdapter;
import com.jalralin.collagemaker.activity.adapter.SpaceItemDecoration;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.presenter.imageedit.ImageDoodlePresenter;
import com.jalralin.collagemaker.presenter.view.DoodleView;
import com.jalralin.collagemaker.ga.DoodleTracker;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.R;

import java.util.ArrayList;

public class ImageDoodleFragment extends BaseImageFragment
        implements View.OnClickListener, DoodleView {

    private static final String TAG = "ImageDoodleFragment";

    @BindView(R.id.iv_doodle_bg)
    ImageView mPreviewImage;
    @BindView(R.id.btn_apply)
    AppCompatImageView mBtnApply;

    @BindView(R.id.paint_color)
    ImageView mBtnColor;
    @BindView(R.id.paint_width)
    AppCompatImageView mPaintWidth;
    @BindView(R.id.color_selector_recyclerview)
    RecyclerView mColorSelectorRv;

    @BindView(R.id.color_bar_view)
    RelativeLayout mColorBarView;
    @BindView(R.id.color_selected)
    LinearLayout mColorSelected;

    @BindView(R.id.width_icon1)
    AppCompatImageView mWidthIcon1;
    @BindView(R.id.width_icon2)
    AppCompatImageView mWidthIcon2;
    @BindView(R.id.width_icon3)
    AppCompatImageView mWidthIcon3;
    @BindView(R.id.width_icon4)
    AppCompatImageView mWidthIcon4;
    @BindView(R.id.width_icon5)
    AppCompatImageView mWidthIcon5;
    @BindView(R.id.doodle_icon)
    AppCompatImageView mIcon;
    @BindView(R.id.tv_paint_width)
    TextView mTvBrush;

    private LinearLayoutManager colorLayoutManager;

    /**
     * Holds the five width icons in order; index i stands for stroke width (i + 1) * 4.
     */
    private ArrayList<AppCompatImageView> widthIcons = new ArrayList<>();

    private ColorAdapter colorAdapter;
    /**
     * Found under the root view when the view is created, and hidden again in onDestroyView.
     */
    private View undoLayout;
    /**
     * True only while the eraser is active; switchToEraser sets it and switchToBrush and the color
     * button clear it.
     */
    private boolean eraserMode = false;

    @Override
    protected final String getFragmentName() {
        return TAG;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_doodle_layout;
    }

    @Override
    protected final BasePresenter createPresenter() {
        return new ImageDoodlePresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.log(TAG, "onViewCreated");
        // The undo bar is wired only when the fragment is attached and has a root view. Any
        // failure here is logged, and the panel goes on without undo and redo.
        if (isAdded() && mRootView != null) {
            try {
                undoLayout = mRootView.findViewById(R.id.doodle_undo_layout);
                undoLayout.findViewById(R.id.doodle_undo).setOnClickListener(this);
                undoLayout.findViewById(R.id.doodle_redo).setOnClickListener(this);
                undoLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                LogUtils.log(TAG, "showUndoLayout e = " + e);
                e.printStackTrace();
            }
        }
        ViewUtils.applyTypeface(mContext, mTvBrush);

        // Each new view starts in brush mode with the width button selected.
        eraserMode = false;
        mPaintWidth.setImageResource(R.drawable.ic_icon_brush);
        mIcon.setImageResource(R.drawable.ic_icon_brush_02);
        mPaintWidth.setSelected(true);
        // selectWidthIcon does nothing unless the list holds exactly five icons, so these adds
        // must come before it is called once the doodle item exists.
        widthIcons.add(mWidthIcon1);
        widthIcons.add(mWidthIcon2);
        widthIcons.add(mWidthIcon3);
        widthIcons.add(mWidthIcon4);
        widthIcons.add(mWidthIcon5);

        new ItemClickListener(mColorSelectorRv) {
            @Override
            public final void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                // A tapped color's string is parsed with Color.parseColor, which throws on a
                // string it cannot read. The color is then set on the doodle item and highlighted
                // in the list.
                ColorAdapter.ColorViewHolder holder = (ColorAdapter.ColorViewHolder) viewHolder;
                if (holder == null || holder.getItem() == null) {
                    return;
                }
                int newColor = Color.parseColor(holder.getItem().getColor());
                setPaintColor(newColor);
                colorAdapter.setSelectedPosition(position);
            }
        };

        // An existing doodle item is reused as it is; only a new one takes the size of the grid
        // rect, so a 1080×1080 rect gives a 1080×1080 item.
        Rect canvasBounds = PhotoGridManager.getRect();
        int width = canvasBounds.width();
        int height = canvasBounds.height();
        GraphicsItem item = GraphicsItemHelper2.getDoodleItem();
        if (item == null) {
            item = new GraphicsItem();
            item.setWidth(width);
            item.setHeight(height);
            item.init();
            GraphicsItemHelper.getInstance().addItem(item);
        }
        // Both a reused and a new item are prepared. The third icon then has index 2, so the
        // default stroke width is (2 + 1) * 4 = 12.
        item.prepare();
        // 默认第三个
        selectWidthIcon(mWidthIcon3);
        // Selecting the doodle item after the refresh makes it the target of touches while the
        // panel is open.
        GraphicsItemHelper.getInstance().refresh();
        GraphicsItemHelper.getInstance().selectItem(item);


        colorLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mColorSelectorRv.addItemDecoration(new SpaceItemDecoration(DimensionUtils.dpToPx(mContext, 15)));
        mColorSelectorRv.setLayoutManager(colorLayoutManager);
        colorAdapter = new ColorAdapter(mContext, false);
        // This runs before setAdapter, so the list opens with the doodle item's current color
        // highlighted and scrolled into view.
        updateColorSelection();
        mColorSelectorRv.setAdapter(colorAdapter);
    }

    /**
     * Does nothing without a doodle item or an adapter. Otherwise it maps the item's color to its
     * list position and scrolls that position to half the screen width from the start.
     */
    private void updateColorSelection() {
        GraphicsItem item = GraphicsItemHelper2.getDoodleItem();
        if (!GraphicsItemHelper2.isDoodleItem(item) || colorAdapter == null) {
            return;
        }
        int currentPosition = ColorAdapter.indexOf(item.getColor());
        colorAdapter.setSelectedPosition(currentPosition);
        colorLayoutManager.scrollToPositionWithOffset(colorAdapter.getSelectedPosition(), DimensionUtils.getScreenWidth(mContext) / 2);
    }

    @OnClick({
            R.id.btn_cancel,
            R.id.btn_apply,
            R.id.doodle_icon,
            R.id.paint_color,
            R.id.width_icon1,
            R.id.width_icon2,
            R.id.width_icon3,
            R.id.width_icon4,
            R.id.width_icon5,
            R.id.paint_width
    })

    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // Cancel has the presenter reset the doodle before closing, while apply closes and
                // keeps the drawing.
                DoodleTracker.trackCancel();
                if (mPresenter != null) {
                    ((ImageDoodlePresenter) mPresenter).resetDoodle();
                }
                FragmentFactory.removeFragment(mActivity, ImageDoodleFragment.class);
                break;
            case R.id.btn_apply:
                DoodleTracker.trackApply();
                FragmentFactory.removeFragment(mActivity, ImageDoodleFragment.class);
                break;
            case R.id.doodle_icon:
                LogUtils.log(TAG, "onViewClick mIsEraserMode = " + eraserMode);
                // The doodle icon switches between the two tools according to eraserMode.
                if (!eraserMode) {
                    switchToEraser();
                } else {
                    switchToBrush();
                }
                break;
            case R.id.paint_color:
                DoodleTracker.trackPaintColor();
                // The color button leaves eraser mode, deselects the width button and shows the
                // color bar in place of the selected strip.
                eraserMode = false;
                mPaintWidth.setSelected(false);
                mBtnColor.setSelected(true);
                mPaintWidth.setImageResource(R.drawable.ic_icon_brush);
                mColorBarView.setVisibility(View.VISIBLE);
                mColorSelected.setVisibility(View.GONE);
                updateColorSelection();
                if (mPresenter != null) {
                    ((ImageDoodlePresenter) mPresenter).setEraserMode(false);
                }
                break;
            case R.id.paint_width:
                // After the color bar has been opened, the width button is not selected, so the
                // first tap returns to the brush; later taps alternate eraser, brush, eraser.
                if (!mPaintWidth.isSelected()) {
                    switchToBrush();
                } else if (!eraserMode) {
                    switchToEraser();
                } else {
                    switchToBrush();
                }
                break;
            case R.id.width_icon1:
            case R.id.width_icon2:
            case R.id.width_icon3:
            case R.id.width_icon4:
            case R.id.width_icon5:
                selectWidthIcon(view);
                break;
        }
    }

    private void selectWidthIcon(View view) {
        if (widthIcons.size() != 5) {
            return;
        }
        int widthId = -1;
        // The matching icon is selected and all others are cleared, so, for example, width_icon5
        // gives index 4 and width 20.
        for (int i = 0; i < 5; i++) {
            AppCompatImageView iv = widthIcons.get(i);
            if (view == iv) {
                iv.setSelected(true);
                widthId = i;
            } else {
                iv.setSelected(false);
            }
        }
        // The width is applied only when both the presenter and the doodle item exist; tracking
        // below still runs.
        if (widthId != -1 && mPresenter != null) {
            float newWidth = (widthId + 1) * 4;
            GraphicsItem item = GraphicsItemHelper2.getDoodleItem();
            if (item != null) {
                item.setStrokeWidth(newWidth);
            }
        }
        // If no icon matched, widthId stays -1 and the tracked width is (-1 + 1) * 4 = 0.
        DoodleTracker.trackWidth((widthId + 1) * 4);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Undo and redo from the bar are handed straight to the presenter.
            case R.id.doodle_undo:
                DoodleTracker.trackUndo();
                ((ImageDoodlePresenter) mPresenter).undo();
                break;
            case R.id.doodle_redo:
                DoodleTracker.trackRedo();
                ((ImageDoodlePresenter) mPresenter).redo();
                break;
        }
    }

    /**
     * Brush and eraser both keep the width button selected and hide the color bar; they differ in
     * icons, label and the presenter's eraser flag.
     */
    private void switchToBrush() {
        DoodleTracker.trackBrush();
        eraserMode = false;
        mPaintWidth.setSelected(true);
        mBtnColor.setSelected(false);
        mIcon.setImageResource(R.drawable.ic_icon_brush_02);
        mPaintWidth.setImageResource(R.drawable.ic_icon_brush);
        mTvBrush.setText(R.string.text_brush);
        ViewUtils.applyTypeface(mTvBrush, mContext);
        hideColorBar();
        if (mPresenter != null) {
            ((ImageDoodlePresenter) mPresenter).setEraserMode(false);
        }
        LogUtils.log("TesterLog-Doodle", "点击切换到调节宽度等级");
    }

    private void switchToEraser() {
        DoodleTracker.trackEraser();
        eraserMode = true;
        mPaintWidth.setSelected(true);
        mBtnColor.setSelected(false);
        mPaintWidth.setImageResource(R.drawable.ic_icon_eraser);
        mIcon.setImageResource(R.drawable.ic_icon_eraser_);
        mTvBrush.setText(R.string.text_eraser);
        ViewUtils.applyTypeface(mTvBrush, mContext);
        hideColorBar();

        if (mPresenter != null) {
            ((ImageDoodlePresenter) mPresenter).setEraserMode(true);
        }
    }

    /**
     * The reverse of the paint_color case: the color bar goes and the selected strip returns.
     */
    private void hideColorBar() {
        mColorBarView.setVisibility(View.GONE);
        mColorSelected.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The editor is refreshed on every resume, not only when the view is first created.
        refreshEditor();
    }

    @Override
    public void onDestroyView() {
        LogUtils.log(TAG, "onDestroyView");
        super.onDestroyView();

        GraphicsItemHelper.getInstance().refresh();
        // The panel stays on the back stack when it closes, so its presenter ends here, and with it
        // the drawing on the canvas; the doodle leaves the selection, so drags reach the photos.
        mPresenter.onDestroy();
        if (GraphicsItemHelper2.isDoodleItem(GraphicsItemHelper2.getSelectedItem())) {
            GraphicsItemHelper2.clearSelection();
        }
        // The undo bar stays in the field, so it can still be hidden after the views are released.
        onReleaseViews();
        if (undoLayout != null) {
            undoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The color is tracked even when nothing can be painted; it reaches the doodle item only when
     * both a presenter and the item exist.
     */
    public final void setPaintColor(int newColor) {
        DoodleTracker.trackColor(newColor);
        if (mPresenter != null) {
            GraphicsItem item = GraphicsItemHelper2.getDoodleItem();
            if (item != null) {
                item.setColor(newColor);
            }
        }
    }

    @Override
    protected final Rect getContentRect(int boardWidth, int boardHeight) {
        // 153.5dp is kept at the bottom for the panel. At density 2 that is 307 px, so a 1280-tall
        // board gives Rect(0, 0, width, 973).
        int newHeight = boardHeight - DimensionUtils.dpToPx(mContext, 153.5f);
        return new Rect(0, 0, boardWidth, newHeight);
    }

}
