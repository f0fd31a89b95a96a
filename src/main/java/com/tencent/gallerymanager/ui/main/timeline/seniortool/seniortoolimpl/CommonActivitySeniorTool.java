/*
 * Timeline senior tool entry driven by a cloud switch record. setupTool takes title, subtitle and
 * order from the record, onReset reports a click and jumps to the record's jump data, and onExit
 * removes the entry when the switch is off or the current time lies outside the record's start and
 * end times.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.timeline.jump.JumpDispatcher;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.BaseSeniorTool;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.cloudswitch.CloudSwitchInfo;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class CommonActivitySeniorTool extends BaseSeniorTool {
  private Activity activity;
  private int iconRes = R.drawable.spring_activity_icon;
  private int subType = 0;
  private int loadingBgRes = R.drawable.senior_tool_loading_bg_1;
  private String title = GalleryActionUtils.getStringRes(R.string.senior_name_spring_activity);
  private CloudSwitchInfo activityInfo;

  public CommonActivitySeniorTool(
      Activity activity,
      CloudSwitchInfo activityInfo) {
    super(10011);
    this.activity = activity;
    this.activityInfo = activityInfo;
    setupTool();
  }

  public void setupTool() {
    setCount(iconRes);
    setProgress(subType);
    // Without a record name the built-in title is used and no subtitle is set; with a name, the
    // record's icon value is passed to setSubtitle.
    if (activityInfo != null && !TextUtils.isEmpty(activityInfo.name)) {
      setTitle(activityInfo.name);
      setSubtitle(activityInfo.icon);
    } else {
      setTitle(title);
    }
    setExtra(loadingBgRes);
    setOrder(activityInfo.index);
    postUpdate();
  }

  @Override
  public void onEnter() {

  }

  @Override
  public void onReset() {
    ReportFacade.addItem(84982);
    // The record's jump data decides the destination; the constant 1 is passed through to the
    // dispatcher.
    JumpDispatcher.jump(activity, activityInfo.jumpData, 1);
  }

  @Override
  public void onExit() {
    super.onExit();
    if (activityInfo != null) {
      long time = System.currentTimeMillis();
      // Example: with isSwitch true, startTime 1000 and endTime 2000, a current time of 1500 keeps
      // the entry while 2500 removes it.
      if (!activityInfo.isSwitch || activityInfo.startTime > time
          || activityInfo.endTime < time) {
        postRemove();
      }
    }

  }
}
