/*
 * Source-only int constants for sticker edit operations; each nonzero value from 1 to 64 is a
 * distinct single bit, so several can be combined in one int, and NONE is 0.
 */
package com.tencent.gallerymanager.business.phototemplate.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface EditMode {
    public static final int ADD = 32;
    public static final int DELETE = 64;
    public static final int FLIP = 16;
    public static final int MOVE = 2;
    public static final int NONE = 0;
    public static final int ROTATE = 8;
    public static final int TOUCHDOWN = 1;
    public static final int ZOOM = 4;
}
