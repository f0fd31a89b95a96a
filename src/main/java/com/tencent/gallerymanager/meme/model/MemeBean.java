/*
 * Client-side meme record with sha, url and index, built from a MemeInfo by the static factory.
 */
package com.tencent.gallerymanager.meme.model;

import BELNONOR.MemeInfo;

public class MemeBean {
    public String sha;
    public String url;
    public int index;

    /**
     * Returns null for null input; otherwise copies only sha and url, leaving index at 0.
     */
    public static MemeBean fromMemeInfo(MemeInfo info){
        MemeBean instance = null;
        if(info != null){
            instance = new MemeBean();
            String filename = info.filename;
            instance.sha = info.sha;
            long size = info.size;
            instance.url = info.url;
            String thumbnail = info.thumbnail;
        }
        return instance;
    }
}
