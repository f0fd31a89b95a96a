/*
 * Plain mutable holder pairing an int code with a long time value.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.event;

public class IntLongPair {
  public int code;
  public long time;

  public IntLongPair(int code, long time) {
    this.code = code;
    this.time = time;
  }
}
