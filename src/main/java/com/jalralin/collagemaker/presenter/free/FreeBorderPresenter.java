/*
 * Presenter for the border slider of the free-layout editor. It stores the slider value and
 * applies it as a border ratio to every free item.
 */
package com.jalralin.collagemaker.presenter.free;

import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.mvp.freeview.BorderView;
import com.jalralin.collagemaker.photoproc.freeitem.FreeItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;

import java.util.Iterator;

public final class FreeBorderPresenter extends ImageFreePresenter<BorderView>
{
    @Override
    public final String getTag()
    {
        return "FreeBorderPresenter";
    }

    public FreeBorderPresenter(ImageFreeActivity activity)
    {
        super(activity);
    }

    @Override
    public final boolean isCloseOnBack() {
        return false;
    }

    /**
     * Skipped while the activity is finishing. The value is saved under "FreeBorderProgress" and
     * divided by 100, so 35 becomes 0.35. That ratio is set on each free item, then the view
     * refreshes once.
     */
    public final void setBorderProgress(int progress) {
        if (!this.mActivity.isFinishing()) {
            AppPreferences.getPrefs(this.context).edit().putInt("FreeBorderProgress", progress).apply();
            float ratio = (float)progress / 100.0F;
            Iterator iterator = GraphicsItemHelper2.getFreeItems().iterator();

            while(iterator.hasNext()) {
                FreeItem item = (FreeItem)iterator.next();
                item.setBorderRatio(ratio);
            }

            this.mView.refreshView();
        }
    }
}
