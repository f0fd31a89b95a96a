// Stand-in for the carrier dual-SIM SDK's environment (pelmelix.common.ShellEnv): the application context.
package pelmelix.common;

import android.content.Context;

import common.foundation.platform.app.base.context.AppContextHolder;

public class ShellEnv {
    public static Context getContext() {
        return AppContextHolder.appContext;
    }
}
