/*
 * Header row for a baby album tag, showing the group's remark as its title. The constructor routes
 * taps on the title and the icon to the holder's click handling. bind sets the title text and then
 * replaces the title's click listener.
 */
package com.tencent.gallerymanager.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.FaceClusterItem;
import com.tencent.gallerymanager.model.ImageGroupItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

public class BabyAlbumTagViewHolder extends BaseViewHolder<FaceClusterItem> {

    private final TextView titleText;
    private ImageView titleIcon;

    public BabyAlbumTagViewHolder(Context context, View itemView, ViewClickCallback listener,
                                  ViewLongClickCallback longClickListener) {
        super(itemView, listener, longClickListener);
        titleText = itemView.findViewById(R.id.baby_album_tag_head_title);
        titleIcon = itemView.findViewById(R.id.baby_album_tag_head_icon);
        titleText.setOnClickListener(this);
        titleIcon.setOnClickListener(this);
    }

    public void bind(final ImageGroupItem item, GlideImageLoader<ImageGroupItem> callback, boolean isEditMode, OptionType lastOptions, final SelectionMatcher selectionMatcher) {
        // The title is written only for itemType 5 with a non-empty remark; in every other case
        // the text already on the view stays, which on a reused row is the earlier item's title.
        if (item != null && item.itemType == 5 && !TextUtils.isEmpty(item.getRemark())) {
            titleText.setText(item.getRemark());
        }
        // This replaces the listener set in the constructor, so after any bind a tap on the title
        // runs this empty handler; the icon keeps the holder's listener.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
