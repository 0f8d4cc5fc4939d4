/*
 * Fills the shared sticker-panel lists with the tattoo pages and hands them to a pager with tabs.
 * When the STORE_AUTOSHOW_NAME argument names a pack, the picker opens on that pack's page.
 * Tapping a tattoo runs onStickerApplied, which swaps this picker for ImageTattooFragment, while
 * Apply just closes it. The store button opens StoreListFragment on an unnamed back-stack entry. A
 * pack downloaded there later comes back through selectPanel, which rebuilds the page list when
 * the pack is not yet in it.
 */
package com.jalralin.collagemaker.activity.fragment.stickerfragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.adapter.StickerPagerAdapter;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.widget.HorizontalTabPageIndicator;
import com.jalralin.collagemaker.share.EventLogger2;
import com.jalralin.collagemaker.store.StoreListFragment;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.StoreStickerItem;

/**
 * The tattoo picker: the two bundled tattoo sets (general, body) and one page per downloaded
 * tattoo pack (stickerType 2). A tapped tattoo becomes a BodyItem on the canvas and the tattoo
 * editing panel (ImageTattooFragment) replaces this picker.
 */
public class TattooFragment extends StickerPanelBase implements HorizontalTabPageIndicator.OnTabClickListener {

    private ViewPager mViewPager;
    private HorizontalTabPageIndicator mPageIndicator;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tattoo_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the pager gets its adapter, so the page lists already hold the tattoo pages
        // when the pager first asks for them. The lists are static fields reached through
        // StickerPanelBase, so they are refilled on every view creation.
        loadTattooPanels();
        mViewPager = view.findViewById(R.id.view_pager);
        mPageIndicator = view.findViewById(R.id.page_indicator);
        mViewPager.setAdapter(new StickerPagerAdapter(getChildFragmentManager(), MODE_TATTOO));
        // Keeps one page on each side of the current one alive, so at most three panel fragments
        // hold views at once.
        mViewPager.setOffscreenPageLimit(1);
        mPageIndicator.setViewPager(mViewPager);
        mPageIndicator.setOnTabClickListener(this);
        if (getArguments() != null) {
            // The arguments outlive the view, and onViewCreated runs again whenever the view is
            // recreated. Without removing the name below, the picker would jump back to that pack
            // each time.
            String name = getArguments().getString("STORE_AUTOSHOW_NAME");
            if (name != null) {
                // The auto-show name is used once
                getArguments().remove("STORE_AUTOSHOW_NAME");
                // Runs after setViewPager, because selectPanel returns early while mViewPager is
                // still null.
                selectPanel(name);
            }
        }

        view.findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger2.logFeature(mContext, "ImageEdit", "Tattoo", "Apply");
                FragmentFactory.removeFragment(mActivity, TattooFragment.class);
            }
        });

        View storeBtn = view.findViewById(R.id.btn_store);
        // The store button is hidden whenever the store's item list is empty.
        boolean hasStore = !StoreManager.getInstance().getItems().isEmpty();
        storeBtn.setVisibility(hasStore ? View.VISIBLE : View.GONE);
        storeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger2.logFeature(mContext, "Store", "Entry", "Tattoo");
                StoreListFragment storeListFragment = new StoreListFragment();
                storeListFragment.setFromPage("TattooFragment");
                // The entry added here has no name. removeFragment pops such an entry by the
                // full_screen_fragment_for_store container id when the store page is closed
                // through it.
                mActivity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out)
                        .replace(R.id.full_screen_fragment_for_store, storeListFragment, StoreListFragment.class.getName())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        });
    }

    /** The bundled sets first, then the downloaded tattoo packs. */
    private static void loadTattooPanels() {
        // All five lists are cleared and appended in step, so index i means the same page in each.
        // A page added to one list must be added to all of them.
        sStickerPanelIcon.clear();
        sStickerPanelClass.clear();
        sStickerPanelLabel.clear();
        sStickerPanelNew.clear();
        sStickerPanelPro.clear();

        sStickerPanelIcon.add(R.drawable.tattoo_tab_general);
        sStickerPanelClass.add("GeneralStickerPanel");
        sStickerPanelLabel.add("GeneralTattoo");
        sStickerPanelNew.add(false);
        sStickerPanelPro.add(false);

        sStickerPanelIcon.add(R.drawable.tattoo_tab_body);
        sStickerPanelClass.add("BodyAbsStickerPanel");
        sStickerPanelLabel.add("BodyAbsTattoo");
        sStickerPanelNew.add(false);
        sStickerPanelPro.add(false);

        // Packs are skipped when their stickerType is not 2, when their packageName is already
        // listed, or when they are not downloaded. For example, three downloaded tattoo packs give
        // five pages, with the packs at indexes 2 to 4. Cloud pages get icon 0, not a drawable id.
        for (StoreStickerItem item : StoreManager.getInstance().getStickerItems()) {
            if (item.stickerType == 2 && !sStickerPanelLabel.contains(item.packageName)
                    && StoreManager.isDownloaded(item)) {
                sStickerPanelIcon.add(0);
                sStickerPanelClass.add("CloudStickerPanel");
                sStickerPanelLabel.add(item.packageName);
                sStickerPanelNew.add(false);
                sStickerPanelPro.add(false);
            }
        }
        LogUtils.log("TattooFragment", "tattoo panels = " + sStickerPanelLabel.size());
    }

    /**
     * Shows the page of the pack pkg; the page list is rebuilt first when the pack is new (just
     * downloaded from the store).
     */
    public final void selectPanel(String pkg) {
        if (mViewPager == null || pkg == null) {
            return;
        }
        // A missing label means the lists were built before this pack arrived. Both the adapter
        // and the indicator are notified so that the page count and the tabs match the rebuilt
        // lists.
        if (!sStickerPanelLabel.contains(pkg)) {
            loadTattooPanels();
            mViewPager.getAdapter().notifyDataSetChanged();
            mPageIndicator.notifyDataSetChanged();
        }
        // indexOf stays -1 when the pack is still absent after the rebuild, for example when it is
        // not downloaded. In that case the current page is left as it is. The false argument turns
        // off the scroll animation.
        int index = sStickerPanelLabel.indexOf(pkg);
        if (index >= 0) {
            mViewPager.setCurrentItem(index, false);
            mPageIndicator.setCurrentItem(index);
        }
    }

    /** A tattoo was added: the editing panel takes over. */
    @Override
    protected void onStickerApplied(String label, Uri uri, float scale) {
        // super runs first. Then this picker is removed and the editing panel is shown,
        // unanimated, on a back-stack entry named after its class, so removeFragment can pop it
        // later. A null mActivity skips the swap.
        super.onStickerApplied(label, uri, scale);
        if (mActivity != null) {
            FragmentFactory.removeFragment(mActivity, TattooFragment.class);
            FragmentFactory.showFragment(mActivity, ImageTattooFragment.class, null, false, true);
        }
    }

    @Override
    public void onTabClicked(int position) {
        // Only logs the tab's label; no page change is made here.
        LogUtils.log("TattooFragment", "tab " + getPanelLabel(position));
    }

    @Override
    public String getFragmentName() {
        return "TattooFragment";
    }
}
