/*
 * Story list adapter that maps the three section types built by StoryListHelper.loadStories to
 * their binders: 10 for the top header, 7 for each month header and 8 for card rows. It also tags
 * each created row's root view with its holder.
 */
package com.tencent.gallerymanager.business.wechatmedia.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaSection;
import com.tencent.gallerymanager.business.wechatmedia.ui.adapter.delegate.CommonViewHolder;
import com.tencent.gallerymanager.business.wechatmedia.ui.adapter.delegate.ItemDelegate;
import com.tencent.gallerymanager.business.wechatmedia.ui.adapter.delegate.ItemViewType;
import com.tencent.gallerymanager.wechat.story.StoryRowBinder;
import com.tencent.gallerymanager.wechat.story.StoryTitleBinder;
import com.tencent.gallerymanager.wechat.story.TitleRowBinder;

import java.util.List;

public class StoryAdapter extends MultiTypeAdapter<WxMediaSection> {
    /**
     * Kept in a field as well as registered for type 8, so the adapter holds a direct reference to
     * the card row binder.
     */
    private StoryRowBinder cardDelegate;

    public StoryAdapter(Context context, List<? extends ItemViewType> items) {
        super(context, items);
        cardDelegate = new StoryRowBinder();
        registerDelegate(7, new StoryTitleBinder());
        registerDelegate(8, cardDelegate);
        registerDelegate(10, new TitleRowBinder());
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, View view, ItemDelegate delegate) {
        // The tag is set after the delegate's onViewCreated, so code that holds only the root view
        // can get its CommonViewHolder back.
        super.bindViewHolder(holder, view, delegate);
        view.setTag(holder);
    }

}
