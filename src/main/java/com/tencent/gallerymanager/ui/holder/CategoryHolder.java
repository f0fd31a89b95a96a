/*
 * Shows one face cluster option row. bindItem fills the person id text, lets the SelectionMatcher
 * bind the selection display, and picks the left icon by face count. updateBackup sets the backup
 * label's visibility, text and background on its own, so that label's look changes only through
 * it. Clicks on the label go to the base holder's click handling.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.FaceClusterItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

public class CategoryHolder extends BaseViewHolder<FaceClusterItem> {

    public CategoryHolder(View itemView, ViewClickCallback callback, ViewLongClickCallback longClickCallback) {
        super(itemView, callback, longClickCallback);
        leftIcon = itemView.findViewById(R.id.left_iv);
        optionText = itemView.findViewById(R.id.option_tv);
        backupText = itemView.findViewById(R.id.tv_backup);
        backupText.setOnClickListener(this);
    }

    public void bindItem(FaceClusterItem item, GlideImageLoader<FaceClusterItem> glideLoader, boolean editable, OptionType type, SelectionMatcher selectionMatcher) {
        // Only items of itemType 0 are drawn. A null item or any other type leaves the views as
        // the recycled row last showed them.
        if (item != null && item.itemType == 0) {
            optionText.setText(item.getPersonId());
            if (editable && type != OptionType.FIND_FAULT) {
                selectionMatcher.bindViewHolder(item, type, this);

            } else {
                selectionMatcher.bindViewHolder(item, type, this);
            }
            // A face count of exactly 2 gives the yellow icon. Any other count, including 0 or 1,
            // gives the blue one.
            if (item.getFaceCount() == 2) {
                leftIcon.setImageResource(R.mipmap.ic_tri_lite_yellow);
            } else {
                leftIcon.setImageResource(R.mipmap.ic_tri_lite_blue);
            }
        }
    }

    private ImageView leftIcon;
    private TextView optionText;
    private TextView backupText;

    /**
     * Visibility and background are set independently. With isAddMore false the label is GONE, but
     * its background is still updated from serverSelected.
     */
    public void updateBackup(boolean isAddMore, String text, boolean serverSelected, FaceClusterItem item) {
        if (isAddMore) {
            backupText.setText(text);
            backupText.setVisibility(View.VISIBLE);
        } else {
            backupText.setVisibility(View.GONE);
        }

        if (serverSelected) {
            backupText.setBackgroundResource(R.drawable.btn_story_card_view_backup);
        } else {
            // Clearing the background with null removes any drawable left from an earlier bind of
            // this recycled holder.
            backupText.setBackgroundDrawable(null);
        }
    }

}
