/*
 * Contract for supplying a drawable resource id for each indicator position.
 */
package com.tencent.gallerymanager.ui.components.viewpagerindicator;

public interface IconResProvider {
    public int getIconResId(int index);
}
