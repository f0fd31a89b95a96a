/*
 * Builds a search box from a text field, a clear button and a tag chip, and reports user actions
 * through SearchCallback. A text watcher shows the clear button whenever text exists and hides it
 * when empty. Pressing the keyboard's search key sends the typed word, or a word taken from the
 * hint, to onSearch. The rightKeyboardShown flag, set by setRightKeyboardShow, turns the clear
 * button into a keyboard icon that stays visible on empty text, and is passed to onClearClicked.
 */
package com.tencent.gallerymanager.ui.main.localsearch;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalSearchEditText extends RelativeLayout implements View.OnClickListener {

    private EditText searchEditText;
    /**
     * Starts GONE; clicking it runs closeTagSearch, which hides it again and re-enables the edit
     * text.
     */
    private View tagLayout;
    private ImageView clearButton;
    private Context context;
    /**
     * When true, setRightKeyboardShow and setEditText keep the clear button visible even with
     * empty text and give it the keyboard icon.
     */
    private boolean rightKeyboardShown = false;
    /**
     * May be null; every call site checks it before use, so actions before setCallback are
     * silently dropped.
     */
    private SearchCallback callback;

    public LocalSearchEditText(Context context) {
        this(context,null);
    }

    public LocalSearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LocalSearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Passing this as root attaches the layout's children here, so the findViewById calls
        // below must come after it.
        LayoutInflater.from(context).inflate(R.layout.layout_local_search_edit_text,this);

        searchEditText = findViewById(R.id.et_local_search_titile_search);
        tagLayout = findViewById(R.id.layout_tag);
        TextView tagTextView = findViewById(R.id.tv_tag_selected);
        clearButton = findViewById(R.id.iv_search_clear);

        tagLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        clearButton.setVisibility(GONE);
        tagLayout.setVisibility(GONE);
        // Makes the keyboard report IME_ACTION_SEARCH, the only action the editor listener below
        // handles.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText calls from this class, and resets the
                // icon to the close image whenever text exists.
                if (s.length() < 1) {
                    clearButton.setVisibility(GONE);
                } else {
                    clearButton.setVisibility(VISIBLE);
                    clearButton.setImageResource(R.mipmap.login_btn_close_pre);
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchWords = searchEditText.getText().toString();
                    if (callback != null) {
                        // With an empty box the word comes from the hint: for a hint such as Try
                        // “sunset” the pattern captures sunset, writes it into the box and puts
                        // the cursor at its end.
                        if (TextUtils.isEmpty(searchWords)) {
                            String hint = searchEditText.getHint().toString();
                            Pattern p = Pattern.compile("“(.*)”");
                            Matcher m = p.matcher(hint);
                            if (m.find()) {
                                searchWords = m.group(1);
                                searchEditText.setText(searchWords);
                                searchEditText.setSelection(searchWords.length());
                            }
                        }
                        // If neither the text nor the hint yields a word, no search is sent, but
                        // the action is still consumed below.
                        if (!TextUtils.isEmpty(searchWords)) {
                            callback.onSearch(searchWords);
                        }
                    }
                    // Returning true stops the default IME handling for the search key; other
                    // actions return false and keep it.
                    return true;
                }
                return false;
            }
        });
    }

    public void closeTagSearch(){
        searchEditText.setEnabled(true);
        tagLayout.setVisibility(GONE);
        if (callback != null) {
            callback.onTagClosed();
        }
    }

    public EditText getEditText(){
        return searchEditText;
    }

    public void setHint(String hintWord) {
        searchEditText.setHint(hintWord);
    }

    /**
     * Keyboard mode always shows the button; otherwise it follows the text, so an empty box hides
     * it.
     */
    public void setRightKeyboardShow(boolean rightKeyboardShow) {
        this.rightKeyboardShown = rightKeyboardShow;
        if (rightKeyboardShown) {
            clearButton.setVisibility(VISIBLE);
        } else {
            clearButton.setVisibility(TextUtils.isEmpty(searchEditText.getText()) ? GONE : VISIBLE);
        }
        clearButton.setImageResource(rightKeyboardShown ? R.mipmap.icon_keyboard : R.mipmap.login_btn_close_pre);
    }

    public interface SearchCallback{
        void onTagClosed();
        void onSearch(String word);
        /**
         * keyboardHide receives rightKeyboardShown at click time.
         */
        void onClearClicked(boolean keyboardHide);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_clear:
                // Clearing the text runs the watcher, which hides the clear button before the
                // callback is told.
                searchEditText.setText("");
                searchEditText.requestFocusFromTouch();
                if (callback != null) {
                    callback.onClearClicked(rightKeyboardShown);
                }
                break;
            case R.id.layout_tag:
                closeTagSearch();
                break;
        }
    }

    /**
     * setText runs the watcher first; the branches below then set the final visibility, so an
     * empty keyword still shows the button in keyboard mode.
     */
    public void setEditText(String keyword) {
        searchEditText.setText(keyword);
        if (TextUtils.isEmpty(keyword)) {
            clearButton.setVisibility(rightKeyboardShown ? VISIBLE : GONE);
        } else {
            clearButton.setImageResource(R.mipmap.login_btn_close_pre);
            clearButton.setVisibility(VISIBLE);
        }
    }

    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }
}
