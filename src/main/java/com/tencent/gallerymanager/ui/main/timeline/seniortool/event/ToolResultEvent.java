/*
 * Event carrying a result object for the tool whose id is toolId; source stays 0 when the
 * two-argument constructor is used.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.event;

public class ToolResultEvent {
  public int toolId;
  public Object result;
  public int source;

  public ToolResultEvent(int toolId, Object result) {
    this.toolId = toolId;
    this.result = result;
  }

  public ToolResultEvent(int toolId, int source, Object result) {
    this.toolId = toolId;
    this.source = source;
    this.result = result;
  }
}
