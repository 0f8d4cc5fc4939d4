/*
 * Edits the tattoo stickers placed on a photo. An eraser mode and an opacity mode share one seek
 * bar, and add, apply, cancel, undo and redo taps are forwarded to TattooEditPresenter.
 * setEraserMode is the central refresh: it tells the presenter the mode and reads the selected
 * BodyItem. It turns that item's eraser size or alpha into a 0 to 100 bar value, then recolours
 * the two mode buttons, or disables them when nothing is selected. Seek bar drags map back to an
 * eraser size written to the item and preview, or to an alpha sent through the presenter. Several
 * controls belong to the activity layout, so onViewCreated shows and wires them and onDestroyView
 * hides and unwires them.
 */
package com.jalralin.collagemaker.activity.fragment.stickerfragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.jalralin.baseutils.utils.ClickGuard;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.activity.fragment.imagefragment.BaseImageFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentStack;
import com.jalralin.collagemaker.activity.widget.EraserPreView;
import com.jalralin.collagemaker.activity.widget.SeekBarWithTextView;
import com.jalralin.collagemaker.event.SaveRequestEvent;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.presenter.imageedit.TattooEditPresenter;
import com.jalralin.collagemaker.presenter.view.TattooEditView;
import com.jalralin.collagemaker.share.EventTracker;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.BodyItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageTattooFragment extends BaseImageFragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TattooEditView {

  @BindView(R.id.btn_add_tattoo)
  AppCompatImageView mBtnAdd;
  @BindView(R.id.btn_tattoo_eraser)
  LinearLayout mBtnEraser;
  @BindView(R.id.btn_tattoo_opacity)
  LinearLayout mBtnOpacity;
  @BindView(R.id.tattoo_opacity_seekbar)
  SeekBarWithTextView mSeekBar;
  /**
   * These views are found in the activity, not in this fragment's layout, so they outlive the
   * fragment view and are unwired in onDestroyView.
   */
  private View undoButton;
  private View redoButton;
  private View doodleUndoLayout;
  private View toolBarLayout;
  private TextView cancelButton;
  private TextView applyButton;
  private EraserPreView eraserPreview;
  /**
   * Current mode, kept across recreation under the "mEnableEraser" key.
   */
  private boolean isEraserMode;
  /**
   * Starting at 0 means the first back press always shows the tip instead of cancelling.
   */
  private long lastBackPressTime = 0L;

  /**
   * Shows the undo/redo layout only in eraser mode, and loads the selected item's values into the
   * bar.
   */
  private void setEraserMode(boolean eraserMode) {
    isEraserMode = eraserMode;
    ((TattooEditPresenter) this.mPresenter).setEraserEnabled(isEraserMode);
    ViewUtils.setVisible(this.doodleUndoLayout, isEraserMode);

    this.mSeekBar.setReversed(!isEraserMode);
    BodyItem item = GraphicsItemHelper2.getSelectedBodyItem();
    if (item != null) {
      mBtnEraser.setEnabled(true);
      mBtnOpacity.setEnabled(true);
      mSeekBar.setControlEnabled(true);

      int progress;
      if (isEraserMode) {
        float eraserSize = item.getEraserSize();
        // Maps eraser sizes 15 to 60 onto 0 to 100, e.g. size 33 gives (33 - 15) * 100 / 45 = 40.
        progress = (int) ((eraserSize - 15.0F) * 100.0F / 45.0F);
      } else {
        // Progress measures transparency, e.g. alpha 0.75 gives 100 - 75 = 25.
        progress = 100 - (int) (item.getAlpha() * 100F);
      }
      this.mSeekBar.setValue(progress);

      ((ImageView) this.mBtnEraser.getChildAt(0)).setColorFilter(this.isEraserMode ? Color.rgb(42, 203, 234) : Color.rgb(255, 255, 255));
      ((TextView) this.mBtnEraser.getChildAt(1)).setTextColor(this.getResources().getColor(this.isEraserMode ? R.color.color_2acbea : R.color.white_color));
      ((ImageView) this.mBtnOpacity.getChildAt(0)).setColorFilter(!this.isEraserMode ? Color.rgb(42, 203, 234) : Color.rgb(255, 255, 255));
      ((TextView) this.mBtnOpacity.getChildAt(1)).setTextColor(this.getResources().getColor(!this.isEraserMode ? R.color.color_2acbea : R.color.white_color));

    } else {
      // With nothing selected, both mode buttons and the bar are disabled and greyed, and the bar
      // resets to 0.
      mBtnEraser.setEnabled(false);
      mBtnOpacity.setEnabled(false);
      mSeekBar.setControlEnabled(false);

      this.mSeekBar.setValue(0);
      ((ImageView) this.mBtnEraser.getChildAt(0)).setColorFilter(Color.rgb(72, 72, 72));
      ((TextView) this.mBtnEraser.getChildAt(1)).setTextColor(this.getResources().getColor(R.color.text_font_color));
      ((ImageView) this.mBtnOpacity.getChildAt(0)).setColorFilter(Color.rgb(72, 72, 72));
      ((TextView) this.mBtnOpacity.getChildAt(1)).setTextColor(this.getResources().getColor(R.color.text_font_color));
    }
  }

  @Override
  protected final String getFragmentName() {
    return "ImageTattooFragment";
  }

  @Override
  protected final BasePresenter createPresenter() {
    return new TattooEditPresenter();
  }

  @Override
  protected final int getLayoutId() {
    return R.layout.fragment_tattoo_edit_layout;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (savedInstanceState != null) {
      // Restores the mode before setEraserMode at the end of this method applies it.
      this.isEraserMode = savedInstanceState.getBoolean("mEnableEraser", false);
    }

    this.eraserPreview = mActivity.findViewById(R.id.tattoo_eraser_preview);

    this.doodleUndoLayout = mActivity.findViewById(R.id.doodle_undo_layout);
    this.undoButton = mActivity.findViewById(R.id.doodle_undo);
    this.redoButton = mActivity.findViewById(R.id.doodle_redo);
    // Shown here, but setEraserMode below hides it again unless eraser mode is on.
    ViewUtils.setVisible(this.doodleUndoLayout, true);
    ViewUtils.setClickListener(this.undoButton, this);
    ViewUtils.setClickListener(this.redoButton, this);

    this.toolBarLayout = this.mActivity.findViewById(R.id.tattoo_tool_bar_layout);
    ViewUtils.setVisible(this.toolBarLayout, true);

    this.cancelButton = mActivity.findViewById(R.id.btn_tattoo_cancel);
    this.applyButton = mActivity.findViewById(R.id.btn_tattoo_apply);
    ViewUtils.applyTypeface(this.cancelButton, this.mContext);
    ViewUtils.applyTypeface(this.applyButton, this.mContext);
    ViewUtils.setClickListener(this.cancelButton, this);
    ViewUtils.setClickListener(this.applyButton, this);

    this.mSeekBar.setDefaultThumb();
    // Reset before the listener is attached; setEraserMode then loads the real value.
    this.mSeekBar.setValue(0);
    this.mSeekBar.setChangeListener(this);

    ViewUtils.setClickListener(this.mBtnEraser, this);
    ViewUtils.setClickListener(this.mBtnOpacity, this);
    ViewUtils.setClickListener(this.mBtnAdd, this);

    setEraserMode(isEraserMode);

  }

  @Override
  protected final Rect getContentRect(int viewWidth, int viewHeight) {
    // Leaves out the bottom 252.5 dp, which at a density of 2 is about 505 px.
    return new Rect(0, 0, viewWidth, viewHeight - DimensionUtils.dpToPx(this.mContext, 252.5F));
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // The key must match the one read in onViewCreated.
      outState.putBoolean("mEnableEraser", isEraserMode);
    }
  }

  @Override
  public void onClick(View v) {
    // Drops throttled repeat clicks, clicks while the grid is loading, and clicks after the
    // fragment is detached.
    if (!ClickGuard.isClickAllowed("sclick:button-click") || PhotoGridManager.getInstance(mContext).isLoading() || !this.isAdded()) {
      return;
    }

    switch (v.getId()) {
      case R.id.btn_add_tattoo:
        EventTracker.logEvent(this.getContext(), "BodyEdit", "Add", "");
        ((TattooEditPresenter) this.mPresenter).addTattoo();
        break;
      case R.id.btn_tattoo_apply:
        EventTracker.logEvent(this.getContext(), "BodyEdit", "Apply", "");
        ((TattooEditPresenter) this.mPresenter).apply();
        break;
      case R.id.btn_tattoo_cancel:
        EventTracker.logEvent(this.getContext(), "BodyEdit", "Cancel", "");
        ((TattooEditPresenter) this.mPresenter).cancel();
        break;
      case R.id.btn_tattoo_eraser:
        EventTracker.logEvent(this.getContext(), "BodyEdit", "Eraser", "");
        // The mode buttons only switch modes; setEraserMode decides whether they are enabled.
        this.setEraserMode(true);
        break;
      case R.id.btn_tattoo_opacity:
        EventTracker.logEvent(this.getContext(), "BodyEdit", "Opacity", "");
        this.setEraserMode(false);
        break;
      case R.id.doodle_redo:
        ((TattooEditPresenter) this.mPresenter).redo();
        break;
      case R.id.doodle_undo:
        ((TattooEditPresenter) this.mPresenter).undo();
        break;
    }
  }

  @Override
  public final void resetEditState() {
    this.setEraserMode(false);
    // Returns to opacity mode and disables the add button.
    this.mBtnAdd.setEnabled(false);
  }

  @Override
  public final void backToMainPage() {
    FragmentFactory.removeFragment(this.mActivity, this.getClass());
  }

  @Override
  public final void setToolBarClickable(boolean clickable) {
    if (this.toolBarLayout != null) {
      this.toolBarLayout.setClickable(clickable);
    }
  }

  @Override
  protected final boolean allowsBackPress() {
    return true;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Detaches the activity-owned views so they stop calling into this fragment; rebindButtons can
    // reattach cancel and apply.
    ViewUtils.setClickListener(this.applyButton, null);
    ViewUtils.setClickListener(this.cancelButton, null);

    ViewUtils.setClickListener(this.undoButton, null);
    ViewUtils.setClickListener(this.redoButton, null);

    ViewUtils.setVisible(this.doodleUndoLayout, false);
    ViewUtils.setVisible(this.toolBarLayout, false);
  }

  /**
   * Re-reads the selected tattoo into the controls, keeping the current mode.
   */
  public final void refreshState() {
    this.setEraserMode(isEraserMode);
  }

  public final void exitEraserMode() {
    this.setEraserMode(false);
  }

  public final void rebindButtons() {
    // Only cancel and apply are reattached; undo and redo stay unwired.
    ViewUtils.setClickListener(this.cancelButton, this);
    ViewUtils.setClickListener(this.applyButton, this);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only user drags are applied. In opacity mode the value is inverted into an alpha, e.g.
    // progress 25 gives 0.75.
    if (fromUser) {
      if (this.isEraserMode) {
        // The item's size is only updated when the preview view was found.
        if (this.eraserPreview != null) {
          // Inverse of the mapping in setEraserMode, e.g. progress 40 gives 15 + 0.4 * 45 = 33.
          float eraserSize = 15 + progress / 100F * 45;
          this.eraserPreview.setEraserSize(eraserSize);

          BodyItem item = GraphicsItemHelper2.getSelectedBodyItem();
          if (item != null) {
            item.setEraserSize(eraserSize);
          }
        }
      } else {
        ((TattooEditPresenter) this.mPresenter).setAlpha(((float) (100 - progress) / 100F));
      }
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // The preview appears only in eraser mode, sized from the current bar position.
    if (this.isEraserMode && this.eraserPreview != null) {
      this.eraserPreview.setVisibility(View.VISIBLE);
      float eraserSize = 15 + seekBar.getProgress() / 100F * 45;

      this.eraserPreview.setEraserSize(eraserSize);
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // Hidden on release whatever the mode.
    ViewUtils.setVisible(this.eraserPreview, false);
  }

  public final void handleBackPress() {
    // a second back press within 3 seconds cancels the edit
    if ((System.currentTimeMillis() - this.lastBackPressTime) < 3000L) {
      ((TattooEditPresenter) this.mPresenter).cancel();
      return;
    }

    // A press that does not cancel starts a new 3-second window and shows the tip.
    this.lastBackPressTime = System.currentTimeMillis();
    Toast.makeText(this.mContext, R.string.exit_tip, Toast.LENGTH_SHORT).show();
  }

  @Override
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(Object object) {
    if (object instanceof SaveRequestEvent) {
      switch (((SaveRequestEvent) object).type) {
        case 0:
          // A type 0 save request applies the edit unless a TattooFragment is showing.
          if (!FragmentStack.isShowing(this.mActivity, TattooFragment.class)) {
            ((TattooEditPresenter) this.mPresenter).apply();
          }
          break;
      }
    }
  }
}
