/*
 * Abstract base that holds the Context passed at construction for subclasses to read.
 */
package com.tencent.gallerymanager.albumlock.base;

import android.content.Context;

public abstract class BaseController {
    protected Context context;

    public BaseController(Context context) {
        this.context = context;
    }
}
