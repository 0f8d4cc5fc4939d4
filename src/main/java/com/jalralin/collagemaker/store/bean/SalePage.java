/*
 * Holds the sale page content of a store package, parsed from its "salePage" JSON object: a head
 * image URL and size, sample images paired with their sizes, colour and size strings, a
 * description and text for each language. Sizes are "width,height" strings read by parseSize, and
 * each language's text becomes a StoreItemLinks.
 */
package com.jalralin.collagemaker.store.bean;

import android.support.v4.util.Pair;

import com.jalralin.baseutils.image.ImageSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SalePage {
    /**
     * Null when either JSON array is missing; otherwise there is one entry for each index the two
     * arrays share.
     */
    public List<Pair<String, ImageSize>> sampleImages;
    /**
     * Keyed by the language name from textMap; a value is null when that entry is not a JSON
     * object.
     */
    public Map<String, StoreItemLinks> textMap;
    public String titleColor;
    public String headImageUrl;
    public String packageSize;
    public String description;
    public ImageSize headImageSize;

    // Parses a "width,height" string; returns (-1, -1) when it can't be read
    private static ImageSize parseSize(String source) {
        if (source != null) {
            // find searches anywhere in the string, so "w 640,480 px" gives 640 x 480 and the
            // first comma-joined digit pair wins. A digit run too long for an int makes parseInt
            // throw to the caller.
            Matcher matcher = Pattern.compile("(\\d+),(\\d+)").matcher(source);
            if (matcher.find() && matcher.groupCount() >= 2) {
                String width = matcher.group(1);
                String height = matcher.group(2);
                return new ImageSize(Integer.parseInt(width), Integer.parseInt(height));
            }
        }
        return new ImageSize(-1, -1);
    }

    public static SalePage parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            SalePage salePackageBean = new SalePage();
            salePackageBean.headImageUrl = jsonObject.optString("headImageURL");
            // A missing headImageSize passes null to parseSize, which gives (-1, -1).
            salePackageBean.headImageSize = parseSize(jsonObject.optString("headImageSize", null));
            JSONArray imageArray = jsonObject.optJSONArray("sampleImages");
            JSONArray sizeArray = jsonObject.optJSONArray("sampleImageSizes");
            int i;
            int j;
            Pair<String, ImageSize> pair;
            if (imageArray != null && sizeArray != null) {
                // Pairs the arrays by index and drops the extra entries of the longer one: 3
                // images with 2 sizes give 2 pairs.
                i = Math.min(imageArray.length(), sizeArray.length());
                salePackageBean.sampleImages = new ArrayList<>(i);
                for (j = 0; j < i; j++) {
                    pair = new Pair<>(imageArray.optString(j), parseSize(sizeArray.optString(j)));
                    salePackageBean.sampleImages.add(pair);
                }
            }
            salePackageBean.titleColor = jsonObject.optString("titleColor");
            salePackageBean.packageSize = jsonObject.optString("packageSize");
            salePackageBean.description = jsonObject.optString("description");
            // Created on every parse, so textMap is empty rather than null when the JSON has no
            // textMap.
            salePackageBean.textMap = new HashMap<>();
            JSONObject textMapObject = jsonObject.optJSONObject("textMap");
            if (textMapObject != null) {
                Iterator<String> iterator = textMapObject.keys();
                while (iterator.hasNext()) {
                    String language = iterator.next();
                    JSONObject textObject = textMapObject.optJSONObject(language);
                    StoreItemLinks detail;
                    if (textObject == null) {
                        detail = null;
                    } else {
                        detail = new StoreItemLinks();
                        // title, description and buttonTitle map onto key, value and label; a
                        // missing field becomes an empty string through optString.
                        detail.key = textObject.optString("title");
                        detail.value = textObject.optString("description");
                        detail.label = textObject.optString("buttonTitle");
                    }
                    salePackageBean.textMap.put(language, detail);
                }
            }
            return salePackageBean;
        }
        // Null JSON gives a null SalePage.
        return null;
    }
}
