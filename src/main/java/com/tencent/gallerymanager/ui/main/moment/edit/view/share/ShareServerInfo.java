/*
 * Immutable result of a share request: a success flag, an int code, two optional share payloads
 * and a JSON string. All fields are set once in the constructor and read through getters. equals,
 * hashCode and toString each cover all five fields, so instances built from equal parts compare
 * equal and hash alike.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view.share;

import kotlin.jvm.internal.Intrinsics;

public final class ShareServerInfo {

    private final boolean success;
    private final int code;
    private final WXH5Info wxH5Info;
    private final WXXCXInfo wxxcxInfo;
    private final String shareJsonStr;

    /**
     * No argument is checked here, so either payload and the JSON string may be null; equals,
     * hashCode and toString all handle null.
     */
    public ShareServerInfo(boolean success, int code, WXH5Info wxH5Info, WXXCXInfo wxxcxInfo, String shareJsonStr) {
        this.success = success;
        this.code = code;
        this.wxH5Info = wxH5Info;
        this.wxxcxInfo = wxxcxInfo;
        this.shareJsonStr = shareJsonStr;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getShareJsonStr() {
        return this.shareJsonStr;
    }

    public final boolean isSuccess() {
        return this.success;
    }

    public final WXH5Info getWxH5Info() {
        return this.wxH5Info;
    }

    public final WXXCXInfo getWxxcxInfo() {
        return this.wxxcxInfo;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ShareServerInfo) {
                ShareServerInfo that = (ShareServerInfo) other;
                if (this.success == that.success && this.code == that.code && Intrinsics.areEqual(this.wxH5Info, that.wxH5Info) && Intrinsics.areEqual(this.wxxcxInfo, that.wxxcxInfo) && Intrinsics.areEqual(this.shareJsonStr, that.shareJsonStr)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, counting true as 1 and null as
        // 0. For success=true, code=200 and three null fields: (1*31+200)*31 = 7161, two more
        // multiplications by 31 give 6881721, and the null string adds 0.
        int result = this.success ? 1 : 0;
        result = (result * 31 + this.code) * 31;
        WXH5Info h5Info = this.wxH5Info;
        int result1 = (result + (h5Info != null ? h5Info.hashCode() : 0)) * 31;
        WXXCXInfo xcxInfo = this.wxxcxInfo;
        result1 = (result1 + (xcxInfo != null ? xcxInfo.hashCode() : 0)) * 31;
        String jsonStr = this.shareJsonStr;
        return result1 + (jsonStr != null ? jsonStr.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ShareServerInfo(success=" + this.success + ", code=" + this.code + ", wxH5Info=" + this.wxH5Info + ", wxxcxInfo=" + this.wxxcxInfo + ", shareJsonStr=" + this.shareJsonStr + ")";
    }


}
