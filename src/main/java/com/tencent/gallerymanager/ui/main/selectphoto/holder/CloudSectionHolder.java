/*
 * Binds a section header row in the photo picker. It shows the item's label and a button whose
 * text toggles between choose-all and choose-none according to the header's selected flag. The
 * button disappears once the count for the current option type equals the section's flagged count,
 * and the shared picker config can remove it altogether. The holder itself receives clicks on the
 * button.
 */
package com.tencent.gallerymanager.ui.main.selectphoto.holder;

import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ToggleItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;

public class CloudSectionHolder extends BaseViewHolder<ToggleItem> {
    private TextView optionTv;
    private TextView backupTv;

    public CloudSectionHolder(View itemView, ViewClickCallback viewClickCallback, ViewLongClickCallback viewLongClickCallback) {
        super(itemView, viewClickCallback, viewLongClickCallback);
        optionTv = (TextView) itemView.findViewById(R.id.option_tv);
        backupTv = (TextView) itemView.findViewById(R.id.tv_backup);
        backupTv.setOnClickListener(this);
        backupTv.setTextSize(14);
    }

    public void bind(ToggleItem textItem, GlideImageLoader<ToggleItem> glideImageLoader, boolean isSelected, OptionType optionType, SelectionMatcher matcher) {
        // Null items return at once, and only type-0 rows are filled in.
        if (textItem == null) {
            return;
        }
        // item type 0 is a section header
        if (textItem.itemType == 0) {
            optionTv.setText(textItem.label);
            // An already selected header offers to clear the selection; otherwise it offers to
            // select everything.
            backupTv.setText(textItem.selected ? backupTv.getContext().getString(R.string.str_section_choose_none) : backupTv.getContext().getString(R.string.str_section_choose_all));
            // Example: if getCountForKey returns 12 and flaggedCount is 12, the button becomes
            // INVISIBLE and keeps its layout space. If the count is 11, the button shows.
            if (textItem.checkedState.getCountForKey(optionType) == textItem.checkedState.flaggedCount) {
                backupTv.setVisibility(View.INVISIBLE);
            } else {
                backupTv.setVisibility(View.VISIBLE);
            }
            // This check runs last, so GONE overrides whichever visibility was chosen above.
            if (!SelectPhotoManager.getInstance().config.showSectionSelectAll) {
                backupTv.setVisibility(View.GONE);
            }
        }
    }
}
