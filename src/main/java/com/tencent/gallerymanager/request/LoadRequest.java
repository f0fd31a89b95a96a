/*
 * Records one pending load: the list position it serves, a token identifying the request, and the
 * listener to notify. ObjectPool sets the recycled flag when it evicts a request and clears it
 * when the request is offered. matchesToken lets a holder check whether a result belongs to this
 * request.
 */
package com.tencent.gallerymanager.request;

import com.tencent.gallerymanager.imagecache.ImageCacheManager;

public class LoadRequest<T> {
    private int position;
    private int token;
    private ImageCacheManager.OnDataLoadedListener<T> callback;
    private boolean recycled = false;

    public LoadRequest(int position, int token, ImageCacheManager.OnDataLoadedListener<T> callback) {
        this.position = position;
        this.token = token;
        this.callback = callback;
    }

    public int getPosition() {
        return this.position;
    }

    public ImageCacheManager.OnDataLoadedListener<T> getCallback() {
        return this.callback;
    }

    public int getToken() {
        return this.token;
    }

    public boolean isRecycled() {
        return this.recycled;
    }

    public boolean matchesToken(int token) {
        return token == this.getToken();
    }

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }
}
