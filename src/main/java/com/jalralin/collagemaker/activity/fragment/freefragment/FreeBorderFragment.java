/*
 * Shows the spacing and border controls of the free-layout editor. The spacing seek bar is seeded
 * from a stored preference, and the border seek bar's layout is kept hidden. Moving the spacing
 * bar updates its label and forwards the value to FreeBorderPresenter through setBorderProgress,
 * and the presenter calls back through refreshView to redraw. Each time the fragment is shown
 * again, updateViews re-hides the border layout and enables spacing only when at least one free
 * item exists.
 */
package com.jalralin.collagemaker.activity.fragment.freefragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.presenter.free.FreeBorderPresenter;
import com.jalralin.collagemaker.mvp.freeview.BorderView;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.R;

public class FreeBorderFragment extends FreeBaseFragment implements SeekBar.OnSeekBarChangeListener, BorderView {

    @BindView(R.id.border_text_level)
    TextView mBorderLevel;
    @BindView(R.id.space_icon)
    AppCompatImageView mSpaceIcon;
    @BindView(R.id.space_text_level) TextView mSpaceLevel;
    @BindView(R.id.space_seekbar) SeekBar mSpaceSeekbar;
    @BindView(R.id.border_layout)
    LinearLayout mBorderLayout;
    @BindView(R.id.border_seekbar)
    SeekBar mBorderSeekbar;

    @Override
    protected final String getFragmentName() {
        return "FreeBorderFragment";
    }

    @Override
    protected final BasePresenter createPresenter() {
        return new FreeBorderPresenter((ImageFreeActivity) getActivity());
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_free_border_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.applyTypeface(mContext, mBorderLevel);
        ViewUtils.applyTypeface(mContext, mSpaceLevel);

        // The label is set by hand because the listeners are attached only afterwards, so this
        // setProgress does not reach onProgressChanged and the presenter is not called with the
        // stored value.
        int pref = AppPreferences.getFreeBorderProgress(mContext);
        mSpaceSeekbar.setProgress(pref);
        mSpaceLevel.setText(String.valueOf(pref));

        updateViews();

        mBorderSeekbar.setOnSeekBarChangeListener(this);
        mSpaceSeekbar.setOnSeekBarChangeListener(this);
    }

    private void updateViews() {
        ViewUtils.setVisible(mBorderLayout, false);

        // With zero free items the spacing control is greyed out and disabled, and any positive
        // count enables it.
        int itemCount = GraphicsItemHelper2.getFreeItems().size();
        setSpaceEnabled(itemCount > 0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            updateViews();
        }
    }

    public final void setSpaceEnabled(boolean enable) {
        // Enabled tints the icon white (255, 255, 255) and disabled tints it grey (174, 174, 174).
        mSpaceIcon.setColorFilter(enable ? Color.rgb(255, 255, 255) : Color.rgb(174, 174, 174));
        mSpaceSeekbar.setEnabled(enable);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both seek bars share this listener, so the bar is identified by reference. The border
        // bar only updates its label and reaches no presenter. fromUser is ignored, so progress
        // set from code is forwarded too.
        if (seekBar == mBorderSeekbar) {
            mBorderLevel.setText(String.valueOf(progress));
        } else if (seekBar == mSpaceSeekbar) {
            mSpaceLevel.setText(String.valueOf(progress));

            ((FreeBorderPresenter) mPresenter).setBorderProgress(progress);
        }
    }

    /**
     * The photos' borders changed: the canvas redraws.
     */
    @Override
    public void refreshView() {
        refreshBatch();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
