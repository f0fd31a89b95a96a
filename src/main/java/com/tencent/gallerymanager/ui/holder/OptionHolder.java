/*
 * Binds one option row for an ImageGroupItem: a title, an icon chosen by face count, an optional
 * subtitle, and a backup button. The button's text, visibility and background are set separately
 * through bindBackupButton. Selection state is handed to the SelectionMatcher for the adapter
 * type. The constructor wires the backup button to the holder's click handling.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageGroupItem;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

public class OptionHolder extends BaseViewHolder<ImageGroupItem> {
    private ImageView leftIcon;
    private TextView titleText;
    private TextView subtitleText;
    private TextView backupButton;

    public OptionHolder(View itemView, ViewClickCallback clickListener, ViewLongClickCallback longClickListener) {
        super(itemView, clickListener, longClickListener);
        leftIcon = itemView.findViewById(R.id.left_iv);
        titleText = itemView.findViewById(R.id.option_tv);
        subtitleText = itemView.findViewById(R.id.option_sub_tv);
        backupButton = itemView.findViewById(R.id.tv_backup);
        backupButton.setOnClickListener(this);
    }

    public void bindOption(ImageGroupItem item, GlideImageLoader<ImageGroupItem> glideImageLoader, boolean isEnd, OptionType adapterType, SelectionMatcher selectionMatcher) {
        // Null items and rows whose itemType is not 0 are left untouched.
        if (item == null || item.itemType != 0) {
            return;
        }

        titleText.setText(item.detail);
        // The matcher is given this holder so it can apply selection state for this item and
        // adapter type.
        if (isEnd && adapterType != OptionType.FIND_FAULT) {
            selectionMatcher.bindViewHolder(item, adapterType, this);

        } else {
            selectionMatcher.bindViewHolder(item, adapterType, this);
        }
        // A face count of exactly 2 gets the yellow icon; every other count, including 0, gets
        // blue.
        if (item.getFaceCount() == 2) {
            leftIcon.setImageResource(R.mipmap.ic_tri_lite_yellow);
        } else {
            leftIcon.setImageResource(R.mipmap.ic_tri_lite_blue);
        }
        // An empty or null summary removes the subtitle from the layout so it takes no space.
        if (TextUtils.isEmpty(item.summary)) {
            subtitleText.setVisibility(View.GONE);
        } else {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(item.summary);
        }
    }

    public void bindBackupButton(boolean showBackup, String backupText, boolean showBackupBg, ImageGroupItem item) {
        if (showBackup) {
            // Text is updated only when the button is shown, so a hidden button keeps its old
            // text.
            backupButton.setText(backupText);
            backupButton.setVisibility(View.VISIBLE);
        } else {
            backupButton.setVisibility(View.GONE);
        }

        // The background flag is independent of visibility, so a hidden button can still have its
        // background set or cleared.
        if (showBackupBg) {
            backupButton.setBackgroundResource(R.drawable.btn_story_card_view_backup);
        } else {
            // Passing null clears any background, including one set by a previous bind.
            backupButton.setBackgroundDrawable(null);
        }
    }
}
