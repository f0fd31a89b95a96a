package com.tencent.gallerymanager.business.config.remote.announcement;

import com.tencent.gallerymanager.prefs.PrefStore;

// 读取公告弹窗的云控项
public final class AnnouncementConfig {

    public static String getTitle() {
        final String S_ANNOUNCEMENT_TITLE = "C_A_T";
        return PrefStore.getInstance().getString(S_ANNOUNCEMENT_TITLE, "");
    }

    /** Literal backslash-n sequences in the stored text stand for line breaks. */
    public static String getContent() {
        final String S_ANNOUNCEMENT_CONTENT = "C_A_C";
        return PrefStore.getInstance().getString(S_ANNOUNCEMENT_CONTENT, "");
    }

    /** A regular expression; empty when nothing is highlighted. */
    public static String getHighlightKeyword() {
        final String S_ANNOUNCEMENT_HIGHLIGHT_KEYWORD = "C_A_H_K";
        return PrefStore.getInstance().getString(S_ANNOUNCEMENT_HIGHLIGHT_KEYWORD, "");
    }

    /** Empty when no download tutorial is offered. */
    public static String getDownloadUrl() {
        final String S_ANNOUNCEMENT_DOWNLOAD_URL = "C_A_D_U";
        return PrefStore.getInstance().getString(S_ANNOUNCEMENT_DOWNLOAD_URL, "");
    }
}
