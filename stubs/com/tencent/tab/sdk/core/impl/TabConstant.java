// Stand-in for the tab SDK's defaults (com.tencent.tab.sdk.core.impl.TabConstant): release environment, no fixed keys, empty profiles and parameters, no default config values.
package com.tencent.tab.sdk.core.impl;

import com.tencent.tab.sdk.core.export.config.TabEnvironment;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

final class TabConstant {
    static final TabEnvironment DEFAULT_ENVIRONMENT = TabEnvironment.RELEASE;
    static final Set<String> DEFAULT_FIXED_AFTER_HIT_KEYS = Collections.emptySet();
    static final Map<String, String> DEFAULT_PROFILES = Collections.emptyMap();
    static final Map<String, String> DEFAULT_MODEL_PARAMS = Collections.emptyMap();
    static final Map<String, String> DEFAULT_EXTRA_PARAMS = Collections.emptyMap();
    static final Map<String, Object> DEFAULT_DEFAULT_CONFIG_VALUES = Collections.emptyMap();

    private TabConstant() {
    }
}
