/*
 * Delete handler for a recommended story row. It turns the item's date key into a ShareTarget,
 * saves it through the StoryExtDao singleton, and posts CloudAlbumEntry(1) on the default
 * EventBus. It does not touch the adapter or its list, so any change on screen depends on
 * subscribers to that event.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.adapters;

import android.view.View;

import com.tencent.gallerymanager.database.StoryExtDao;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.CloudAlbumEntry;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.ShareTarget;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.RecommendStoryItem;

import org.greenrobot.eventbus.EventBus;

final class RecommendAlbumDeleteListener
implements View.OnClickListener {
    final RecommendStoryItem data;

    RecommendAlbumDeleteListener(RecommendStoryItem storyItem2) {
        this.data = storyItem2;
    }

    @Override
    public final void onClick(View view) {
        ShareTarget shareTarget = ShareTarget.fromKey(this.data.getDate());
        StoryExtDao.getInstance().save(shareTarget);
        EventBus.getDefault().post(new CloudAlbumEntry(1));
    }
}
