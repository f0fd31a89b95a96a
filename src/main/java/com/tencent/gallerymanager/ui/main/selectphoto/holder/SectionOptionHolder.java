/*
 * Binds a section header for text items. It shows the item's second title and a choose-all or
 * choose-none button that follows the header's selected flag. The button hides once the count for
 * the current option type matches the flagged count, and the picker config can remove it outright.
 * The holder itself listens for clicks on the button.
 */
package com.tencent.gallerymanager.ui.main.selectphoto.holder;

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
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;

public class SectionOptionHolder extends BaseViewHolder<TextItem> {
    private TextView optionTv;
    private TextView backupTv;

    public SectionOptionHolder(View itemView, ViewClickCallback viewClickCallback, ViewLongClickCallback viewLongClickCallback) {
        super(itemView, viewClickCallback, viewLongClickCallback);
        optionTv = (TextView) itemView.findViewById(R.id.option_tv);
        backupTv = (TextView) itemView.findViewById(R.id.tv_backup);
        backupTv.setOnClickListener(this);
        backupTv.setTextSize(14);
    }

    public void bind(TextItem textItem, GlideImageLoader<TextItem> glideImageLoader, boolean isSelected, OptionType optionType, SelectionMatcher matcher) {
        // Null items return at once, and only type-0 rows change the views.
        if (textItem == null) {
            return;
        }
        // item type 0 is a section header
        if (textItem.itemType == 0) {
            optionTv.setText(textItem.title2);
            // A selected header shows the choose-none wording; an unselected one shows choose-all.
            backupTv.setText(textItem.selected ? backupTv.getContext().getString(R.string.str_section_choose_none) : backupTv.getContext().getString(R.string.str_section_choose_all));
            // INVISIBLE keeps the button's space in the row. Example: with 5 counted and 5 flagged
            // the button hides, and with 4 counted it shows.
            if (textItem.checkedState.getCountForKey(optionType) == textItem.checkedState.flaggedCount) {
                backupTv.setVisibility(View.INVISIBLE);
            } else {
                backupTv.setVisibility(View.VISIBLE);
            }
            // This check comes last, so when the config turns select-all off, GONE wins over the
            // result above.
            if (!SelectPhotoManager.getInstance().config.showSectionSelectAll) {
                backupTv.setVisibility(View.GONE);
            }
        }
    }
}
