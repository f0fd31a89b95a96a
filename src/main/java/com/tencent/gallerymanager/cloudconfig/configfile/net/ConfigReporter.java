/*
 * Reports a cloud-config value by joining key and value as "key;value", wrapping it with
 * ReportKeys.buildVersionedKey and adding it to ReportFacade under one fixed id.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.net;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;

public class ConfigReporter {
  public static void reportIntValue(int key, int defValue, int value) {
    ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(41, defValue, key + ";" + value));
  }

  public static void reportStringValue(int key, int defValue, String value) {
    ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(41, defValue, key + ";" + value));
  }
}
