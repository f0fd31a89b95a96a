/*
 * Holds a full-width section row of the family-tree list and registers the given click callback
 * with its base holder.
 */
package com.tencent.gallerymanager.ui.main.relations.view;

import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.relations.groups.CountedCluster;

public class FamilyTreeSectionHolder extends BaseViewHolder<CountedCluster> {

    public FamilyTreeSectionHolder(View itemView, ViewClickCallback listener) {
        super(itemView, listener, null);
        TextView typeView = itemView.findViewById(R.id.tv_type);
    }

    /**
     * FamilyTreeAdapter calls this for view type 3 after setting the row to full width and a
     * dpToPxNoActivity(60.0F) height, so the row shows whatever its inflated layout holds.
     */
    public void bind(CountedCluster item, GlideImageLoader<CountedCluster> loader, boolean selected, OptionType optionType, SelectionMatcher matcher) {
    }

}
