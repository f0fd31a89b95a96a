package com.tencent.gallerymanager.condition;

import android.content.Context;

import com.tencent.gallerymanager.prefs.VersionStateHelper;

import kotlin.jvm.internal.Intrinsics;

public final class Conditions {
    public static final boolean isNetworkConnected(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The result comes from ProcessName.checkProcess with the fixed arguments 0, 2, null.
        return ProcessName.checkProcess(context, 0, 2, null);
    }

    public static final boolean isPermitted() {
        return VersionStateHelper.isVersionChanged();
    }

    /**
     * Always false.
     */
    public static final boolean isExcluded() {
        return false;
    }

    /**
     * Always false.
     */
    public static final boolean isLowPowerMode() {
       return false;
    }
}
