/*
 * Builds a scrollable row of text entries from one of two tables of menu id and label pairs and
 * turns taps into MenuEvents posted on the event bus. showStartMenu and showTemplateMenu rebuild
 * the row from scratch; showTemplateMenuState builds the template row only if it is not already
 * showing and then enables it. mMenuMode decides the label of entry 16, both when the row is built
 * and when setMenuMode relabels it later, and setEditable disables and dims every entry.
 */
package com.jalralin.collagemaker.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.EventBusHelper;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.event.MenuEvent;

/**
 * The editor's bottom tools menu. Each entry posts a MenuEvent with its id on the event bus; the
 * editor hands it to ImageEditPresenter.handleMenuClick (1 ratio, 2 layout, 3 filter, 4
 * background, 5 sticker, 6 text, 7 doodle, 8 frame, 10 photos, 11 border, 12 adjust, 13 tattoo, 14
 * templates, 16 fit/original).
 */
public class EditToolsMenuLayout extends HorizontalScrollView implements View.OnClickListener {
    /**
     * Each row is {menu id, label resource}; the id becomes the entry's tag and the MenuEvent id,
     * and the row order here is the on-screen order.
     */
    private static final int[][] START_MENU = {
            {2, R.string.layout}, {10, R.string.menu_gallery}, {1, R.string.ratio}, {11, R.string.border}, {4, R.string.background},
            {3, R.string.filter}, {12, R.string.adjust}, {5, R.string.menu_sticker}, {13, R.string.menu_tattoo},
            {6, R.string.menu_text}, {7, R.string.menu_doodle}, {8, R.string.frame}, {16, R.string.menu_fit}};
    private static final int[][] TEMPLATE_MENU = {
            {14, R.string.templates}, {10, R.string.menu_gallery}, {3, R.string.filter}, {12, R.string.adjust},
            {5, R.string.menu_sticker}, {6, R.string.menu_text}, {7, R.string.menu_doodle}};

    private final LinearLayout mContainer;
    /**
     * Starts at 7, so entry 16 first reads "Original".
     */
    private int mMenuMode = 7;
    private boolean mTemplateMenu;

    public EditToolsMenuLayout(Context context) {
        this(context, null);
    }

    public EditToolsMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void build(int[][] entries) {
        // Old entries are removed first, so switching menus never leaves both sets in the row.
        mContainer.removeAllViews();
        // 14 dp of horizontal padding per entry, converted to pixels for the current screen.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        for (int[] entry : entries) {
            TextView item = new TextView(getContext());
            item.setId(View.generateViewId());
            item.setTag(entry[0]);
            // Entry 16 takes its label from the current menu mode, so the label in its table row
            // is not used here.
            item.setText(entry[0] == 16 ? labelFor16() : entry[1]);
            item.setTextColor(0xFFFFFFFF);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, 0, pad, 0);
            item.setOnClickListener(this);
            mContainer.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private int labelFor16() {
        return mMenuMode == 7 ? R.string.original : R.string.menu_fit;
    }

    /**
     * The collage / photo edit menu.
     */
    public void showStartMenu() {
        mTemplateMenu = false;
        build(START_MENU);
        setMenuVisible(true);
    }

    /**
     * The store template menu, shown disabled until the template is on screen.
     */
    public void showTemplateMenu() {
        mTemplateMenu = true;
        build(TEMPLATE_MENU);
        // Template entries start disabled and only become usable through showTemplateMenuState.
        setEditable(false);
        setMenuVisible(true);
    }

    /**
     * The template is shown: its menu becomes usable.
     */
    public void showTemplateMenuState() {
        // When the template row is already shown it is not rebuilt; only its editability changes.
        if (!mTemplateMenu) {
            showTemplateMenu();
        }
        setEditable(true);
    }

    public void setMenuVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 7 while the canvas has its ratio (the fit entry offers "Original", the photo's own shape), 1
     * while the photo's own shape is shown (the entry offers "Fit").
     */
    public void setMenuMode(int mode) {
        mMenuMode = mode;
        // Only entries tagged 16 are relabelled in place, so the enabled state and alpha of the
        // row are kept; any mode other than 7 gives the "Fit" label.
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            if (Integer.valueOf(16).equals(child.getTag()) && child instanceof TextView) {
                ((TextView) child).setText(labelFor16());
            }
        }
    }

    public int getMenuMode() {
        return mMenuMode;
    }

    public void setEditable(boolean editable) {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            child.setEnabled(editable);
            // Disabled entries are drawn at 40% opacity.
            child.setAlpha(editable ? 1f : 0.4f);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Disabled entries and views without an Integer tag post nothing.
        if (tag instanceof Integer && v.isEnabled()) {
            MenuEvent event = new MenuEvent((Integer) tag);
            // Id 6 is the text menu entry, the only one that carries extra arguments.
            if (event.getId() == 6) {
                // Text opens on a new item with the input row and the keyboard.
                event.setArgs(new BundleBuilder().put("EXTRA_KEY_EDIT_TEXT_MODE", 1).build());
            }
            EventBusHelper.getInstance().post(event);
        }
    }

    public boolean isTemplateMenu() {
        // Also true when the app config reports template mode, even after showStartMenu.
        return mTemplateMenu || AppConfig.isTemplateMode();
    }
}
