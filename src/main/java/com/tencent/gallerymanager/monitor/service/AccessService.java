/*
 * Accessibility service whose event and interrupt callbacks do nothing, so it ignores everything.
 */
package com.tencent.gallerymanager.monitor.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class AccessService extends AccessibilityService {

  @Override
  public void onAccessibilityEvent(AccessibilityEvent event) {

  }

  @Override
  public void onInterrupt() {

  }
}
