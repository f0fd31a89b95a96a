/*
 * Contract for looking up a string-to-string parameter map for a key.
 */
package com.tencent.gallerymanager.cache.meta;

import java.util.Map;

public interface ParamsProvider {

    /**
     * 获得key对应的所有信息
     */
    Map<String, String> getParams(String key);
}
