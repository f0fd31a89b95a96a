/*
 * Chained default uncaught-exception handler: it first lets CrashMonitor attribute the crash to a
 * module, then forwards the throwable to the handler it replaced.
 */
package prinoren;

class CrashChainHandler implements Thread.UncaughtExceptionHandler
{

	final CrashHookInstaller installer;

	CrashChainHandler(CrashHookInstaller wrapper)
	{
		this.installer = wrapper;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		this.installer.monitor.handleCrash(e);
		this.installer.monitor.handler.uncaughtException(t, e);
	}
}
