/*
 * Forwards string reports to ReportFacade: the list is encoded with Base64Codec.encodeList and
 * added as parameter values under the given subId, through one shared lazily created instance.
 */
package com.tencent.gallerymanager.permission;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.util.Base64Codec;

import java.util.ArrayList;

import pelmelix.common.module.pgsdk.manager.ITaijiReportManager;

class ReportManager implements ITaijiReportManager {

  private static final class InstanceHolder {
    private static final ReportManager INSTANCE = new ReportManager();
  }

  public static ReportManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private ReportManager() {
  }

  @Override
  public void reportString(int subId, ArrayList<String> list) {
    ReportFacade.addParamValues(subId, Base64Codec.encodeList(list));
  }
}
