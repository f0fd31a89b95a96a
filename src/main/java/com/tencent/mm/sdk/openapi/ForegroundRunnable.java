/*
 * When run, logs and passes an "onForeground_WX" event with the owner's context to e.a, then sets
 * the owner's isForeground flag.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.i.a.e;

import java.util.Properties;

class ForegroundRunnable
  implements Runnable
{
  /**
   * Supplies the context and the isForeground flag that this runnable reads and writes.
   */
  final WXApiImplV10.ActivityLifecycleCb owner;

  ForegroundRunnable(WXApiImplV10.ActivityLifecycleCb paramActivityLifecycleCb)
  {
    this.owner = paramActivityLifecycleCb;
  }

  public void run()
  {
    // Report the switch to foreground only once while the callback is registered
    if ((WXApiImplV10.activityCb != null) && (!this.owner.isForeground))
    {
      Log.v("MicroMsg.SDK.WXApiImplV10.ActivityLifecycleCb", "WXStat trigger onForeground");
      e.a((Context) this.owner.context, "onForeground_WX", (Properties) null);
      // Later runs skip the report while this flag stays true.
      this.owner.isForeground = true;
    }
  }
}
