/*
 * ParamsProvider that returns a new, empty mutable map for any key, never null.
 */
package com.tencent.gallerymanager.cache.meta;

import java.util.HashMap;
import java.util.Map;

public class EmptyParamsProvider implements ParamsProvider {

    @Override
    public Map<String, String> getParams(String key) {
        return new HashMap<>();
    }
}
