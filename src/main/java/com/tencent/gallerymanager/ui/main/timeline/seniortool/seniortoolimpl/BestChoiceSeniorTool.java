/*
 * Timeline senior tool entry that opens the best choice screen. The constructor runs setupTool,
 * which pushes icon, subtype, title, loading background and order 5 into the base tool and posts
 * an update, then registers the instance on the default EventBus. onEnter unregisters it before
 * delegating to the base, and onReset starts the best choice activity and adds a report item.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl;

import android.app.Activity;
import android.os.Handler;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event2.SelectionEvent;
import com.tencent.gallerymanager.ui.main.timeline.BestChoiceActivity;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.BaseSeniorTool;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BestChoiceSeniorTool extends BaseSeniorTool {

  private Activity activity;
  private int iconRes = R.drawable.senior_tool_story_icon;
  private int subType = 0;
  private int loadingBgRes = R.drawable.senior_tool_loading_bg_3;
  private String title = GalleryActionUtils.getStringRes(R.string.senior_name_best_choice);


  public BestChoiceSeniorTool(Activity activity, Handler handler) {
    super(10003);
    this.activity = activity;
    setupTool();
    // The isRegistered guard avoids the exception EventBus raises when the same subscriber is
    // registered twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  public void setupTool() {
    setCount(iconRes);
    setProgress(subType);
    setTitle(title);
    setExtra(loadingBgRes);
    setOrder(5);
    postUpdate();
  }

  @Override
  public void onEnter() {
    // Unregistering first means no further image list or selection events reach this instance once
    // the tool is entered.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    super.onEnter();
  }

  @Override
  public void onReset() {
    super.onReset();
    BestChoiceActivity.start(activity);
    ReportFacade.addItem(83920);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ImageListEvent imageListEvent) {

  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(SelectionEvent selectionEvent) {

  }
}
