/*
 * Process-wide static settings shared by the network layer. SharkNetworkManager.init resets the
 * flags and cachedGuid, and SharkNetworkImpl.init4 stores the Context.
 */
package com.tencent.gallerymanager.net.http;

import android.content.Context;

public class SharkConfig {

  public static String cachedGuid;
  public static boolean logEnabled = true;
  public static boolean reportEnabled = true;
  public static boolean debugMode;
  /**
   * Null until init4 runs, so getContext returns null before initialisation.
   */
  private static Context context;

  public static Context getContext() {
    return context;
  }

  public static void setContext(Context contxt) {
    context = contxt;
  }
}
