/*
 * Carries the jump type that SplashAdManager's callbacks post.
 */
package com.tencent.gallerymanager.ui.main.splash.ad;

public class SplashEvent {
    public int type;

    public SplashEvent(int i) {
        this.type = i;
    }
}
