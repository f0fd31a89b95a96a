package com.tencent.gallerymanager.net.http;

/**
 * A push reply: the three values handed back to the Shark channel for one received push.
 */
public class PushResult<F, S, T> {
  public F first;
  public S second;
  public T third;

  public PushResult(F first, S second, T third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }
}
