/*
 * Keeps a row of tab views in step with a ViewPager both ways: a tap moves the pager and the
 * selection, and the pager's onPageSelected moves the selection. notifyDataSetChanged rebuilds
 * every tab from the adapter and has to be called again whenever the adapter's content changes;
 * setViewPager calls it. createTab takes an icon from a resource, then from a file, and falls back
 * to a text label, then adds the optional mark and badge on top. setSelectedTab highlights one tab
 * and scrolls it to the centre after the pending layout pass.
 */
package com.jalralin.collagemaker.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * A scrolling row of icon tabs bound to a ViewPager. Icons, "new" marks and pro badges come from
 * the adapter when it is a PagerTabProvider; otherwise the page titles are shown. A tab tap
 * selects its page and tells the OnTabClickListener.
 */
public class HorizontalTabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public interface OnTabClickListener {
        void onTabClicked(int position);
    }

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private OnTabClickListener tabClickListener;
    /**
     * -1 means no selection; setCurrentItem can also store a position that has no tab.
     */
    private int selectedIndex = -1;

    private final View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the page position set in createTab.
            int index = (Integer) v.getTag();
            if (viewPager != null) {
                // Changing the page also fires onPageSelected, so the selection may be applied
                // twice, both times to the same tab.
                viewPager.setCurrentItem(index);
            }
            // Applied directly as well, so the highlight is right without a pager or when the
            // tapped page was already current and no page callback comes.
            setSelectedTab(index);
            if (tabClickListener != null) {
                tabClickListener.onTabClicked(index);
            }
        }
    };

    public HorizontalTabPageIndicator(Context context) {
        this(context, null);
    }

    public HorizontalTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public final void setViewPager(ViewPager pager) {
        // The same pager again is a no-op, without a rebuild.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            // Detaching from the old pager keeps its page changes from moving this selection.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }
        notifyDataSetChanged();
    }

    public final void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    public final int getTabCount() {
        return tabLayout.getChildCount();
    }

    public final View getTabAt(int index) {
        return tabLayout.getChildAt(index);
    }

    /** Rebuilds every tab from the pager's adapter. */
    public final void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        // Reset because the old tab views are gone.
        selectedIndex = -1;
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Adapters that do not implement PagerTabProvider get text tabs only.
        PagerTabProvider provider = adapter instanceof PagerTabProvider ? (PagerTabProvider) adapter : null;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            tabLayout.addView(createTab(i, adapter, provider));
        }
        // Re-selects the pager's current page so a rebuild keeps the highlight.
        setSelectedTab(viewPager.getCurrentItem());
    }

    private View createTab(int position, PagerAdapter adapter, PagerTabProvider provider) {
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;
        // Each tab is 48 dp wide and full height; the row scrolls once the tabs are wider than the
        // view.
        int size = (int) (48 * density);
        FrameLayout tab = new FrameLayout(context);
        tab.setTag(position);
        tab.setOnClickListener(tabClick);
        tab.setLayoutParams(new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.MATCH_PARENT));

        boolean iconSet = false;
        if (provider != null) {
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int pad = (int) (10 * density);
            icon.setPadding(pad, pad, pad, pad);
            int res = provider.getTabIconRes(position);
            // A resource icon wins; the file path is read only when the resource is 0.
            if (res != 0) {
                icon.setImageResource(res);
                iconSet = true;
            } else {
                String path = provider.getTabIconPath(position);
                // A null or empty path, a missing file or an undecodable file leaves iconSet
                // false, so the text label is used.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap != null) {
                        icon.setImageBitmap(bitmap);
                        iconSet = true;
                    }
                }
            }
            // The icon view is added only when an image was loaded, so an empty icon never
            // replaces the label.
            if (iconSet) {
                tab.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
        if (!iconSet) {
            // No icon: the title, or the page number when there is no title
            TextView label = new TextView(context);
            CharSequence title = adapter.getPageTitle(position);
            // e.g. an untitled third page shows "3".
            label.setText(TextUtils.isEmpty(title) ? String.valueOf(position + 1) : title);
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            tab.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (provider != null && provider.isTabMarked(position)) {
            View mark = new View(context);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            mark.setBackground(dot);
            int dotSize = (int) (6 * density);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.END);
            // The dot sits 6 dp in from the top and end corner.
            lp.topMargin = lp.rightMargin = (int) (6 * density);
            tab.addView(mark, lp);
        }
        if (provider != null && provider.isTabHighlighted(position)) {
            TextView pro = new TextView(context);
            pro.setText("PRO");
            pro.setTextSize(8);
            pro.setTextColor(Color.WHITE);
            pro.setBackgroundColor(Color.rgb(255, 160, 0));
            tab.addView(pro, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
        return tab;
    }

    /** Selects the tab and its page. */
    public final void setCurrentItem(int position) {
        // The pager moves only for a valid position, but the selection is updated regardless, so
        // an out-of-range position unhighlights every tab and stores that position.
        if (viewPager != null && viewPager.getAdapter() != null
                && position >= 0 && position < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(position);
        }
        setSelectedTab(position);
    }

    private void setSelectedTab(int position) {
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View tab = tabLayout.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setBackgroundColor(selected ? Color.argb(60, 255, 255, 255) : Color.TRANSPARENT);
        }
        selectedIndex = position;
        // Scrolling is skipped when the position has no tab.
        if (position >= 0 && position < count) {
            final View tab = tabLayout.getChildAt(position);
            // Posted so it runs after pending layout, when the tab has its left and width; e.g.
            // left 480, width 96 and view width 720 scroll to 480 - 312 = 168, putting the tab in
            // the middle.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes update the highlight here; the OnTabClickListener is told only of taps.
        setSelectedTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
