/*
 * Lets the user tune the blur background through FreeBackgroundPresenter. Opening the page
 * switches the background to blur, and the slider sends each level to the presenter. Cancel and
 * Back ask the presenter to restore what was there, while Apply only closes. The presenter gets
 * the background id from the "BG_ID" argument, which is null when no arguments were given.
 */
package com.jalralin.collagemaker.activity.fragment.freefragment;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.mvp.freeview.BackgroundView;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItemManager;
import com.jalralin.collagemaker.presenter.free.FreeBackgroundPresenter;

/**
 * The blur background's page: a slider for the blur level (0..4). Apply keeps it; Cancel and Back
 * put back the background the page was opened with. Closed when the last photo goes.
 */
public class FreeBackgroundFragment extends FreeBaseFragment implements BackgroundView,
        SeekBar.OnSeekBarChangeListener {
    private SeekBar mBlurSeekBar;
    private TextView mBlurLevel;

    @Override
    protected BasePresenter createPresenter() {
        String id = getArguments() != null ? getArguments().getString("BG_ID") : null;
        return new FreeBackgroundPresenter((ImageFreeActivity) getActivity(), id);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_free_background;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBlurSeekBar = (SeekBar) view.findViewById(R.id.free_blur_seekbar);
        mBlurLevel = (TextView) view.findViewById(R.id.free_blur_level);
        ((FreeBackgroundPresenter) mPresenter).applyBlurBackground();
        // A negative stored level is shown as 0; for example, -1 becomes 0.
        int level = Math.max(0, FreeItemManager.getInstance().getFreeItemEditor().getBlurLevel());
        mBlurSeekBar.setMax(4);
        mBlurSeekBar.setProgress(level);
        mBlurLevel.setText(String.valueOf(level));
        // The listener is attached after the initial setProgress, so showing the stored level does
        // not send that level back to the presenter.
        mBlurSeekBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply only closes the page; the level the slider already sent stays in place.
                closePage(FreeBackgroundFragment.class);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FreeBackgroundPresenter) mPresenter).onBackPressed();
                // Restores first and then closes, the same as Back does.
                closePage(FreeBackgroundFragment.class);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs on every change, whether or not it comes from the user, and each change goes
        // straight to the presenter, so the background updates while dragging.
        mBlurLevel.setText(String.valueOf(progress));
        ((FreeBackgroundPresenter) mPresenter).setBlurLevel(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Puts back the background the page was opened with; the page then closes.
     */
    @Override
    public boolean onBackPressed() {
        ((FreeBackgroundPresenter) mPresenter).onBackPressed();
        // Returning false leaves closing the page to the caller once the restore is done.
        return false;
    }
}
