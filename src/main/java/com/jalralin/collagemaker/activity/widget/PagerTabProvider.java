package com.jalralin.collagemaker.activity.widget;

/**
 * Implemented by a pager adapter whose tabs show icons instead of titles
 * (HorizontalTabPageIndicator reads it).
 */
public interface PagerTabProvider {
    /** Drawable resource of the tab icon, or 0 when the icon comes from getTabIconPath. */
    int getTabIconRes(int position);

    /** File path of the tab icon, used when getTabIconRes is 0; may be null. */
    String getTabIconPath(int position);

    /** Shows the "new" mark on the tab. */
    boolean isTabMarked(int position);

    /** Shows the pro badge on the tab. */
    boolean isTabHighlighted(int position);
}
