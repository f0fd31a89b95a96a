/*
 * Carries a scan progress code: 0 start, 1 images, 2 videos, 3 done.
 */
package com.tencent.gallerymanager.classify.model;

public class ScanStateEvent {
  public int state;

  public ScanStateEvent(int state) {
    this.state = state;
  }
}
