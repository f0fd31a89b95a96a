/*
 * Turns a URL into a storage key. The key is the hash from HashUtils.computeHash, with the URL's
 * extension appended when the URL has a short one. The extension is taken from the original URL
 * before hashing.
 */
package com.tencent.gallerymanager.cache.disk;

import android.text.TextUtils;

import com.tencent.gallerymanager.filestream.HashUtils;

public class HashedKeyGenerator implements KeyGenerator {

    /**
     * 提取后缀名
     */
    private String extractExtension(String url) {
        String extension = "";
        final int dotPos = url.lastIndexOf('.');
        final int slashPos = url.lastIndexOf('/');
        if (dotPos != -1 && dotPos > slashPos) {
            // An extension counts only if it comes after the last slash and is at most four
            // characters long. For example, a/b.jpeg gives jpeg, but a/b.webpx gives none.
            if (dotPos + 2 + 4 > url.length()) {
                extension = url.substring(dotPos + 1, url.length());
            }
        }
        return extension;
    }

    @Override
    public String generateKey(String url) {
        String extension = extractExtension(url);

        url = HashUtils.computeHash(url);

        if (!TextUtils.isEmpty(extension)) {
            return url + "." + extension;
        } else {
            return url;
        }
    }
}
