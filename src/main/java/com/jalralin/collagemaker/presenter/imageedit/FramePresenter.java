/*
 * onCreate saves the grid's frame type, frame scale and border. applyFrame and applyFitScale
 * change the grid and refresh it, and cancel writes the saved values back. Both apply and cancel
 * remove the frame fragment from the activity. Without a grid at onCreate, the saved values stay
 * at type 0, scale 0.75 and border 0.
 */
package com.jalralin.collagemaker.presenter.imageedit;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageFrameFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.mvp.view.FrameView;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridContainerItem;

/**
 * The shape frame of the collage (type 0 none, 1..14 a shape, at scale 0.5..1 of the canvas) and,
 * without a frame, the "fit" scale of the photo on its canvas (an even border around it). Cancel
 * puts back what was set when the panel opened.
 */
public class FramePresenter extends BasePresenter<FrameView> {
    private static final String TAG = "FramePresenter";
    private int savedType;
    /**
     * Default that cancel and removeFrame use when no grid existed at onCreate.
     */
    private float savedScale = 0.75f;
    private float savedBorder;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean isCloseOnBack() {
        return true;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        if (grid != null) {
            savedType = grid.getFrameType();
            savedScale = grid.getFrameScale();
            savedBorder = grid.getBorder();
        }
    }

    public void applyFrame(Rect contentRect, int type, float scale) {
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        if (grid == null) {
            return;
        }
        // contentRect is only logged, so updateFrameScale can pass null.
        grid.setFrameType(type);
        grid.setFrameScale(scale);
        LogUtils.log(TAG, "frame " + type + " at " + scale + " in " + contentRect);
        GraphicsItemHelper.getInstance().refresh();
    }

    public void removeFrame(Rect contentRect) {
        // Type 0 drops the shape but keeps the grid's current scale; savedScale is used only when
        // there is no grid, and applyFrame then returns anyway.
        applyFrame(contentRect, 0, GraphicsItemHelper2.getGridContainerItem() != null
                ? GraphicsItemHelper2.getGridContainerItem().getFrameScale() : savedScale);
    }

    public void updateFrameScale(int type, float scale) {
        applyFrame(null, type, scale);
    }

    /** Seek bar progress 0..20 as the photo's scale on its canvas, 0.5..1. */
    public float getFitScale(int progress) {
        // Progress is clamped to 0..20 and each step adds 0.025, e.g. 10 gives 0.75 and 25 gives
        // 1.
        return 0.5f + Math.max(0, Math.min(20, progress)) / 40f;
    }

    /** Shrinks the photo on its canvas to this scale by an even border around it. */
    public void applyFitScale(float scale) {
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        if (grid != null) {
            // The border is twice the shrink: scale 0.75 gives 0.5, scale 0.5 gives 1 and scale 1
            // gives 0.
            grid.setBorder(Math.max(0f, Math.min(1f, (1f - scale) * 2f)));
            GraphicsItemHelper.getInstance().refresh();
        }
    }

    /** Keeps the frame and closes the panel. */
    public void apply() {
        close();
    }

    /** Puts back the frame and border of the panel's start and closes the panel. */
    public void cancel() {
        GridContainerItem grid = GraphicsItemHelper2.getGridContainerItem();
        if (grid != null) {
            grid.setFrameType(savedType);
            grid.setFrameScale(savedScale);
            // The border is restored as well, because applyFitScale changes it.
            grid.setBorder(savedBorder);
            GraphicsItemHelper.getInstance().refresh();
        }
        close();
    }

    private void close() {
        // Only a view that is a fragment attached to an AppCompatActivity is removed; otherwise
        // the panel stays.
        if (mView instanceof Fragment && ((Fragment) mView).getActivity() instanceof AppCompatActivity) {
            FragmentFactory.removeFragment((AppCompatActivity) ((Fragment) mView).getActivity(),
                    ImageFrameFragment.class);
        }
    }
}
