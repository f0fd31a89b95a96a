/*
 * List delegate that fills one row of story squares. convert hands the section's entries to the
 * row view, which is inflated from the story preview row layout.
 */
package com.tencent.gallerymanager.wechat.story;

import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaSection;
import com.tencent.gallerymanager.business.wechatmedia.ui.adapter.delegate.CommonViewHolder;
import com.tencent.gallerymanager.business.wechatmedia.ui.adapter.delegate.ItemDelegate;
import com.tencent.gallerymanager.business.wechatmedia.ui.view.StorySquareRowLayout;

public class StoryRowBinder
        implements ItemDelegate<WxMediaSection>
{

    @Override
    public void convert(CommonViewHolder holder, WxMediaSection data, int pos) {
        // Casts the holder's root view, so the layout's root must be a StorySquareRowLayout.
        StorySquareRowLayout rowLayout = (StorySquareRowLayout) holder.itemView;
        rowLayout.setStoryList(data.entries);
    }

    @Override
    public void onViewCreated(CommonViewHolder holder, View view) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_story_preview_row;
    }

    @Override
    public boolean isForViewType(WxMediaSection item, int position) {
        return true;
    }
}
