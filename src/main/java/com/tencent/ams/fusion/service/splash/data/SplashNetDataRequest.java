/*
 * Marks splash network data requests and labels request kinds with two int constants.
 */
package com.tencent.ams.fusion.service.splash.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SplashNetDataRequest extends com.tencent.b.a.a.d.a {
    /**
     * Source retention means the compiler discards this annotation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestType {
        public static final int REALTIME = 1;

        public static final int PRELOAD = 2;
    }
}
