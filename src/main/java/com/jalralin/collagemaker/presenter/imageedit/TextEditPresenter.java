/*
 * Links the editor's EditText to the selected text item, creating an empty centred item when
 * nothing is selected. startInput loads the item's text into the EditText, remembers it, and
 * attaches a watcher that copies each change back while mInputting is set. stopInput detaches the
 * watcher, so text set on the item afterwards can't echo back. applyInputEdit keeps the text and
 * moves the restore point forward. cancelInputEdit returns to the restore point, and applyText
 * ends editing, removing items left empty. Creation, selection and removal go through the static
 * GraphicsItemHelper2 list, which other screens share.
 */
package com.jalralin.collagemaker.presenter.imageedit;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.photoproc.graphicsitems.DoodleView;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsItemHelper2;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.jalralin.collagemaker.presenter.view.TextEditView;

/**
 * Binds the editor's EditText to the selected text item: while input runs, every change of the
 * EditText is copied to the item. applyInputEdit keeps the typed text, cancelInputEdit puts back
 * the text the item had when typing began (and removes a new item that never got any). When no
 * text item is selected on creation, a new empty one is put in the middle of the canvas and
 * selected: that is how "add text" starts.
 */
public final class TextEditPresenter extends BasePresenter<TextEditView> {
    private static final String TAG = "TextEditPresenter";

    /**
     * Passed in or looked up lazily in getEditText; null when neither is available, and then input
     * can't start.
     */
    private EditText mEditText;
    /**
     * Guards against the watcher writing into the item and against mTextBeforeInput being
     * overwritten by a second startInput.
     */
    private boolean mInputting;
    /** The item's text when the current input began. */
    private String mTextBeforeInput;
    /** The item was created by this presenter and has not been applied yet. */
    private boolean mNewItem;

    private final TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            TextItem item = GraphicsItemHelper2.getSelectedTextItem();
            // Also ignores changes while the item was unselected between calls, or after input
            // stopped but before the listener was removed.
            if (item == null || !mInputting) {
                return;
            }
            item.setText(s.toString());
            refreshCanvas();
            if (isViewAttached()) {
                mView.setApplyButtonVisible(!TextUtils.isEmpty(s.toString()));
                // The line count can change with every keystroke, so the alignment buttons are
                // refreshed each time.
                mView.setAlignment(item.getLineCount(), item.getAlignment());
            }
        }
    };

    public TextEditPresenter(EditText editText) {
        mEditText = editText;
        // Selecting before the view is attached means later calls all find the item through
        // getSelectedTextItem.
        if (GraphicsItemHelper2.getSelectedTextItem() == null) {
            createTextItem();
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean isCloseOnBack() {
        return false;
    }

    private void createTextItem() {
        Rect canvas = PhotoGridManager.getRect();
        // With no canvas rect no item is created; every later method then finds no selected item
        // and does nothing.
        if (canvas.isEmpty()) {
            LogUtils.log(TAG, "no canvas for a new text");
            return;
        }
        TextItem item = new TextItem();
        // The item gets the whole canvas size; initText is left to set up its text from there.
        item.setWidth(canvas.width());
        item.setHeight(canvas.height());
        item.setText("");
        item.initText();
        GraphicsItemHelper2.addGraphicItem(item);
        GraphicsItemHelper.getInstance().selectItem(item);
        // Lets cancelInputEdit remove this item when it is cancelled before getting any text.
        mNewItem = true;
    }

    /** The editor's EditText; looked up in the host activity when none was passed. */
    private EditText getEditText() {
        if (mEditText == null && mView instanceof Fragment && ((Fragment) mView).getActivity() != null) {
            mEditText = ((Fragment) mView).getActivity().findViewById(R.id.edit_text);
        }
        return mEditText;
    }

    /** Starts copying the EditText into the selected item and brings up the keyboard. */
    public void startInput() {
        TextItem item = GraphicsItemHelper2.getSelectedTextItem();
        EditText editText = getEditText();
        if (item == null || editText == null) {
            return;
        }
        if (!mInputting) {
            mInputting = true;
            mTextBeforeInput = item.getText();
            // Detached while the EditText is loaded, so the load doesn't count as typing;
            // reattached only afterwards.
            editText.removeTextChangedListener(mWatcher);
            editText.setText(item.getText());
            // Puts the cursor after the existing text so typing appends.
            editText.setSelection(editText.getText().length());
            editText.addTextChangedListener(mWatcher);
            item.setEditing(true);
        }
        // Only the keyboard is re-shown on repeated calls; the restore point set on the first call
        // is kept.
        if (!editText.hasFocus()) {
            KeyboardUtil.showKeyboard(editText);
        }
        if (isViewAttached()) {
            mView.setApplyButtonVisible(!TextUtils.isEmpty(item.getText()));
        }
    }

    /** Stops copying the EditText into the item and hides the keyboard; the text stays. */
    public void stopInput() {
        EditText editText = getEditText();
        if (editText != null) {
            editText.removeTextChangedListener(mWatcher);
            KeyboardUtil.hideKeyboard(editText);
        }
        // Cleared even when there is no EditText, so the watcher can't copy into the item any
        // more.
        mInputting = false;
    }

    /** Keeps the typed text (apply button of the typing row). */
    public void applyInputEdit() {
        TextItem item = GraphicsItemHelper2.getSelectedTextItem();
        EditText editText = getEditText();
        if (item != null && editText != null) {
            item.setText(editText.getText().toString());
            // Moves the restore point forward: a later cancel returns to this text, and a new item
            // that now has text is no longer removed by cancel.
            mTextBeforeInput = item.getText();
            GraphicsItemHelper2.setDirty(true);
        }
        stopInput();
        refreshCanvas();
        if (item != null && isViewAttached()) {
            mView.setAlignment(item.getLineCount(), item.getAlignment());
        }
    }

    /**
     * Throws the typed text away: the item gets back its text from before the input, and a new
     * item that never had text is removed.
     */
    public void cancelInputEdit() {
        TextItem item = GraphicsItemHelper2.getSelectedTextItem();
        // Stopped first so the watcher is gone before the item's text is set back.
        stopInput();
        if (item != null) {
            // Example: "add text", type "Hi", cancel: the text before input was empty and the item
            // is new, so it is removed rather than kept empty.
            if (mNewItem && TextUtils.isEmpty(mTextBeforeInput)) {
                GraphicsItemHelper2.removeItem(item);
                mNewItem = false;
            } else if (mTextBeforeInput != null) {
                item.setText(mTextBeforeInput);
            }
        }
        refreshCanvas();
    }

    /** Finishes editing: the item keeps its text and style; an empty item is removed. */
    public void applyText() {
        TextItem item = GraphicsItemHelper2.getSelectedTextItem();
        if (item != null) {
            // An empty item is removed instead of being kept as an invisible item.
            if (TextUtils.isEmpty(item.getText())) {
                GraphicsItemHelper2.removeItem(item);
            } else {
                item.finishText();
                GraphicsItemHelper2.setDirty(true);
            }
        }
        // Cleared in both branches: after this, a cancel no longer removes the item.
        mNewItem = false;
        refreshCanvas();
    }

    /** Leaves the item out of editing mode. */
    public void resetItemState() {
        TextItem item = GraphicsItemHelper2.getSelectedTextItem();
        if (item != null) {
            item.setEditing(false);
        }
    }

    public void refreshCanvas() {
        DoodleView.refreshCanvas();
    }

    @Override
    public void onDestroy() {
        // Makes sure the watcher is removed and the keyboard hidden when the screen goes.
        stopInput();
        super.onDestroy();
    }
}
