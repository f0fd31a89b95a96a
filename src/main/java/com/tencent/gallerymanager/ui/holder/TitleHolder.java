/*
 * Shows an album title row of itemType 5 that can switch into inline editing. When the bound
 * LabelItem is marked hidden, bind swaps the title text for an EditText with focus and the soft
 * keyboard. Losing focus, or pressing done or enter, calls commitTitle, which hides the keyboard
 * and swaps back to the text view. For a non-blank changed title it also sends the new name for
 * albumId to CloudImageManager.modifyAlbum. The listeners then copy the displayed title into the
 * item and clear hidden.
 */
package com.tencent.gallerymanager.ui.holder;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.LabelItem;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

public class TitleHolder extends BaseViewHolder<LabelItem> {
    private TextView subTitleView;
    private TextView titleView;
    private EditText titleEdit;
    /**
     * Album id from the constructor; commitTitle uses it for the rename.
     */
    private int albumId;
    private Boolean editable = true;

    public TitleHolder(View itemView, int clusterId,
                       ViewClickCallback clickCallback,
                       ViewLongClickCallback longClickCallback,
                       Boolean isEdit) {
        super(itemView, clickCallback, longClickCallback);


        subTitleView = itemView.findViewById(R.id.foot_print_sub_title_tv);
        titleView = itemView.findViewById(R.id.tv_head_title);
        titleEdit = itemView.findViewById(R.id.et_head_title);
        titleEdit.setOnClickListener(this);
        titleView.setOnClickListener(this);
        titleEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        albumId = clusterId;

        editable = isEdit;

        // isEdit is unboxed here, so it must not be null; when it is false the EditText cannot
        // take focus by touch or key.
        if (!isEdit) {
            titleEdit.setFocusable(false);
            titleEdit.setFocusableInTouchMode(false);
        }
    }

    public void bind(LabelItem labelItem, GlideImageLoader<LabelItem> glideLoader, boolean badAdapter,
                     OptionType optionType, SelectionMatcher matcher) {
        // Items of other types, or a null item, leave the row unchanged.
        if (labelItem != null && labelItem.itemType == 5) {
            titleView.setText(labelItem.title4);
            titleEdit.setText(labelItem.title4);
            subTitleView.setText(labelItem.subtitle);

            // hidden marks the item that should open in edit mode on this bind.
            if (labelItem.hidden) {
                titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Only losing focus commits; gaining focus does nothing.
                        if (!hasFocus) {
                            commitTitle(v);
                            // After the commit titleView holds either the new title or the
                            // unchanged old one, so the item gets whatever is displayed.
                            labelItem.title4 = titleView.getText().toString();
                            labelItem.hidden = false;
                        }
                    }
                });
                titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                        // Accepts both the IME done action set in the constructor and a hardware
                        // enter key, and returning true consumes it; any other action returns
                        // false so default handling runs.
                        if (actionId == EditorInfo.IME_ACTION_DONE
                                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                            commitTitle(textView);
                            labelItem.title4 = titleView.getText().toString();

                            labelItem.hidden = false;
                            return true;
                        }
                        return false;
                    }
                });

                titleView.setVisibility(View.GONE);
                titleEdit.setVisibility(View.VISIBLE);
                titleEdit.requestFocus();
                // The text is copied from titleView, then the cursor is put at its end.
                titleEdit.setText(titleView.getText());
                titleEdit.setSelection(titleEdit.getText().length());
                // Limits further input to 7 characters; text that is already set is not cut by
                // adding the filter.
                titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                InputMethodManager imm = (InputMethodManager) titleEdit.getContext()
                        .getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(titleEdit, InputMethodManager.SHOW_IMPLICIT);
            } else {
                titleEdit.requestFocus();
                titleEdit.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The keyboard is hidden first, and both texts are read before the views swap, so old is the
     * title that was shown before editing.
     */
    private void commitTitle(View v) {
        InputMethodManager imm = (InputMethodManager) v
                .getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        String old = titleView.getText().toString();
        String title = titleEdit.getText().toString();
        titleView.setVisibility(View.VISIBLE);
        titleEdit.setVisibility(View.INVISIBLE);
        titleEdit.clearFocus();
        // Empty or whitespace-only input such as "   " is dropped and the old title stays; an
        // unchanged title also sends no request.
        if (!(TextUtils.isEmpty(title) || title.trim().length() <= 0)) {
            // 与原始标题不一致
            if (!title.equals(old)) {
                titleView.setText(title);
                // A new CloudAlbum carrying only the id and the new name is sent, with no callback
                // passed.
                CloudAlbum album = new CloudAlbum();
                album.setAlbumId(albumId);
                album.setAlbumName(title);
                CloudImageManager.getInstance().modifyAlbum(album, null);
            }
        }
    }
}
