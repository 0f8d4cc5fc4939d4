/*
 * Store detail screen for background packs: using an item hands its package name to whichever
 * screen opened the store, and saved state brings the item back from JSON. useStoreItem logs a use
 * event and then picks a route by the host activity's class. It either forwards the choice to
 * StoreActivity or removes the store fragments and selects the background in the host editor's
 * list. A batch editor receives onBgProgress with type 4 instead. loadSavedState refills storeBean
 * from the "mStoreBean" string in the bundle.
 */
package com.jalralin.collagemaker.store;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.BatchEditActivity;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.activity.ImageFreeActivity;
import com.jalralin.collagemaker.activity.fragment.freefragment.FreeBgListFragment;
import com.jalralin.collagemaker.activity.fragment.freefragment.FreeBgRatioBorderFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.BackgroundListFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageCollageFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.share.EventLogger2;
import com.jalralin.collagemaker.store.bean.StoreLetterItem;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreBgDetailFragment extends StoreDetailFragment {
    @Override
    final int getStoreTabIndex() {
        // Fixed tab position 3, reported to StoreDetailFragment for this item type.
        return 3;
    }

    @Override
    final void useStoreItem() {
        EventLogger2.logFeature(CollageMakerApplication.getAppContext(), "Store", "Use", "BgDetail");

        // Inside the store itself, the choice goes up with type 4 rather than being applied to an
        // editor.
        if(getActivity() instanceof StoreActivity) {
            ((StoreActivity) getActivity()).onStoreItemSelected(storeBean.packageName, 4);
        }else {
            // Both the detail fragment and the background store fragment are removed before the
            // editor's background list is looked up and given the selection.
            FragmentFactory.removeFragment((AppCompatActivity) getActivity(), StoreBgDetailFragment.class);
            FragmentFactory.removeFragment((AppCompatActivity) getActivity(), BackgroundStoreFragment.class);
            if(getActivity() instanceof ImageEditActivity){
                ImageCollageFragment collageFragment = (ImageCollageFragment) FragmentFactory.findFragment((AppCompatActivity) getActivity(), ImageCollageFragment.class);
                // While the collage fragment is visible, its background list sits in that
                // fragment's child manager; otherwise the list is searched at activity level. If
                // no list is found, the selection is skipped.
                if (collageFragment != null && collageFragment.isVisible()) {
                    BackgroundListFragment backgroundListFragment = (BackgroundListFragment) FragmentFactory.findFragment(collageFragment.getChildFragmentManager(), BackgroundListFragment.class);
                    if (backgroundListFragment != null) {
                        backgroundListFragment.selectBackgroundById(storeBean.packageName);
                    }
                } else {
                    BackgroundListFragment backgroundListFragment = (BackgroundListFragment) FragmentFactory.findFragment((AppCompatActivity) getActivity(), BackgroundListFragment.class);
                    if(backgroundListFragment != null){
                        backgroundListFragment.selectBackgroundById(storeBean.packageName);
                    }
                }
            }else if(getActivity() instanceof ImageFreeActivity){
                // In the free editor the list is nested two levels deep: it is found among the
                // children of FreeBgRatioBorderFragment, and if either fragment is missing nothing
                // is selected.
                FreeBgRatioBorderFragment fragment = (FreeBgRatioBorderFragment) FragmentFactory.findFragment((AppCompatActivity) getActivity(), FreeBgRatioBorderFragment.class);
                if(fragment != null){
                    FreeBgListFragment bgFragment = (FreeBgListFragment) FragmentFactory.findFragment(fragment.getChildFragmentManager(), FreeBgListFragment.class);
                    if(bgFragment != null) {
                        bgFragment.selectBackgroundById(storeBean.packageName);
                    }
                }
            }else if(getActivity() instanceof BatchEditActivity){
                ((BatchEditActivity) getActivity()).onBgProgress(4, storeBean.packageName);
            }
        }
    }

    @Override
    final void loadSavedState(Bundle bundle) {
        try {
            // Restores only when no storeBean is set yet, so an existing one is never overwritten;
            // a missing or empty string leaves it null.
            if(bundle != null && storeBean == null){
                String storeBeanJson = bundle.getString("mStoreBean");
                if(!TextUtils.isEmpty(storeBeanJson)) {
                    LogUtils.log("StoreBgDetailFragment", "restore storeBgBean from bundle");
                    storeBean = StoreLetterItem.parse(new JSONObject(storeBeanJson));
                }

            }
        } catch (JSONException e) {
            // Malformed JSON is logged and swallowed, so storeBean stays null.
            e.printStackTrace();
            LogUtils.log("StoreBgDetailFragment", "restore storeBgBean occur exception");
        }
    }

}
