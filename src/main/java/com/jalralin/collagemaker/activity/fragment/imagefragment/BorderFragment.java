/*
 * Shows two seek bars for the collage border width and the spacing between cells, and sends the
 * user's drags to BorderPresenter. updateSeekbars reads the current values from
 * GraphicsItemHelper2 when the view is created and each time the fragment is shown again. The
 * border row is hidden for templates that FrameLayoutUtils reports as custom. The space bar uses
 * one of two scales, chosen by TemplateUtils.isFixedSpaceTemplate. onProgressChanged checks the
 * template the same way, so reading and writing use the same scale.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.appdata.FrameLayoutUtils;
import com.jalralin.collagemaker.appdata.TemplateUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.presenter.imageedit.BorderPresenter;
import com.jalralin.collagemaker.presenter.view.BorderView;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.R;

public class BorderFragment extends BaseImageFragment
    implements SeekBar.OnSeekBarChangeListener, BorderView {
  @BindView(R.id.border_text_level)
  TextView mBorderLevel;
  @BindView(R.id.border_seekbar)
  SeekBar mBorderSeekbar;
  @BindView(R.id.space_text_level)
  TextView mSpaceLevel;
  @BindView(R.id.space_seekbar)
  SeekBar mSpaceSeekbar;
  @BindView(R.id.border_layout)
  LinearLayout mBorderLayout;

  /**
   * Scale between a stored space value and the space bar's progress for templates without fixed
   * spacing; for example, a value of 2.5 with divisor 10 shows as 25. The same divisor is passed
   * to setSpaceByDivisor, so reading and writing stay on one scale.
   */
  protected float mSpaceDivisor = 10.f;

  @Override
  protected final BasePresenter createPresenter() {
    return new BorderPresenter();
  }

  @Override
  protected final int getLayoutId() {
    return R.layout.fragment_border_layout;
  }

  @Override
  protected final String getFragmentName() {
    return "BorderFragment";
  }

  @Override
  protected final boolean isBorderOnly() {
    return false;
  }

  @Override
  protected final Rect getContentRect(int width, int height) {
    // Returns null, so this fragment gives no content rectangle of its own.
    return null;
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ViewUtils.applyTypeface(mContext, mBorderLevel);
    ViewUtils.applyTypeface(mContext, mSpaceLevel);
    // The seek bars are filled before the listeners are attached.
    updateSeekbars();
    this.mBorderSeekbar.setOnSeekBarChangeListener(this);
    this.mSpaceSeekbar.setOnSeekBarChangeListener(this);
  }

  /**
   * Loads both seek bars from the current template and the stored values; it is called on creation
   * and whenever the fragment becomes visible again.
   */
  public final void updateSeekbars() {
    int templateId = AppPreferences.getTemplateDrawableId(mContext,
        GraphicsItemHelper2.getTemplateId());
    boolean isFrame = FrameLayoutUtils.isCustomTemplate(templateId);
    ViewUtils.setVisible(mBorderLayout, !isFrame);
    if (!isFrame) {
      // The border fraction becomes a whole percent, truncated; for example, 0.357 becomes 35.
      int borderPercent =
          (int) (GraphicsItemHelper2.getBorderPercent(mContext) * 100.f);
      mBorderSeekbar.setProgress(borderPercent);
      mBorderLevel.setText(String.valueOf(borderPercent));
    }
    int space;
    if (TemplateUtils.isFixedSpaceTemplate(templateId)) {
      // ratio 1.0 maps to 0 and ratio 0.0 to 200 on the seek bar
      float spaceRatio =
          GraphicsItemHelper2.getSpaceRatio(mContext);
      // Example: a ratio of 0.75 gives 200 - 150 = 50.
      space = (int) (200.f - spaceRatio * 200.f);
    } else {
      float spaceValue =
          GraphicsItemHelper2.getSpaceValue(mContext);
      // Example: a space value of 3.0 with divisor 10 gives 3.0 * 100 / 10 = 30.
      space = (int) (spaceValue * 100.f / mSpaceDivisor);
    }
    mSpaceSeekbar.setProgress(space);
    mSpaceLevel.setText(String.valueOf(space));
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      // Reloads the bars on every show, so values or a template changed while the fragment was
      // hidden appear here.
      this.updateSeekbars();
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only drags count: setProgress calls from updateSeekbars must not push truncated values back.
    if (!fromUser) {
      return;
    }
    if (seekBar == this.mBorderSeekbar) {
      // Border progress 35 is sent as 0.35, the inverse of the percent mapping in updateSeekbars.
      this.mBorderLevel.setText(String.valueOf(progress));
      ((BorderPresenter) this.mPresenter).setBorderWidth(progress / 100.f);
    } else if (seekBar == this.mSpaceSeekbar) {
      // The template is looked up again on each drag, using the same test as updateSeekbars.
      int templateId = AppPreferences.getTemplateDrawableId(mContext,
          GraphicsItemHelper2.getTemplateId());
      if (TemplateUtils.isFixedSpaceTemplate(templateId)) {
        // Inverse of updateSeekbars: progress 50 is sent as 1.0 - 0.25 = 0.75.
        this.mSpaceLevel.setText(String.valueOf(progress));
        ((BorderPresenter) this.mPresenter).setSpaceWidth(1.0f - (progress / 200.0f));
      } else {
        // The raw progress and the divisor go to the presenter, which does the division.
        this.mSpaceLevel.setText(String.valueOf(progress));
        ((BorderPresenter) this.mPresenter).setSpaceByDivisor(progress, this.mSpaceDivisor);
      }
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }
}
