/*
 * Detail screen for a font store item. When recreated without an item, it restores one from the
 * mStoreBean JSON string as a StoreTattooItem. It reports tab index 2. On use it logs a click and
 * passes the item either to StoreActivity or, after closing the detail and font store fragments,
 * to the font panel nested in a visible text fragment.
 */
package com.jalralin.collagemaker.store;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageTextFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.TextFontPanel;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.share.EventLogger;
import com.jalralin.collagemaker.share.FontPanelUtils;
import com.jalralin.collagemaker.store.bean.StoreTattooItem;

import org.json.JSONException;
import org.json.JSONObject;

public class FontDetailFragment extends StoreDetailFragment {

    @Override
    final void loadSavedState(Bundle savedInstanceState) {
        try {
            // Restores only when recreated from a bundle with no item set; an empty string or a
            // JSON error leaves storeBean as it was.
            if (savedInstanceState != null && null == storeBean) {
                String storeJson = savedInstanceState.getString("mStoreBean");
                if (!TextUtils.isEmpty(storeJson)) {
                    LogUtils.log("StoreFontDetailFragment", "restore storeFontBean from bundle");
                    // Fonts are restored as StoreTattooItem, the same type the use path below
                    // checks for.
                    storeBean = StoreTattooItem.parse(new JSONObject(storeJson));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.log("StoreFontDetailFragment", "restore storeFontBean occur exception");
        }
    }

    @Override
    final int getStoreTabIndex() {
        return 2;
    }

    @Override
    final void useStoreItem() {
        EventLogger.logEvent(getActivity(), "Click_Use", "FontDetail");
        if (getActivity() instanceof StoreActivity) {
            ((StoreActivity)getActivity()).onStoreItemSelected(storeBean.packageName, 3);
        } else if (storeBean instanceof StoreTattooItem) {
            FragmentFactory.removeFragment((AppCompatActivity) getActivity(), FontDetailFragment.class);
            FragmentFactory.removeFragment((AppCompatActivity) getActivity(), FontStoreFragment.class);

            ImageTextFragment textFragment = (ImageTextFragment) FragmentFactory
                    .findFragment((AppCompatActivity) getActivity(), ImageTextFragment.class);
            if (textFragment != null && textFragment.isVisible()) {
                // The font panel is a child of the text fragment, so it is searched in that
                // fragment's child manager rather than the activity's.
                TextFontPanel fontPanel = (TextFontPanel)
                        FragmentFactory.findFragment(textFragment.getChildFragmentManager(), TextFontPanel.class);
                if (null != fontPanel) {
                    // The panel receives a font file path derived from the item, not its package
                    // name.
                    fontPanel.selectFont(FontPanelUtils.getFontPath((StoreTattooItem)storeBean));
                }
            }
        }
    }
}
