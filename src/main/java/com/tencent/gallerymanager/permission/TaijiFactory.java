/*
 * Supplies the Taiji SDK with this package's implementations of its manager interfaces. The KV
 * profile, report, network and thread pool managers are shared singletons, whereas each
 * getPreferenceManager call builds a fresh PreferenceManager over the named store.
 */
package com.tencent.gallerymanager.permission;

import android.content.Context;

import pelmelix.common.module.pgsdk.manager.ITaijiFactory;
import pelmelix.common.module.pgsdk.manager.ITaijiKVProfileManager;
import pelmelix.common.module.pgsdk.manager.ITaijiPreferenceManager;
import pelmelix.common.module.pgsdk.manager.ITaijiReportManager;
import pelmelix.common.module.pgsdk.manager.ITaijiSharkNetwork;
import pelmelix.common.module.pgsdk.manager.ITaijiThreadPoolManager;

class TaijiFactory implements ITaijiFactory {
  @Override
  public ITaijiKVProfileManager getKVProfileManager() {
    return KVProfileManager.getInstance();
  }

  @Override
  public ITaijiPreferenceManager getPreferenceManager(Context context, String name, int i) {
    // The Context and int arguments are ignored; only the name selects the store.
    return new PreferenceManager(name);
  }

  @Override
  public ITaijiReportManager getReportManager() {
    return ReportManager.getInstance();
  }

  @Override
  public ITaijiSharkNetwork getSharkNetwork() {
    return SharkNetwork.getInstance();
  }

  @Override
  public ITaijiThreadPoolManager getThreadPoolManager() {
    return ThreadPoolManager.getInstance();
  }
}
