/*
 * A plain holder for an upload task's name, state and list of photo ids.
 */
package com.tencent.gallerymanager.clouddata.bean;

import java.util.ArrayList;

public class UploadTask {
  private String taskName;
  private int taskState;
  private ArrayList<Long> photoIds;

  public String getTaskName() {
    return taskName;
  }

  public int getTaskState() {
    return taskState;
  }

  /**
   * Returns the held list itself, which is null until setPhotoIds runs, so changes made by callers
   * show up in this task.
   */
  public ArrayList<Long> getPhotoIds() {
    return photoIds;
  }

  public void setTaskName(String taskName) {
    this.taskName = taskName;
  }

  public void setTaskState(int taskState) {
    this.taskState = taskState;
  }

  public void setPhotoIds(ArrayList<Long> photoIds) {
    this.photoIds = photoIds;
  }
}
