/*
 * Static checks that other code can call: network connectivity through NetworkUtils, permission
 * tied to whether VersionStateHelper reports a version change, and two checks that return false
 * whatever the state.
 */
package com.tencent.gallerymanager.condition;

import android.content.Context;

import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.util.NetworkUtils;

import kotlin.jvm.internal.Intrinsics;

public final class Conditions {
    public static final boolean isNetworkConnected(Context context) {
        // Throws before any network lookup if context is null.
        Intrinsics.checkNotNullParameter(context, "context");
        return NetworkUtils.isNetConnected(context);
    }

    public static final boolean isPermitted() {
        return VersionStateHelper.isVersionChanged();
    }

    public static final boolean isExcluded() {
        return false;
    }

    public static final boolean isLowPowerMode() {
       return false;
    }
}
