/*
 * Holds the raw tag strings from cloud config, or null when none came.
 */
package com.tencent.gallerymanager.cloud.taglist;

import java.util.List;

public class TagListConfig {
    /**
     * 具体的值
     */
    public List<String> items;
}
