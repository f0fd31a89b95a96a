/*
 * Handler bound to the monitor's background looper that passes every message to PrinoRen.dispatch,
 * so all dispatch work runs on that one thread.
 */
package prinoren;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MonitorHandler extends Handler
{

	final PrinoRen monitor;

	MonitorHandler(PrinoRen monitor, Looper looper)
	{
		super(looper);
		this.monitor = monitor;
	}

	@Override
	public void handleMessage(Message msg)
	{
		monitor.dispatch(msg);
	}
}
