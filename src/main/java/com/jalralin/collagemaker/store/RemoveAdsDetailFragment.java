/*
 * Shows the remove-ads sale page and its buy button. The title and description come from the
 * store's remove-ads banner text for the device language, then from its English entry, and finally
 * from string resources. The buy button shows a price until billing prefs report the purchase, and
 * then it becomes a disabled button with a purchased icon. While the view exists, the fragment
 * listens to billing prefs. A change to the remove-ads key refreshes the button and tells every
 * BaseStoreFragment in the host activity to refresh its adapter.
 */
package com.jalralin.collagemaker.store;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.jalralin.collagemaker.store.bean.StoreBannerItem;
import com.jalralin.collagemaker.store.bean.StoreItemLinks;
import com.jalralin.collagemaker.R;

public class RemoveAdsDetailFragment extends Fragment implements 
	SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
    private TextView buyButton;
    private AppCompatImageView purchasedIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	return inflater.inflate(R.layout.fragment_store_removead_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);

	final StoreBannerItem bannerItem = StoreManager.getInstance().getRemoveAdsBanner();
	String title = null, desc = null;
	if (bannerItem != null && bannerItem.salePage != null) {
	    // The fallback works field by field: a local entry with an empty title but a description
	    // keeps its own description and takes only the English title.
	    StoreItemLinks link = bannerItem.salePage.textMap.get(DimensionUtils.getLanguage(view.getContext()));
	    StoreItemLinks link2 = bannerItem.salePage.textMap.get("en");
	    if (link != null) {
		title = link.key;
		desc = link.value;
	    }
	    if (TextUtils.isEmpty(title) && link2 != null) {
		title = link2.key;
	    }
	    if (TextUtils.isEmpty(desc) && link2 != null) {
		desc = link2.value;
	    }
	}
	// These resource strings cover a missing banner or sale page as well as empty text in both
	// languages.
	if (TextUtils.isEmpty(title)) {
	    title = getString(R.string.remove_ads);
	}
	if (TextUtils.isEmpty(desc)) {
	    desc = getString(R.string.remove_ads_desc);
	}
	buyButton = (TextView) view.findViewById(R.id.btn_buy);
	purchasedIcon = (AppCompatImageView) view.findViewById(R.id.icon_purchased);
	// Both buyButton and purchasedIcon must be assigned before this call, because updateBuyButton
	// uses both and only checks buyButton for null.
	updateBuyButton();
	TextView descText = (TextView) view.findViewById(R.id.tv_desc);
	TextView titleText = (TextView) view.findViewById(R.id.tv_title);
	AppCompatImageView bannerImage = (AppCompatImageView) view.findViewById(R.id.iv_removeads);
	// The post delays the resize until the view is attached and has layout params. For example, a
	// 1080 px wide screen gives a height of 1080 × 0.54933333 = 593 px after the int cast.
	bannerImage.post(new Runnable() {
		@Override
		public final void run() {
		    bannerImage.getLayoutParams().height = (int) (DimensionUtils.getScreenWidth(RemoveAdsDetailFragment.this.getContext()) * 0.54933333f);
		}
	    });
	titleText.setText(title);
	descText.setText(desc);
	view.findViewById(R.id.btn_back).setOnClickListener(this);
	// The listener is paired with the unregister in onDestroyView, so preference changes only
	// reach a fragment whose views exist.
	BillingPrefs.registerListener(this);
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();
	BillingPrefs.unregisterListener(this);
    }
    
    private void updateBuyButton() {
	if (buyButton == null) {
	    return;
	}
	// 0 and 8 below are View.VISIBLE and View.GONE, so the purchased icon replaces the price text.
	if (BillingPrefs.isRemoveAds(CollageMakerApplication.getAppContext())) {
	    buyButton.setText(null);
	    buyButton.setOnClickListener(null);
	    buyButton.setEnabled(false);
	    purchasedIcon.setVisibility(0);
	} else {
	    purchasedIcon.setVisibility(8);
	    // The price label follows the same chain as the title: device language, then English, then
	    // the "$2.99" literal. The result is passed to StoreManager.getPrice together with the
	    // remove-ads product id.
	    final StoreBannerItem bannerItem = StoreManager.getInstance().getRemoveAdsBanner(); String price = null;
	    if (bannerItem != null && bannerItem.salePage != null) {
		StoreItemLinks link = bannerItem.salePage.textMap.get(DimensionUtils.getLanguage(getActivity()));
		StoreItemLinks link2 = bannerItem.salePage.textMap.get("en");
		if (link != null) {
		    price = link.label;
		}
		if (TextUtils.isEmpty(price) && link2 != null) {
		    price = link2.label;
		}
	    }
	    if (TextUtils.isEmpty(price)) {
		price = "$2.99";
	    }
	    buyButton.setText(getString(R.string.remove_ads_buy, StoreManager.getInstance().getPrice("photocollage.photoeditor.collagemaker.removeads", price, false)));
	    buyButton.setOnClickListener(this);
	    buyButton.setEnabled(true);
	}
    }

    @Override
    public void onClick(final View view) {
	// Clicks that arrive after the fragment is detached or while its activity is finishing are
	// ignored.
	if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
	    return;
	}
	switch (view.getId()) {
	case R.id.btn_back:
	    // commitAllowingStateLoss lets the back button remove the fragment even after the activity
	    // has saved its state.
	    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.bottom_out).remove(this).commitAllowingStateLoss();
	    break;
	case R.id.btn_buy:
	    StoreManager.getInstance().purchase(getActivity(), "photocollage.photoeditor.collagemaker.removeads");
	    break;
	}
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String s) {
	LogUtils.log("StoreRemoveAdDetailFragment", "onSharedPreferenceChanged key = " + s);
	// Only the remove-ads key causes work; other preference changes are just logged.
	if ("photocollage.photoeditor.collagemaker.removeads".equals(s)) {
	    updateBuyButton();
	    for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
		if (fragment instanceof BaseStoreFragment) {
		    ((BaseStoreFragment) fragment).refreshAdapter();
		}
	    }
	}
    }
}
