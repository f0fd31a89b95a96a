/*
 * Binds a label row of itemType 0 that shows a caption and an optional backup button. Selection
 * state is handed to the SelectionMatcher, and taps on the button go to the click handling this
 * holder inherits from BaseViewHolder, which is registered on it as listener.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.LabelItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

public class BackupHolder extends BaseViewHolder<LabelItem> {
    private TextView optionView;
    private TextView backupView;

    public BackupHolder(View itemView, ViewClickCallback clickCallback,
                        ViewLongClickCallback longClickCallback) {
        super(itemView, clickCallback, longClickCallback);

        optionView = itemView.findViewById(R.id.option_tv);
        backupView = itemView.findViewById(R.id.tv_backup);
        backupView.setOnClickListener(this);
    }

    public void bind(LabelItem labelItem, GlideImageLoader<LabelItem> glideLoader, boolean badAdapter,
                     OptionType optionType, SelectionMatcher matcher) {
        // Rows of any other itemType, or a null item, are left untouched.
        if (labelItem != null && labelItem.itemType == 0) {
            optionView.setText(labelItem.caption);
            // Both branches hand the row to the matcher in the same way; badAdapter only decides
            // whether the backup button is visible or removed from layout with GONE.
            if (badAdapter) {
                matcher.bindViewHolder(labelItem, optionType, this);
                backupView.setVisibility(View.VISIBLE);
            } else {
                matcher.bindViewHolder(labelItem, optionType, this);
                backupView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When status is true the button is shown with the given wording; when false it is hidden and
     * keeps its old text, because text is set only in the visible case.
     */
    public void setBackupText(boolean status, String wording) {
        if (status) {
            backupView.setVisibility(View.VISIBLE);
            backupView.setText(wording);
        } else {
            backupView.setVisibility(View.GONE);
        }
    }
}
