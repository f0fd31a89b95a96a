/*
 * Timeline senior tool entry for cache cleanup. The constructor keeps the activity and handler,
 * runs setupTool with order 0, then builds a CacheCleanHelper bound to this tool, the handler and
 * the activity and starts its scan straight away. onEnter releases the helper; onReset reports the
 * click, adds a red-dot report chosen from a stored preference, opens the clean page, and updates
 * first-use reporting, the AI task list and the desktop badge.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl;

import android.os.Handler;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ai.task.AiTaskManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.badge.DesktopBadgeManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.cleanup.ui.CacheCleanHelper;
import com.tencent.gallerymanager.ui.main.timeline.TimelineReporter;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.BaseSeniorTool;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class CleanSeniorTool extends BaseSeniorTool {

  private BaseFragmentActivity activity;
  private CacheCleanHelper cleanTask;
  private Handler handler;
  private int iconRes = R.drawable.senior_tool_clean_icon;
  private int subType = 0;
  private int loadingBgRes = R.drawable.senior_tool_loading_bg_1;
  private String title = GalleryActionUtils.getStringRes(R.string.senior_name_clean);

  public CleanSeniorTool(
      BaseFragmentActivity activity, Handler handler) {
    super(10000);
    this.activity = activity;
    this.handler = handler;
    setupTool();
    cleanTask = new CacheCleanHelper(this, this.handler, this.activity);
    cleanTask.startScan();
  }

  public void setupTool() {
    setCount(iconRes);
    setProgress(subType);
    setTitle(title);
    setExtra(loadingBgRes);
    setOrder(0);
    postUpdate();
  }

  @Override
  public void onEnter() {
    // This override does not call the base onEnter; it only releases the cleanup helper.
    if (cleanTask != null) {
      cleanTask.release();
    }
  }

  @Override
  public void onReset() {
    ReportFacade.addItem(83914);

    // The stored dot type selects the report: value 1 counts only when the helper shows a red dot,
    // value 0 counts regardless, and the default -1 or any other value adds neither.
    int dotType = PrefStore.getInstance().getInt("A_R_D_T", -1);
    if (cleanTask.isRedDotShown() && dotType == 1) {
      ReportFacade.addItem(84597);
    } else if (dotType == 0) {
      ReportFacade.addItem(84600);
    }

    if (cleanTask != null) {
      cleanTask.onOpenCleanPage(activity);
    }
    TimelineReporter.reportFirstUse(84457);
    // After opening the clean page, first-use reporting, removal of task 1003 and a badge refresh
    // all run in this order.
    AiTaskManager.getInstance().postTaskRemoved(1003);
    DesktopBadgeManager.getInstance().updateBadge(true);
  }
}
