/*
 * Carries the shared settings of an SDK component. An abstract, self-typed Builder collects values
 * that start from defaults, and the constructor copies them into fields. Along the way it turns a
 * null or empty appId, appKey, sceneId or guid into "" and a null environment into
 * TabConstant.DEFAULT_ENVIRONMENT. Concrete subclasses pair with Builder subclasses that supply
 * build, getSelf and the deep and shallow copy methods used to derive new settings from an
 * existing one. Set and Map values are assigned by reference, so a setting shares those objects
 * with the builder it came from.
 */
package com.tencent.tab.sdk.core.impl;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.tab.sdk.core.export.config.TabEnvironment;

import java.util.Map;
import java.util.Set;

abstract class TabComponentSetting {
    @NonNull
    private final String mAppId;
    @NonNull
    private final String mAppKey;
    @Nullable
    private final String mSceneId;
    @Nullable
    private final String mGuid;
    /**
     * Unlike appId, appKey, sceneId and guid, the QIMEI is copied without normalisation, so a null
     * passed to the builder stays null here.
     */
    @Nullable
    private String mQimei;
    private boolean needRequestShiplyMigrateSwitch;

    @NonNull
    private final TabEnvironment mEnvironment;

    private final int mRequestTimeout;
    private final boolean mIsInitiativeUpdate;
    private final boolean mIsAutoReport;
    private final boolean mIsAutoPoll;

    @Nullable
    private final Set<String> mFixedAfterHitKeys;
    @Nullable
    private final Map<String, String> mProfiles;
    @Nullable
    private final Map<String, String> mModelParams;
    private final Map<String, String> mExtraParams;

    protected TabComponentSetting(@NonNull Builder builder) {
        // TextUtils.isEmpty is true for both null and "", so for example guid(null) and guid("")
        // both end with mGuid equal to "".
        mAppId = TextUtils.isEmpty(builder.mAppId) ? "" : builder.mAppId;
        mAppKey = TextUtils.isEmpty(builder.mAppKey) ? "" : builder.mAppKey;
        mSceneId = TextUtils.isEmpty(builder.mSceneId) ? "" : builder.mSceneId;
        mGuid = TextUtils.isEmpty(builder.mGuid) ? "" : builder.mGuid;
        mQimei = builder.mQimei;
        needRequestShiplyMigrateSwitch = builder.needRequestShiplyMigrateSwitch;

        // Guards against a null having been set through environment(...), which would otherwise
        // reach getEnvironment.
        mEnvironment = builder.mEnvironment == null ? TabConstant.DEFAULT_ENVIRONMENT : builder.mEnvironment;

        // The builder default and the fallback handed to TabUtils.getIntWithCheckPositive are both
        // 15.
        mRequestTimeout = TabUtils.getIntWithCheckPositive(builder.mRequestTimeout, 15);

        mIsInitiativeUpdate = builder.mIsInitiativeUpdate;
        mIsAutoReport = builder.mIsAutoReport;
        mIsAutoPoll = builder.mIsAutoPoll;

        // No defensive copies are made: the setting, its builder and, for untouched defaults, the
        // TabConstant default objects all refer to the same collection instances.
        mFixedAfterHitKeys = builder.mFixedAfterHitKeys;
        mProfiles = builder.mProfiles;
        mModelParams = builder.mModelParams;
        mExtraParams = builder.mExtraParams;
    }

    @NonNull
    String getAppId() {
        return mAppId;
    }

    @NonNull
    String getAppKey() {
        return mAppKey;
    }

    @Nullable
    public String getSceneId() {
        return mSceneId;
    }

    @NonNull
    TabEnvironment getEnvironment() {
        return mEnvironment;
    }

    @Nullable
    Map<String, String> getExtraParams() {
        return mExtraParams;
    }

    @Nullable
    Set<String> getFixedAfterHitKeys() {
        return mFixedAfterHitKeys;
    }

    @Nullable
    String getGuid() {
        return mGuid;
    }

    @Nullable
    Map<String, String> getModelParams() {
        return mModelParams;
    }

    @Nullable
    Map<String, String> getProfiles() {
        return mProfiles;
    }

    @Nullable
    String getQimei() {
        return mQimei;
    }

    int getRequestTimeout() {
        return mRequestTimeout;
    }

    boolean isAutoPoll() {
        return mIsAutoPoll;
    }

    boolean isAutoReport() {
        return mIsAutoReport;
    }

    /**
     * False for a null or empty key or when no key set was configured; otherwise it is the set
     * lookup. For example, with the set {"a"} the key "a" gives true and "b" gives false.
     */
    boolean isFixedAfterHitKey(String key) {
        return !TextUtils.isEmpty(key) && mFixedAfterHitKeys != null && mFixedAfterHitKeys.contains(key);
    }

    boolean isInitiativeUpdate() {
        return mIsInitiativeUpdate;
    }

    boolean isNeedRequestShiplyMigrateSwitch() {
        return needRequestShiplyMigrateSwitch;
    }

    /**
     * SettingBuilder is the concrete builder type, so each setter returns getSelf() and chained
     * calls keep the subclass type and its extra setters. Setting is the type that build and the
     * copy methods produce.
     */
    protected abstract static class Builder<SettingBuilder extends Builder<SettingBuilder, Setting>, Setting extends TabComponentSetting> {
        // 应用的唯一标识
        @NonNull
        private String mAppId = "";

        // 应用的密钥
        @NonNull
        private String mAppKey = "";

        // 场景码
        @Nullable
        private String mSceneId = "";

        // 用户的标识
        @Nullable
        private String mGuid = "";

        // QIMEI
        @Nullable
        private String mQimei = "";

        // 是否需要请求 Shiply 迁移开关
        private boolean needRequestShiplyMigrateSwitch = true;

        // SDK请求环境
        @NonNull
        private TabEnvironment mEnvironment = TabConstant.DEFAULT_ENVIRONMENT;

        // SDK请求超时时间
        private int mRequestTimeout = 15;

        // SDK是否主动请求更新
        private boolean mIsInitiativeUpdate = true;
        /**
         * Reporting is off and polling is on unless a caller changes them.
         */
        private boolean mIsAutoReport = false;
        private boolean mIsAutoPoll = true;

        /**
         * Collection defaults point at shared TabConstant objects rather than new instances, so
         * settings from different builders can hold the same collection.
         */
        @Nullable
        private Set<String> mFixedAfterHitKeys = TabConstant.DEFAULT_FIXED_AFTER_HIT_KEYS;
        @Nullable
        private Map<String, String> mProfiles = TabConstant.DEFAULT_PROFILES;
        @Nullable
        private Map<String, String> mModelParams = TabConstant.DEFAULT_MODEL_PARAMS;
        @Nullable
        private Map<String, String> mExtraParams = TabConstant.DEFAULT_EXTRA_PARAMS;

        /**
         * Setters store values as given; strings and the environment are checked only later, in
         * the TabComponentSetting constructor.
         */
        protected SettingBuilder appId(@NonNull final String appId) {
            mAppId = appId;
            return getSelf();
        }

        protected SettingBuilder appKey(@NonNull final String appKey) {
            mAppKey = appKey;
            return getSelf();
        }

        protected SettingBuilder autoPoll(final boolean autoPoll) {
            mIsAutoPoll = autoPoll;
            return getSelf();
        }

        protected SettingBuilder autoReport(final boolean autoReport) {
            mIsAutoReport = autoReport;
            return getSelf();
        }

        protected SettingBuilder environment(@NonNull final TabEnvironment environment) {
            mEnvironment = environment;
            return getSelf();
        }

        protected SettingBuilder extraParams(@Nullable final Map<String, String> extraParams) {
            mExtraParams = extraParams;
            return getSelf();
        }

        protected SettingBuilder fixedAfterHitKeys(@Nullable final Set<String> fixedAfterHitKeys) {
            mFixedAfterHitKeys = fixedAfterHitKeys;
            return getSelf();
        }

        protected SettingBuilder guid(@Nullable final String guid) {
            mGuid = guid;
            return getSelf();
        }

        protected SettingBuilder initiativeUpdate(final boolean initiativeUpdate) {
            mIsInitiativeUpdate = initiativeUpdate;
            return getSelf();
        }

        protected SettingBuilder modelParams(@Nullable final Map<String, String> modelParams) {
            mModelParams = modelParams;
            return getSelf();
        }

        protected SettingBuilder needRequestShiplyMigrateSwitch(final boolean needRequestShiplyMigrateSwitch) {
            this.needRequestShiplyMigrateSwitch = needRequestShiplyMigrateSwitch;
            return getSelf();
        }

        protected SettingBuilder profiles(@Nullable final Map<String, String> profiles) {
            mProfiles = profiles;
            return getSelf();
        }

        protected SettingBuilder qimei(@Nullable final String qimei) {
            mQimei = qimei;
            return getSelf();
        }

        /**
         * Accepted as-is here; the constructor passes it through TabUtils.getIntWithCheckPositive.
         */
        protected SettingBuilder requestTimeout(final int requestTimeout) {
            mRequestTimeout = requestTimeout;
            return getSelf();
        }

        protected SettingBuilder sceneId(@Nullable final String sceneId) {
            mSceneId = sceneId;
            return getSelf();
        }

        /**
         * Package-private, unlike the other abstract hooks, so only code in this package can call
         * it.
         */
        @NonNull
        abstract Setting build();

        // 深拷贝
        @NonNull
        protected abstract Setting deepCopy(@NonNull final Setting setting);

        /**
         * Each concrete builder returns itself here; the setters rely on it to return the subclass
         * type without a cast.
         */
        protected abstract SettingBuilder getSelf();

        // 把某个 setting 的设置，通过浅拷贝得到另外一个 setting
        @NonNull
        protected abstract Setting shadowCopyByEnvironment(@NonNull final Setting setting,
                                                           @Nullable final TabEnvironment environment);

        // 把某个 setting 的设置，通过浅拷贝得到另外一个 setting
        @NonNull
        protected abstract Setting shadowCopyByGuid(@NonNull final Setting setting, @Nullable final String guid);
    }
}
