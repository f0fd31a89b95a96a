/*
 * Binds a date header row of the picker list, filling a single text view.
 */
package com.tencent.gallerymanager.ui.main.moment.imagecut;

import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.TextItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;

public class ImageCutSectionHolder extends BaseViewHolder<TextItem> {
    private TextView optionText;

    public ImageCutSectionHolder(View bindView, ViewClickCallback callback, ViewLongClickCallback longClickCallback) {
        super(bindView, callback, longClickCallback);
        optionText = (TextView) bindView.findViewById(R.id.option_tv);
    }

    /**
     * Only headers set the text, using title2, which ImageCutAdapter fills with the
     * slash-formatted date; any other item leaves the previous text in place.
     */
    public void bindSection(TextItem section, GlideImageLoader<TextItem> imageLoader, boolean isAdapterSelect, OptionType adapterSelection, SelectionMatcher counter) {
        // 0: 时间分组头
        if (section != null && section.itemType == 0) {
                optionText.setText(section.title2);
        }
    }
}
