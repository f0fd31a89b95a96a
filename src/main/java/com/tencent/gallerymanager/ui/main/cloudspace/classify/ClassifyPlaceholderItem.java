/*
 * Placeholder item whose constructor accepts a count but stores nothing.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.classify;

public class ClassifyPlaceholderItem {
    public ClassifyPlaceholderItem(final int placeholderCount) {
    }
}
