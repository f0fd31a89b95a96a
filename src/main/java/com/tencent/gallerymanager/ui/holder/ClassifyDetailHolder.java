/*
 * Renders a classification group header row. For itemType 0, bindItem shows the group key and lets
 * the SelectionMatcher bind the selection state. It then styles the backup label as plain text in
 * select mode or as a padded button otherwise. updateBackup shows or hides that label with its
 * text, and clicks on both the label and the whole row go to the base holder's click handling.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AdItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class ClassifyDetailHolder extends BaseViewHolder<AdItem> {

    private TextView optionText;
    private TextView backupText;

    public ClassifyDetailHolder(View itemView, ViewClickCallback callback, ViewLongClickCallback longClickCallback) {
        super(itemView, callback, longClickCallback);
        optionText = itemView.findViewById(R.id.option_tv);
        backupText = itemView.findViewById(R.id.tv_classify_detail_backup);
        backupText.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    public void bindItem(AdItem item, GlideImageLoader<AdItem> glideLoader, boolean selectMode, OptionType type, SelectionMatcher selectionMatcher) {
        if (item != null && item.itemType == 0) {
            optionText.setText(item.groupKey);
            // In select mode the label loses its background and padding and uses 14 sp text, so it
            // reads as plain text.
            if (selectMode) {
                selectionMatcher.bindViewHolder(item, type, this);
                backupText.setBackgroundResource(0);
                backupText.setTextSize(14);
                backupText.setPadding(0, 0, 0, 0);
            } else {
                selectionMatcher.bindViewHolder(item, type, this);
                // Outside select mode it becomes an 8 dp padded button with 12 sp text.
                // Background, size and padding are set in both branches, so a recycled row never
                // keeps the other mode's look.
                backupText.setBackgroundResource(R.drawable.btn_story_card_view_backup);
                backupText.setTextSize(12);
                backupText.setPadding(GalleryActionUtils.dpToPxNoActivity(8.0f), 0, GalleryActionUtils.dpToPxNoActivity(8.0f), 0);
            }
        }
    }

    /**
     * The text is updated only when the label is shown. A hidden label is GONE, takes no layout
     * space, and keeps its old text.
     */
    public void updateBackup(boolean isAddmore, String text) {
        if (isAddmore) {
            backupText.setVisibility(View.VISIBLE);
            backupText.setText(text);
        } else {
            backupText.setVisibility(View.GONE);
        }
    }
}
