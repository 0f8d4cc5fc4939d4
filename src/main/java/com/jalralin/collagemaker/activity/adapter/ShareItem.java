/*
 * Holds one share target's values; all fields are final and set only by the constructor, so an
 * item never changes after it is made.
 */
package com.jalralin.collagemaker.activity.adapter;

/**
 * A share target of the result page: its id (0 other, 1 save, 2 Instagram, 3 WhatsApp,
 * 4 Facebook, 5 Messenger, 6 Twitter, 7 Email), icon, title and target (the app's package, "other",
 * or empty).
 */
public final class ShareItem {
    private final int id;
    private final int iconResId;
    private final String title;
    private final String target;

    /**
     * No value is checked, so id and target must agree with the scheme described on the class.
     */
    public ShareItem(int id, int iconResId, String title, String target) {
        this.id = id;
        this.iconResId = iconResId;
        this.title = title;
        this.target = target;
    }

    public int getId() {
        return id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public String getTarget() {
        return target;
    }
}
