package com.tencent.gallerymanager.prefs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.gallerymanager.util.AppVersionUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * The distribution channel and build of this install, read from the application's meta-data
 * ("CHANNEL", "CHANNEL_NAME", "BUILD_NO"); without them the channel is "0" and the build "0".
 */
public class ChannelManager {
    private static volatile ChannelManager instance;

    private final String channel;
    private final String channelName;
    private final String buildNumber;
    private final String version;

    private ChannelManager(Context context) {
        Bundle meta = null;
        String ver = "";
        if (context != null) {
            try {
                ApplicationInfo ai = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                meta = ai.metaData;
            } catch (Exception e) {
                meta = null;
            }
            ver = AppVersionUtil.getVersionName(context);
        }
        channel = value(meta, "CHANNEL", "0");
        channelName = value(meta, "CHANNEL_NAME", channel);
        buildNumber = value(meta, "BUILD_NO", "0");
        version = ver == null ? "" : ver;
    }

    private static String value(Bundle meta, String key, String def) {
        Object v = meta == null ? null : meta.get(key);
        return v == null ? def : String.valueOf(v);
    }

    public static ChannelManager getInstance() {
        if (instance == null) {
            synchronized (ChannelManager.class) {
                if (instance == null) {
                    instance = new ChannelManager(AppContextHolder.context);
                }
            }
        }
        return instance;
    }

    public static ChannelManager getCurrent() {
        return getInstance();
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelId() {
        return channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public String getVersion() {
        return version;
    }

    /** Channel, version and build together; a change of any of them is a new key. */
    public String getKey() {
        return channel + "_" + version + "_" + buildNumber;
    }
}
