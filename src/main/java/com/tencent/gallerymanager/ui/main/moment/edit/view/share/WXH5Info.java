/*
 * Immutable description of a link share: a url, a title and a subtitle that must be non-null, plus
 * an optional Bitmap icon. Equality, hashing and toString cover all four fields, so
 * ShareServerInfo.equals can compare it as a whole.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view.share;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class WXH5Info {

    private final String url;
    private final String title;
    private final String subTitle;
    private final Bitmap icon;

    /**
     * Kotlin's checkNotNullParameter throws during construction if url, title or subTitle is null,
     * naming that parameter; icon is not checked and may be null.
     */
    public WXH5Info(String url, String title, String subTitle, Bitmap icon) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(subTitle, "subTitle");
        this.url = url;
        this.title = title;
        this.subTitle = subTitle;
        this.icon = icon;
    }

    public final Bitmap getIcon() {
        return this.icon;
    }

    public final String getSubTitle() {
        return this.subTitle;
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
            if (other instanceof WXH5Info) {
                WXH5Info that = (WXH5Info) other;
                // Bitmap does not override equals, so two instances with the same texts are equal
                // only when they hold the same icon object, or when both have none.
                if (Intrinsics.areEqual(this.url, that.url) && Intrinsics.areEqual(this.title, that.title) && Intrinsics.areEqual(this.subTitle, that.subTitle) && Intrinsics.areEqual(this.icon, that.icon)) {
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
        // Combines as ((h(url)*31 + h(title))*31 + h(subTitle))*31 + h(icon), with a null icon
        // adding 0.
        int result = (urlValue != null ? urlValue.hashCode() : 0) * 31;
        String text = this.title;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.subTitle;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        Bitmap bitmap = this.icon;
        return result + (bitmap != null ? bitmap.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "WXH5Info(url=" + this.url + ", title=" + this.title + ", subTitle=" + this.subTitle + ", icon=" + this.icon + ")";
    }

}
