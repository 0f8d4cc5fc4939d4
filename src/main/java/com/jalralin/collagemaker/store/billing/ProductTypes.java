/*
 * Maps a product id to its billing type. The monthly and yearly VIP ids are "subs", and every
 * other id, the permanent one included, is "inapp". A null id throws NullPointerException from the
 * string switch.
 */
package com.jalralin.collagemaker.store.billing;

public final class ProductTypes {
    public static String getSkuType(String sku) {
        switch (sku) {
            case "photocollage.photoeditor.collagemaker.vip.monthly":
            case "photocollage.photoeditor.collagemaker.vip.yearly":
                return "subs";
            case "photocollage.photoeditor.collagemaker.vip.permanent":
                return "inapp";
            default:
                return "inapp";
        }
    }
}
