package com.jalralin.collagemaker.activity;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.baseutils.widget.SpeedRecyclerView;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.widget.BatchLayoutView;
import com.jalralin.collagemaker.activity.widget.BatchToolsMenuLayout;

/**
 * Binds BatchEditActivity's @BindView fields to the views of activity_multi. Clicks are set by the
 * activity itself.
 */
public class BatchEditActivity_ViewBinding implements Unbinder {
    private BatchEditActivity target;

    public BatchEditActivity_ViewBinding(BatchEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BatchEditActivity_ViewBinding(BatchEditActivity target, View source) {
        this.target = target;
        target.mBgRecyclerView = Utils.findRequiredViewAsType(source, R.id.bg_recycleView, "field 'mBgRecyclerView'", RecyclerView.class);
        target.mTopBar = Utils.findRequiredView(source, R.id.top_tool_bar_layout, "field 'mTopBar'");
        target.mBannerAdLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'mBannerAdLayout'", ViewGroup.class);
        target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBtnBack'", LinearLayout.class);
        target.mBtnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'mBtnSave'", FrameLayout.class);
        target.mEditPage = Utils.findRequiredViewAsType(source, R.id.edit_page, "field 'mEditPage'", TextView.class);
        target.mTvFilter = Utils.findRequiredViewAsType(source, R.id.tv_filter, "field 'mTvFilter'", TextView.class);
        target.mBtnFilter = Utils.findRequiredViewAsType(source, R.id.btn_filter, "field 'mBtnFilter'", AppCompatImageView.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.batch_cards_seekBar, "field 'mSeekBar'", SeekBar.class);
        target.mFitLayoutView = Utils.findRequiredViewAsType(source, R.id.fit_layout_view, "field 'mFitLayoutView'", BatchLayoutView.class);
        target.mSpeedRecyclerView = Utils.findRequiredViewAsType(source, R.id.speed_recyclerView, "field 'mSpeedRecyclerView'", SpeedRecyclerView.class);
        target.mBatchToolsMenuLayout = Utils.findRequiredViewAsType(source, R.id.batch_tools_menu, "field 'mBatchToolsMenuLayout'", BatchToolsMenuLayout.class);
    }

    @Override
    public void unbind() {
        BatchEditActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBgRecyclerView = null;
        target.mTopBar = null;
        target.mBannerAdLayout = null;
        target.mBtnBack = null;
        target.mBtnSave = null;
        target.mEditPage = null;
        target.mTvFilter = null;
        target.mBtnFilter = null;
        target.mSeekBar = null;
        target.mFitLayoutView = null;
        target.mSpeedRecyclerView = null;
        target.mBatchToolsMenuLayout = null;
    }
}
