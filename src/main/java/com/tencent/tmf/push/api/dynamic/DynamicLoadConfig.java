/*
 * Holds dynamic-loading settings that are set once in the private constructor and then exposed
 * only through getters. Instances come from builder(context), which rejects a null context, and
 * Builder.build, which rejects an empty jarPath. The constructor copies each Builder field, so
 * changing a Builder afterwards does not affect configs already built.
 */
package com.tencent.tmf.push.api.dynamic;

import android.content.Context;
import android.text.TextUtils;

public class DynamicLoadConfig {
    public static Builder builder(Context context) {
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        return new Builder(context);
    }

    public IDynamicLoadCallback getCallback() {
        return mCallback;
    }

    public Context getContext() {
        return mContext;
    }

    public IDynamicDownloader getDownloader() {
        return mDownloader;
    }

    public boolean getDynamicEnabled() {
        return mDynamicEnabled;
    }

    public String getJarPath() {
        return mJarPath;
    }

    public boolean needRenameDex() {
        return mNeedRenameDex;
    }

    private DynamicLoadConfig(Builder builder) {
        mDynamicEnabled = builder.dynamicEnabled;
        mJarPath = builder.jarPath;
        mContext = builder.context;
        mCallback = builder.callback;
        mDownloader = builder.downloader;
        mNeedRenameDex = builder.needRenameDex;
    }

    private boolean mDynamicEnabled;
    private String mJarPath;
    private Context mContext;
    private IDynamicLoadCallback mCallback;
    private IDynamicDownloader mDownloader;
    private boolean mNeedRenameDex;


    @Override
    public String toString() {
        return "ColorLogConfig{" +
                "mDynamicEnabled=" + mDynamicEnabled +
                ", mJarPath=" + mJarPath +
                ", mNeedRenameDex=" + mNeedRenameDex +
                '}';
    }


    public static class Builder {
        /**
         * Dynamic loading stays off unless setDynamicEnabled(true) is called. callback, downloader
         * and needRenameDex default to null and false, and build does not require them.
         */
        private boolean dynamicEnabled = false;
        private String jarPath;
        private Context context;
        private IDynamicLoadCallback callback;
        private IDynamicDownloader downloader;
        private boolean needRenameDex;

        public DynamicLoadConfig build() {
            // TextUtils.isEmpty is true for both null and an empty string, so either one throws
            // here.
            if (TextUtils.isEmpty(jarPath)) {
                throw new RuntimeException("DynamicLoadConfig jarPath can't be null!");
            }

            return new DynamicLoadConfig(this);
        }

        /**
         * Each setter returns this so calls can be chained before build; calling one again
         * overwrites the earlier value.
         */
        public Builder setDynamicDownloader(IDynamicDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder setDynamicEnabled(boolean dynamicEnabled) {
            this.dynamicEnabled = dynamicEnabled;
            return this;
        }


        public Builder setDynamicLoadCallback(IDynamicLoadCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setJarPath(String jarPath) {
            this.jarPath = jarPath;
            return this;
        }

        public Builder setNeedRenameDex(boolean needRename) {
            this.needRenameDex = needRename;
            return this;
        }

        /**
         * Private, so builder(context) is the only way to get a Builder, and its null-context
         * check always runs first.
         */
        private Builder(Context context) {
            this.context = context;
        }
    }
}
