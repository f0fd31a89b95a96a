/*
 * Holds the gold center cloud settings: whether the floating banner shows, its cover image and
 * jump target, a video task wait time, and enable and disable times. It is Serializable and
 * exposes each field through a getter and setter.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.tellelix;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * 金币中心云配置
 */
public final class TelleLixConfig extends ConfigResult implements Serializable {
    /**
     * 是否显示金币中心悬浮窗
     */
    private boolean isShowTelleLixBanner = true;

    /**
     * 悬浮窗封面
     */
    private String telleLixBannerImgUrl = "";

    /**
     * 悬浮窗跳转路径
     */
    private String telleLixBannerJumpUri = "";

    /**
     * 视频任务等待时间
     */
    private long goldVideoTaskWaitTime = 10 * 1000;

    /**
     * This field has no initializer, so the enable time is 0 until set.
     */
    private long goldVideoTaskEnableTime;

    /**
     * Likewise, this is 0 until set.
     */
    private long goldVideoTaskDisableTime;

    public boolean isShowTelleLixBanner() {
        return isShowTelleLixBanner;
    }

    /**
     * The flag defaults to true until it is set otherwise.
     */
    public void setShowTelleLixBanner(boolean isShowTelleLixBanner) {
        this.isShowTelleLixBanner = isShowTelleLixBanner;
    }

    public String getTelleLixBannerImgUrl() {
        return telleLixBannerImgUrl;
    }

    public void setTelleLixBannerImgUrl(String telleLixBannerImgUrl) {
        // Kotlin's null check throws on a null argument, so both string fields keep a non-null
        // value; they start as empty strings.
        Intrinsics.checkNotNullParameter(telleLixBannerImgUrl, "<set-?>");
        this.telleLixBannerImgUrl = telleLixBannerImgUrl;
    }

    public String getTelleLixBannerJumpUri() {
        return telleLixBannerJumpUri;
    }

    public void setTelleLixBannerJumpUri(String telleLixBannerJumpUri) {
        Intrinsics.checkNotNullParameter(telleLixBannerJumpUri, "<set-?>");
        this.telleLixBannerJumpUri = telleLixBannerJumpUri;
    }

    public long getGoldVideoTaskWaitTime() {
        return goldVideoTaskWaitTime;
    }

    /**
     * Until this is called, the value is 10 * 1000, that is 10000.
     */
    public void setGoldVideoTaskWaitTime(long goldVideoTaskWaitTimeLong) {
        this.goldVideoTaskWaitTime = goldVideoTaskWaitTimeLong;
    }

    public long getGoldVideoTaskEnableTime() {
        return goldVideoTaskEnableTime;
    }

    public void setGoldVideoTaskEnableTime(long goldVideoTaskEnableTime) {
        this.goldVideoTaskEnableTime = goldVideoTaskEnableTime;
    }

    public long getGoldVideoTaskDisableTime() {
        return goldVideoTaskDisableTime;
    }

    public void setGoldVideoTaskDisableTime(long goldVideoTaskDisableTime) {
        this.goldVideoTaskDisableTime = goldVideoTaskDisableTime;
    }
}
