/*
 * Listener for records uploaded immediately: if the upload fails, it saves each record to the
 * database so the hourly upload retries it.
 */
package prinoren;

import java.util.List;

class FailureListener implements EventReporter.ReportListener
{

	final PrinoRen monitor;

	FailureListener(PrinoRen monitor)
	{
		this.monitor = monitor;
	}

	@Override
	public void onResult(boolean success, List<EventRecord> records)
	{
		if (!success)
		{
			for (EventRecord record : records)
			{
				this.monitor.store.saveEvent(record);
			}
		}
	}
}
