// Stand-in for the EP system-proxy SDK (routes system-service calls through the host's invoker): plain, no proxying.
package epsysproxy;

import android.content.Context;

import app.switches.ProxyInvoker;

public class SysProxyManager {
    private static final SysProxyManager INSTANCE = new SysProxyManager();

    private ProxyInvoker invoker;

    public static SysProxyManager getInstance() {
        return INSTANCE;
    }

    public void registerInvoker(ProxyInvoker invoker) {
        this.invoker = invoker;
    }

    /** The context the app works with: here the given one, unwrapped. */
    public Context attach(Context context, long flag) {
        return context;
    }
}
