/*
 * Shows the sticker store list: items come from the shared StoreManager, are filtered by the page
 * that opened the list, and using an item either hands its package to StoreActivity or selects it
 * in the open sticker and tattoo panels. onCreate registers as a data listener, then either
 * filters the cached items or starts a fetch when none are cached. The opening page is saved under
 * "mFrom" so the same filter applies after recreation. An optional STORE_AUTOSHOW_NAME argument
 * opens one item's detail page; this is tried once the view exists and again after each successful
 * data load, until a match is found.
 */
package com.jalralin.collagemaker.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.activity.MainActivity;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.StickerFragment;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.TattooFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.bean.StoreStickerItem;
import com.jalralin.collagemaker.R;

import java.util.Iterator;
import java.util.List;

public class StoreListFragment extends BaseStoreFragment {
    /**
     * Empty by default, which matches neither panel name, so filterVisibleItems then lists every
     * item.
     */
    private String fromPage = "";
    /**
     * Package name whose detail page should open automatically; read from the arguments in
     * onViewCreated and cleared once that page has been shown.
     */
    private String autoShowName;

    public final void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    @Override
    protected final StoreDetailFragment createDetailFragment() {
        return new StoreStickerDetailFragment();
    }

    @Override
    protected final List<StoreItem> getStoreItems() {
        return StoreManager.getInstance().getItems();
    }

    @Override
    protected final int getItemLayoutId() {
        return R.layout.item_store_banner;
    }

    @Override
    protected final int getHeaderCount() {
        return 2;
    }

    @Override
    protected final int getTopMarginBase() {
        return DimensionUtils.dpToPx(this.getContext(), 15.0f);
    }

    @Override
    protected final int getBannerMargin() {
        return DimensionUtils.dpToPx(this.getContext(), 20.0f);
    }

    @Override
    protected final void onUseItem(StoreItem storeBean) {
        if (this.getActivity() instanceof StoreActivity) {
            StoreActivity storeActivity = (StoreActivity)this.getActivity();
            // Inside StoreActivity the package is handed over with a tab index: stickerType 1
            // gives 0, and any other type gives 1 (type 2 gives 1).
            storeActivity.useSticker(storeBean.packageName, ((StoreStickerItem)storeBean).stickerType == 1 ? 0 : 1);
            return;
        }
        // Outside StoreActivity, each sticker or tattoo panel that is present selects the package,
        // and then this list removes itself.
        StickerFragment stickerFragment = (StickerFragment) FragmentFactory.findFragment((AppCompatActivity)this.getActivity(), StickerFragment.class);
        if (stickerFragment != null) {
            stickerFragment.selectPanel(storeBean.packageName);
        }
        TattooFragment tattooFragment = (TattooFragment)FragmentFactory.findFragment((AppCompatActivity)this.getActivity(), TattooFragment.class);
        if (tattooFragment != null) {
            tattooFragment.selectPanel(storeBean.packageName);
        }
        FragmentFactory.removeFragment((AppCompatActivity)this.getActivity(), StoreListFragment.class);
    }

    @Override
    protected final void setCountText(TextView textView, int count) {
        ViewUtils.setVisible(textView, true);
        ViewUtils.setText(textView, this.getString(R.string.sticker_count_desc, count));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Restores the opening page written by onSaveInstanceState, so the filter in
        // filterVisibleItems stays the same after recreation.
        if (bundle != null && bundle.containsKey("mFrom")) {
            this.fromPage = bundle.getString("mFrom", "");
        }
        List<StoreItem> list = StoreManager.getInstance().getItems();
        // The listener is registered before any fetch, so the result of fetchStoreData reaches
        // onDataLoaded.
        StoreManager.getInstance().addDataListener(this);
        // With nothing cached, filtering waits for the fetched data instead of running on an empty
        // list.
        if (list.isEmpty()) {
            StoreManager.getInstance().fetchStoreData();
            return;
        }
        this.filterVisibleItems(list);
    }

    @Override
    protected final void filterVisibleItems(List<StoreItem> list) {
        // Cleared first, so a repeated call replaces the list instead of appending duplicates.
        this.items.clear();
        for (StoreItem storeBean : list) {
            // Items with activeType -1 are never listed, whatever page opened the list.
            if (storeBean.activeType == -1) continue;
            if (this.fromPage.equals("StickerFragment")) {
                // Casts each item to StoreStickerItem, so every item must be one when fromPage names a
                // panel. The sticker panel sees type 1 only; the tattoo panel sees type 2 only;
                // any other fromPage lists everything.
                if (((StoreStickerItem)storeBean).stickerType != 1) continue;
                this.items.add(storeBean);
                continue;
            }
            if (this.fromPage.equals("TattooFragment")) {
                if (((StoreStickerItem)storeBean).stickerType != 2) continue;
                this.items.add(storeBean);
                continue;
            }
            this.items.add(storeBean);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Read here, after the view exists, so autoShowDetail can run at once when items are
        // already present.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.autoShowName = arguments.getString("STORE_AUTOSHOW_NAME");
        }
        if (this.items != null) {
            this.backButtonText.setText(R.string.sticker_text);
            ViewUtils.applyTypeface(this.backButtonText, this.getContext());
            this.autoShowDetail();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putString("mFrom", this.fromPage);
        }
    }

    private void autoShowDetail() {
        // Linear search for the first item whose packageName equals autoShowName ignoring case, so
        // "Cute" matches "cute". When nothing matches, autoShowName stays set and the search is
        // tried again on a later data load.
        if (this.autoShowName != null && this.items != null) {
            Iterator<StoreItem> iterator = this.items.iterator();
            do {
                if (!iterator.hasNext()) return;
                StoreItem storeBean = iterator.next();
                if (!storeBean.packageName.equalsIgnoreCase(this.autoShowName)) continue;
                // The field and the argument are both cleared, so the detail page opens once and
                // does not reopen after recreation or a later data load.
                this.autoShowName = null;
                if (this.getArguments() != null) {
                    this.getArguments().remove("STORE_AUTOSHOW_NAME");
                }
                // The detail page goes into the full-screen store container and onto the back
                // stack, so Back closes it and returns to this list. commitAllowingStateLoss lets
                // the commit go through even after state has been saved.
                Fragment fragment = new StoreStickerDetailFragment().init(storeBean, MainActivity.class.getSimpleName());
                FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out);
                transaction.add(R.id.full_screen_fragment_for_store, fragment, StoreStickerDetailFragment.class.getName());
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                return;
            } while (true);
        }
    }

    @Override
    public final void onDataLoaded(int code, boolean loaded) {
        super.onDataLoaded(code, loaded);
        // The retry runs only after a successful load, which covers the case where the items were
        // still empty when the view was created.
        if (!loaded) return;
        if (this.items == null) return;
        this.autoShowDetail();
    }
}
