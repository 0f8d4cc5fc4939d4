/*
 * Second welcome-guide screen that offers the yearly pro subscription. On view creation it logs
 * screen events, fills the price tip and conditions text from BillingPrefs, and wires the details
 * panel's back button; the other clicks arrive through the generated binding. Tapping buy hands
 * the purchase to ProPresenter, which reports back through showMessage with a price and through
 * onConsumeSuccess. The details panel slides up and down, and the back key closes the panel first
 * and the fragment second.
 */
package com.jalralin.collagemaker.activity.fragment.commonfragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.mvp.billingpresenter.ProPresenter;
import com.jalralin.collagemaker.view.billing.BillingConsumeView;
import com.jalralin.collagemaker.store.billing.BillingPrefs;
import com.jalralin.collagemaker.share.EventLogger;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.R;

public class WelcomeSubFragment2 extends BaseMvpFragment<BillingConsumeView, ProPresenter> implements View.OnClickListener, BillingConsumeView {

    /**
     * Returned by getLogTag, so the base class logs state save and restore under this tag.
     */
    private final String mTag = "WelcomeSubFragment2";

    /**
     * These three fields are filled by WelcomeSubFragment2_ViewBinding, which also routes clicks
     * on mTvDetails to onClick.
     */
    @BindView(R.id.tv_tip)
    TextView mTvTip;
    @BindView(R.id.tv_details)
    TextView mTvDetails;
    @BindView(R.id.layout_pro_details)
    View mProDetails;

    /**
     * Looked up by hand inside the details panel in onViewCreated; null before that.
     */
    private TextView mTvConditions;

    @Override
    protected ProPresenter createPresenter() {
        return new ProPresenter();
    }

    @Override
    protected String getLogTag() {
        return mTag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_welcome_sub_layout2;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs first so EventBus registration and the ProPresenter exist before any click can
        // reach startPurchase.
        super.onViewCreated(view, savedInstanceState);
        EventLogger.logEvent(getContext(), "Screen", getClass().getSimpleName());
        EventLogger.logEvent(getContext(), "Guide_Sub2", "Show");
        EventLogger.logEvent(mContext, "Entry_Pro", "Guide");
        // With no view there is nothing to show, so the fragment removes itself.
        if (view == null) {
            FragmentFactory.removeFragment((AppCompatActivity) getActivity(), getClass());
        } else {
            // The last argument is passed to BillingPrefs.getPrice as the default price for the
            // yearly product id.
            mTvTip.setText(getString(R.string.pro_price, BillingPrefs.getPrice(mContext,
                    "photocollage.photoeditor.collagemaker.vip.yearly", "$7.99")));

            mTvDetails.getPaint().setFlags(mTvDetails.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线

            // The conditions text lives inside the details panel, so it is found from mProDetails,
            // not the root view.
            mTvConditions = mProDetails.findViewById(R.id.tv_conditions);
            mTvConditions.setText(getString(R.string.subscription_detail, BillingPrefs.getPrice(mContext,
                    "photocollage.photoeditor.collagemaker.vip.yearly", "$7.99")));
            // details_btn_back is not in the @OnClick list, so its click is wired here to the same
            // onClick.
            mProDetails.findViewById(R.id.details_btn_back).setOnClickListener(this);

            TextView tvDesc = view.findViewById(R.id.tv_desc1);
            // Two separate string resources are joined with a newline into one description.
            tvDesc.setText(getString(R.string.pro_desc2) + "\n" + getString(R.string.pro_desc4));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open details panel with the slide-down animation, the same as the
        // details_btn_back case.
        if (ViewUtils.isVisible(mProDetails)) {
            ViewUtils.setVisible(mProDetails, false);
            ViewUtils.startAnimation(mProDetails, AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out));
        } else {
            FragmentFactory.removeFragment((AppCompatActivity) getActivity(), getClass());
        }
        // Always true, so the back press is consumed in both branches.
        return true;
    }

    @Override
    public void onConsumeFailed() {
    }

    @Override
    public void onConsumeSuccess() {
        // Logs success and closes this screen; the preference is switched off before
        // ProCelebrateFrament is added, so that screen is only added while the preference is still
        // enabled.
        EventLogger.logEvent(mContext, "Entry_Pro_Success", "Guide");
        EventLogger.logEvent(getContext(), "Guide_Sub2", "Success");
        FragmentFactory.removeFragment(mActivity, getClass());
        if (AppPreferences.isProCelebrateEnabled(mContext)) {
            AppPreferences.disableProCelebrate(mContext);
            FragmentFactory.addFragment(mActivity, ProCelebrateFrament.class, null, R.id.full_screen_fragment_container, true);
        }
    }

    @Override
    public void showMessage(String price) {
        // Guarded by isAdded so a price that arrives after removal does not call getString on a
        // detached fragment.
        if (isAdded()) {
            mTvTip.setText(getString(R.string.pro_price, price));
            mTvConditions.setText(getString(R.string.subscription_detail, price));
        }
    }

    @OnClick({R.id.btn_back, R.id.tv_buy, R.id.btn_keep, R.id.tv_details})
    @Override
    public void onClick(View view) {
        // Ids come from the four bound views plus details_btn_back; btn_keep is accepted but does
        // nothing.
        switch (view.getId()) {
            case R.id.btn_back:
                EventLogger.logEvent(getContext(), "Guide_Sub2", "Back");
                FragmentFactory.removeFragment(mActivity, getClass());
                break;
            case R.id.btn_keep:
                break;
            case R.id.tv_buy:
                EventLogger.logEvent(mContext, "Entry_Pro_Cilck", "Guide");
                // The purchase uses the same product id whose price is shown in the tip and
                // conditions.
                EventLogger.logEvent(getContext(), "Guide_Sub2", "Buy");
                ((ProPresenter) mPresenter).startPurchase(mActivity, "photocollage.photoeditor.collagemaker.vip.yearly");
                break;
            case R.id.tv_details:
                EventLogger.logEvent(mContext, "Click_Pro", "Detail");
                ViewUtils.setVisible(mProDetails, true);
                ViewUtils.startAnimation(mProDetails, AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in));
                break;
            case R.id.details_btn_back:
                EventLogger.logEvent(mContext, "Click_Pro", "Detail-Back");
                ViewUtils.setVisible(mProDetails, false);
                ViewUtils.startAnimation(mProDetails, AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out));
                break;
            default:
                break;
        }
    }
}
