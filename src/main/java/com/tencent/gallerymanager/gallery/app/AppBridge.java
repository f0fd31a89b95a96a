/*
 * Declares an abstract parcelable contract whose subclasses report availability, enabled and
 * visible state and handle key events.
 */
package com.tencent.gallerymanager.gallery.app;

import android.os.Parcelable;

public abstract class AppBridge implements Parcelable {

    public abstract boolean handleKeyEvent(int i, int j);

    public abstract boolean isAvailable();

    public abstract boolean isEnabled();

    public abstract boolean isVisible();
}
