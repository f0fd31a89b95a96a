/*
 * Applies the postcard push config. Its value groups are saved through PostCardConfigUtils, then a
 * PostCardFlag carrying mIsPush is posted on the default EventBus so subscribers learn the push
 * setting. A null config stops before either step.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.PostCardConfig;
import com.tencent.gallerymanager.ui.main.postcard.model.PostCardFlag;
import com.tencent.gallerymanager.ui.main.postcard.PostCardConfigUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 明信片推送配置文件更新策略
 */
public class PushConfigStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        loadPushConfig();
    }

    private void loadPushConfig() {
        PostCardConfig postCardConfig = ConfigFileAccessor.getPostCardConfig();
        if (postCardConfig == null) {
            return;
        }
        applyPushConfig(postCardConfig);
    }

    private void applyPushConfig(PostCardConfig postCardConfig) {
        if (postCardConfig != null) {
            // Saving comes before posting, so a subscriber that reacts to the event can read the
            // new groups.
            PostCardConfigUtils.saveValGroupList(postCardConfig);
            EventBus.getDefault().post(new PostCardFlag(postCardConfig.mIsPush));
        }
    }
}
