/*
 * Holds cleanup settings from cloud config, each with a default, plus the TaskState of the command
 * that delivered them; CleanConfigHandler fills it and stores it in PrefStore.
 */
package com.tencent.gallerymanager.cloud.clean;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

public final class CleanConfig {

  private final static int DEFAULT_MODE = 1;

  /**
   * parseConfig sets all six settings whenever it returns a config, so these defaults remain only
   * in instances it does not fill.
   */
  private int mode = DEFAULT_MODE;

  /**
   * 15 * 60 = 900 seconds, that is 15 minutes.
   */
  private int timeoutSeconds = 15 * 60;

  private int hitCount = 8;

  private int minCount = 4;

  private boolean switchEnabled = true;

  private int dayInterval = 20;

  /**
   * Null until onBusinessEvent attaches a TaskState filled from the Conch.
   */
  private TaskState baseResult;

  public final TaskState getBaseResult() {
    return this.baseResult;
  }

  public final int getMinCount() {
    return this.minCount;
  }

  public final int getTimeoutSeconds() {
    return this.timeoutSeconds;
  }

  public final int getHitCount() {
    return this.hitCount;
  }

  public final int getMode() {
    return this.mode;
  }

  public final int getDayInterval() {
    return this.dayInterval;
  }

  public final boolean isSwitchEnabled() {
    return this.switchEnabled;
  }

  public final void setBaseResult(TaskState baseResult) {
    this.baseResult = baseResult;
  }

  public final void setMinCount(int minCount) {
    this.minCount = minCount;
  }

  public final void setTimeoutSeconds(int timeOutSeconds) {
    this.timeoutSeconds = timeOutSeconds;
  }

  public final void setHitCount(int hitCount) {
    this.hitCount = hitCount;
  }

  public final void setMode(int mode) {
    this.mode = mode;
  }

  public final void setDayInterval(int dayInterval) {
    this.dayInterval = dayInterval;
  }

  public final void setSwitchEnabled(boolean switchEnabled) {
    this.switchEnabled = switchEnabled;
  }

}
