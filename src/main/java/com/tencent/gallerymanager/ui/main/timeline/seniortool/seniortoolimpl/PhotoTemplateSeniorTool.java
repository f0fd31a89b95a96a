/*
 * Tool entry with an empty onEnter whose reset opens the photo template list, passing 113; the
 * protected constructor passes 0 to the base.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl;

import android.app.Activity;

import com.tencent.gallerymanager.business.phototemplate.PhotoTemplateListActivity;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.BaseSeniorTool;

/**
 * 照片模板
 *
 */

public class PhotoTemplateSeniorTool extends BaseSeniorTool {

  private Activity activity;

  @Override
  public void onEnter() {
  }

  @Override
  public void onReset() {
    PhotoTemplateListActivity.start(activity, 113);
  }

  protected PhotoTemplateSeniorTool() {
    super(0);
  }

}
