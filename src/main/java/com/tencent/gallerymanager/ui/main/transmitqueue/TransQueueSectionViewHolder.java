/*
 * Fills a section header row of the transfer queue list with a title and a right-hand label, both
 * taken from the section item. Only the right-hand label is wired for clicks, with the holder
 * itself as the listener.
 */
package com.tencent.gallerymanager.ui.main.transmitqueue;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;

public class TransQueueSectionViewHolder extends BaseViewHolder<TransQueueItem> {

    private TextView sectionView;
    private TextView sectionRightView;

    public TransQueueSectionViewHolder(View itemView, ViewClickCallback viewClickCallback, ViewLongClickCallback viewLongClickCallback) {
        super(itemView, viewClickCallback, viewLongClickCallback);

        sectionView = itemView.findViewById(R.id.section_tv);
        sectionRightView = itemView.findViewById(R.id.section_right_tv);

        // The title is not clickable; only the right-hand label sends clicks to this holder.
        sectionRightView.setOnClickListener(this);
    }

    /**
     * Unlike the item holder, this method reads data without a null check, so data must be
     * non-null. The loader, the activation flag and the selection arguments are not read here.
     */
    public void bind(TransQueueItem data, GlideImageLoader<TransQueueItem> imageLoader, boolean isActivated, OptionType optionType, SelectionMatcher selection) {

        // An empty displayName or subtitle clears the view rather than leaving the previous text
        // in place.
        if (!TextUtils.isEmpty(data.displayName)) {
            sectionView.setText(data.displayName);
        } else {
            sectionView.setText("");
        }

        if (!TextUtils.isEmpty(data.subtitle)) {
            sectionRightView.setText(data.subtitle);
        } else {
            sectionRightView.setText("");
        }

    }

}
