/*
 * Reorders and filters an AdUnitList according to a JSON array of short token strings, with one
 * static method per ad format. Each apply method walks the tokens in order and maps each known
 * token to an ad type constant and a level. It asks findAdUnit for the first unit in the list with
 * that type and level and collects the hits. The list is then cleared and refilled with only those
 * hits, so units that no token selects are dropped. fillInterstitialAds first resolves its order
 * string from the interstitial config or a built-in default, then applies it the same way; every
 * method mutates and returns the list it was given.
 */
package com.jalralin.collagemaker.advertisement;

import android.content.Context;
import android.text.TextUtils;

import com.zjsoft.admob.AdmobAdType;
import com.zjsoft.baseadlib.ads.AdUnit;
import com.zjsoft.baseadlib.ads.AdUnitList;
import com.zjsoft.baseadlib.config.AdConfigUtils;
import com.zjsoft.fan.FanAdType;
import com.zjsoft.vk.VkAdType;
import com.zjsoft.zjad.ZjAdType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdOrderParser {
    /**
     * The same token can mean different types in different methods: here "f-n-h" selects
     * FanAdType.NATIVE_BANNER, while applyNativeOrder maps it to FanAdType.NATIVE. Tokens with no
     * case are skipped. A repeated token adds the same unit again, because findAdUnit always
     * returns the first match. Example: order ["a-b-h","s"] over a list holding Admob BANNER "r",
     * Admob BANNER "h" and ZjAdType BANNER "n" yields Admob BANNER "h" then ZjAdType BANNER "n",
     * and the "r" unit is removed.
     */
    public static AdUnitList applyBannerOrder(String orderJson, AdUnitList adList) {
        try {
            // A null or empty order leaves the list as it is instead of emptying it.
            if (orderJson == null || orderJson.equals("")) return adList;
            JSONArray order = new JSONArray(orderJson);
            ArrayList<AdUnit> valid = new ArrayList<>();
            for (int i = 0; i < order.length(); i++) {
                String item = order.getString(i);
                AdUnit unit = null;
                switch (item) {
                    case "f-b-h":
                        unit = findAdUnit(FanAdType.BANNER, "h", adList);
                        break;
                    case "f-b-r":
                        unit = findAdUnit(FanAdType.BANNER, "r", adList);
                        break;
                    case "f-n-h":
                        unit = findAdUnit(FanAdType.NATIVE_BANNER, "h", adList);
                        break;
                    case "f-n-r":
                        unit = findAdUnit(FanAdType.NATIVE_BANNER, "r", adList);
                        break;
                    case "a-b-h":
                        unit = findAdUnit(AdmobAdType.BANNER, "h", adList);
                        break;
                    case "a-b-r":
                        unit = findAdUnit(AdmobAdType.BANNER, "r", adList);
                        break;
                    case "a-n-h":
                        unit = findAdUnit(AdmobAdType.NATIVE_BANNER, "h", adList);
                        break;
                    case "a-n-r":
                        unit = findAdUnit(AdmobAdType.NATIVE_BANNER, "r", adList);
                        break;
                    // The "vk", "s" and "a-b-l" tokens all look up level "n", which is the level
                    // AdUnitFactory gives those banner units.
                    case "vk":
                        unit = findAdUnit(VkAdType.BANNER, "n", adList);
                        break;
                    case "s":
                        unit = findAdUnit(ZjAdType.BANNER, "n", adList);
                        break;
                    case "a-b-l":
                        unit = findAdUnit(AdmobAdType.BANNER, "n", adList);
                        break;
                }
                if (unit != null) valid.add(unit);
            }
            // Clearing happens only after every token has been read, so a malformed array or
            // element throws before this point and the catch returns the list unchanged.
            adList.clear();
            adList.addAll(valid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adList;
    }

    /**
     * Works like applyBannerOrder but maps tokens to the NATIVE types; "a-n-l" selects Admob
     * NATIVE at level "n". AdUnitFactory.buildFunnyAds passes its list here.
     */
    public static AdUnitList applyNativeOrder(String orderJson, AdUnitList adList) {
        try {
            if (orderJson == null || orderJson.equals("")) return adList;
            JSONArray order = new JSONArray(orderJson);
            ArrayList<AdUnit> valid = new ArrayList<>();
            for (int i = 0; i < order.length(); i++) {
                String item = order.getString(i);
                AdUnit unit = null;
                switch (item) {
                    case "f-n-h":
                        unit = findAdUnit(FanAdType.NATIVE, "h", adList);
                        break;
                    case "f-n-r":
                        unit = findAdUnit(FanAdType.NATIVE, "r", adList);
                        break;
                    case "a-n-h":
                        unit = findAdUnit(AdmobAdType.NATIVE, "h", adList);
                        break;
                    case "a-n-r":
                        unit = findAdUnit(AdmobAdType.NATIVE, "r", adList);
                        break;
                    case "vk":
                        unit = findAdUnit(VkAdType.NATIVE, "n", adList);
                        break;
                    case "s":
                        unit = findAdUnit(ZjAdType.NATIVE, "n", adList);
                        break;
                    case "a-n-l":
                        unit = findAdUnit(AdmobAdType.NATIVE, "n", adList);
                        break;
                }
                if (unit != null) valid.add(unit);
            }
            adList.clear();
            adList.addAll(valid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adList;
    }

    /**
     * Knows the same tokens with the same mappings as applyNativeOrder, listed in a different
     * order; AdUnitFactory.buildCardAds calls this one.
     */
    public static AdUnitList applyCardOrder(String orderJson, AdUnitList adList) {
        try {
            if (orderJson == null || orderJson.equals("")) return adList;
            JSONArray order = new JSONArray(orderJson);
            ArrayList<AdUnit> valid = new ArrayList<>();
            for (int i = 0; i < order.length(); i++) {
                String item = order.getString(i);
                AdUnit unit = null;
                switch (item) {
                    case "f-n-h":
                        unit = findAdUnit(FanAdType.NATIVE, "h", adList);
                        break;
                    case "f-n-r":
                        unit = findAdUnit(FanAdType.NATIVE, "r", adList);
                        break;
                    case "a-n-h":
                        unit = findAdUnit(AdmobAdType.NATIVE, "h", adList);
                        break;
                    case "a-n-r":
                        unit = findAdUnit(AdmobAdType.NATIVE, "r", adList);
                        break;
                    case "a-n-l":
                        unit = findAdUnit(AdmobAdType.NATIVE, "n", adList);
                        break;
                    case "vk":
                        unit = findAdUnit(VkAdType.NATIVE, "n", adList);
                        break;
                    case "s":
                        unit = findAdUnit(ZjAdType.NATIVE, "n", adList);
                        break;
                }
                if (unit != null) valid.add(unit);
            }
            adList.clear();
            adList.addAll(valid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adList;
    }

    /**
     * Example using the non-unlock default order and the units buildInterstitialAds adds when
     * every network is enabled: the result is Admob h, Fan h, Admob n, VK n, Admob r. The Fan "n"
     * unit is dropped because that default has no "f-i-l" token.
     */
    public static AdUnitList fillInterstitialAds(Context context, AdUnitList adList, boolean isUnlockResultDialog) {
        return applyInterstitialOrder(getInterstitialOrder(context, isUnlockResultDialog), adList);
    }

    private static String getInterstitialOrder(Context context, boolean isUnlockResultDialog) {
        // These defaults are used when the config is empty, unparsable or has none of the keys
        // below; the unlock default keeps only the Admob "r" unit.
        String interstitialOrder = isUnlockResultDialog ? "[\"a-i-r\"]" : "[\"a-i-h\",\"f-i-h\",\"a-i-l\",\"vk\", \"a-i-r\"]";
        String orderString = AdConfigUtils.getInterstitialConfig(context);
        try {
            if (!TextUtils.isEmpty(orderString)) {
                String order;
                JSONObject jsonObject = new JSONObject(orderString);
                if (isUnlockResultDialog) {
                    order = "order_interstitial_unlock";
                } else {
                    order = "order_interstitial_result";
                }
                // Falls back to the shared "AD_INTERSTITIAL" key when the dialog-specific key is
                // absent; if neither key exists, the default above stays.
                if (!jsonObject.has(order)) {
                    order = "AD_INTERSTITIAL";
                }
                if (jsonObject.has(order)) {
                    // The stored value must be the text of a JSON array, because
                    // applyInterstitialOrder parses it; if that parse fails, the list comes back
                    // unchanged.
                    interstitialOrder = jsonObject.getString(order);
                }
            }
        } catch (Exception e) {
            // Any JSON error here keeps the default order chosen above.
            e.printStackTrace();
        }
        return interstitialOrder;
    }

    /**
     * The "-l" tokens select level "n" for both Fan and Admob, and there is no "s" token for
     * interstitials.
     */
    private static AdUnitList applyInterstitialOrder(String orderJson, AdUnitList adList) {
        try {
            if (orderJson == null || orderJson.equals("")) return adList;
            JSONArray order = new JSONArray(orderJson);
            ArrayList<AdUnit> valid = new ArrayList<>();
            for (int i = 0; i < order.length(); i++) {
                String item = order.getString(i);
                AdUnit unit = null;
                switch (item) {
                    case "f-i-h":
                        unit = findAdUnit(FanAdType.INTERSTITIAL, "h", adList);
                        break;
                    case "f-i-r":
                        unit = findAdUnit(FanAdType.INTERSTITIAL, "r", adList);
                        break;
                    case "f-i-l":
                        unit = findAdUnit(FanAdType.INTERSTITIAL, "n", adList);
                        break;
                    case "a-i-h":
                        unit = findAdUnit(AdmobAdType.INTERSTITIAL, "h", adList);
                        break;
                    case "a-i-r":
                        unit = findAdUnit(AdmobAdType.INTERSTITIAL, "r", adList);
                        break;
                    case "a-i-l":
                        unit = findAdUnit(AdmobAdType.INTERSTITIAL, "n", adList);
                        break;
                    case "vk":
                        unit = findAdUnit(VkAdType.INTERSTITIAL, "n", adList);
                        break;
                }
                if (unit != null) valid.add(unit);
            }
            adList.clear();
            adList.addAll(valid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adList;
    }

    /**
     * Only four tokens are known, and Fan video is matched only at level "h".
     */
    public static AdUnitList applyVideoOrder(String orderJson, AdUnitList adList) {
        try {
            if (orderJson == null || orderJson.equals("")) return adList;
            JSONArray order = new JSONArray(orderJson);
            ArrayList<AdUnit> valid = new ArrayList<>();
            for (int i = 0; i < order.length(); i++) {
                String item = order.getString(i);
                AdUnit unit = null;
                switch (item) {
                    case "f-v-h":
                        unit = findAdUnit(FanAdType.VIDEO, "h", adList);
                        break;
                    case "a-v-h":
                        unit = findAdUnit(AdmobAdType.VIDEO, "h", adList);
                        break;
                    case "a-v-r":
                        unit = findAdUnit(AdmobAdType.VIDEO, "r", adList);
                        break;
                    case "vk":
                        unit = findAdUnit(VkAdType.VIDEO, "n", adList);
                        break;
                }
                if (unit != null) valid.add(unit);
            }
            adList.clear();
            adList.addAll(valid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adList;
    }

    /**
     * A linear scan returns the first unit whose ad type string equals network and whose level
     * matches keyword. An empty keyword matches only a unit with an empty or null level, since
     * TextUtils.isEmpty treats both as empty. A non-empty keyword needs an exactly equal level.
     * Returns null when nothing matches, and callers treat that as a skipped token.
     */
    private static AdUnit findAdUnit(String network, String keyword, AdUnitList adList) {
        for (AdUnit unit : adList) {
            if (unit.getAdType().equals(network)) {
                if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(unit.getLevel())) return unit;
                if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(unit.getLevel()) && keyword.equals(unit.getLevel()))
                    return unit;
            }
        }
        return null;
    }
}
