/*
 * Extends the shared extra component setting with an optional map of default config values, which
 * is set through a Builder that starts from TabConstant.DEFAULT_DEFAULT_CONFIG_VALUES.
 */
package com.tencent.tab.sdk.core.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Tab配置的组件设置
 */
public final class TabSDKConfigSetting extends TabSDKExtraSetting {

    /**
     * Tab默认配置的值
     */
    @Nullable
    private final Map<String, Object> mDefaultConfigValues;

    @Nullable
    Map<String, Object> getDefaultConfigValues() {
        return mDefaultConfigValues;
    }

    // Tab setting of component construction operation
    private TabSDKConfigSetting(@NonNull Builder builder) {
        super(builder);
        // The builder's map is stored by reference, not copied, so later changes to that map show
        // through getDefaultConfigValues.
        mDefaultConfigValues = builder.mDefaultConfigValues;
    }

    /**
     * Tab component construction operation setting builder
     */
    public static final class Builder extends TabSDKExtraSetting.Builder<Builder, TabSDKConfigSetting> {

        // Tab default configuration value
        @Nullable
        private Map<String, Object> mDefaultConfigValues = TabConstant.DEFAULT_DEFAULT_CONFIG_VALUES;

        public Builder defaultConfigValues(@Nullable Map<String, Object> defaultConfigValues) {
            // Passing null replaces the default map, and getDefaultConfigValues then returns null.
            mDefaultConfigValues = defaultConfigValues;
            return this;
        }

        /**
         * 构建出TabSDKConfigSetting对象
         *
         * @return TabSDKConfigSetting object
         */
        @Override
        @NonNull
        public TabSDKConfigSetting build() {
            return new TabSDKConfigSetting(this);
        }

        @NonNull
        @Override
        protected Builder getSelf() {
            // Returns this builder as its own type, which is the first type argument given to the
            // parent builder.
            return this;
        }
    }
}
