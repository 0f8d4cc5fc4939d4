/*
 * Shows a dialog that unlocks one store item in exchange for watching an ad, and downloads the
 * item through StoreManager once an ad finishes, or anyway if no ad arrives in time. A tap on the
 * watch button shows a spinner and then either shows a rewarded video or loads one and starts a
 * video timer. If the video fails or times out, an interstitial is tried under its own timer, and
 * when that runs out the item is downloaded without an ad. Delayed handler messages act as these
 * timers, and the ad listeners check whether they are still pending. The flags adCompleted and
 * videoShowing are read in onResume to close the dialog or show a retry once the user returns from
 * an ad.
 */
package com.jalralin.collagemaker.activity.fragment.commonfragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.NetworkUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.widget.CircularProgressView;
import com.jalralin.collagemaker.advertisement.VideoAdManager;
import com.jalralin.collagemaker.advertisement.interstitial.AdBannerHelper;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.share.AppUtils;
import com.jalralin.collagemaker.share.EventLogger;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.store.NetworkImageTarget;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.StoreColorItem;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.store.bean.StoreStickerItem;
import com.jalralin.collagemaker.store.bean.StoreLetterItem;
import com.jalralin.collagemaker.store.bean.StoreTattooItem;
import com.jalralin.collagemaker.store.bean.StoreTemplateItem;
import com.jalralin.collagemaker.R;
import com.zjsoft.baseadlib.config.AdConfigUtils;

import java.lang.ref.WeakReference;

public class UnLockStickerFragment extends Fragment {
    /**
     * Message codes for UnlockHandler. MSG_VIDEO_TIME_OUT and MSG_TIME_OUT are sent delayed and
     * act as timers, so hasMessages on them tells the listeners which wait is still running.
     */
    private static final int MSG_UPDATE_VIEW = 1;
    private static final int MSG_DOWNLOAD = 2;
    private static final int MSG_UNLOCK_FAILED = 3;
    private static final int MSG_TIME_OUT = 4;
    private static final int MSG_FINISH_AICTION = 5;
    private static final int MSG_VIDEO_TIME_OUT = 6;

    @BindView(R.id.tv_title)
    TextView mTextTitle;
    @BindView(R.id.tv_desc)
    TextView mTextDesc;
    @BindView(R.id.iv_icon)
    AppCompatImageView mIvIcon;
    @BindView(R.id.iv_loading)
    CircularProgressView mProgress;
    @BindView(R.id.iv_reload)
    ImageView mIvRetry;
    @BindView(R.id.tv_watch)
    TextView mBtnWatch;
    @BindView(R.id.tv_joinpro)
    TextView mBtnJoinPro;
    protected Unbinder unbinder;

    private String tag = "UnLockStickerFragment";
    /**
     * Item to unlock, set through setStoreBean or rebuilt from saved state in onViewCreated; it is
     * passed to StoreManager.download once an ad completes or the interstitial wait times out.
     */
    private StoreItem storeBean;
    private Handler handler;
    /**
     * Both timeouts are in milliseconds and are read from ad config in onViewCreated, with
     * defaults of 10000 for the video and 4000 for the interstitial.
     */
    private int videoTimeout;
    private int interstitialTimeout;
    /**
     * Set once a rewarded video has been shown. It is kept across recreation in the saved state,
     * and onResume uses it to check the video's outcome after the user returns.
     */
    private boolean videoShowing;
    /**
     * Set when an ad was shown or closed, or a reward was earned; the next onResume then removes
     * this fragment.
     */
    private boolean adCompleted;
    private AdBannerHelper.InterstitialAdListener interstitialListener = new AdBannerHelper.InterstitialAdListener() {
        @Override
        public final void onFullAdLoaded(boolean isLoaded) {
            if (isLoaded) {
                LogUtils.log(tag, "onFullAdLoaded");
                if (handler != null && handler.hasMessages(MSG_TIME_OUT)) {
                    if (AdBannerHelper.showInterstitial(3)) {
                        adCompleted = true;
                        VideoAdManager.getInstance().setListener((VideoAdManager.VideoAdListener) null);
                        EventLogger.logEvent(CollageMakerApplication.getAppContext(), "Unlock_Result", "InterstitialAd");
                        handler.removeMessages(MSG_TIME_OUT);
                        handler.sendEmptyMessage(MSG_FINISH_AICTION);
                    }
                }
            }
        }

        @Override
        public final void onFullAdFailed(boolean isFailed) {
            // Replaces the pending MSG_TIME_OUT with an immediate one, so the no-ad fallback runs
            // at once instead of waiting out the timer.
            if (isFailed) {
                AdBannerHelper.setListener(null);
                handler.removeMessages(MSG_TIME_OUT);
                handler.sendEmptyMessage(MSG_TIME_OUT);
            }
        }

        @Override
        public final void onFullAdClosed(boolean isClosed) {
            // Closing the interstitial counts as completing the ad and starts the item's download.
            if (isClosed) {
                adCompleted = true;
                LogUtils.log(tag, "FullAdClosed begin download");
                StoreManager.getInstance().download(storeBean);
            }
        }

    };
    private VideoAdManager.VideoAdListener videoListener = new VideoAdManager.VideoAdListener() {
        @Override
        public final void onVideoAdLoaded() {
            LogUtils.log(tag, "onVideoAdLoaded");
            // 视频广告加载完成
            if (VideoAdManager.getInstance().showVideoAd()) {
                if (handler != null) {
                    // 先移除插屏的回调等待
                    handler.removeMessages(MSG_TIME_OUT);
                    // Also removing the video timer stops MSG_VIDEO_TIME_OUT from starting the
                    // interstitial fallback after the video is already on screen.
                    handler.removeMessages(MSG_VIDEO_TIME_OUT);
                    AdBannerHelper.setListener(null);
                    EventLogger.logEvent(CollageMakerApplication.getAppContext(), "Unlock_Result", "Video");
                    videoShowing = true;
                    // 关闭动画
                    handler.sendEmptyMessage(MSG_FINISH_AICTION);
                }
            } else {
                // A loaded video that cannot be shown is handled like a load failure and falls
                // through to the interstitial path.
                onVideoAdFailed();
            }
        }

        @Override
        public final void onVideoAdFailed() {
            VideoAdManager.getInstance().setListener((VideoAdManager.VideoAdListener) null);
            if (!handler.hasMessages(MSG_TIME_OUT)) {
                // 移除video超时消息，
                handler.removeMessages(MSG_VIDEO_TIME_OUT);
                // 若加载全屏广告成功
                if (AdBannerHelper.showInterstitial(3)) {
                    adCompleted = true;
                    EventLogger.logEvent(CollageMakerApplication.getAppContext(), "Unlock_Result", "InterstitialAd");
                } else {
                    // 加载全屏回调
                    AdBannerHelper.loadInterstitial();
                    // 先移除插屏超时的消息
                    handler.removeMessages(MSG_TIME_OUT);
                    // If no interstitial is shown within interstitialTimeout, MSG_TIME_OUT
                    // downloads the item without an ad.
                    handler.sendEmptyMessageDelayed(MSG_TIME_OUT, interstitialTimeout);
                }
            }
        }

        @Override
        public final void onRewarded(boolean isCompletedView) {
            LogUtils.log(tag, "onRewarded isCompletedView = " + isCompletedView);
            if (isCompletedView) {
                adCompleted = true;
                LogUtils.log(tag, "onRewarded begin download");
                StoreManager.getInstance().download(storeBean);
            } else if (handler != null) {
                handler.sendEmptyMessage(MSG_UNLOCK_FAILED);
            }
        }

    };
    /**
     * 设置要解锁的商店item
     * @param bean 商店item
     */
    public final void setStoreBean(StoreItem bean) {
        storeBean = bean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unlock_sticker_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreation path: when the fragment was rebuilt without setStoreBean, the item is
        // reconstructed from the keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            if (storeBean == null) {
                StoreItem storeItem;
                // The type codes mirror onSaveInstanceState: 1 color, 2 tattoo, 3 letter, 4
                // template, and 0 or a missing key gives a sticker item. Only the four fields
                // saved there are restored, so unlockIconUrl is not.
                switch (savedInstanceState.getInt("type", 0)) {
                    case 1:
                        storeItem = new StoreColorItem();
                        break;
                    case 2:
                        storeItem = new StoreTattooItem();
                        break;
                    case 3:
                        storeItem = new StoreLetterItem();
                        break;
                    case 4:
                        storeItem = new StoreTemplateItem();
                        break;
                    default:
                        storeItem = new StoreStickerItem();
                        break;
                }
                storeBean = storeItem;
                storeBean.activeType = savedInstanceState.getInt("activeType", 1);
                storeBean.packageName = savedInstanceState.getString("packageName");
                storeBean.iconUrl = savedInstanceState.getString("iconURL");
                storeBean.packageUrl = savedInstanceState.getString("packageURL");
            }
            videoShowing = savedInstanceState.getBoolean("mVideoShowing", false);
        }
        // The handler is created on the thread running onViewCreated, so its messages and all view
        // updates run on that thread's looper. The first message fills in the idle view.
        handler = new UnlockHandler(this);
        handler.sendEmptyMessage(MSG_UPDATE_VIEW);
        videoTimeout = AdConfigUtils.getInt(getContext(), "unlockVideoTimeout", 10 * 1000);
        interstitialTimeout = AdConfigUtils.getInt(getContext(), "unlockInterstitialTimeout", 4 * 1000);
        VideoAdManager.getInstance().setListener(videoListener);
        // When a video was already showing before recreation, the interstitial listener is left
        // unregistered, so interstitial callbacks are not handled by this instance.
        if (!videoShowing) {
            AdBannerHelper.setListener(interstitialListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When storeBean is null nothing is written, not even mVideoShowing. A recreated instance
        // then builds a StoreStickerItem with activeType 1 and null strings, and videoShowing
        // stays false.
        if (storeBean != null) {
            StoreItem storeItem = storeBean;
            // Writes the type code that onViewCreated switches on; for example a StoreTattooItem
            // writes 2 and a plain StoreStickerItem writes 0.
            outState.putInt("type",
                    storeItem instanceof StoreColorItem ? 1 : (storeItem instanceof StoreTattooItem ? 2
                            : (storeItem instanceof StoreLetterItem ? 3 : (storeItem instanceof StoreTemplateItem ? 4 : 0))));
            outState.putString("packageName", storeBean.packageName);
            outState.putInt("activeType", storeBean.activeType);
            outState.putString("iconURL", storeBean.iconUrl);
            outState.putString("packageURL", storeBean.packageUrl);
            outState.putBoolean("mVideoShowing", videoShowing);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the spinner rotation that onPause cancelled.
        if (mIvIcon != null && mIvIcon.getAnimation() != null) {
            mIvIcon.getAnimation().start();
        }
        // 若广告已经加载成功
        if (adCompleted) {
            // 关闭当前窗口
            FragmentFactory.removeFragment((AppCompatActivity) getActivity(), UnLockStickerFragment.class);
        } else if (videoShowing) {
            // The video manager reporting state 2 downloads the item and closes the dialog; any
            // other state shows the failure view so the user can retry.
            if (VideoAdManager.getInstance().getState() == 2) {
                StoreManager.getInstance().download(storeBean);
                FragmentFactory.removeFragment((AppCompatActivity) getActivity(), UnLockStickerFragment.class);
            } else if (handler != null) {
                handler.sendEmptyMessage(MSG_UNLOCK_FAILED);
            }
        }
        // The video manager is reset on every resume, after its state has been read above.
        VideoAdManager.getInstance().reset();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIvIcon != null && mIvIcon.getAnimation() != null) {
            mIvIcon.getAnimation().cancel();
        }
    }

    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                // Both listeners are cleared before the fragment is removed, so a late ad callback
                // cannot start a download after the user cancels.
                VideoAdManager.getInstance().setListener((VideoAdManager.VideoAdListener) null);
                AdBannerHelper.setListener(null);
                FragmentFactory.removeFragment((AppCompatActivity) getActivity(), getClass());
                break;
            case R.id.tv_watch:
                EventLogger.logEvent(getActivity(), "Click_UnlockFragment", "Watch");
                if (storeBean == null) {
                    LogUtils.log(tag, "mStoreBean is null !!!");
                    FragmentFactory.removeFragment((AppCompatActivity) getActivity(), UnLockStickerFragment.class);
                } else if (!NetworkUtils.isNetworkAvailable(CollageMakerApplication.getAppContext())) {
                    Toast.makeText(CollageMakerApplication.getAppContext(), R.string.network_unavailable, Toast.LENGTH_LONG).show();
                    EventLogger.logEvent(getActivity(), "Unlock_Result", "NoNetwork");
                } else {
                    // Only activeType 1 starts the ad flow; for any other value a tap with a
                    // network and an item does nothing.
                    if (storeBean.activeType == 1) {
                        // Switches to the spinning waiting view before any ad call, because
                        // showing or loading an ad may take a while.
                        handler.sendEmptyMessage(MSG_DOWNLOAD);
                        if (VideoAdManager.getInstance().showVideoAd()) {
                            EventLogger.logEvent(getActivity(), "Unlock_Result", "Video");
                            videoShowing = true;
                        } else {
                            // The video is not ready, so it is loaded under a timer. If
                            // onVideoAdLoaded runs first it removes the timer; otherwise
                            // MSG_VIDEO_TIME_OUT tries an interstitial.
                            VideoAdManager.getInstance().loadAd(AppConfig.VIDEO_AD_CONFIG);
                            handler.sendEmptyMessageDelayed(MSG_VIDEO_TIME_OUT, videoTimeout);
                        }
                    }
                }
                break;
            case R.id.tv_joinpro:
                final Bundle args = new Bundle();
                args.putString("PRO_FROM", "Unlock");
                // Opens the subscription screen in the full-screen container and passes "Unlock"
                // as its source.
                FragmentFactory.addFragment((AppCompatActivity) getActivity(), SubscribeProFragment.class,
                        args, R.id.full_screen_fragment_for_pro, true);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the fragment through a WeakReference so that queued delayed timers do not keep it
     * alive; messages that arrive after it has been collected are dropped.
     */
    private static final class UnlockHandler extends Handler {
        private final WeakReference<UnLockStickerFragment> fragmentRef;

        UnlockHandler(UnLockStickerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(Message msg) {
            UnLockStickerFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    // Idle view: both buttons, the free-unlock text, and the item icon loaded
                    // through Glide, with the progress and retry views passed to
                    // NetworkImageTarget.
                    case MSG_UPDATE_VIEW:
                        ViewUtils.setVisible(fragment.mBtnWatch, true);
                        ViewUtils.setVisible(fragment.mBtnJoinPro, true);
                        ViewUtils.setText(fragment.mBtnWatch, fragment.getString(R.string.unlock_btn));
                        ViewUtils.setText(fragment.mTextTitle, fragment.getString(R.string.unlock_for_free));
                        ViewUtils.setText(fragment.mTextDesc, fragment.getString(R.string.unlock_for_sticker_tip)
                                + "(" + fragment.getString(R.string.unlock_in_24) + ")");
                        ViewUtils.applyTypeface(fragment.mTextTitle, fragment.getContext());
                        ViewUtils.clearAnimation(fragment.mIvIcon);
                        if (fragment.storeBean != null) {
                            String downloadUrl;
                            // A sticker's icon URL is built from the store base URL; for example,
                            // packageName "abc" gives base + "stickerIcons/abc.png". Other item
                            // types use their own unlockIconUrl.
                            if (fragment.storeBean instanceof StoreStickerItem) {
                                downloadUrl = StoreManager.getBaseUrl(AppUtils.getAppContext())
                                        + "stickerIcons/" + fragment.storeBean.packageName + ".png";
                            } else {
                                downloadUrl = fragment.storeBean.unlockIconUrl;
                            }
                            Glide.with(AppUtils.getAppContext()).load(downloadUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(new NetworkImageTarget(fragment.mIvIcon,
                                    fragment.mProgress, fragment.mIvRetry, downloadUrl));
                        }
                        break;
                    // Waiting view: hides the buttons and any pending icon load, then spins the
                    // loading icon about its centre once every 2000 ms, repeating without end
                    // (-1).
                    case MSG_DOWNLOAD:
                        ViewUtils.setVisible(fragment.mBtnWatch, false);
                        ViewUtils.setVisible(fragment.mBtnJoinPro, false);
                        ViewUtils.setVisible(fragment.mProgress, false);
                        ViewUtils.setVisible(fragment.mIvRetry, false);
                        ViewUtils.setText(fragment.mTextTitle, fragment.getString(R.string.loading_progress_title));
                        ViewUtils.setText(fragment.mTextDesc, fragment.getString(R.string.unlock_wait));
                        ViewUtils.applyTypeface(fragment.mTextTitle, fragment.getContext());
                        Glide.clear(fragment.mIvIcon);
                        ViewUtils.setImageResource(fragment.mIvIcon, R.drawable.icon_unlock_loading);
                        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        LinearInterpolator linearInterpolator = new LinearInterpolator();
                        rotateAnimation.setInterpolator(linearInterpolator);
                        rotateAnimation.setDuration(2000L);
                        rotateAnimation.setRepeatCount(-1);
                        rotateAnimation.setFillAfter(true);
                        rotateAnimation.setStartOffset(10L);
                        ViewUtils.startAnimation(fragment.mIvIcon, rotateAnimation);
                        break;
                    // The video did not arrive in time, so an interstitial is shown if one is
                    // ready. Otherwise one is loaded and MSG_TIME_OUT is armed, and the
                    // interstitial listener shows it if it loads before that fires.
                    case MSG_VIDEO_TIME_OUT:
                        // 加载全屏广告成功
                        if (AdBannerHelper.showInterstitial(3)) {
                            VideoAdManager.getInstance().setListener((VideoAdManager.VideoAdListener) null);
                            fragment.adCompleted = true;
                            EventLogger.logEvent(CollageMakerApplication.getAppContext(), "Unlock_Result", "InterstitialAd");
                        } else {
                            // 加载全屏回调
                            AdBannerHelper.loadInterstitial();
                            // No removeMessages here. The MSG_TIME_OUT branch in onClick is not
                            // reached on this path, so only this one timer is queued.
                            sendEmptyMessageDelayed(MSG_TIME_OUT, fragment.interstitialTimeout);
                        }
                        break;
                    // No ad arrived in time: listeners are cleared, the item is downloaded anyway,
                    // and a no-ads notice replaces the spinner.
                    case MSG_TIME_OUT:
                        VideoAdManager.getInstance().setListener((VideoAdManager.VideoAdListener) null);
                        AdBannerHelper.setListener(null);
                        EventLogger.logEvent(fragment.getActivity(), "Unlock_Result", "NoAd");
                        if (fragment.storeBean != null) {
                            StoreManager.getInstance().download(fragment.storeBean);
                        }
                        ViewUtils.setVisible(fragment.mBtnWatch, false);
                        ViewUtils.setVisible(fragment.mBtnJoinPro, false);
                        ViewUtils.setVisible(fragment.mProgress, false);
                        ViewUtils.setText(fragment.mTextTitle, fragment.getString(R.string.noads_dialog_title));
                        ViewUtils.setText(fragment.mTextDesc, fragment.getString(R.string.noads_dialog_desc));
                        ViewUtils.clearAnimation(fragment.mIvIcon);
                        ViewUtils.setImageResource(fragment.mIvIcon, R.drawable.icon_lucky);
                        break;
                    // Failure view: restores both buttons and relabels the watch button as retry,
                    // so another tap reruns the whole ad flow.
                    case MSG_UNLOCK_FAILED:
                        EventLogger.logEvent(fragment.getActivity(), "Unlock_Result", "UnlockFailed");
                        ViewUtils.setVisible(fragment.mBtnWatch, true);
                        ViewUtils.setVisible(fragment.mBtnJoinPro, true);
                        ViewUtils.setVisible(fragment.mProgress, false);
                        ViewUtils.setText(fragment.mTextTitle, fragment.getString(R.string.unlock_failed));
                        ViewUtils.setText(fragment.mTextDesc, fragment.getString(R.string.unlock_failed_tip));
                        ViewUtils.setText(fragment.mBtnWatch, fragment.getString(R.string.retry));
                        ViewUtils.applyTypeface(fragment.mTextTitle, fragment.getContext());
                        ViewUtils.clearAnimation(fragment.mIvIcon);
                        ViewUtils.setImageResource(fragment.mIvIcon, R.drawable.icon_unlock_fail);
                        break;
                    // Only stops the spinner and leaves the waiting text in place until onResume
                    // closes the dialog.
                    case MSG_FINISH_AICTION:
                        ViewUtils.clearAnimation(fragment.mIvIcon);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.log(tag, "onDestroyView");
        VideoAdManager.getInstance().reset();
        VideoAdManager.getInstance().setListener((VideoAdManager.VideoAdListener) null);
        AdBannerHelper.setListener(null);
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (handler != null) {
            // A null token removes every pending message and callback, including both timers.
            handler.removeCallbacksAndMessages(null);
        }
        if (getView() != null) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
            alphaAnimation.setDuration(200);
            alphaAnimation.setFillAfter(true);
            getView().startAnimation(alphaAnimation);
        }
    }
}
