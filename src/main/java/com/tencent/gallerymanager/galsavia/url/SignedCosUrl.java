/*
 * Glide URL model for signed downloads. The URL is assembled lazily from the prefix held by
 * TeamAlbumManager, the cosPath, the sign string and the query parameters. It is then
 * percent-encoded, leaving a fixed set of characters intact, and cached in volatile fields.
 * Glide's cache key is the caller-supplied key rather than the URL, so instances with the same key
 * share one cache entry even when their signatures differ.
 */
package com.tencent.gallerymanager.galsavia.url;

import GalsaVia.DownloadInfo;
import GalsaVia.SignInfo;

import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;

import com.tencent.gallerymanager.team.TeamAlbumManager;

import kotlin.jvm.internal.Intrinsics;

import java.net.MalformedURLException;
import java.net.URL;

public final class SignedCosUrl extends GlideUrl {
    private final DownloadInfo cosInfo; // 只需要cosPath\queryParameters
    private final SignInfo signInfo;
    // characters that Uri.encode leaves unescaped
    private final String urlSafeChars;
    private final String cacheKey;
    private volatile String cachedEncodedUrl;
    private volatile URL cachedUrl;

    /**
     * The Kotlin intrinsics checks throw at construction if key, cosInfo or sign is null.
     */
    public SignedCosUrl(String key, DownloadInfo cosInfo, SignInfo sign, boolean fake) {
        super("team.sign.url");
        this.urlSafeChars = "@#&=*+-_.,:!?()/~'%;$";
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(cosInfo, "cosInfo");
        Intrinsics.checkNotNullParameter(sign, "sign");
        this.cacheKey = key;
        this.cosInfo = cosInfo;
        this.signInfo = sign;
    }

    private final String buildRawUrl() {
        TeamAlbumManager manager = TeamAlbumManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(manager, "GalsaViaMgr.getInstance()");
        String cosPrefix = manager.getCosPrefix();
        StringBuilder builder = new StringBuilder();
        // No separator is inserted between prefix and cosPath, or between sign and
        // queryParameters, so those strings must carry their own slashes and ampersands. Example:
        // prefix P, path /a.jpg, sign s and params &x=1 give P/a.jpg?s&x=1.
        return builder.append(cosPrefix).append(this.cosInfo.cosPath).append("?").append(this.signInfo.sign).append(this.cosInfo.queryParameters).toString();
    }

    private final String encodeUrl() {
        // The encoded string is built at most once per non-empty result, so a later change to the
        // manager's prefix does not reach an instance that has already been encoded.
        if (TextUtils.isEmpty(this.cachedEncodedUrl)) {
            this.cachedEncodedUrl = Uri.encode(this.buildRawUrl(), this.urlSafeChars);
        }

        String encodedUrl = this.cachedEncodedUrl;
        Intrinsics.checkNotNull(encodedUrl);
        return encodedUrl;
    }

    @Override
    public String getCacheKey() {
        return this.cacheKey;
    }

    @Override
    public String toStringUrl() {
        return this.encodeUrl();
    }

    @Override
    public URL toURL() throws MalformedURLException {
        return this.toUrl();
    }

    private final URL toUrl() throws MalformedURLException {
        // The URL object is cached the same way and built from the cached encoded string; a
        // malformed result throws MalformedURLException on each attempt, since nothing is stored.
        if (this.cachedUrl == null) {
            this.cachedUrl = new URL(this.encodeUrl());
        }

        URL url = this.cachedUrl;
        Intrinsics.checkNotNull(url);
        return url;
    }
}
