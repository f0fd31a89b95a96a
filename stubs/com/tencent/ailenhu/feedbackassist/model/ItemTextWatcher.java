// Stand-in for the feedback-assistant library's edit-row watcher: the typed text becomes the item's value.
package com.tencent.ailenhu.feedbackassist.model;

import android.text.Editable;
import android.text.TextWatcher;

public class ItemTextWatcher implements TextWatcher {
    private final FeedbackItem item;

    public ItemTextWatcher(FeedbackItem item) {
        this.item = item;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        item.value = s.toString();
    }
}
