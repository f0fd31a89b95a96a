// Stand-in for the Wi-Fi SDK's network helper (wf7, shrunk package): answered by the app's NetworkUtils; downloads start by themselves on Wi-Fi only.
package wf7;

import android.content.Context;

import com.tencent.gallerymanager.util.NetworkUtils;

public class NetworkHelper {
    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    public static boolean allowsAutoDownload(Context context) {
        return NetworkUtils.isWifiConnected(context);
    }
}
