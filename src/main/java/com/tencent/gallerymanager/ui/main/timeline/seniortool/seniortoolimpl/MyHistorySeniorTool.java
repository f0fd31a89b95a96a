/*
 * Deprecated tool entry whose reset runs the base reset and then launches the cloud tab of the
 * media view activity with an empty string argument; the protected constructor passes 0 to the
 * base.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl;

import android.app.Activity;

import com.tencent.gallerymanager.business.wechatmedia.ui.view.WeChatMediaViewActivity;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.BaseSeniorTool;

@Deprecated
public class MyHistorySeniorTool extends BaseSeniorTool {

  private Activity activity;

  @Override
  public void onEnter() {
    super.onEnter();
  }

  @Override
  public void onReset() {
    super.onReset();
    WeChatMediaViewActivity.launchCloudTab(activity, "");
  }

  protected MyHistorySeniorTool() {
    super(0);
  }
}
