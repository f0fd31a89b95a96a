/*
 * Plain mutable event value carrying an int kind together with the senior tool instance it refers
 * to.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.event;

import com.tencent.gallerymanager.ui.main.timeline.seniortool.BaseSeniorTool;

public class ToolEvent {
  public int kind;

  public BaseSeniorTool tool;

  public ToolEvent(int kind, BaseSeniorTool tool) {
    this.kind = kind;
    this.tool = tool;
  }
}
