/*
 * Read-only view of a request's atomic state counter, in which the value 3 counts as finished.
 */
package com.tencent.gallerymanager.net.http;

import java.util.concurrent.atomic.AtomicInteger;

public class RequestHandle {

  private AtomicInteger state;

  public int getState() {
    return state.get();
  }

  public boolean isFinished() {
    return state.get() == 3;
  }
}
