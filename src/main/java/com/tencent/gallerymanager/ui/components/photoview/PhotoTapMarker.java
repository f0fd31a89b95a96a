/*
 * Declares no methods or constants.
 */
package com.tencent.gallerymanager.ui.components.photoview;

public interface PhotoTapMarker {
}
