/*
 * Edits the selected tattoo from the tattoo panel and keeps enough state to undo a whole panel
 * session. On create, and again after every apply or cancel, it snapshots the edit state of every
 * BodyItem on the canvas. cancel restores those snapshots, and apply locks all tattoos and clears
 * their redo history. Both reset the eraser and ask the view to close the panel. The eraser flag
 * is pushed into each BodyItem and into DoodleView's global draw mode, so it is always switched
 * off again on close or destroy.
 */
package com.jalralin.collagemaker.presenter.imageedit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.jalralin.collagemaker.activity.fragment.stickerfragment.TattooFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.photoproc.graphicsitems.BodyItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.DoodleView;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.presenter.view.TattooEditView;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Drives the tattoo editing panel on the selected tattoo (BodyItem): opacity, eraser (the canvas
 * touch layer rubs the tattoo out), undo/redo of erase strokes, apply, and cancel, which puts
 * every tattoo back to how it was when the panel opened.
 */
public final class TattooEditPresenter extends BasePresenter<TattooEditView> {

    /**
     * Keyed by object identity, so each tattoo gets its own snapshot even if two items were equal
     * by equals().
     */
    private final Map<BodyItem, BodyItem.EditState> mOpenStates = new IdentityHashMap<>();
    /**
     * Tells finishEditing whether the eraser has to be turned off.
     */
    private boolean mEraserEnabled;

    @Override
    public String getTag() {
        return "TattooEditPresenter";
    }

    @Override
    public boolean isCloseOnBack() {
        return false;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // Taken on create, so a cancel before any apply returns every tattoo to its state when the
        // panel opened.
        recordOpenStates();
    }

    private void recordOpenStates() {
        mOpenStates.clear();
        for (GraphicItem item : GraphicsItemHelper2.getGraphicItems()) {
            if (item instanceof BodyItem) {
                mOpenStates.put((BodyItem) item, ((BodyItem) item).getEditState());
            }
        }
    }

    /** Eraser on: finger strokes on the canvas rub out the selected tattoo. */
    public void setEraserEnabled(boolean enabled) {
        mEraserEnabled = enabled;
        BodyItem selected = GraphicsItemHelper2.getSelectedBodyItem();
        for (GraphicItem item : GraphicsItemHelper2.getGraphicItems()) {
            if (item instanceof BodyItem) {
                ((BodyItem) item).setEraserEnabled(enabled && item == selected);
            }
        }
        // DoodleView turns canvas touches into eraser strokes only in this mode.
        DoodleView.setDrawMode(enabled ? DoodleView.MODE_TATTOO_ERASER : DoodleView.MODE_NONE);
    }

    /** Opacity 0..1 of the selected tattoo. */
    public void setAlpha(float alpha) {
        BodyItem item = GraphicsItemHelper2.getSelectedBodyItem();
        if (item != null) {
            item.setAlpha(alpha);
            // Opacity changes mark the collage as changed; undo and redo only redraw.
            GraphicsItemHelper2.setDirty(true);
            DoodleView.refreshCanvas();
        }
    }

    public void undo() {
        BodyItem item = GraphicsItemHelper2.getSelectedBodyItem();
        // undo returns false when there is nothing to undo, and the canvas is then not redrawn.
        if (item != null && item.undo()) {
            DoodleView.refreshCanvas();
        }
    }

    public void redo() {
        BodyItem item = GraphicsItemHelper2.getSelectedBodyItem();
        if (item != null && item.redo()) {
            DoodleView.refreshCanvas();
        }
    }

    /** Keeps the edits, marks the tattoos applied (locked) and closes the panel. */
    public void apply() {
        for (GraphicItem item : GraphicsItemHelper2.getGraphicItems()) {
            if (item instanceof BodyItem) {
                ((BodyItem) item).clearRedo();
                ((BodyItem) item).setLocked(true);
            }
        }
        finishEditing();
        GraphicsItemHelper2.setDirty(true);
        if (isViewAttached()) {
            mView.backToMainPage();
        }
    }

    /** Puts every tattoo back to its state when the panel opened and closes the panel. */
    public void cancel() {
        // Walks the snapshots before finishEditing clears them and takes new ones of the restored
        // states.
        for (Map.Entry<BodyItem, BodyItem.EditState> entry : mOpenStates.entrySet()) {
            entry.getKey().restoreEditState(entry.getValue());
        }
        finishEditing();
        DoodleView.refreshCanvas();
        if (isViewAttached()) {
            mView.backToMainPage();
        }
    }

    /** Keeps the edits so far and goes back to the tattoo picker for another tattoo. */
    public void addTattoo() {
        // Read before apply, which closes the panel through backToMainPage; mView is null or not a
        // Fragment when no panel is attached.
        AppCompatActivity activity = mView instanceof Fragment
                ? (AppCompatActivity) ((Fragment) mView).getActivity() : null;
        apply();
        if (activity != null) {
            FragmentFactory.showFragment(activity, TattooFragment.class, null, true, true);
        }
    }

    private void finishEditing() {
        if (mEraserEnabled) {
            setEraserEnabled(false);
        }
        // New snapshots make the current state the base for the next cancel.
        mOpenStates.clear();
        recordOpenStates();
    }

    @Override
    public void onDestroy() {
        // Always resets DoodleView's global mode, so a destroyed panel can't leave the canvas in
        // eraser mode.
        setEraserEnabled(false);
        super.onDestroy();
    }
}
