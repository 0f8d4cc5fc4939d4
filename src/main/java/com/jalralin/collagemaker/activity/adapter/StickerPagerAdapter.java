/*
 * Pages sticker panels in a view pager. Each position gets a new panel fragment from
 * StickerPanelBase, built with that position's panel type and the mode given at construction. Tab
 * icons, marks and highlights also come from StickerPanelBase. A tab's icon path is looked up in
 * the store by that position's store id.
 */
package com.jalralin.collagemaker.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jalralin.collagemaker.activity.fragment.stickerfragment.StickerPanelBase;
import com.jalralin.collagemaker.activity.widget.PagerTabProvider;
import com.jalralin.collagemaker.store.StoreManager;

public final class StickerPagerAdapter extends FragmentStatePagerAdapter
        implements PagerTabProvider {
    /**
     * Always replaced by the constructor argument.
     */
    private int mode = 1;

    public StickerPagerAdapter(FragmentManager fm, int mode) {
        super(fm);
        this.mode = mode;
    }

    @Override
    public final Fragment getItem(int position) {
        return StickerPanelBase.newInstance(position, StickerPanelBase.getPanelType(position), mode);
    }

    @Override
    public final CharSequence getPageTitle(int pos) {
        // Every page title is empty.
        return "";
    }

    @Override
    public final int getCount() {
        return StickerPanelBase.getPanelCount();
    }

    @Override
    public final int getTabIconRes(int position) {
        return StickerPanelBase.getTabIconRes(position);
    }

    @Override
    public final String getTabIconPath(int position) {
        return StoreManager.getInstance().getIconPath(StickerPanelBase.getStoreId(position));
    }

    @Override
    public final boolean isTabMarked(int position) {
        return StickerPanelBase.isTabMarked(position);
    }

    @Override
    public final boolean isTabHighlighted(int position) {
        return StickerPanelBase.isTabHighlighted(position);
    }

    // Forces the pager to recreate every page on notifyDataSetChanged
    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        try {
            // A NullPointerException from the base class is caught and printed to standard output,
            // so the pager update ends without throwing.
            super.finishUpdate(container);
        } catch (NullPointerException e) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }
}
