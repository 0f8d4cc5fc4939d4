/*
 * Detail page for one sticker store item. Using the item closes this page and the store list, then
 * routes the package to whichever host is showing. StoreActivity and MainActivity each receive the
 * package name with a tab index chosen from stickerType; any other host has the package selected
 * in each sticker or tattoo panel that is open. When the fragment is restored without an item,
 * loadSavedState rebuilds the item from JSON stored under "mStoreBean".
 */
package com.jalralin.collagemaker.store;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.MainActivity;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.StickerFragment;
import com.jalralin.collagemaker.activity.fragment.stickerfragment.TattooFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.store.bean.StoreStickerItem;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreStickerDetailFragment extends StoreDetailFragment {
    @Override
    final int getStoreTabIndex() {
        return 0;
    }

    @Override
    final void useStoreItem() {
        // Both fragments are removed before the package is routed, so the store screens are closed
        // before the host switches to it.
        FragmentFactory.removeFragment((AppCompatActivity) getActivity(), StoreStickerDetailFragment.class);
        FragmentFactory.removeFragment((AppCompatActivity) getActivity(), StoreListFragment.class);
        if(this.getActivity() instanceof StoreActivity) {
            StoreActivity storeActivity = (StoreActivity) this.getActivity();
            String packageName = this.storeBean.packageName;
            int tabIndex;
            // Requires storeBean to be a StoreStickerItem. stickerType 1 maps to tab 0; any other value
            // maps to tab 1.
            if(((StoreStickerItem) this.storeBean).stickerType == 1) {
                tabIndex = 0;
            } else {
                tabIndex = 1;
            }

            storeActivity.useSticker(packageName, tabIndex);
        } else if(this.getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) this.getActivity();
            String packageName = this.storeBean.packageName;
            int tabIndex;
            // Same mapping as for StoreActivity: type 1 gives tab 0, and every other type gives
            // tab 1.
            if(((StoreStickerItem) this.storeBean).stickerType == 1) {
                tabIndex = 0;
            } else {
                tabIndex = 1;
            }

            mainActivity.useSticker(packageName, tabIndex);
        } else {
            // Fallback for any other host: each panel that is found selects the package, and
            // absent panels are skipped.
            StickerFragment stickerFragment = (StickerFragment) FragmentFactory.findFragment((AppCompatActivity) this.getActivity(), StickerFragment.class);
            if(stickerFragment != null) {
                stickerFragment.selectPanel(this.storeBean.packageName);
            }

            TattooFragment tattooFragment = (TattooFragment)FragmentFactory.findFragment((AppCompatActivity)this.getActivity(), TattooFragment.class);
            if(tattooFragment != null) {
                tattooFragment.selectPanel(this.storeBean.packageName);
            }
        }

    }

    @Override
    final void loadSavedState(Bundle bundle) {
        try {
            if(bundle != null) {
                // An item that is already set wins over the saved copy.
                if(this.storeBean == null) {
                    String storeBeanJson = bundle.getString("mStoreBean");
                    // Missing or empty JSON leaves storeBean null.
                    if(!TextUtils.isEmpty(storeBeanJson)) {
                        LogUtils.log("StoreStickerDetailFragment", "restore storeStickerBean from bundle");
                        this.storeBean = StoreStickerItem.fromJson(new JSONObject(storeBeanJson));
                    }
                }
            }

        }catch (JSONException e) {
            e.printStackTrace();
            LogUtils.log("StoreStickerDetailFragment", "restore storeStickerBean occur exception");
        }
    }

}
