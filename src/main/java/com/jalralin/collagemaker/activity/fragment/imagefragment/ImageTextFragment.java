/*
 * Runs the text-editing screen for the selected text item of the photo editor. It drives the
 * activity's input row, its alignment buttons and a bottom area that switches between the soft
 * keyboard and font, color, background and snap child panels. onViewCreated opens the panel chosen
 * by the edit-text-mode argument, hooks the keyboard listeners and marks the selected item as
 * being edited; onDestroyView undoes those steps in reverse. Each panel opener sizes the bottom
 * area, disables the top and bottom controls and tells the TextEditPresenter to start or stop
 * input. The enableRemove flag ties these together: while it is set, a keyboard close removes the
 * whole fragment.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.graphics.Rect;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.Layout.Alignment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Space;

import butterknife.BindView;
import butterknife.OnClick;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchFSPanelFrameLayout;

import com.jalralin.baseutils.utils.AnalyticsUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.baseutils.utils.SoftKeyboardHelper;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentTransactionUtils;
import com.jalralin.collagemaker.appdata.AppPreferences;
import com.jalralin.collagemaker.appdata.AppStateUtils;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.presenter.view.TextEditView;
import com.jalralin.collagemaker.utils.FontDirUtils;
import com.jalralin.collagemaker.ga.ScreenTracker;
import com.jalralin.collagemaker.presenter.imageedit.TextEditPresenter;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.jalralin.collagemaker.share.EventLogger2;
import com.jalralin.collagemaker.share.EventTracker;
import com.jalralin.collagemaker.share.ViewUtils;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.StoreTattooItem;
import com.jalralin.collagemaker.store.bean.StoreItem;
import com.jalralin.collagemaker.R;

import java.io.File;

public class ImageTextFragment extends BaseImageFragment
        implements SoftKeyboardHelper.OnSoftKeyboardListener, TextEditView {
    /**
     * True while the keyboard is the active panel, in which case onSoftKeyboardChanged treats a
     * keyboard close as leaving the screen. Every non-keyboard panel clears it first, so hiding
     * the keyboard to show that panel does not remove the fragment.
     */
    private boolean enableRemove = false;

    @BindView(R.id.btn_font)
    AppCompatImageView mBtnFont;

    @BindView(R.id.btn_keyboard)
    AppCompatImageView mBtnKeyboard;

    @BindView(R.id.btn_font_color)
    AppCompatImageView mBtnFontColor;

    @BindView(R.id.btn_background)
    AppCompatImageView mBtnBackground;

    @BindView(R.id.btn_snap)
    AppCompatImageView mBtnSnap;

    @BindView(R.id.btn_apply)
    AppCompatImageView mBtnApply;

    @BindView(R.id.text_tab_layout)
    ViewGroup mTextTabLayout;

    @BindView(R.id.text_layout)
    ViewGroup mTextLayout;

    @BindView(R.id.space)
    Space mSpace;

    /**
     * Holds the child panels and stands in for the keyboard. Its height is set either to the
     * keyboard height or to 265 dp. It is attached to the keyboard utilities in onViewCreated and
     * records the keyboard status in onPause.
     */
    @BindView(R.id.bottom_child_layout)
    KPSwitchFSPanelFrameLayout mBottomChildLayout;

    /**
     * Once attached in onViewCreated, it reports keyboard opens and closes through
     * onSoftKeyboardChanged. It is detached in onDestroyView.
     */
    private SoftKeyboardHelper keyboardHelper = new SoftKeyboardHelper();

    /**
     * The activity's apply-edit button. It is shown only while the input holds text, and the
     * presenter toggles it through setApplyButtonVisible.
     */
    private View applyButton;

    /**
     * Returned by KeyboardUtil.attach and kept so the same listener can be passed to
     * KeyboardUtil.detach in onDestroyView.
     */
    private OnGlobalLayoutListener layoutListener;

    @Override
    protected final boolean isKeyboardAware() {
        return true;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_text_layout;
    }

    @Override
    protected final boolean isTransparentPanel() {
        return false;
    }

    /**
     * The presenter receives editText, so onAttach must already have looked it up. If the activity
     * has no edit_text view, the presenter gets null.
     */
    @Override
    protected final BasePresenter createPresenter() {
        return new TextEditPresenter(editText);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A non-null name makes the keyboard panel store that font's path as the text font. It
        // also makes the first apply-edit open the font panel.
        autoShowName = getArguments() != null
                ? getArguments().getString("STORE_AUTOSHOW_NAME") : null;

        // 1: keyboard, 2: color, 3: font
        int mode = getEditTextMode();
        // With no argument the mode is 4, which opens no panel here and makes isFullScreenEdit
        // true; for example, mode 2 opens the color panel with 265 dp height.
        if(mode == 1){
            showKeyboardPanel();
        }else if(mode == 2){
            showColorPanel();
        }else if(mode == 3){
            showFontPanel();
        }

        TextItem textItem = GraphicsItemHelper2.getSelectedTextItem();
        // With nothing selected, the fragment removes itself and returns before the keyboard hooks
        // and the edit-button listeners are attached.
        if(textItem == null){
            LogUtils.log("ImageTextFragment", "ItemUtils.getSelectedTextItem() == null");
            FragmentFactory.removeFragment(mActivity, ImageTextFragment.class);
            return;
        }

        LogUtils.log("ImageTextFragment", "editTextMode=" + mode);

        // The helper is attached first, then the window switches to resize mode, so keyboard
        // changes alter the window height that the helper watches.
        keyboardHelper.attach(mActivity, this);
        setKeyboardListening(true);
        GraphicsItemHelper2.getSelectedTextItem().setEditing(true);

        // Lays out the selected text again and redraws before editing begins, so the canvas shows
        // the item's current layout.
        resetTextState();

        // The listener must be kept for detach. The conflict utility links the panel area with
        // editText so the two take turns with the keyboard.
        layoutListener = KeyboardUtil.attach(mActivity, mBottomChildLayout);
        KPSwitchConflictUtil.attach(mBottomChildLayout, editText);

        TextItem currentItem = GraphicsItemHelper2.getSelectedTextItem();
        if (currentItem != null) {
            currentItem.refreshLayout();
        }

        // Binds the alignment buttons. They are shown only when the selected text has two or more
        // lines.
        refreshAlignButtons();

        View cancelButton = mActivity.findViewById(R.id.btn_cancel_edit);
        applyButton = mActivity.findViewById(R.id.btn_apply_edit);

        ViewUtils.setClickListener(cancelButton, editClickListener);
        ViewUtils.setClickListener(applyButton, editClickListener);
        // Apply is hidden when editText is null, when its text is null or when its text is empty,
        // because each of these cases becomes "" before the emptiness check.
        ViewUtils.setVisible(applyButton, !TextUtils.isEmpty(editText == null ? "" : editText.getText() == null ? "" : editText.getText().toString()));
    }

    /**
     * Shared by the activity's cancel and apply-edit buttons. hideEditor clears both bindings when
     * the view is destroyed.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Apply-edit ends typing and keeps the fragment open. enableRemove is cleared
                // first so that the keyboard closing afterwards does not remove the fragment. Then
                // the 60 dp margin comes back, all controls are re-enabled, and the tab row
                // replaces the input row and the panel area.
                case R.id.btn_apply_edit:
                    enableRemove = false;
                    refreshAlignButtons();
                    setBottomMargin(DimensionUtils.dpToPx(mContext, 60.0F));
                    ((TextEditPresenter)mPresenter).applyInputEdit();
                    setTopControlsEnabled(true);
                    setBottomControlsEnabled(true);
                    setCanvasControlsEnabled(true);
                    ViewUtils.setTabSelected(mTextTabLayout, null);
                    ViewUtils.setVisibility(mTextLayout, View.VISIBLE);
                    ViewUtils.setVisibility(toolLayout, View.GONE);
                    ViewUtils.setVisibility(mBottomChildLayout, View.GONE);
                    ViewUtils.setVisible(mSpace, true);
                    EventTracker.logEvent(mContext, "ImageEdit", "Text","ApplyInputEdit");

                    // The auto-show name is cleared from both the field and the arguments, so the
                    // font panel opens automatically only after the first apply-edit.
                    if (autoShowName != null) {
                        autoShowName = null;
                        getArguments().remove("STORE_AUTOSHOW_NAME");
                        showFontPanel();
                    }

                    break;
                // Cancel asks the presenter to drop the input, then removes the fragment;
                // onDestroyView restores the remaining editor state.
                case R.id.btn_cancel_edit:
                    ((TextEditPresenter) mPresenter).cancelInputEdit();
                    FragmentFactory.removeFragment(mActivity, ImageTextFragment.class);
                    EventTracker.logEvent(mContext, "ImageEdit", "Text","CancelInputEdit");
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Syncs the alignment buttons and any open panels with the selected item, which may have
        // changed while the fragment was paused.
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard status is recorded before the keyboard is hidden, so it captures the state
        // the user left rather than the hidden one.
        mBottomChildLayout.recordKeyboardStatus(mActivity.getWindow());
        KeyboardUtil.hideKeyboard(editText);
    }

    @Override
    public void onDestroyView() {
        // The presenter resets the item, redraws and stops input; afterwards the margin, editor
        // controls, keyboard hooks and soft input mode are restored, reversing the order used in
        // onViewCreated.
        super.onDestroyView();

        ((TextEditPresenter) mPresenter).resetItemState();
        ((TextEditPresenter) mPresenter).refreshCanvas();
        ((TextEditPresenter) mPresenter).stopInput();
        
        setBottomMargin(DimensionUtils.dpToPx(mContext, 60.0F));
       
        hideEditor();
        KeyboardUtil.detach(mActivity, layoutListener);
        keyboardHelper.detach(mActivity);
        setKeyboardListening(false);

        // Hidden here as well as in hideEditor; a null activity makes this a no-op through the
        // null view.
        ViewUtils.setVisible(mActivity == null ? null : mActivity.findViewById(R.id.text_align_layout), false);

        ScreenTracker.endTrack("ImageTextScreen");

        // Gives the screen back to the editor's bottom menu and hides the input row.
        ViewUtils.setVisibility(getBottomBar(), View.VISIBLE);
        ViewUtils.setVisibility(toolLayout, View.GONE);

        resetTextState();
    }

    @Override
    protected final String getFragmentName() {
        return "ImageTextFragment";
    }

    @Override
    protected final boolean isFullScreenEdit() {
        // Mode 4 is the default, so a fragment opened without a mode argument counts as
        // full-screen edit.
        return getEditTextMode() == 4;
    }

    private int getEditTextMode(){
        // The mode argument is removed when the keyboard first opens, so later calls return the
        // default 4.
        return getArguments() != null
                ? getArguments().getInt("EXTRA_KEY_EDIT_TEXT_MODE", 4) : 4;
    }

    @Override
    protected final Rect getContentRect(int contentWidth, int contentHeight) {
        return null;
    }

    /**
     * One handler serves the tab buttons and the apply button; panel tabs replace the bottom
     * area's contents, and apply closes the fragment.
     */
    @OnClick({R.id.btn_keyboard, R.id.btn_font, R.id.btn_font_color, R.id.btn_snap,
            R.id.btn_background, R.id.btn_apply})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_keyboard:
                showKeyboardPanel();
                LogUtils.log("TesterLog-Text", "点击打字键盘Tab");
                EventTracker.logEvent(mContext, "ImageEdit", "Text","SoftKeyBoard");
                break;
            case R.id.btn_font:
                showFontPanel();
                LogUtils.log("TesterLog-Text", "点击字体样式Tab");
                EventTracker.logEvent(mContext, "ImageEdit", "Text", "FontStyle");
                break;
            case R.id.btn_font_color:
                showColorPanel();
                LogUtils.log("TesterLog-Text", "点击改变字体颜色Tab");
                EventTracker.logEvent(mContext, "ImageEdit", "Text", "FontColor");
                break;
            case R.id.btn_snap: {
                // Sets the panel to 265 dp and the alignment margin to 325 dp, which is 265 plus
                // the 60 dp restored elsewhere, so the alignment buttons sit above the panel; the
                // same numbers are used in showFontPanel and showColorPanel.
                setBottomChildHeight(DimensionUtils.dpToPx(mContext, 265.0F));
                setBottomMargin(DimensionUtils.dpToPx(mContext, 325.0F));
                enableRemove = false;
                setTopControlsEnabled(false);
                setBottomControlsEnabled(false);

                ViewUtils.setTabSelected(mTextTabLayout, mBtnSnap);
                ViewUtils.setVisible(mBottomChildLayout, true);
                ViewUtils.setVisible(toolLayout, false);
                ViewUtils.setVisible(mSpace, false);
                ViewUtils.setVisibility(getBottomBar(), View.GONE);

                TextSnapPanel textSnapPanel = new TextSnapPanel();
                // Input is stopped after the panel is added, which hides the keyboard without
                // removing the fragment because enableRemove was cleared above.
                FragmentTransactionUtils.addFragment(getChildFragmentManager(), textSnapPanel, TextSnapPanel.class);

                ((TextEditPresenter) mPresenter).stopInput();
                LogUtils.log("TesterLog-Text", "点击字体Snap Tab");
                EventTracker.logEvent(mContext, "ImageEdit","Text", "FontSnap");
            } break;
            case R.id.btn_background: {
                // Same layout steps as the snap tab, with the background panel in the bottom area.
                setBottomChildHeight(DimensionUtils.dpToPx(mContext, 265.0F));
                setBottomMargin(DimensionUtils.dpToPx(mContext, 325.0F));
                enableRemove = false;
                setTopControlsEnabled(false);
                setBottomControlsEnabled(false);

                ViewUtils.setTabSelected(mTextTabLayout, mBtnBackground);
                ViewUtils.setVisible(mBottomChildLayout, true);
                ViewUtils.setVisible(toolLayout, false);
                ViewUtils.setVisible(mSpace, false);
                ViewUtils.setVisibility(getBottomBar(), View.GONE);

                TextBackgroundPanel panel = new TextBackgroundPanel();
                FragmentTransactionUtils.addFragment(getChildFragmentManager(), panel, TextBackgroundPanel.class);

                ((TextEditPresenter) mPresenter).stopInput();
                LogUtils.log("TesterLog-Text", "点击字体背景Tab");
                EventTracker.logEvent(mContext, "ImageEdit", "Text", "FontBackground");
            } break;
            case R.id.btn_apply:
                ((TextEditPresenter) mPresenter).stopInput();
                ((TextEditPresenter) mPresenter).applyText();

                FragmentFactory.removeFragment(mActivity, ImageTextFragment.class);

                EventTracker.logEvent(mContext, "ImageEdit", "Text", "Apply");
                break;
            default:
                break;
        }
    }

    /**
     * Opens the font panel. onViewCreated uses it for mode 3, and the apply-edit handler uses it
     * when a store font is waiting to be shown.
     */
    protected final void showFontPanel() {
        setBottomChildHeight(DimensionUtils.dpToPx(mContext, 265.0F));
        setBottomMargin(DimensionUtils.dpToPx(mContext, 325.0F));
        enableRemove = false;
        setTopControlsEnabled(false);
        setBottomControlsEnabled(false);

        ViewUtils.setTabSelected(mTextTabLayout, mBtnFont);
        ViewUtils.setVisible(mBottomChildLayout, true);
        ViewUtils.setVisible(toolLayout, false);
        ViewUtils.setVisible(mSpace, false);
        ViewUtils.setVisibility(getBottomBar(), View.GONE);

        TextFontPanel panel = new TextFontPanel();
        FragmentTransactionUtils.addFragment(getChildFragmentManager(), panel, TextFontPanel.class);

        ((TextEditPresenter) mPresenter).stopInput();
    }

    private void showColorPanel() {
        setBottomChildHeight(DimensionUtils.dpToPx(mContext, 265.0F));
        setBottomMargin(DimensionUtils.dpToPx(mContext, 325.0F));
        enableRemove = false;
        setTopControlsEnabled(false);
        setBottomControlsEnabled(false);

        ViewUtils.setTabSelected(mTextTabLayout, mBtnFontColor);
        ViewUtils.setVisible(mBottomChildLayout, true);
        ViewUtils.setVisible(toolLayout, false);
        ViewUtils.setVisible(mSpace, false);
        ViewUtils.setVisibility(getBottomBar(), View.GONE);

        TextColorPanel textColorPanel = new TextColorPanel();
        FragmentTransactionUtils.addFragment(getChildFragmentManager(), textColorPanel, TextColorPanel.class);

        ((TextEditPresenter) mPresenter).stopInput();
    }

    /**
     * Unlike the other panels, the keyboard panel sizes the area to the last known keyboard height
     * and sets enableRemove. It hides the four child panels rather than removing them, then starts
     * input.
     */
    private void showKeyboardPanel() {
        setBottomChildHeight(KeyboardUtil.getKeyboardHeight(mContext));
        enableRemove = true;
        setTopControlsEnabled(false);
        setBottomControlsEnabled(false);

        ViewUtils.setVisible(mBottomChildLayout, true);
        ViewUtils.setVisible(toolLayout, true);
        ViewUtils.setVisible(mSpace, false);

        ViewUtils.setTabSelected(mTextTabLayout, mBtnKeyboard);

        ViewUtils.setVisibility(alignLayout, View.GONE);
        ViewUtils.setVisibility(mTextLayout, View.GONE);
        ViewUtils.setVisibility(getBottomBar(), View.GONE);

        FragmentTransactionUtils.setFragmentVisible(getChildFragmentManager(), TextFontPanel.class, false);
        FragmentTransactionUtils.setFragmentVisible(getChildFragmentManager(), TextColorPanel.class, false);
        FragmentTransactionUtils.setFragmentVisible(getChildFragmentManager(), TextBackgroundPanel.class, false);
        FragmentTransactionUtils.setFragmentVisible(getChildFragmentManager(), TextSnapPanel.class, false);

        // The font path is written to the preferences and the argument is removed, but the field
        // is kept, so the next apply-edit still opens the font panel.
        if (autoShowName != null) {
            // Look up the file path of the store font with the auto-show name
            String fontPath = null;
            // The lookup takes the first store item whose package name matches without regard to
            // case and that is a font item. An empty name or no match keeps the stored font.
            if (!autoShowName.isEmpty()) {
                for (StoreItem item : StoreManager.getInstance().getStoreItems()) {
                    if (item.packageName.equalsIgnoreCase(autoShowName) && item instanceof StoreTattooItem) {
                        StoreTattooItem fontItem = (StoreTattooItem) item;
                        fontPath = FontDirUtils.getFontDir(CollageMakerApplication.getAppContext(), fontItem.packageName)
                                + File.separator + fontItem.getFileName();
                        break;
                    }
                }
            }
            AppPreferences.setKeyTextFont(mContext, fontPath);
            getArguments().remove("STORE_AUTOSHOW_NAME");
        }

        ((TextEditPresenter) mPresenter).startInput();
    }

    /**
     * Returns early while detached, because the alignment views and context come from the
     * activity. Each call builds a new shared listener that replaces the previous one on all three
     * buttons.
     */
    public final void refreshAlignButtons() {
        if (!isAdded() || mActivity == null) {
            return;
        }

        View alignMiddle = ViewUtils.findView(alignLayout, R.id.btn_align_middle);
        View alignLeft = ViewUtils.findView(alignLayout, R.id.btn_align_left);
        View alignRight = ViewUtils.findView(alignLayout, R.id.btn_align_right);

        OnClickListener alignListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left maps to ALIGN_NORMAL, middle to ALIGN_CENTER and right to ALIGN_OPPOSITE.
                // An unknown id leaves align null, so the item is not changed.
                Alignment align = null;

                switch (v.getId()) {
                    case R.id.btn_align_left:
                        align = Alignment.ALIGN_NORMAL;
                        EventLogger2.logFeature(mContext, "Text",
                                "ImageTextFragment", "TextAlignmentLeft");
                        AnalyticsUtils.logEvent("TextAlignmentLeft");
                        ViewUtils.setAlignment(alignLayout, Alignment.ALIGN_NORMAL);
                        LogUtils.log("TesterLog-Text", "点击字体Left对齐");
                        break;
                    case R.id.btn_align_middle:
                        align = Alignment.ALIGN_CENTER;
                        EventLogger2.logFeature(mContext, "Text",
                                "ImageTextFragment", "TextAlignmentMiddle");
                        AnalyticsUtils.logEvent("TextAlignmentMiddle");
                        ViewUtils. setAlignment(alignLayout, Alignment.ALIGN_CENTER);
                        LogUtils.log("TesterLog-Text", "点击字体Middle对齐按钮");
                        break;
                    case R.id.btn_align_right:
                        align = Alignment.ALIGN_OPPOSITE;
                        EventLogger2.logFeature(mContext, "Text",
                                "ImageTextFragment", "TextAlignmentRight");
                        AnalyticsUtils.logEvent("TextAlignmentRight");
                        ViewUtils. setAlignment(alignLayout, Alignment.ALIGN_OPPOSITE);
                        LogUtils.log("TesterLog-Text", "点击字体Right对齐");
                        break;
                    default:
                        break;
                }
                TextItem textItem = GraphicsItemHelper.getInstance().getSelectedTextItem();
                // The selection is checked again at click time, because the selected item can
                // change after the listener is bound.
                if (GraphicsItemHelper2.isTextItem(textItem) && align != null) {
                    textItem.setAlignment(align);
                    // State 1 lays the text out again and refreshes the alignment buttons, since
                    // alignment can change the line layout.
                    refreshTextState(1);
                }
            }
        };
        ViewUtils.setClickListener(alignMiddle, alignListener);
        ViewUtils.setClickListener(alignLeft, alignListener);
        ViewUtils.setClickListener(alignRight, alignListener);

        TextItem textItem = GraphicsItemHelper2.getSelectedTextItem();
        // Alignment matters only for multi-line text: a one-line item or no selection hides the
        // buttons and clears their selection; three lines shows them with the item's alignment
        // marked.
        boolean alignShow = textItem != null && textItem.getLineCount() >= 2;
        ViewUtils.setVisible(alignLayout, alignShow);

        Alignment align = textItem != null && alignShow ? textItem.getAlignment() : null;
        ViewUtils.setAlignment(alignLayout, align);
    }

    /**
     * Same visibility and selection rule as refreshAlignButtons, applied to the given item without
     * rebinding the listeners.
     */
    public final void updateAlignment(TextItem textItem) {
        boolean alignShow = textItem != null && textItem.getLineCount() >= 2;
        ViewUtils.setVisible(alignLayout, alignShow);

        Alignment align = textItem != null && alignShow ? textItem.getAlignment() : null;
        ViewUtils. setAlignment(alignLayout, align);
    }

    @Override
    public final void onSoftKeyboardChanged(int softKeyboardHeight, boolean isOpen) {
        LogUtils.log("ImageTextFragment", "Soft keyboard status: isOpen=" + isOpen + ", softKeyboardHeight = " + softKeyboardHeight);
        if (isOpen) {
            LogUtils.log("ImageTextFragment", "软键盘打开");

            ((TextEditPresenter) mPresenter).startInput();

            setBottomChildHeight(softKeyboardHeight);

            ViewUtils.setVisible(mTextLayout, false);
            ViewUtils.setVisible(toolLayout, true);
            ViewUtils.setVisible(mBottomChildLayout, true);
            ViewUtils.setVisible(alignLayout, false);
            ViewUtils.setVisible(mSpace, false);
            ViewUtils.setVisible(getBottomBar(), false);

            enableRemove = true;

            // The mode argument is removed once the keyboard has opened, so getEditTextMode falls
            // back to 4 afterwards.
            if (getArguments() != null) {
                setBottomControlsEnabled(false);
                setTopControlsEnabled(false);
                getArguments().remove("EXTRA_KEY_EDIT_TEXT_MODE");
            }
        }else{
            LogUtils.log("ImageTextFragment", "软键盘关闭");
            if (enableRemove) {
                // Closing the keyboard while typing ends the text edit; onDestroyView then
                // restores the editor.
                FragmentFactory.removeFragment(mActivity, ImageTextFragment.class);
            } else if (toolLayout.isShown()) {
                ViewUtils.setVisible(mBottomChildLayout, false);
                enableRemove = true;
                KeyboardUtil.showKeyboard(editText);
            }
        }
    }

    /**
     * The alignment buttons' bottom margin is 60 dp with no panel and 325 dp above a panel. Layout
     * params are set only when the value changes, and nothing happens without the alignment view.
     */
    private void setBottomMargin(int bottomMargin) {
        if (alignLayout != null) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams)alignLayout.getLayoutParams();
            if (marginLayoutParams.bottomMargin != bottomMargin) {
                marginLayoutParams.bottomMargin = bottomMargin;
                alignLayout.setLayoutParams(marginLayoutParams);
            }
        }
    }

    /**
     * Layout params are set only when the height changes. Unlike setBottomMargin, there is no null
     * guard, so the panel area must already be bound.
     */
    private void setBottomChildHeight(int height) {
        ViewGroup.LayoutParams p = mBottomChildLayout.getLayoutParams();
        if (p.height != height) {
            p.height = height;
            mBottomChildLayout.setLayoutParams(p);
        }
    }

    /**
     * Pushes the item to each child panel that is present; a panel that was never added is
     * skipped.
     */
    public final void refreshPanels(TextItem textItem) {
        Fragment fragment = FragmentFactory.findFragment(getChildFragmentManager(), TextColorPanel.class);
        if (fragment != null) {
            ((TextColorPanel) fragment).updateTextItem(textItem);
        }

        fragment = FragmentFactory.findFragment(getChildFragmentManager(), TextBackgroundPanel.class);
        if (fragment != null) {
            ((TextBackgroundPanel) fragment).updateTextItem(textItem);
        }

        fragment = FragmentFactory.findFragment(getChildFragmentManager(), TextSnapPanel.class);
        if (fragment != null) {
            ((TextSnapPanel) fragment).updateTextItem(textItem);
        }

        fragment = FragmentFactory.findFragment(getChildFragmentManager(), TextFontPanel.class);
        if (fragment != null) {
            ((TextFontPanel) fragment).updateTextItem(textItem);
        }
    }

    // auto enter font page
    private String autoShowName = null;

    /**
     * Bundle key under which onSaveInstanceState stores enableRemove.
     */
    private static final String KEY_ENABLE_REMOVE = "KEY_ENABLE_REMOVE";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved flag is false whenever the input row is showing. For example, true with the
        // row shown saves false, so after a restore a keyboard close does not remove the fragment.
        // The field itself is also overwritten.
        enableRemove = enableRemove && !toolLayout.isShown();
        LogUtils.log("ImageTextBundle", "saveEnableRemove : " + enableRemove);
        outState.putBoolean(KEY_ENABLE_REMOVE, enableRemove);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only a restored state replaces the flag the panel openers set in onViewCreated
        if (savedInstanceState != null) {
            enableRemove = AppStateUtils.getEnableRemove(savedInstanceState);
        }
    }

    @Override
    public final void setApplyButtonVisible(boolean visible) {
        // Called by the presenter as the input changes, toggling the activity's apply-edit button.
        ViewUtils.setVisible(applyButton, visible);
    }

    @Override
    public final void setAlignment(int lineCount, Alignment alignment) {
        // Fewer than two lines clears the alignment selection; for example, lineCount 1 passes
        // null whatever the alignment.
        ViewUtils.setAlignment(alignLayout, lineCount < 2 ? null : alignment);
    }

    // ---- the activity's text editing views and controls ----

    /** The activity's text input (edit_text); TextEditPresenter copies it into the item. */
    EditText editText;
    /** The activity's input row (text_layout): the EditText with its cancel and apply buttons. */
    View toolLayout;
    /** The activity's alignment buttons (text_align_layout). */
    View alignLayout;

    /**
     * -1 means no mode is saved, so the window's mode is restored only once after listening
     * starts.
     */
    private int savedSoftInputMode = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Looked up here, before the base creates the presenter in onViewCreated
        if (getActivity() != null) {
            // These views belong to the activity's layout, not the fragment's, so they are looked
            // up through the activity and may be null.
            editText = getActivity().findViewById(R.id.edit_text);
            toolLayout = getActivity().findViewById(R.id.text_layout);
            alignLayout = getActivity().findViewById(R.id.text_align_layout);
        }
    }

    /** While listening, the window resizes for the keyboard, so its height can be measured. */
    private void setKeyboardListening(boolean listening) {
        if (mActivity == null) {
            return;
        }
        Window window = mActivity.getWindow();
        if (listening) {
            // The window's mode is saved before the override, so setKeyboardListening(false) can
            // put it back.
            savedSoftInputMode = window.getAttributes().softInputMode;
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else if (savedSoftInputMode != -1) {
            window.setSoftInputMode(savedSoftInputMode);
            savedSoftInputMode = -1;
        }
    }

    /** Lays the selected text out again and redraws the canvas. */
    private void resetTextState() {
        TextItem item = GraphicsItemHelper2.getSelectedTextItem();
        if (item != null) {
            item.refreshLayout();
        }
        refreshEditor();
    }

    /**
     * Hides the keyboard and the activity's input row and alignment buttons, unhooks them, and
     * gives the editor's controls back.
     */
    private void hideEditor() {
        // The top, bottom and canvas controls are re-enabled here because the panel openers
        // disable them.
        setTopControlsEnabled(true);
        setBottomControlsEnabled(true);
        setCanvasControlsEnabled(true);
        if (editText != null) {
            KeyboardUtil.hideKeyboard(editText);
        }
        ViewUtils.setVisible(toolLayout, false);
        ViewUtils.setVisible(alignLayout, false);
        if (mActivity != null) {
            // Removes editClickListener from the activity's buttons, so they no longer call into
            // this fragment.
            ViewUtils.setClickListener(mActivity.findViewById(R.id.btn_cancel_edit), null);
            ViewUtils.setClickListener(mActivity.findViewById(R.id.btn_apply_edit), null);
        }
    }

    /** Shows the selected text's state in the alignment buttons and the open panels. */
    private void refreshData() {
        refreshAlignButtons();
        TextItem item = GraphicsItemHelper2.getSelectedTextItem();
        if (item != null) {
            refreshPanels(item);
        }
    }

    /** The text changed its look (1: its alignment): lay it out again and redraw. */
    private void refreshTextState(int state) {
        TextItem item = GraphicsItemHelper2.getSelectedTextItem();
        if (item != null) {
            item.refreshLayout();
            // Other states only lay the text out again and redraw; only state 1 touches the
            // alignment buttons.
            if (state == 1) {
                updateAlignment(item);
            }
        }
        // Sets the helper's dirty flag before the redraw, even when no text item is selected.
        GraphicsItemHelper2.setDirty(true);
        refreshEditor();
    }

    /** The editor's top bar (back, save). */
    private void setTopControlsEnabled(boolean enabled) {
        if (mActivity != null) {
            setEnabled(mActivity.findViewById(R.id.ll_btn_back), enabled);
            setEnabled(mActivity.findViewById(R.id.fl_btn_save), enabled);
        }
    }

    /** The editor's bottom menu. */
    private void setBottomControlsEnabled(boolean enabled) {
        setEnabled(getBottomBar(), enabled);
    }

    /** Touches on the canvas (moving or picking items). */
    private void setCanvasControlsEnabled(boolean enabled) {
        View canvas = mActivity == null ? null : mActivity.findViewById(R.id.item_view);
        if (canvas instanceof ItemView) {
            ((ItemView) canvas).setTouchEnabled(enabled);
        }
    }

    /**
     * A disabled view is also dimmed to half alpha, and a null view is ignored.
     */
    private static void setEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1F : 0.5F);
        }
    }

    /** The editor's bottom menu (ly_result_tools). */
    private View getBottomBar() {
        // Returns null while detached; the ViewUtils calls and setEnabled receive that null.
        return mActivity == null ? null : mActivity.findViewById(R.id.ly_result_tools);
    }
}
