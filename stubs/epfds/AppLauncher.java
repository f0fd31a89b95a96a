// Stand-in for the feeds SDK's app launcher (epfds.AppLauncher): starts the advertised app's launcher screen if it is installed.
package epfds;

import android.content.Context;
import android.content.Intent;

public class AppLauncher {
    public static void launch(Context context, FeedAppInfo appInfo) {
        if (appInfo == null || appInfo.packageName == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
