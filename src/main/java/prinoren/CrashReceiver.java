/*
 * On the crash broadcast, marks a crash pending and asks the monitor's handler thread for an
 * immediate upload (message 3).
 */
package prinoren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CrashReceiver extends BroadcastReceiver
{

	final PrinoRen monitor;

	CrashReceiver(PrinoRen prinoRen)
	{
		this.monitor = prinoRen;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.monitor.store.setCrashPending(true);
		// Removing first drops the hourly delayed upload, so only this immediate one runs; it
		// reschedules the hourly one itself.
		this.monitor.handler.removeMessages(3);
		this.monitor.handler.sendEmptyMessage(3);
	}
}
