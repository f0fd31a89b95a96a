// Stand-in for the crash-report SDK's parcel creator of an ANR task (com.tencent.feedback.anr.ANRHandleServiceTaskCreator).
package com.tencent.feedback.anr;

import android.os.Parcel;
import android.os.Parcelable;

public class ANRHandleServiceTaskCreator implements Parcelable.Creator<ANRHandleServiceTask> {
    @Override
    public ANRHandleServiceTask createFromParcel(Parcel source) {
        return new ANRHandleServiceTask(source);
    }

    @Override
    public ANRHandleServiceTask[] newArray(int size) {
        return new ANRHandleServiceTask[size];
    }
}
