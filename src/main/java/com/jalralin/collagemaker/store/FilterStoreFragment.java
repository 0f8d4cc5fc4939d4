/*
 * Supplies the filter category to the shared store list. It reads filter items from StoreManager,
 * opens FilterDetailFragment for details, and uses the banner layout with 15 dp and 20 dp spacing.
 * Using an item closes this fragment, then forwards the package name to StoreActivity, to a
 * visible filter fragment in the image or free editor, or to BatchEditActivity, depending on the
 * host. onCreate triggers a store fetch when the cached filter list is empty and otherwise filters
 * it.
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
import com.jalralin.collagemaker.activity.fragment.freefragment.FreeFilterFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageFilterFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.R;

import java.util.List;

public class FilterStoreFragment extends BaseStoreFragment {
    @Override
    protected final List<StoreItem> getStoreItems() {
        return StoreManager.getInstance().getFilterItems();
    }

    @Override
    protected final StoreDetailFragment createDetailFragment() {
        return new FilterDetailFragment();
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
        return DimensionUtils.dpToPx(getContext(), 15.0F);
    }

    @Override
    protected final int getBannerMargin() {
        return DimensionUtils.dpToPx(getContext(), 20.0F);
    }

    @Override
    protected final void onUseItem(StoreItem storeBean) {
        // Removed before dispatch, so the store closes even for a host that matches none of the
        // branches.
        FragmentFactory.removeFragment((AppCompatActivity) getActivity(), FilterStoreFragment.class);
        // The same code 2 goes to StoreActivity and BatchEditActivity here and in
        // FilterDetailFragment, so the list path and the detail path select the same way.
        if (getActivity() instanceof StoreActivity) {
            ((StoreActivity) getActivity()).onStoreItemSelected(storeBean.packageName, 2);
        } else if (getActivity() instanceof ImageEditActivity) {
            ImageFilterFragment filterFragment = (ImageFilterFragment) FragmentFactory
                    .findFragment((AppCompatActivity) getActivity(), ImageFilterFragment.class);
            // Unlike the background store there is no fallback search, so a hidden or absent
            // filter fragment means no selection.
            if (filterFragment != null && filterFragment.isVisible()) {
                filterFragment.selectFilter(storeBean.packageName);
            }
        } else if (getActivity() instanceof ImageFreeActivity) {
            FreeFilterFragment freeFilterFragment = (FreeFilterFragment) FragmentFactory
                    .findFragment((AppCompatActivity) getActivity(), FreeFilterFragment.class);
            // The free editor's filter fragment is looked up at the activity level and used only
            // while it is visible.
            if (freeFilterFragment != null && freeFilterFragment.isVisible()) {
                freeFilterFragment.selectFilter(storeBean.packageName);
            }
        } else if (getActivity() instanceof BatchEditActivity) {
            ((BatchEditActivity) getActivity()).onBgProgress(2, storeBean.packageName);
        }
    }

    @Override
    protected final void setCountText(TextView view, int count) {
        ViewUtils.setVisible(view, true);
        // Keeps the label visible and formats the count into the filter-specific string resource.
        ViewUtils.setText(view, getString(R.string.filter_count_desc, count));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty cached list triggers fetchStoreData and a non-empty one goes to
        // filterVisibleItems, never both.
        List<StoreItem> list = StoreManager.getInstance().getFilterItems();
        if (list.isEmpty()) {
            StoreManager.getInstance().fetchStoreData();
        } else {
            filterVisibleItems(list);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Labels the back button with the filter category name in the app typeface.
        backButtonText.setText(R.string.filter);
        ViewUtils.applyTypeface(backButtonText, getContext());
    }
}
