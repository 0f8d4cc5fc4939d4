/*
 * Builds the candidate ad unit lists for each placement kind (interstitial, funny native, card
 * native, banner and video) and hands each list to AdOrderParser to be reordered and pruned by a
 * configured or default order. Each build method appends units only for networks that
 * AppPreferences reports enabled, except the ZjAdType units, which are added unconditionally
 * wherever they appear. Every unit gets an ad type, a level string, and AdParams carrying an ID
 * key plus optional layout or width extras. The level set here must equal the level AdOrderParser
 * looks up for a token, or the unit is dropped.
 */
package com.jalralin.collagemaker.advertisement;

import android.content.Context;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.R;
import com.zjsoft.admob.AdmobAdType;
import com.zjsoft.baseadlib.ads.AdParams;
import com.zjsoft.baseadlib.ads.AdUnit;
import com.zjsoft.baseadlib.ads.AdUnitList;
import com.zjsoft.baseadlib.config.AdConfigUtils;
import com.zjsoft.fan.FanAdType;
import com.zjsoft.funnyad.effects.ScreenUtils;
import com.zjsoft.vk.VkAdType;
import com.zjsoft.zjad.ZjAdType;

public final class AdUnitFactory {
    /**
     * Created on first use by getParser; AdOrderParser declares no fields, so one shared instance
     * serves every call.
     */
    private static AdOrderParser parser;
    private static int state = -1;

    private static AdOrderParser getParser() {
        if (parser == null) {
            parser = new AdOrderParser();
        }
        return parser;
    }

    /**
     * Unlock-dialog lists get only the Admob "r" unit, which matches that path's default order
     * ["a-i-r"]. Other lists get Fan h and n, Admob h, n and r, and VK n. Units already in adList
     * take part in the reorder too, so any the order does not name are removed.
     */
    public static AdUnitList buildInterstitialAds(Context context, AdUnitList adList, boolean isUnlockResultDialog) {
        if (isUnlockResultDialog) {
            if (AppPreferences.isAdTypeEnabled(context, "Admob")) {
                adList.add(new AdUnit(AdmobAdType.INTERSTITIAL, "r", new AdParams("ADMOB_INTERSTITIAL_UNLOCK_ID")));
            }

        } else {
            if (AppPreferences.isAdTypeEnabled(context, "Fan")) {
                adList.add(new AdUnit(FanAdType.INTERSTITIAL, "h", new AdParams("FAN_INTERSTITIAL_H_ID")));
                adList.add(new AdUnit(FanAdType.INTERSTITIAL, "n", new AdParams("FAN_INTERSTITIAL_N_ID")));
            }
            if (AppPreferences.isAdTypeEnabled(context, "Admob")) {
                adList.add(new AdUnit(AdmobAdType.INTERSTITIAL, "h",
                        new AdParams("ADMOB_INTERSTITIAL_H_ID")));

                adList.add(new AdUnit(AdmobAdType.INTERSTITIAL, "n",
                        new AdParams("ADMOB_INTERSTITIAL_N_ID")));

                adList.add(new AdUnit(AdmobAdType.INTERSTITIAL, "r",
                        new AdParams("ADMOB_INTERSTITIAL_R_ID")));
            }
            if (AppPreferences.isAdTypeEnabled(context, "VK")) {
                adList.add(new AdUnit(VkAdType.INTERSTITIAL, "n", new AdParams("VK_INTERSTITIAL_SLOT_ID")));
            }
        }
        return getParser().fillInterstitialAds(context, adList, isUnlockResultDialog);
    }

    /**
     * The default order names only Admob h, Fan h and Admob n, so with no configured order the VK
     * and ZjAdType units added below are removed. They survive only if the order includes "vk" or
     * "s".
     */
    public static AdUnitList buildFunnyAds(Context context, AdUnitList adList) {

        //Fan
        if (AppPreferences.isAdTypeEnabled(context, "Fan")) {
            AdParams adParams = new AdParams("FAN_FUNNY_NATIVE_ID");
            // The cover width is the screen width less 16dp, for example 1080 - 32 = 1048 pixels
            // where 16dp converts to 32 pixels.
            adParams.getExtras().putFloat("cover_width", ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 16f));
            adList.add(new AdUnit(FanAdType.NATIVE, "h", adParams));
        }

        //AdMob
        if (AppPreferences.isAdTypeEnabled(context, "Admob")) {
            adList.add(new AdUnit(AdmobAdType.NATIVE, "h", new AdParams("ADMOB_FUNNY_NATIVE_H_ID")));
            adList.add(new AdUnit(AdmobAdType.NATIVE, "n", new AdParams("ADMOB_FUNNY_NATIVE_N_ID")));
        }

        //VK
        if (AppPreferences.isAdTypeEnabled(context, "VK")) {
            adList.add(new AdUnit(VkAdType.NATIVE, "n", new AdParams("VK_FUNNY_NATIVE_SLOT_ID")));
        }

        //zjad
        adList.add(new AdUnit(ZjAdType.NATIVE, "n", new AdParams("")));

        String order = AdConfigUtils.getNativeOrder(context, "order_funny", "[\"a-n-h\",\"f-n-h\",\"a-n-l\"]");
        return getParser().applyNativeOrder(order, adList);
    }

    /**
     * direction 1 adds only the ZjAdType native unit and returns without applying any order.
     * Directions 3 (frame) and 2 (home) share the Admob, Fan and VK setup but differ in layout and
     * Fan cover width. Direction 4 (result) uses its own IDs and order key. Any other value adds
     * nothing but still applies the home order to whatever adList already holds.
     */
    public static AdUnitList buildCardAds(Context context, AdUnitList adList, int direction) {

        String featAdOrder = "order_card_home";
        // Screen width minus 16dp on each side, used only by case 4: 1080 pixels with 16dp = 32
        // pixels gives 1080 - 64 = 1016.
        final float frameCardWidth = ScreenUtils.getScreenWidth(context) - DimensionUtils.dpToPx(context, 16f) * 2;
        float fanFrameCardWidth = 0.0f;
        switch (direction) {
            case 1:
                // zjad
                adList.add(new AdUnit(ZjAdType.NATIVE, "n", new AdParams("")));
                return adList;
            case 3:
                // frame
                fanFrameCardWidth = (ScreenUtils.getScreenWidth(context) - DimensionUtils.dpToPx(context, 45f)) / 2;
            case 2:
                boolean isFrame = (direction == 3);
                if (!isFrame) {
                    // Home cards use 90% of the screen width, for example 0.9 * 1080 = 972.
                    fanFrameCardWidth = ScreenUtils.getScreenWidth(context) * 0.9f;
                }
                int cardLayoutId = isFrame ? R.layout.native_card_ad_frame_layout : R.layout.native_card_ad_home_layout;
                // Admob
                if (AppPreferences.isAdTypeEnabled(context, "Admob")) {
                    AdParams adParams = new AdParams("ADMOB_CARD_NATIVE_ID");
                    adParams.getExtras().putInt("layout_id", cardLayoutId);
                    adList.add(new AdUnit(AdmobAdType.NATIVE, "h", adParams));
                }
                // Fan
                if (AppPreferences.isAdTypeEnabled(context, "Fan")) {
                    AdParams adParams = new AdParams("FAN_CARD_NATIVE_ID");
                    adParams.getExtras().putInt("layout_id", cardLayoutId);
                    adParams.getExtras().putFloat("cover_width", fanFrameCardWidth);
                    adList.add(new AdUnit(FanAdType.NATIVE, "h", adParams));
                }
                // VK
                if (AppPreferences.isAdTypeEnabled(context, "VK")) {
                    AdParams adParams = new AdParams("VK_CARD_NATIVE_SLOT_ID");
                    adParams.getExtras().putInt("layout_id", cardLayoutId);
                    adList.add(new AdUnit(VkAdType.NATIVE, "n", adParams));
                }
                break;
            // With the default order the result keeps Admob h, Fan h and VK n, so the Admob "n"
            // unit added here survives only if the configured order includes "a-n-l".
            case 4:
                // result
                featAdOrder = "order_card_result";
                // Admob
                if (AppPreferences.isAdTypeEnabled(context, "Admob")) {
                    adList.add(new AdUnit(AdmobAdType.NATIVE, "h", new AdParams("ADMOB_RESULT_NATIVE_H_ID")));
                    adList.add(new AdUnit(AdmobAdType.NATIVE, "n", new AdParams("ADMOB_RESULT_NATIVE_N_ID")));
                }
                // Fan
                if (AppPreferences.isAdTypeEnabled(context, "Fan")) {
                    AdParams adParams = new AdParams("FAN_RESULT_NATIVE_ID");
                    adParams.getExtras().putFloat("cover_width", frameCardWidth);
                    adList.add(new AdUnit(FanAdType.NATIVE, "h", adParams));
                }
                // VK
                if (AppPreferences.isAdTypeEnabled(context, "VK")) {
                    adList.add(new AdUnit(VkAdType.NATIVE, "n", new AdParams("VK_RESULT_NATIVE_SLOT_ID")));
                }
                break;
        }

        // parse order list.
        String order = AdConfigUtils.getNativeOrder(context, featAdOrder, "[\"a-n-h\",\"f-n-h\",\"vk\"]");
        // Reached for directions 2, 3 and 4 and for any unknown value; featAdOrder is
        // "order_card_result" only for 4.
        return getParser().applyCardOrder(order, adList);

    }

    /**
     * With every network enabled, the default order yields Admob native-banner h, Admob banner h,
     * Admob banner n, VK banner n, Admob banner r and ZjAdType banner n. Both Fan units are
     * removed, because the default has no "f-" token.
     */
    public static AdUnitList buildBannerAds(Context context, AdUnitList adList) {

        // zjad banner is added without checking whether the network is enabled
        AdParams susiAdParams = new AdParams("");
        susiAdParams.getExtras().putInt("layout_id", R.layout.native_admob_banner_custom);
        adList.add(new AdUnit(ZjAdType.BANNER, "n", susiAdParams));

        // Admob
        if (AppPreferences.isAdTypeEnabled(context, "Admob")) {
            AdParams adParamsCustom = new AdParams("ADMOB_NATIVE_BANNER_ID");
            adParamsCustom.getExtras().putInt("layout_id", R.layout.native_admob_banner_custom);
            adList.add(new AdUnit(AdmobAdType.NATIVE_BANNER, "h", adParamsCustom));

            AdParams adParamsApp = new AdParams("ADMOB_BANNER_R_ID");
            adList.add(new AdUnit(AdmobAdType.BANNER, "r", adParamsApp));

            AdParams adParamsCustomLarge = new AdParams("ADMOB_BANNER_H_ID");
            adList.add(new AdUnit(AdmobAdType.BANNER, "h", adParamsCustomLarge));

            AdParams adParamsLarge = new AdParams("ADMOB_BANNER_N_ID");
            // Level "n" is what the "a-b-l" token looks up.
            adList.add(new AdUnit(AdmobAdType.BANNER, "n", adParamsLarge));
        }


        // Fan
        if (AppPreferences.isAdTypeEnabled(context, "Fan")) {
            AdParams fanCustom = new AdParams("FAN_NATIVE_BANNER_ID");
            fanCustom.getExtras().putInt("layout_id", R.layout.native_banner_with_cta_for_facebook);
            adList.add(new AdUnit(FanAdType.NATIVE_BANNER, "h", fanCustom));

            AdParams fanAppInstall = new AdParams("FAN_BANNER_ID");
            adList.add(new AdUnit(FanAdType.BANNER, "h", fanAppInstall));
        }


        // VK
        if (AppPreferences.isAdTypeEnabled(context, "VK")) {
            AdParams vkAdParams = new AdParams("VK_BANNER_SLOT_ID");
            vkAdParams.getExtras().putInt("layout_id", R.layout.native_admob_banner_custom);
            adList.add(new AdUnit(VkAdType.BANNER, "n", vkAdParams));
        }

        // parse order list.
        String order = AdConfigUtils.getBannerOrder(context, "order_banner", "[\"a-n-h\",\"a-b-h\",\"a-b-l\",\"vk\",\"a-b-r\",\"s\"]");
        return getParser().applyBannerOrder(order, adList);
    }

    /**
     * The default order names all three units, so with every network enabled the result is Admob
     * h, Fan h and VK n, in that order.
     */
    public static AdUnitList buildVideoAds(Context context, AdUnitList adList) {
        //Admob
        if (AppPreferences.isAdTypeEnabled(context, "Admob")) {
            AdParams adParamsApp = new AdParams("ADMOB_VIDEO_ID");
            adList.add(new AdUnit(AdmobAdType.VIDEO, "h", adParamsApp));
        }
        //Fan
        if (AppPreferences.isAdTypeEnabled(context, "Fan")) {
            AdParams adParamsApp = new AdParams("FAN_VIDEO_ID");
            adList.add(new AdUnit(FanAdType.VIDEO, "h", adParamsApp));
        }
        //VK
        if (AppPreferences.isAdTypeEnabled(context, "VK")) {
            AdParams vkAdParams = new AdParams("VK_VIDEO_SLOT_ID");
            adList.add(new AdUnit(VkAdType.VIDEO, "n", vkAdParams));
        }

        String order = AdConfigUtils.getVideoOrder(context, "order_video", "[\"a-v-h\",\"f-v-h\",\"vk\"]");
        return getParser().applyVideoOrder(order, adList);
    }
}
