/*
 * Binds one family-tree grid cell: a circular avatar made square by matching its height to the
 * cell width the adapter set, plus a name. A missing entry, an entry without a cluster, or a
 * selected entry shows the placeholder head with a blank name. Otherwise the cover path is loaded
 * through the shared loader and the cluster's name is shown. The avatar image uses this holder as
 * its click listener.
 */
package com.tencent.gallerymanager.ui.main.relations.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.relations.groups.CountedCluster;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class FamilyTreeItemHolder extends BaseViewHolder<CountedCluster> {

    private CircleImageView avatar;
    private TextView nameText;

    public FamilyTreeItemHolder(View itemView, ViewClickCallback listener) {
        super(itemView, listener, null);
        avatar = itemView.findViewById(R.id.iv_image);
        nameText = itemView.findViewById(R.id.tv_name);
        avatar.setOnClickListener(this);
    }

    public void bind(CountedCluster item, GlideImageLoader<CountedCluster> loader, boolean selected, OptionType optionType, SelectionMatcher matcher) {
        // Relies on FamilyTreeAdapter setting the item's layout width before calling bind; the
        // avatar height copies that width so the avatar stays square.
        avatar.getLayoutParams().height = itemView.getLayoutParams().width;
        if (item == null) {
            avatar.setImageResource(R.mipmap.bg_head_small);
            nameText.setText("");
            return;
        }
        // Text is cleared in every placeholder branch so a recycled cell does not keep an earlier
        // name.
        if (item.selected) {
            avatar.setImageResource(R.mipmap.bg_head_small);
            nameText.setText("");
        } else {
            // With no cluster, the placeholder and a blank name are shown.
            if (item.cluster == null) {
                avatar.setImageResource(R.mipmap.bg_head_small);
                nameText.setText("");
                return;
            }
            loader.displayUrl(avatar, item.cluster.coverPath);
            String text = item.cluster.name;
            // An empty name falls back to the undefined-name string.
            nameText.setText(TextUtils.isEmpty(text) ? GalleryActionUtils.getStringRes(R.string.undefine_name) : text);
        }
    }
}
