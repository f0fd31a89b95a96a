/*
 * Carries an enabled flag, a name, a time and an optional set of plug-in records, keyed by id,
 * across a Parcel. The Parcel constructor must read fields in the same order writeToParcel writes
 * them: flag int, string, long, plug-in count, then each plug-in. The static isRunning flag and
 * callback are process-wide state that this class declares but does not use.
 */
package com.tencent.feedback.anr;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.feedback.common.PlugInInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ANRHandleServiceTask
  implements Parcelable
{
  public static AtomicBoolean isRunning = new AtomicBoolean(false);
  public static ANRCallback callback = null;
  public static final Parcelable.Creator<ANRHandleServiceTask> CREATOR = new ANRHandleServiceTaskCreator();
  private final boolean enabled;
  private final String name;
  private final long time;
  private final Map<String, PlugInInfo> plugInInfos;

  public ANRHandleServiceTask(Parcel paramParcel)
  {
    // Any positive int reads as true, so the 1 or -1 that writeToParcel writes comes back as true
    // or false.
    this.enabled = paramParcel.readInt() > 0;
    this.name = paramParcel.readString();
    this.time = paramParcel.readLong();
    int count = paramParcel.readInt();
    // A count of 0 leaves the map null, not empty, so callers must null-check plugInInfos.
    if (count > 0)
    {
      this.plugInInfos = new HashMap<String, PlugInInfo>();
      for (int index = 0; index < count; index++)
      {
        PlugInInfo localPlugInInfo = new PlugInInfo(paramParcel);
        // Records with a duplicate id replace earlier ones, so the map can end up smaller than the
        // count that was read.
        this.plugInInfos.put(localPlugInInfo.id, localPlugInInfo);
      }
    }
    else
    {
      this.plugInInfos = null;
    }
  }

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    // the flag is written as 1 or -1
    paramParcel.writeInt(this.enabled ? 1 : -1);
    paramParcel.writeString(this.name);
    paramParcel.writeLong(this.time);
    // A null map and an empty map are both written as count 0, and both read back as null.
    if ((this.plugInInfos != null) && (this.plugInInfos.size() > 0))
    {
      paramParcel.writeInt(this.plugInInfos.size());
      Iterator<String> localIterator = this.plugInInfos.keySet().iterator();
      while (localIterator.hasNext())
      {
        String pluginKey = localIterator.next();
        ((Parcelable)this.plugInInfos.get(pluginKey)).writeToParcel(paramParcel, 0);
      }
    }
    else
    {
      paramParcel.writeInt(0);
    }
  }
}
