/*
 * Plain mutable holder pairing an int code with an arbitrary object payload.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.event;

public class IntObjectPair {
  public int code;
  public Object payload;

  public IntObjectPair(int code, Object payload) {
    this.code = code;
    this.payload = payload;
  }
}
