/*
 * Holds the option_tv label of an option row. Binding an item of type 0 sets that label to the
 * item's text.
 */
package com.tencent.gallerymanager.ui.main.gifcamera;

import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ExtraItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;

public class OptionViewHolder extends BaseViewHolder<ExtraItem> {
    private TextView optionTextView;

    public OptionViewHolder(View view, ViewClickCallback callback, ViewLongClickCallback viewLongClickCallback) {
        super(view,callback,viewLongClickCallback);
        optionTextView= view.findViewById(R.id.option_tv);
    }



    public void bind(ExtraItem item, GlideImageLoader<ExtraItem> imageLoader, boolean isEditMode, OptionType optionType, SelectionMatcher matcher) {
        // Null items and types other than 0 leave the label untouched, so a reused holder keeps
        // the text it showed before.
        if(item != null && item.itemType== 0){
            optionTextView.setText(item.text);
        }

    }
}
