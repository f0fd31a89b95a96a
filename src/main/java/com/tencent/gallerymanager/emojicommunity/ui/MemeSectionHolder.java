/*
 * Section row with no views or data of its own: binding does nothing, so the row shows only its
 * inflated layout at the full width and 60 dp height the adapter sets.
 */
package com.tencent.gallerymanager.emojicommunity.ui;

import android.view.View;

import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.meme.model.MemeBean;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;

public class MemeSectionHolder extends BaseViewHolder<MemeBean> {

    public MemeSectionHolder(View itemView, ViewClickCallback clickListener) {
        super(itemView, clickListener, null);
    }

    public void bind(MemeBean meme, GlideImageLoader<MemeBean> imageLoader) {
    }
}
