/*
 * Base presenter for the free-layout editor panels. It holds the activity, the shared
 * FreeItemEditor from FreeItemManager and the grid container from GraphicsItemHelper, and it
 * fetches the activity's ItemPanel only when asked.
 */
package com.jalralin.collagemaker.presenter.free;

import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.mvpview.BatchBackgroundView;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItem;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItemEditor;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItemManager;
import com.jalralin.collagemaker.photoproc.freeitem.ItemPanel;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridContainerItem;

public abstract class ImageFreePresenter<V extends BatchBackgroundView> extends BasePresenter<V>
{
    protected ImageFreeActivity mActivity;
    protected FreeItemEditor freeItemEditor;
    protected ItemPanel itemPanel;
    /**
     * Read at construction. getGraphicsItem reads it again only when it is null, so a replaced
     * container stays stale until updateGraphicsItem runs.
     */
    protected GridContainerItem graphicsItem;

    public ImageFreePresenter(ImageFreeActivity activity)
    {
        this.mActivity = activity;
        this.graphicsItem = (GridContainerItem) GraphicsItemHelper.getInstance().gridContainer;
        freeItemEditor = FreeItemManager.getInstance().getFreeItemEditor();
    }

    /**
     * Fetches itemPanel from the activity on each call, overwriting the field even with null, and
     * returns whether a panel exists. Callers check this before they use itemPanel.
     */
    protected final boolean initItemPanel() {
        if (mActivity != null)
        {
            itemPanel = mActivity.getItemPanel();
            if (itemPanel != null)
            {
                return true;
            }
        }
        return false;
    }

    public final void updateGraphicsItem(){
        graphicsItem = (GridContainerItem) GraphicsItemHelper.getInstance().gridContainer;
    }

    protected final GridContainerItem getGraphicsItem(){
        if (graphicsItem == null)
        {
            graphicsItem = (GridContainerItem) GraphicsItemHelper.getInstance().gridContainer;
        }
        return graphicsItem;
    }

    /**
     * With a null activity this does nothing.
     */
    public final void dispatchFreeItem(FreeItem freeItem)
    {
        if (this.mActivity != null)
        {
            this.mActivity.handleFreeItem(freeItem);
        }
    }

    /**
     * FreeBackgroundPresenter overrides this to restore editor state before it returns true.
     */
    public boolean onBackPressed()
    {
        return true;
    }
}
