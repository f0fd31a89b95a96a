/*
 * Replaces the stored recommendation tag rules with those in the media config.
 * applyRecommendConfig clears the repository, inserts the new items, records totalSize in
 * preferences and posts an ErrorEvent with code 0 on the default EventBus. A null config returns
 * before anything changes.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.cloudconfig.configfile.media.MediaConfig;
import com.tencent.gallerymanager.database.TagRuleRepository;
import com.tencent.gallerymanager.event2.ErrorEvent;
import com.tencent.gallerymanager.prefs.PrefStore;
import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * 照片推荐栏，更新推荐标签信息处理策略
 */
public class RecommendConfigStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        loadRecommendConfig();
    }

    private void loadRecommendConfig() {
        MediaConfig mediaConfig = ConfigFileAccessor.getMediaConfig();
        if (mediaConfig == null) {
            return;
        }
        applyRecommendConfig(mediaConfig);
    }

    private void applyRecommendConfig(MediaConfig mediaConfig) {
        if (mediaConfig != null) {
            TagRuleRepository repository =
                    TagRuleRepository.getInstance(AppContextHolder.appContext);
            // Clearing before the insert makes the update a full replacement rather than a merge.
            repository.clearAll();
            repository.insertAll(mediaConfig.items);
            PrefStore.getInstance().setLongValue("C_C_R_V_N", mediaConfig.totalSize);
            // The event is posted after storage and preferences are updated, so a listener that
            // reloads on it sees the new rules.
            EventBus.getDefault().post(new ErrorEvent(0));
        }
    }
}
