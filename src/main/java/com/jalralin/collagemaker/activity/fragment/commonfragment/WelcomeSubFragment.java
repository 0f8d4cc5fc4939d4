/*
 * Shows a subscription offer during the welcome flow and drives a yearly purchase through
 * ProPresenter, which reports back through the BillingConsumeView callbacks showMessage,
 * onConsumeSuccess and onConsumeFailed. The price label is filled once from the stored price and
 * again whenever the presenter calls showMessage. A successful purchase closes the page and may
 * open a one-time celebration page.
 */
package com.jalralin.collagemaker.activity.fragment.commonfragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.mvp.billingpresenter.ProPresenter;
import com.jalralin.collagemaker.share.EventLogger;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.jalralin.collagemaker.view.billing.BillingConsumeView;

/**
 * The first welcome-flow offer of the yearly subscription: Buy starts the purchase, Back and
 * "keep the free version" close it.
 */
public class WelcomeSubFragment extends BaseMvpFragment<BillingConsumeView, ProPresenter> implements View.OnClickListener, BillingConsumeView {

    /**
     * The price label; it stays null until onViewCreated, which is why showMessage checks it.
     */
    private TextView mTvPrice;

    @Override
    protected ProPresenter createPresenter() {
        return new ProPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_welcome_sub_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventLogger.logEvent(getContext(), "Screen", getClass().getSimpleName());
        EventLogger.logEvent(getContext(), "Entry_Pro", "Guide");
        mTvPrice = view.findViewById(R.id.tv_tip);
        // Falls back to the literal shown here when BillingPrefs has no stored price for the
        // yearly SKU.
        showMessage(BillingPrefs.getPrice(getContext(), ProPresenter.SKU_YEARLY, "$7.99"));
    }

    @Override
    public boolean onBackPressed() {
        FragmentFactory.removeFragment(mActivity, getClass());
        // Returning true tells the host that Back was handled here, after this page has removed
        // itself.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_buy:
                EventLogger.logEvent(getContext(), "Entry_Pro_Cilck", "Guide");
                ((ProPresenter) mPresenter).startPurchase(mActivity, ProPresenter.SKU_YEARLY);
                break;
            case R.id.btn_back:
            case R.id.btn_keep:
                // Back and Keep share one branch; only the logged label tells them apart.
                EventLogger.logEvent(getContext(), "Guide_Sub", view.getId() == R.id.btn_keep ? "Keep" : "Back");
                FragmentFactory.removeFragment(mActivity, getClass());
                break;
            default:
                break;
        }
    }

    @Override
    public void showMessage(String price) {
        // The presenter can call this before the view exists or after the fragment is detached,
        // and getString needs an attached fragment, so both conditions are checked.
        if (isAdded() && mTvPrice != null) {
            mTvPrice.setText(getString(R.string.pro_price, price));
        }
    }

    @Override
    public void onConsumeSuccess() {
        EventLogger.logEvent(getContext(), "Entry_Pro_Success", "Guide");
        FragmentFactory.removeFragment(mActivity, getClass());
        // The flag is cleared before the celebration page is added, so that page appears only
        // after the first successful purchase.
        if (AppPreferences.isProCelebrateEnabled(mContext)) {
            AppPreferences.disableProCelebrate(mContext);
            FragmentFactory.addFragment(mActivity, ProCelebrateFrament.class, null, R.id.full_screen_fragment_container, true);
        }
    }

    @Override
    public void onConsumeFailed() {
    }
}
