/*
 * Shows a story header whose title can be edited in place. bindItem keeps a reference to the item
 * and fills the title, edit box and subtitle. When the item's selected2 flag is set, it swaps the
 * title text for a focused EditText and shows the soft keyboard. Pressing Done or Enter, or the
 * edit box losing focus, runs commitTitle. That method hides the keyboard, switches back to the
 * title text and applies a changed, non-blank title.
 */
package com.tencent.gallerymanager.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.main.story.object.StoryImageItem;

public class StoryTitleHolder extends BaseViewHolder<StoryImageItem> {


    private TextView subTitleText;
    private TextView titleText;
    private EditText titleEdit;
    /**
     * Holds the item from the last bind of itemType 5. commitTitle writes the edited title into it
     * and skips that write while it is null.
     */
    private StoryImageItem boundItem;

    public StoryTitleHolder(View itemView, int type, ViewClickCallback viewClickCallback, ViewLongClickCallback longClickCallback) {
        super(itemView, viewClickCallback, longClickCallback);
        subTitleText = itemView.findViewById(R.id.tv_head_sub_title);
        titleText = itemView.findViewById(R.id.tv_head_title);
        titleEdit = itemView.findViewById(R.id.et_head_title);
        titleEdit.setOnClickListener(this);
        titleText.setOnClickListener(this);
        // IME_ACTION_DONE gives the keyboard a Done action, which the editor-action listener
        // treats as a commit.
        titleEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    private TextView.OnEditorActionListener onEdActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done or an Enter key event commits, and returning true marks the action as handled.
            // When no key event comes with the action, only actionId is checked.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                commitTitle(v);
                return true;
            }
            return false;
        }
    };

    private void commitTitle(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        String spText = titleText.getText().toString();
        String edText = titleEdit.getText().toString();
        // The keyboard is hidden and the title view shown again before any check. Even an empty or
        // unchanged edit therefore ends edit mode.
        titleText.setVisibility(View.VISIBLE);
        titleEdit.setVisibility(View.INVISIBLE);
        titleEdit.clearFocus();
        // Empty or whitespace-only input, such as three spaces, is dropped and the old title
        // stays. Identical text is also skipped below.
        if (TextUtils.isEmpty(edText) || edText.trim().length() <= 0) {
            return;
        }
        if (edText.equals(spText)) {
            return;
        }
        // The bound item's title6 is written too, so the next bind shows the edited title.
        titleText.setText(edText);
        if (boundItem != null) {
            boundItem.title6 = edText;
        }
    }

    /**
     * Focus loss commits the same way as Done, so leaving the box without pressing Done still
     * applies the edit.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                commitTitle(v);
            }
        }
    };


    public void bindItem(StoryImageItem item, GlideImageLoader<StoryImageItem> glideLoader, boolean selectMode, OptionType type, SelectionMatcher selectionMatcher) {
        // Only itemType 5 is bound. boundItem is replaced here, so later commits apply to the
        // row's current item.
        if (item != null && item.itemType == 5) {
            boundItem = item;
            titleText.setText(item.title6);
            titleEdit.setText(item.title6);
            subTitleText.setText(item.subtitle);

            if (item.selected2) {
                // The listeners are attached only on this path. The edit box therefore commits on
                // Done or focus loss only after at least one edit-mode bind.
                titleEdit.setOnFocusChangeListener(onFocusChangeListener);
                titleEdit.setOnEditorActionListener(onEdActionListener);
                titleText.setVisibility(View.INVISIBLE);
                titleEdit.setVisibility(View.VISIBLE);
                titleEdit.requestFocus();
                // The box is refilled from the title view and the cursor placed at its end. For a
                // 5-character title, the cursor sits at index 5 and typing continues after the
                // title.
                titleEdit.setText(titleText.getText());
                titleEdit.setSelection(titleEdit.getText().length());
                // SHOW_IMPLICIT asks for the keyboard without forcing it. Focus was requested
                // first, so the keyboard targets this box.
                InputMethodManager imm = (InputMethodManager) titleEdit.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(titleEdit, InputMethodManager.SHOW_IMPLICIT);
            } else {
                titleEdit.requestFocus();
                titleEdit.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
            }
        }
    }
}
