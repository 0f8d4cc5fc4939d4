/*
 * Shows a subscription screen for one yearly product: a banner list, the price in a tip line and
 * in a slide-up terms panel, a buy button and a back button. onViewCreated reads the optional
 * PRO_FROM argument, which tags the entry, click and success events, and fills in the stored
 * price; showMessage replaces that price later. Taps reach onClick, which closes the fragment,
 * shows or hides the terms panel, or asks the presenter to start the purchase. The purchase
 * outcome comes back through onConsumeSuccess or onConsumeFailed.
 */
package com.jalralin.collagemaker.activity.fragment.commonfragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.activity.adapter.ProBannerAdapter;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.mvp.billingpresenter.ProPresenter;
import com.jalralin.collagemaker.view.billing.BillingConsumeView;
import com.jalralin.collagemaker.share.EventLogger;
import com.jalralin.collagemaker.share.EventLogger2;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.jalralin.collagemaker.R;

public class SubscribeProFragment extends BaseMvpFragment<BillingConsumeView, ProPresenter> implements View.OnClickListener, BillingConsumeView {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.tv_buy)
    TextView mBtnBuy;

    @BindView(R.id.tv_details)
    TextView mTvDetails;

    /**
     * Not bound by annotation because it lives inside the terms panel; it is looked up in
     * onViewCreated, and showMessage relies on that having happened.
     */
    private TextView mTvConditions;

    @BindView(R.id.tv_tip)
    TextView mTvTip;

    @BindView(R.id.btn_back)
    AppCompatImageView mBtnBack;

    @BindView(R.id.layout_pro_details)
    View mProDetails;

    /**
     * Stays null when the fragment has no arguments or no PRO_FROM key, and it is then logged as
     * null; TextUtils.equals accepts null, so the Guide check simply fails.
     */
    private String mProFrom;

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_subscribe_pro_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventLogger.logEvent(getContext(), "Screen", SubscribeProFragment.this.getClass().getSimpleName());
        if (getArguments() != null) {
            mProFrom = getArguments().getString("PRO_FROM");
        }

        // Coming from the guide, the back button shows the "no" icon instead
        if (TextUtils.equals(mProFrom, "Guide")) {
            mBtnBack.setImageResource(R.drawable.icon_no2);
        }

        EventLogger.logEvent(getContext(), "Entry_Pro", mProFrom);

        LinearLayoutManager manager = new LinearLayoutManager(mRecyclerView.getContext());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(new ProBannerAdapter());

        // The price is looked up under the yearly product id, with "$7.99" passed as the fallback
        // argument. The same string fills both the tip and the terms text, so they agree until
        // showMessage supplies a new price.
        String price = BillingPrefs.getPrice(mContext, "photocollage.photoeditor.collagemaker.vip.yearly", "$7.99");
        mTvTip.setText(getString(R.string.pro_price, price));

        // The underline flag is added to the paint's flags (anti-aliasing stays).
        mTvDetails.getPaint().setFlags(mTvDetails.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mTvConditions = mProDetails.findViewById(R.id.tv_conditions);
        mTvConditions.setText(getString(R.string.subscription_detail, price));
    }

    @OnClick
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                FragmentFactory.removeFragment(mActivity, SubscribeProFragment.class);
                break;
            case R.id.tv_details:
                // The panel is made visible before the push-up animation starts, so the animation
                // runs on a shown view; details_btn_back and onBackPressed reverse this.
                ViewUtils.setVisible(mProDetails, true);
                ViewUtils.startAnimation(mProDetails, AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in));
                break;
            case R.id.tv_buy:
                EventLogger2.logFeature(getContext(), "Pro", "BtnBuy", "");
                EventLogger.logEvent(mContext, "Entry_Pro_Cilck", mProFrom);

                ((ProPresenter) mPresenter).startPurchase(mActivity, "photocollage.photoeditor.collagemaker.vip.yearly");
                break;
            case R.id.details_btn_back:
                ViewUtils.setVisible(mProDetails, false);
                ViewUtils.startAnimation(mProDetails, AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out));
        }
    }

    @Override
    protected final String getFragmentName() {
        return "SubscribeFragment";
    }

    @Override
    public final boolean onBackPressed() {
        // Back first closes an open terms panel and only closes the fragment when the panel is
        // hidden. Returning true in both cases marks the press as handled.
        if(ViewUtils.isVisible(mProDetails)) {
            ViewUtils.setVisible(mProDetails, false);
            ViewUtils.startAnimation(mProDetails, AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out));
        } else {
            FragmentFactory.removeFragment((AppCompatActivity) getActivity(),SubscribeProFragment.this.getClass());
        }
        return true;
    }

    @Override
    protected final ProPresenter createPresenter() {
        return new ProPresenter();
    }

    @Override
    public final void onConsumeFailed() {
        LogUtils.log("SubscribeFragment", "Member purchase not completed");
    }

    @Override
    public final void onConsumeSuccess() {
        // The fragment removes itself before the celebration is added. Clearing the celebrate
        // preference first means the celebration is skipped whenever that preference is already
        // off.
        EventLogger.logEvent(mContext, "Entry_Pro_Success", mProFrom);
        FragmentFactory.removeFragment(mActivity,SubscribeProFragment.this.getClass());
        if (AppPreferences.isProCelebrateEnabled(mContext)) {
            AppPreferences.disableProCelebrate(mContext);
            FragmentFactory.addFragment(mActivity, ProCelebrateFrament.class, null, R.id.full_screen_fragment_for_pro, true);
        }
    }

    @Override
    public final void showMessage(String price) {
        // getString needs the fragment to be attached to a context, so a price that arrives after
        // the fragment is detached is dropped.
        if(isAdded()) {
            mTvTip.setText(getString(R.string.pro_price, price));
            mTvConditions.setText(getString(R.string.subscription_detail, price));
        }
    }
}
