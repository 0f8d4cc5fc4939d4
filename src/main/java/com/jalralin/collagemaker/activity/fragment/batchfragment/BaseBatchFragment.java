package com.jalralin.collagemaker.activity.fragment.batchfragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.jalralin.baseutils.widget.SpeedRecyclerView;
import com.jalralin.collagemaker.activity.fragment.base.BaseFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentStack;
import com.jalralin.collagemaker.activity.widget.BatchLayoutView;
import com.jalralin.collagemaker.activity.widget.BatchToolsMenuLayout;
import com.jalralin.collagemaker.mvpbatchview.FreeItemBaseView;
import com.jalralin.collagemaker.mvppresenter.BaseBatchPresenter;
import com.jalralin.collagemaker.mvpview.BaseBatchView;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.R;

/**
 * Base for batch editing panels. Shared views are looked up in the host activity, not in this
 * fragment's layout, so a view the activity lacks stays null. Page and message calls are passed on
 * to the activity.
 */
public abstract class BaseBatchFragment<V extends BaseBatchView, T extends BaseBatchPresenter<V>> extends BaseFragment<V, T> implements FreeItemBaseView<T> {
    protected FrameLayout bottomLayout;
    protected SpeedRecyclerView speedRecyclerView;
    protected BatchLayoutView fitLayoutView;
    protected BatchToolsMenuLayout batchToolsMenu;
    protected View middleLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        middleLayout = activity.findViewById(R.id.middle_layout);
        bottomLayout = (FrameLayout) activity.findViewById(R.id.bottom_layout);
        speedRecyclerView = (SpeedRecyclerView) activity.findViewById(R.id.speed_recyclerView);
        fitLayoutView = (BatchLayoutView) activity.findViewById(R.id.fit_layout_view);
        batchToolsMenu = (BatchToolsMenuLayout) activity.findViewById(R.id.batch_tools_menu);

        // The middle layout uses the front colour while a panel is open and switches back in
        // onDestroyView.
        setMiddleLayoutBackground(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setMiddleLayoutBackground(false);
    }

    private void setMiddleLayoutBackground(boolean isFront) {
        // Null when the activity has no middle_layout; the colour is then left unchanged.
        if (middleLayout != null) {
            final int colorId = isFront ? R.color.color_3b3d40 : R.color.color_25272a;
            middleLayout.setBackgroundColor(getResources().getColor(colorId));
        }
    }

    protected final void hideBatchToolsMenu() {
        ViewUtils.setViewVisible(batchToolsMenu, true);
    }

    @Override
    public final void refreshView() {
        // Does nothing until the strip has an adapter.
        if (speedRecyclerView != null && speedRecyclerView.getAdapter() != null) {
            speedRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Busy and loading states are ignored by batch panels.
     */
    @Override
    public final void setBusy(boolean show) {

    }

    @Override
    public final void setLoading(boolean show) {

    }

    @Override
    public final void showMessage(String msg) {
        // Unlike the other lookups, fitLayoutView is used without a check, so these two calls
        // require the activity to contain fit_layout_view.
        fitLayoutView.showMessage(msg);
    }

    @Override
    public final void hideLoading() {
        fitLayoutView.hideLoading();
    }

    @Override
    public final void openPage(Class clazz, Bundle bundle, boolean isRoot, boolean ignoreCheck) {
        FragmentFactory.openFragment(activity, clazz, bundle, isRoot, ignoreCheck);
    }

    @Override
    public final void closePage(Class clazz) {
        FragmentFactory.closeFragment(activity, clazz);
    }

    @Override
    public final boolean isPageOpen(final Class clazz) {
        return FragmentStack.isFragmentOpen(activity, clazz);
    }
}
