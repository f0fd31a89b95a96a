/*
 * Null-tolerant emptiness checks for collections, maps and object arrays, where a null argument
 * always counts as empty; each method is one stateless static expression.
 */
package com.tencent.gallerymanager.util;

import java.util.Collection;
import java.util.Map;

/**
 * Collections Util
 */
public class CollectionUtils {

    /**
     * 判断集合为空
     *
     * @return
     */
    public static boolean isCollectionEmpty(Collection list) {
        return (list == null || list.size() < 1);
    }

    /**
     * 判断Map为空
     *
     * @return
     */
    public static boolean isMapEmpty(Map map) {
        return (map == null || map.size() < 1);
    }

    /**
     * 判断Arrays为空
     *
     * @return
     */
    public static boolean isArrayEmpty(Object[] objectArrays) {
        return (objectArrays == null || objectArrays.length < 1);
    }

    /**
     * 判断集合不为空（null视为空）
     *
     * @return
     */
    public static boolean isCollectionNotEmpty(Collection list) {
        return (list != null && list.size() > 0);
    }


    /**
     * Mirror of isMapEmpty: true only for a non-null map with at least one entry, so
     * isMapNotEmpty(m) equals !isMapEmpty(m) for every m, null included.
     */
    public static boolean isMapNotEmpty(Map map) {
        return (map != null && map.size() > 0);
    }

}
