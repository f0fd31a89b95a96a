/*
 * Returns the application context and services registered in ServiceManager through one shared
 * instance. Each getter fails with IllegalArgumentException instead of returning null, so callers
 * such as PushLeagueReporter need no null checks.
 */
package lanrotix;

import android.content.Context;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.service.ServiceManager;
import app.service.contract.ThreadManager;
import app.service.contract.transport.JceTransport;

public class ServiceLocator
{
    /**
     * The JVM builds the single instance when getInstance first touches this holder, and only
     * once.
     */
    private static interface InstanceHolder
    {

        public static final ServiceLocator instance = new ServiceLocator();
    }


    private ServiceLocator()
    {
    }

    public static ServiceLocator getInstance()
    {
        return InstanceHolder.instance;
    }

    public Context getContext()
    {
        // Depends on AppContextHolder having been set before this call.
        Context context = AppContextHolder.appContext;
        if(context == null)
            throw new IllegalArgumentException("PushLeague context is null");
        else
            return context;
    }

    public JceTransport getSharkService()
    {
        // Looked up again on every call rather than cached here, so a service registered later is
        // still found.
        JceTransport jcetransport = (JceTransport)ServiceManager.getService(JceTransport.class);
        if(jcetransport == null)
            throw new IllegalArgumentException("PushLeague sharkService is null");
        else
            return jcetransport;
    }

    public ThreadManager getThreadPoolService()
    {
        ThreadManager threadmanager = (ThreadManager)ServiceManager.getService(ThreadManager.class);
        if(threadmanager == null)
            throw new IllegalArgumentException("PushLeague threadPoolService is null");
        else
            return threadmanager;
    }
}
