// Stand-in for the ad SDK's service registry (com.tencent.ad.base.service.ServiceCenter): serves a no-op image loader.
package com.tencent.ad.base.service;

import com.tencent.ad.base.service.api.image.ImageLoader;

public final class ServiceCenter {
    private ServiceCenter() {}

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> clazz) {
        if (clazz == ImageLoader.class) {
            return (T) ImageLoader.NONE;
        }
        return null;
    }
}
