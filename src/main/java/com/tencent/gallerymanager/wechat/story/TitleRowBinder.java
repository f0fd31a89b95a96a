/*
 * List delegate for a plain title row built from the common title layout. Each bind only writes
 * the section's title into the title text view, and the delegate accepts every section.
 */
package com.tencent.gallerymanager.wechat.story;

import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaSection;
import com.tencent.gallerymanager.business.wechatmedia.ui.adapter.delegate.CommonViewHolder;
import com.tencent.gallerymanager.business.wechatmedia.ui.adapter.delegate.ItemDelegate;

public class TitleRowBinder
        implements ItemDelegate<WxMediaSection>
{

    @Override
    public void convert(CommonViewHolder holder, WxMediaSection data, int pos) {

        holder.setText(R.id.title_tv, data.getTitle());
    }

    @Override
    public void onViewCreated(CommonViewHolder holder, View view) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_title_item;
    }

    @Override
    public boolean isForViewType(WxMediaSection item, int position) {
        return true;
    }
}
