/*
 * Singleton event tracker that owns the monitoring pipeline. onSwitch must run first: it starts a
 * handler thread, creates the store, crash monitor, reporter and sampler, and posts message 1;
 * before that, logEvent drops events. Tracking calls become EventRecords posted as message 2. The
 * handler thread buffers type 1 records and flushes them to the database every minute (message 4).
 * It uploads stored rows every hour or after a crash (message 3). Messages 2 to 4 do no work on an
 * unsampled device unless a crash is pending.
 */
package prinoren;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.service.ServiceManager;
import app.service.contract.ThreadManager;
import app.track.EventTracker;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrinoRen implements EventTracker
{

	/**
	 * Module name to ModuleInfo, filled by onPageEnd and read for versions and crash attribution.
	 */
	private HashMap<String, ModuleInfo> modules;
	Handler handler;
	EventStore store;
	private CrashMonitor crashMonitor;
	private EventReporter reporter;
	private Sampler sampler;
	/**
	 * Type 1 records waiting for the next message-4 flush, guarded by their own monitor.
	 */
	private ArrayList<EventRecord> pendingEvents;

	/**
	 * From onSwitch's register flag: when true this process uploads and listens for the crash
	 * broadcast, otherwise it sends that broadcast after a crash.
	 */
	private boolean directReport;
	private String buildId;
	private String appId;

	private boolean started;

	private PrinoRen()
	{
		modules = new HashMap<>();
		pendingEvents = new ArrayList<>();
		directReport = false;
		started = false;
	}

	/**
	 * Holder idiom: the instance is created when getInstance first touches this class, and class
	 * initialization runs only once.
	 */
	private static class InstanceHolder
	{
		static PrinoRen INSTANCE;

		static
		{
			INSTANCE = new PrinoRen();
		}
	}

	public static PrinoRen getInstance()
	{
		return InstanceHolder.INSTANCE;
	}

	//上报异常延迟上报通知监控中心
	private void notifyCrash()
	{
		Intent intent = new Intent("action_ep_monitor_crash");
		AppContextHolder.appContext.sendBroadcast(intent);
	}

	private void registerCrashReceiver()
	{
		IntentFilter crashFilter = new IntentFilter("action_ep_monitor_crash");
		Context context = AppContextHolder.appContext;
		context.registerReceiver(new CrashReceiver(this), crashFilter);
	}

	//消息处理机
	final void dispatch(Message msg)
	{
		switch (msg.what)
		{
			//初始化
		case 1:
			store.registerDbConfig();

			// A direct-reporting process makes its first upload 5 seconds after start; the first
			// flush comes after 60 seconds in any case.
			if (directReport)
			{
				handler.sendEmptyMessageDelayed(3, 5000L);
			}
			handler.sendEmptyMessageDelayed(4, 60000L);
			break;
		case 2:
			// On an unsampled device new events are dropped unless a crash is pending.
			if (!sampler.isHit() && !store.isCrashPending())
			{
				return;
			}

			EventRecord record = (EventRecord) msg.obj;
			if (record != null)
			{
				// Type 2 records are uploaded at once, and FailureListener saves them if that
				// fails; other types wait in pendingEvents.
				if (record.type == 2)
				{
					List<EventRecord> events = new ArrayList<>();
					events.add(record);
					reporter.reportEvents(events, new FailureListener(this));
				}
				else
				{
					synchronized (pendingEvents)
					{
						pendingEvents.add(record);
					}
				}
			}
			break;
		case 3:
			if (!sampler.isHit() && !store.isCrashPending())
			{
				// The next check is rescheduled in an hour (3600000 ms) even when skipped, so the
				// loop keeps running.
				handler.sendEmptyMessageDelayed(3, 3600000L);
				return;
			}

			// SuccessListener deletes a batch's rows only after the server reports success; the
			// pending flag is cleared as soon as the sends are queued.
			List<EventRecord> dbRecords = store.loadEvents();
			reporter.reportEvents(dbRecords, new SuccessListener(this));
			store.setCrashPending(false);
			handler.sendEmptyMessageDelayed(3, 3600000L);
			break;
		case 4:
			if (!sampler.isHit() && !store.isCrashPending())
			{
				handler.sendEmptyMessageDelayed(4, 60000L);
				return;
			}

			//锁住，同步数据库
			synchronized (pendingEvents)
			{
				for (EventRecord event : pendingEvents)
				{
					store.saveEvent(event);
				}
				pendingEvents.clear();
			}
			handler.sendEmptyMessageDelayed(4, 60000L);
			// After a flush, a pending crash in a direct-reporting process replaces the scheduled
			// upload with an immediate one.
			if (directReport && store.isCrashPending())
			{
				handler.removeMessages(3);
				handler.sendEmptyMessage(3);
			}
			break;
		}
	}

	private String getVersion(String module)
	{
		// Null for a module never registered through onPageEnd.
		ModuleInfo info = modules.get(module);
		return info != null ? info.version : null;
	}

	@Override
	public void onPageStart(String name, String action)
	{
		// Logged with key onCall, label action and cost 1.
		logEvent(name, "onCall", action, 1, 1);
	}

	@Override
	public void onPageEnd(String module, String version, String versionName)
	{
		// Registers a module: the second argument is stored as its package name for crash matching
		// and the third as its version; a repeat call replaces the entry.
		if (module == null || version == null || versionName == null)
		{
			throw new RuntimeException("params cannot null !");
		}

		ModuleInfo info = new ModuleInfo();
		info.name = module;
		info.packageName = version;
		info.version = versionName;
		modules.put(module, info);
	}

	//统计耗时
	@Override
	public void onDuration(String module, String category, String duratioName, long duration)
	{
		logEvent(module, category, duratioName, duration, 1);
	}

	@Override
	public void onCount(String module, int count)
	{
		// Example: onCount("monitor", 3) logs key onError with label "3".
		logEvent(module, "onError", String.valueOf(count), 1, 1);
	}

	@Override
	public void onEvent(String module, String category, String eventName)
	{
		logEvent(module, category, eventName, 1, 1);
	}

	@Override
	public void onSwitch(int appId, String buildId, boolean register)
	{
		if (buildId == null)
		{
			throw new RuntimeException("params cannot null !");
		}

		ThreadManager threadManager = ServiceManager.getService(ThreadManager.class);

		//初始化Handler线程
		HandlerThread handlerThread = threadManager.newFreeHandlerThread("ep_monitor");
		handlerThread.start();
		// getLooper is taken after start, and the handler runs all dispatch work on that looper.
		handler = new MonitorHandler(this, handlerThread.getLooper());

		directReport = register;
		this.buildId = buildId;
		// Kept as text, e.g. 7 becomes "7".
		this.appId = appId + "";
		store = new EventStore();

		//crash
		crashMonitor = new CrashMonitor();
		crashMonitor.start();

		reporter = new EventReporter();

		sampler = new Sampler(register);

		if (directReport)
		{
			registerCrashReceiver();
		}
		// Message 1 is queued before any event message, so the database spec is registered before
		// events reach the store.
		handler.sendEmptyMessage(1);
		started = true;
		// Registers the monitor itself so its own events carry a version; this runs after started
		// is set.
		onPageEnd("monitor", "epmt", "1.3.0");
	}

	public void logEvent(String module, String category, String duration, long cost, int type)
	{
		// Calls before onSwitch are dropped, since the handler and identifiers are not yet set.
		if (!started)
		{
			return;
		}

		EventRecord record = new EventRecord();
		record.product = this.appId;
		record.build = this.buildId;
		record.module = module;
		record.version = getVersion(module);
		record.key = category;
		record.label = duration;
		record.type = type;
		record.time = System.currentTimeMillis();
		record.count = 1;
		record.cost = cost;

		// Only the record is built here; sampling, buffering and storage happen on the handler
		// thread.
		Message msg = handler.obtainMessage(2);
		msg.obj = record;
		handler.sendMessage(msg);
	}

	/**
	 * Runs on the crashing thread: the record is written synchronously as type 2, so it is never
	 * merged. The pending flag makes the next upload run regardless of sampling. A non-direct
	 * process broadcasts so that a receiving process uploads.
	 */
	public void reportCrash(String module)
	{
		EventRecord record = new EventRecord();
		record.product = appId;
		record.build = buildId;
		record.module = module;
		record.version = getVersion(module);
		record.key = "onCrash";
		record.type = 2;
		record.time = System.currentTimeMillis();
		record.count = 1;
		store.saveEvent(record);
		store.setCrashPending(true);

		//不直接上报则通知监控中心上报
		if (!directReport)
		{
			notifyCrash();
		}
	}

	public ArrayList<ModuleInfo> getModules()
	{
		// Returns a copy, so later registrations do not change a list already handed out.
		return new ArrayList<>(modules.values());
	}
}
