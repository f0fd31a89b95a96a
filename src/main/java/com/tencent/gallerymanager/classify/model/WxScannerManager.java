/*
 * Lazily created singleton that owns one ChargingScanManager and listens on EventBus for its scan
 * events. When a scan reports done (state 3), it starts story building on the main thread.
 */
package com.tencent.gallerymanager.classify.model;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WxScannerManager {
  private static volatile WxScannerManager instance = null;
  private ChargingScanManager scanManager;

  private WxScannerManager() {
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    scanManager = new ChargingScanManager();
  }

  /**
   * Double-checked locking; the volatile field ensures other threads see a fully built instance.
   */
  public static WxScannerManager getInstance() {
    if (null == instance) {
      synchronized (WxScannerManager.class) {
        if (null == instance) {
          instance = new WxScannerManager();
        }
      }
    }
    return instance;
  }

  public boolean isScanDue() {
    return scanManager.shouldScan();
  }

  public void startScan() {
    scanManager.startScan();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ScanStateEvent stateEvent) {
    String info = "WXScannerManager onEvent=" + stateEvent.state;
    if (stateEvent.state == 3) {
      scanManager.scheduleStory();
    }
  }
}
