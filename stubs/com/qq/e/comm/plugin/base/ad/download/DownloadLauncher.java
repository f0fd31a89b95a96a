// Stand-in for the ad SDK's download launcher: no ad APK is downloaded here, so launching does nothing.
package com.qq.e.comm.plugin.base.ad.download;

import android.content.Context;
import android.content.Intent;

public class DownloadLauncher {
    public static void launch(Context context, Intent action) {
    }
}
