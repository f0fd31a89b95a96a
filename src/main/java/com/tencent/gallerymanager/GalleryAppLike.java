/*
 * Passes TinkerApplication the delegate class GalleryAppLikeProxy and the loader class
 * TinkerLoader, with fixed flags.
 */
package com.tencent.gallerymanager;

import com.tencent.tinker.loader.app.TinkerApplication;

public class GalleryAppLike extends TinkerApplication {
    public GalleryAppLike() {
        super(15, "com.tencent.gallerymanager.GalleryAppLikeProxy",
                "com.tencent.tinker.loader.TinkerLoader", false, false);
    }
}
