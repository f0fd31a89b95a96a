/*
 * Source-only int constants for the kind of touch action in progress; the values are sequential
 * codes 0 to 4, not bit flags.
 */
package com.tencent.gallerymanager.business.phototemplate.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ActionMode {
    public static final int CLICK = 4;
    public static final int DRAG = 1;
    public static final int ICON = 3;
    public static final int NONE = 0;
    public static final int ZOOM_WITH_TWO_FINGER = 2;
}
