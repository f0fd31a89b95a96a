/*
 * Promotion task that offers the first story group from the recommendation repository for sharing.
 * preprocess clears and reloads the group. isReady reports whether one was found, while getDisplay
 * and getExtraText read that group's first cover photo and title, so they rely on preprocess
 * having found one. Clicking opens the recommended story detail screen for the group's type, month
 * and tag.
 */
package com.tencent.gallerymanager.backup.task;

import android.app.Activity;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.promo.model.TaskStyle;
import com.tencent.gallerymanager.recommend.task.BaseTask;
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.RecommendRepository;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.RecommendShareStoryDetailActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.StoryBean;

import java.util.List;

public class ShareRecommendTask extends BaseTask {
    private StoryBean recommendGroup;

    public ShareRecommendTask() {
        super(5001, "\u5171\u4eab\u63a8\u8350\u4efb\u52a1", 5000);
    }

    @Override
    public void onTaskClick(Activity activity, Object promo, Object data) {
        super.onTaskClick(activity, promo, data);
        if (recommendGroup != null) {
            RecommendShareStoryDetailActivity.startWithFrom(activity, recommendGroup.getType(),
                    recommendGroup.getStoryMonth(), recommendGroup.getTag(),
                    117);
        }
    }

    @Override
    public TaskStyle getDisplay() {
        // Casts the first cover entry to ImageInfo, so the group needs at least one cover photo.
        return new TaskStyle(1, ((ImageInfo) recommendGroup.getCoverPhotoList().get(0)).path);
    }

    @Override
    public String getExtraText() {
        return String.format("\u8fd9\u7ec4\u7167\u7247%s\u518d\u9002\u5408\u4e0d\u8fc7", recommendGroup.getStoryTitle());
    }

    @Override
    public boolean isReady() {
        return recommendGroup != null;
    }

    @Override
    public void preprocess() {
        super.preprocess();
        // Cleared first so an empty or null load leaves isReady false instead of keeping an older
        // group.
        recommendGroup = null;
        List<StoryBean> groups = new RecommendRepository().loadRecommend();

        if (groups == null || groups.isEmpty()) {
            return;
        }
        recommendGroup = groups.get(0);
    }

    @Override
    public String getName() {
        return "\u5206\u4eab\u5bb6\u4eba\u6696\u5fc3\u56de\u5fc6";
    }
}
