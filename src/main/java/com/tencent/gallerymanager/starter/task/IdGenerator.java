/*
 * Singleton handing out increasing integer ids from three counters with separate starting points.
 */
package com.tencent.gallerymanager.starter.task;

public final class IdGenerator {
  /**
   * Starts at 0. Medium starts at 1000 and large at 1000000, so the first nextMediumId returns
   * 1000, then 1001.
   */
  private static int smallIdCounter;
  private static int mediumIdCounter = 1000;
  private static int largeIdCounter = 1000000;
  public static final IdGenerator INSTANCE = new IdGenerator();

  private IdGenerator() {
  }

  public final int nextSmallId() {
      return smallIdCounter++;
  }

  public final int nextMediumId() {
    return mediumIdCounter++;
  }

  public final int nextLargeId() {
    return largeIdCounter++;
  }
}
