/*
 * An ImageDao subclass kept as its own lazily created singleton in instance2, whose getTableName
 * override returns images_wx.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;

public class WxImageCache extends ImageDao {
    private static volatile WxImageCache instance2 = null;
    WxImageCache(Context context) {
        super(context);
    }

    /**
     * Double-checked lock on WxImageCache.class; only the first call's context is passed to the
     * constructor.
     */
    public static WxImageCache getInstance2(Context context) {
        if (instance2 == null) {
            synchronized (WxImageCache.class) {
                if (instance2 == null) {
                    instance2 = new WxImageCache(context);
                }
            }
        }
        return instance2;
    }

    @Override
    protected String getTableName() {
        return "images_wx";
    }
}
