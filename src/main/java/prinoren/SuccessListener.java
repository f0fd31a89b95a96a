/*
 * Listener for hourly uploads: it deletes a batch's rows only when the upload succeeded, so failed
 * batches stay for the next attempt.
 */
package prinoren;

import java.util.List;

class SuccessListener implements EventReporter.ReportListener
{

	final PrinoRen monitor;

	SuccessListener(PrinoRen monitor)
	{
		this.monitor = monitor;
	}

	@Override
	public void onResult(boolean success, List<EventRecord> records)
	{
		if (success)
		{
			this.monitor.store.deleteEvents(records);
		}
	}
}
