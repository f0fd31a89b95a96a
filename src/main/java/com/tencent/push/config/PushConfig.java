package com.tencent.push.config;

import com.tencent.push.data.PushLevel;

/**
 * Push level per business id, which RecommendHelper uses to pick among candidates. This app
 * configures no business above or below the others, so every business is MIDDLE and the pick
 * is made by weight under the overall daily cap.
 */
public final class PushConfig {
    public static final PushConfig INSTANCE = new PushConfig();

    private PushConfig() {
    }

    public PushLevel getLevel(int businessId) {
        return PushLevel.MIDDLE;
    }
}
