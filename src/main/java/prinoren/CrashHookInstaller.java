/*
 * Background task that polls once a second, up to 60 times, for a default uncaught-exception
 * handler. Once one appears, it saves that handler in the monitor and installs CrashChainHandler
 * in front of it.
 */
package prinoren;

class CrashHookInstaller implements Runnable
{
    final CrashMonitor monitor;

    CrashHookInstaller(CrashMonitor crashWrapper)
    {
        this.monitor = crashWrapper;
    }

    @Override
    public void run()
    {
        int i = 0;
        do
        {
            if (i >= 60)
            {
                break;
            }
            try
            {
                Thread.sleep(1000L);
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
                break;
            }
            // The handler is read after each sleep, so even an already-set handler is seen one
            // second in; an interrupt exits with handler still null.
            this.monitor.handler = Thread.getDefaultUncaughtExceptionHandler();
            i++;
        } while (this.monitor.handler == null);

        // Nothing is chained if no handler appeared within 60 seconds or the wait was interrupted.
        if (this.monitor.handler != null)
        {
            Thread.setDefaultUncaughtExceptionHandler(new CrashChainHandler(this));
        }
    }
}
