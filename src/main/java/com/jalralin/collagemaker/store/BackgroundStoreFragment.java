/*
 * Supplies the background category to the shared store list in BaseStoreFragment. The overrides
 * below provide the item list, the detail screen, the banner layout, the header count and the
 * margins. When an item is used, the store screen removes itself and passes the item's package
 * name to whichever host activity is showing it, either directly or through a background list
 * fragment found in the fragment tree. On creation it asks StoreManager to fetch store data when
 * no background items are cached, and otherwise hands the cached list to filterVisibleItems.
 */
package com.jalralin.collagemaker.store;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.activity.BatchEditActivity;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.activity.fragment.freefragment.FreeBgListFragment;
import com.jalralin.collagemaker.activity.fragment.freefragment.FreeBgRatioBorderFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.BackgroundListFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageCollageFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.R;

import java.util.List;

public class BackgroundStoreFragment extends BaseStoreFragment {
    @Override
    protected final List<StoreItem> getStoreItems() {
        // Reads the shared StoreManager singleton, so this is the same list that onCreate checks
        // for emptiness.
        return StoreManager.getInstance().getBackgroundItems();
    }

    @Override
    protected final StoreDetailFragment createDetailFragment() {
        return new StoreBgDetailFragment();
    }

    @Override
    protected final int getItemLayoutId() {
        // Shares the banner item layout with the filter store, while the font store uses its own
        // layout.
        return R.layout.item_store_banner;
    }

    @Override
    protected final int getHeaderCount() {
        // Returns a fixed two, the same value the filter and font stores return.
        return 2;
    }

    @Override
    protected final int getTopMarginBase() {
        // Converts 15 dp to pixels with the fragment's context at call time, so the result follows
        // screen density; at a density of 2.0 this gives 30 px.
        return DimensionUtils.dpToPx(getContext(), 15.0F);
    }

    @Override
    protected final int getBannerMargin() {
        // Uses 20 dp, twice the 10 dp banner margin of the font store.
        return DimensionUtils.dpToPx(getContext(), 20.0F);
    }

    @Override
    protected final void onUseItem(StoreItem storeBean) {
        // The store is removed before dispatch, so it closes even when none of the branches below
        // finds a receiver.
        FragmentFactory.removeFragment((AppCompatActivity) getActivity(), BackgroundStoreFragment.class);
        // Dispatch depends on the concrete host activity; a host matching none of the four types
        // gets only the removal above.
        if (getActivity() instanceof StoreActivity) {
            ((StoreActivity) getActivity()).onStoreItemSelected(storeBean.packageName, 4);
        } else if (getActivity() instanceof ImageEditActivity) {
            // In the image editor the background list may sit inside a visible collage fragment's
            // child manager or at the activity level, so both places are searched.
            ImageCollageFragment collageFragment = (ImageCollageFragment) FragmentFactory
                    .findFragment((AppCompatActivity) getActivity(), ImageCollageFragment.class);
            // When the collage fragment is missing or hidden, the lookup falls back to the
            // activity's own fragment manager.
            if (null != collageFragment && collageFragment.isVisible()) {
                BackgroundListFragment bgLFragment = (BackgroundListFragment) FragmentFactory
                        .findFragment(collageFragment.getChildFragmentManager(), BackgroundListFragment.class);
                if (null != bgLFragment) {
                    bgLFragment.selectBackgroundById(storeBean.packageName);
                }
            } else {
                BackgroundListFragment bgLFragment = (BackgroundListFragment) FragmentFactory
                        .findFragment((AppCompatActivity) getActivity(), BackgroundListFragment.class);
                if (null != bgLFragment) {
                    bgLFragment.selectBackgroundById(storeBean.packageName);
                }
            }
        } else if (getActivity() instanceof ImageFreeActivity) {
            FreeBgRatioBorderFragment bgRatioFragment = (FreeBgRatioBorderFragment) FragmentFactory
                    .findFragment((AppCompatActivity) getActivity(), FreeBgRatioBorderFragment.class);
            // In the free editor the list is searched only as a child of a visible ratio/border
            // fragment, with no fallback, so otherwise nothing is selected.
            if (null != bgRatioFragment && bgRatioFragment.isVisible()) {
                FreeBgListFragment bgLFragment = (FreeBgListFragment)
                        FragmentFactory.findFragment(bgRatioFragment.getChildFragmentManager(), FreeBgListFragment.class);
                if (null != bgLFragment) {
                    bgLFragment.selectBackgroundById(storeBean.packageName);
                }
            }
        } else if (getActivity() instanceof BatchEditActivity) {
            ((BatchEditActivity) getActivity()).onBgProgress(4, storeBean.packageName);
        }
    }

    @Override
    protected final void setCountText(TextView view, int count) {
        // Keeps the count label visible and formats the number into the background-specific
        // string, unlike the font store, which hides it.
        ViewUtils.setVisible(view, true);
        ViewUtils.setText(view, getString(R.string.bg_count_desc, count));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty shared list is taken to mean nothing has been loaded yet.
        List<StoreItem> list = StoreManager.getInstance().getBackgroundItems();
        if (list.isEmpty()) {
            // On this path no filtering happens, so filterVisibleItems runs only when items were
            // already cached.
            StoreManager.getInstance().fetchStoreData();
        }
        else {
            filterVisibleItems(list);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Labels the back button with the background category name and applies the app typeface to
        // it.
        backButtonText.setText(R.string.background);
        ViewUtils.applyTypeface(backButtonText, getContext());
    }
}
