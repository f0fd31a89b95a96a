/*
 * Holds the immutable settings for one SDK instance, which are filled in through the nested
 * Builder and normalized once in the private constructor. Null or empty string fields become "", a
 * null environment becomes TabConstant.DEFAULT_ENVIRONMENT, and a timeout of zero or less becomes
 * 15. Module type, toggle setting and config setting are kept exactly as the builder holds them.
 * All getters except getSceneId are package-private, so only code in this package reads them.
 */
package com.tencent.tab.sdk.core.impl;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.tab.sdk.core.export.config.TabEnvironment;
import com.tencent.tab.sdk.core.export.config.TabModuleType;

/**
 * Tab setting of SDK operation
 */
public final class TabSDKSetting {

    /**
     * Tab component type
     */
    private static final TabModuleType DEFAULT_TAB_MODULE_TYPE = TabModuleType.All;

    /**
     * Tab组件版本设置
     */
    private static final TabSDKToggleSetting DEFAULT_TAB_SDK_TOGGLE_SETTING = null;

    /**
     * 默认值为null
     */
    private static final TabSDKConfigSetting DEFAULT_TAB_SDK_CONFIG_SETTING = null;
    /**
     * TAB组件给业务方的应用 ID
     */
    @NonNull
    private final String mAppId;

    /**
     * TAB组件给业务方的应用密钥
     */
    @NonNull
    private final String mAppKey;

    /**
     * 应用场景ID
     */
    @Nullable
    private final String mSceneId;

    /**
     * Tab组件唯一标识
     */
    @Nullable
    private final String mGuid;

    /**
     * QIMEI
     */
    @Nullable
    private final String mQimei;

    @NonNull
    private final TabEnvironment mEnvironment;

    /**
     * Always positive after construction: requestTimeout(0) or requestTimeout(-3) stores 15, while
     * requestTimeout(30) stores 30.
     */
    private final int mRequestTimeout;

    @NonNull
    private final TabModuleType mTabModuleType;

    @Nullable
    private final TabSDKToggleSetting mTabSDKToggleSetting;

    @Nullable
    private final TabSDKConfigSetting mTabSDKConfigSetting;

    @NonNull
    String getAppId() {
        return mAppId;
    }

    @NonNull
    String getAppKey() {
        return mAppKey;
    }

    @NonNull
    TabEnvironment getEnvironment() {
        return mEnvironment;
    }

    @Nullable
    String getGuid() {
        return mGuid;
    }

    @Nullable
    String getQimei() {
        return mQimei;
    }

    int getRequestTimeout() {
        return mRequestTimeout;
    }

    @Nullable
    public String getSceneId() {
        return mSceneId;
    }

    @NonNull
    TabModuleType getTabModuleType() {
        return mTabModuleType;
    }

    @Nullable
    TabSDKConfigSetting getTabSDKConfigSetting() {
        return mTabSDKConfigSetting;
    }

    @Nullable
    TabSDKToggleSetting getTabSDKToggleSetting() {
        return mTabSDKToggleSetting;
    }

    /**
     * Values are copied into final fields, so changing the builder after build leaves this object
     * untouched, though the toggle and config setting objects themselves are shared.
     */
    private TabSDKSetting(@NonNull Builder builder) {
        // Every string field follows the same rule, so these getters never return null even where
        // a field is marked Nullable; for example, sceneId(null) stores "".
        this.mAppId = TextUtils.isEmpty(builder.mAppId) ? "" : builder.mAppId;
        this.mAppKey = TextUtils.isEmpty(builder.mAppKey) ? "" : builder.mAppKey;
        this.mSceneId = TextUtils.isEmpty(builder.mSceneId) ? "" : builder.mSceneId;
        this.mGuid = TextUtils.isEmpty(builder.mGuid) ? "" : builder.mGuid;
        this.mQimei = TextUtils.isEmpty(builder.mQimei) ? "" : builder.mQimei;
        // The builder already starts with the default environment, so this fallback only matters
        // after environment(null) was called.
        this.mEnvironment = builder.mEnvironment == null ? TabConstant.DEFAULT_ENVIRONMENT : builder.mEnvironment;
        this.mRequestTimeout = builder.mRequestTimeout <= 0 ? 15 : builder.mRequestTimeout;
        // These three fields are taken as given, so a null toggle or config setting stays null,
        // which is also their default.
        this.mTabModuleType = builder.mTabModuleType;
        this.mTabSDKToggleSetting = builder.mTabSDKToggleSetting;
        this.mTabSDKConfigSetting = builder.mTabSDKConfigSetting;
    }

    public static final class Builder {

        /**
         * TAB组件给业务方的应用 ID
         */
        @NonNull
        private String mAppId = "";

        /**
         * TAB组件给业务方的应用密钥
         */
        @NonNull
        private String mAppKey = "";

        /**
         * 应用场景ID
         */
        @Nullable
        private String mSceneId = "";

        /**
         * Tab组件唯一标识
         */
        @Nullable
        private String mGuid = "";

        /**
         * QIMEI
         */
        @Nullable
        private String mQimei = "";

        @NonNull
        private TabEnvironment mEnvironment = TabConstant.DEFAULT_ENVIRONMENT;

        /**
         * Starts at 15, which matches the fallback the constructor applies to non-positive values.
         */
        private int mRequestTimeout = 15;

        @NonNull
        private TabModuleType mTabModuleType = DEFAULT_TAB_MODULE_TYPE;

        @Nullable
        private TabSDKToggleSetting mTabSDKToggleSetting;

        @Nullable
        private TabSDKConfigSetting mTabSDKConfigSetting;

        /**
         * constructor
         */
        public Builder() {
            // Both defaults are null constants, so a builder without toggleSetting or
            // configSetting produces a setting without those parts.
            mTabSDKToggleSetting = DEFAULT_TAB_SDK_TOGGLE_SETTING;
            mTabSDKConfigSetting = DEFAULT_TAB_SDK_CONFIG_SETTING;
        }

        /**
         * The app id stays "" if never set, and TabSDKAbstractFactory.create returns null for a
         * setting whose app id is empty, so this value is effectively required.
         */
        public Builder appId(@NonNull String appId) {
            mAppId = appId;
            return this;
        }

        public Builder appKey(@NonNull String appKey) {
            mAppKey = appKey;
            return this;
        }

        /**
         * 构建TabSDKSetting
         *
         * @return TabSDKSetting object
         */
        @NonNull
        public TabSDKSetting build() {
            // Each build creates a new setting from the builder's current values, so one builder
            // can produce several settings.
            return new TabSDKSetting(this);
        }

        public Builder configSetting(@Nullable TabSDKConfigSetting tabSDKConfigSetting) {
            mTabSDKConfigSetting = tabSDKConfigSetting;
            return this;
        }

        public Builder environment(@NonNull TabEnvironment environment) {
            mEnvironment = environment;
            return this;
        }

        public Builder guid(@Nullable String guid) {
            mGuid = guid;
            return this;
        }

        public Builder moduleType(@NonNull TabModuleType tabModuleType) {
            mTabModuleType = tabModuleType;
            return this;
        }

        public Builder qimei(@Nullable String qimei) {
            mQimei = qimei;
            return this;
        }

        public Builder requestTimeout(int timeout) {
            mRequestTimeout = timeout;
            return this;
        }

        public Builder sceneId(@Nullable String sceneId) {
            mSceneId = sceneId;
            return this;
        }

        public Builder toggleSetting(@Nullable TabSDKToggleSetting tabSdkToggleSetting) {
            mTabSDKToggleSetting = tabSdkToggleSetting;
            return this;
        }

    }

}
