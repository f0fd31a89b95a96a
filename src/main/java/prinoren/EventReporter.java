/*
 * Uploads event records in batches of at most 99. Each batch becomes a ReportRequest of
 * ReportItems sent asynchronously as command 560. A ReportCallback then hands that batch's records
 * and the outcome to the listener, which re-saves or deletes them.
 */
package prinoren;

import app.service.ServiceManager;
import app.service.contract.transport.JceTransport;

import java.util.ArrayList;
import java.util.List;

public class EventReporter
{

	public static final String TAG = "k";

	public void reportEvents(List<EventRecord> records, ReportListener listener)
	{
		if (records == null || records.isEmpty())
		{
			return;
		}

		// Example: 250 records give 250/99 = 2, so 3 batches covering indexes 0-98, 99-197 and
		// 198-249.
		int batch = records.size() / 99;
		int count = batch + 1;

		for (int i = 0; i < count; ++i)
		{
			ReportRequest request = new ReportRequest();
			request.logs = new ArrayList<>();

			int serial = 99 * i;
			int end = Math.min(records.size(), serial + 99);

			List events = new ArrayList<>();

			for (; serial < end; ++serial)
			{
				EventRecord record = records.get(serial);
				events.add(record);

				ReportItem item = new ReportItem();
				item.name = "ep_android_datareport";
				item.values = new ArrayList<>();

				item.keys = new ArrayList<>();
				// Keys are positional: product, build, module, version, key, then label only when
				// non-null, so an item has five or six keys.
				item.keys.add(record.product);
				item.keys.add(record.build);
				item.keys.add(record.module);
				item.keys.add(record.version);
				item.keys.add(record.key);

				if (record.label != null)
				{
					item.keys.add(record.label);
				}
				// Values are always count then cost, converted to float.
				item.values.add((float) record.count);
				item.values.add((float) record.cost);
				request.logs.add(item);
			}
			// Each batch also logs a monitor onCall event through PrinoRen, which enters the
			// normal event pipeline.
			PrinoRen.getInstance().onPageStart("monitor", "reportEvents");
			ServiceManager.getService(JceTransport.class).sendAsync(560, request, null, 0, new ReportCallback(this, listener, events));
		}
	}

	public interface ReportListener
	{
		void onResult(boolean success, List<EventRecord> records);
	}
}
