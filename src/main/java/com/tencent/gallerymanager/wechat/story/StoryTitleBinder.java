/*
 * List delegate for a story section header. It shows the section title and keeps the see-more
 * label hidden. Only when the section has more than four entries does it attach the section as a
 * tag and a click listener to that label.
 */
package com.tencent.gallerymanager.wechat.story;

import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaSection;
import com.tencent.gallerymanager.business.wechatmedia.ui.adapter.delegate.CommonViewHolder;
import com.tencent.gallerymanager.business.wechatmedia.ui.adapter.delegate.ItemDelegate;

import java.util.List;

public class StoryTitleBinder
        implements ItemDelegate<WxMediaSection>
{
    private View.OnClickListener seeMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The section was stored as the view's tag in convert; a view bound without one
            // returns here.
            Object data = v.getTag();
            if (data == null) {
                return;
            }
        }
    };

    @Override
    public void convert(CommonViewHolder holder, WxMediaSection data, int pos) {

        holder.setText(R.id.title_tv, data.getTitle());
        holder.setVisible(R.id.see_more_tv, false);
        List<StoryListLoader.StoryEntry> entryList = data.entries;
        // Five or more entries get the tag and the listener; four or fewer, or a null list, get
        // neither.
        if (entryList != null && entryList.size() > 4) {
            holder.setViewTag(R.id.see_more_tv, data);
            holder.setClickListener(R.id.see_more_tv, seeMoreListener);
        }
    }

    @Override
    public void onViewCreated(CommonViewHolder holder, View view) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.story_title_item;
    }

    @Override
    public boolean isForViewType(WxMediaSection item, int position) {
        return true;
    }
}
