/*
 * Marker interface with no members; FaceDetectManager.start() returns itself as this type.
 */
package com.tencent.gallerymanager.ui.main.drawman.face;

public interface FaceDetector2 {

}
