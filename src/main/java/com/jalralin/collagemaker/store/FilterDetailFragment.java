/*
 * Detail screen for a filter store item, built on StoreDetailFragment. When the fragment is
 * recreated without an item, it restores one from a JSON string saved under mStoreBean. It also
 * reports its store tab index. On use it logs an event and routes the item's package name either
 * to StoreActivity or, after closing the detail and filter store fragments, to the filter fragment
 * of the current editor activity.
 */
package com.jalralin.collagemaker.store;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.BatchEditActivity;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.activity.fragment.freefragment.FreeFilterFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageFilterFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.share.EventLogger2;
import com.jalralin.collagemaker.store.bean.StoreColorItem;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterDetailFragment extends StoreDetailFragment {
    @Override
    final void loadSavedState(Bundle savedInstanceState) {
        try {
            // Restores only when a bundle exists and no item is set yet, so an item already
            // provided is never overwritten.
            if (savedInstanceState != null && null == storeBean) {
                String storeJson = savedInstanceState.getString("mStoreBean");
                // A missing or empty string leaves storeBean null, and a parse error caught below
                // leaves it unchanged.
                if (!TextUtils.isEmpty(storeJson)) {
                    LogUtils.log("StoreFilterDetailFragment", "restore storeFilterBean from bundle");
                    // The saved JSON is parsed as a StoreColorItem; text that does not parse
                    // raises JSONException, which is caught and logged.
                    storeBean = StoreColorItem.parse(new JSONObject(storeJson));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.log("StoreFilterDetailFragment", "restore storeFilterBean occur exception");
        }
    }

    @Override
    final int getStoreTabIndex() {
        // Returns 1 as this screen's tab index, where the font detail returns 2.
        return 1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    final void useStoreItem() {
        EventLogger2.logFeature(CollageMakerApplication.getAppContext(),
                "Store", "Use", "FilterDetail");
        // Inside StoreActivity the selection is handed over without removing any fragment; every
        // other host first closes both the detail and filter store screens.
        if (getActivity() instanceof StoreActivity) {
            ((StoreActivity) getActivity()).onStoreItemSelected(storeBean.packageName, 2);
        } else {
            // Both the detail screen and its list are removed before selection, leaving the
            // editor's own filter fragment to be looked up.
            FragmentFactory.removeFragment((AppCompatActivity) getActivity(), FilterDetailFragment.class);
            FragmentFactory.removeFragment((AppCompatActivity) getActivity(), FilterStoreFragment.class);
            if (getActivity() instanceof StoreActivity) {
                ((StoreActivity) getActivity()).onStoreItemSelected(storeBean.packageName, 2);
            } else if (getActivity() instanceof ImageEditActivity) {
                ImageFilterFragment filterFragment = (ImageFilterFragment) FragmentFactory
                        .findFragment((AppCompatActivity) getActivity(), ImageFilterFragment.class);
                // Selects only when the editor's filter fragment exists and is visible; otherwise
                // the screens are closed without selecting anything.
                if (filterFragment != null && filterFragment.isVisible()) {
                    filterFragment.selectFilter(storeBean.packageName);
                }
            } else if (getActivity() instanceof ImageFreeActivity) {
                FreeFilterFragment freeFilterFragment = (FreeFilterFragment) FragmentFactory
                        .findFragment((AppCompatActivity) getActivity(), FreeFilterFragment.class);
                if (freeFilterFragment != null && freeFilterFragment.isVisible()) {
                    freeFilterFragment.selectFilter(storeBean.packageName);
                }
            } else if (getActivity() instanceof BatchEditActivity) {
                ((BatchEditActivity) getActivity()).onBgProgress(2, storeBean.packageName);
            }
        }
    }
}
