/*
 * Attributes uncaught crashes to registered modules. start queues a CrashHookInstaller on the
 * ThreadManager, which later routes crashes to handleCrash. handleCrash walks the stack trace top
 * frame first and reports only the first module whose package name appears in a frame.
 */
package prinoren;

import android.text.TextUtils;

import app.service.ServiceManager;
import app.service.contract.ThreadManager;

import java.util.ArrayList;

public class CrashMonitor
{

	/**
	 * Default handler saved by CrashHookInstaller before chaining; CrashChainHandler calls it
	 * after handleCrash.
	 */
	Thread.UncaughtExceptionHandler handler = null;

	final void handleCrash(Throwable throwable)
	{
		StackTraceElement[] stackTrace = throwable.getStackTrace();

		if (stackTrace == null)
		{
			return;
		}

		ArrayList<ModuleInfo> modules = PrinoRen.getInstance().getModules();

		for (StackTraceElement element : stackTrace)
		{
			String ele = element.toString();

			for (ModuleInfo module : modules)
			{
				// The trailing dot means package a.b matches frames in a.b.X but not a.bc.X;
				// modules with empty package names are skipped.
				if (!TextUtils.isEmpty(module.packageName) && ele.contains(module.packageName + "."))
				{
					PrinoRen.getInstance().reportCrash(module.name);
					return;
				}
			}
		}
	}

	//安装Crash处理
	public void start()
	{
		ThreadManager threadManager = ServiceManager.getService(ThreadManager.class);
		threadManager.addTask(new CrashHookInstaller(this), "ep_initCrashWrapperHandler");
	}
}
