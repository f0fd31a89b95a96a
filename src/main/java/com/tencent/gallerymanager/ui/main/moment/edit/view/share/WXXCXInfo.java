/*
 * Immutable description of a share target: a url, a title, an app id and an optional Bitmap image.
 * Fields are fixed at construction and read through getters. equals, hashCode and toString use all
 * four fields in the order url, title, image, appid.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view.share;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class WXXCXInfo {

    private final String url;
    private final String title;
    private final Bitmap image;
    private final String appid;

    /**
     * Kotlin's parameter check throws when url, title or appid is null; image alone may be null.
     */
    public WXXCXInfo(String url, String title, Bitmap image, String appid) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(appid, "appid");
        this.url = url;
        this.title = title;
        this.image = image;
        this.appid = appid;
    }

    public final String getAppid() {
        return this.appid;
    }

    public final Bitmap getImage() {
        return this.image;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getUrl() {
        return this.url;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof WXXCXInfo) {
                WXXCXInfo that = (WXXCXInfo) other;
                // The image is compared with Bitmap.equals, which Bitmap does not override, so
                // identical pixels held in two different Bitmap objects still make the infos
                // unequal.
                if (Intrinsics.areEqual(this.url, that.url) && Intrinsics.areEqual(this.title, that.title) && Intrinsics.areEqual(this.image, that.image) && Intrinsics.areEqual(this.appid, that.appid)) {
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
        String urlValue = this.url;
        // Hash is ((h(url)*31 + h(title))*31 + h(image))*31 + h(appid); a missing image
        // contributes 0.
        int result = (urlValue != null ? urlValue.hashCode() : 0) * 31;
        String text = this.title;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        Bitmap bitmap = this.image;
        result = (result + (bitmap != null ? bitmap.hashCode() : 0)) * 31;
        text = this.appid;
        return result + (text != null ? text.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "WXXCXInfo(url=" + this.url + ", title=" + this.title + ", image=" + this.image + ", appid=" + this.appid + ")";
    }

}
