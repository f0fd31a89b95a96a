/*
 * Singleton that starts recommendation pulls and turns their results into push content for
 * registered listeners. On construction it registers itself as PushDataMgr's data receiver, and
 * startPullData routes PullDataMgr results back through onReceivedData. Results are converted to
 * ContentInfoForPush lists, with code 3 going through an offline second judge. Failures go to the
 * error service and are reported, while successes are logged for reporting and the list is posted
 * on the worker handler to a snapshot of the listeners. Reports are flushed on the main looper
 * through mHandler.
 */
package com.tencent.qqpimsecure.pushcore.connect.request;

import Protocol.URCMD.RecommendControlAll;
import Protocol.URCMD.RecommendData;

import android.os.Message;

import app.push.trigger.TriggerServiceImpl;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.error.IPushErrorService;
import com.tencent.qqpimsecure.pushcore.api.trigger.ITriggerService;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.common.OfflineJudger;
import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;
import com.tencent.qqpimsecure.pushcore.common.WeakReferenceHandler;
import com.tencent.qqpimsecure.pushcore.common.util.ContentInfoHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotifyContentProvider implements INotifyDataCallBack {

	private static final String TAG = "NotifyContentProvider";
	/**
	 * Session id of the latest startPullData call, used in failure reports; a new session id is
	 * generated while it is null.
	 */
	private String mLastFetchSessionId;
	private static final int MSG_DO_REPORT = 0x1;
	/**
	 * Handler on the application's main looper that flushes ReportDataManager when MSG_DO_REPORT
	 * arrives; the message is ignored when the target passed in is null.
	 */
	protected WeakReferenceHandler<NotifyContentProvider> mHandler = new WeakReferenceHandler<NotifyContentProvider>(
			this, ObviLixProxy.getApplicationContext().getMainLooper()) {

		@Override
		protected void handleMessage(NotifyContentProvider target, Message msg) {
			if (target == null) {
				return;
			}
			if (msg.what == MSG_DO_REPORT) {
				ReportDataManager.getInstance().doReport();
			}
		}
	};

	public static NotifyContentProvider getInstance() {
		return NotifyProviderHolder.instance;
	}

	/**
	 * Adds one report of type 17 for each item that has content info, passing requestFrom through;
	 * a null or empty list adds nothing.
	 */
	private void addReportFetchData(List<ContentInfoForPush> pushList,
			int requestFrom) {
		if (pushList == null || pushList.isEmpty()) {
			return;
		}
		for (ContentInfoForPush contentInfoForPush : pushList) {
			if (contentInfoForPush != null
					&& contentInfoForPush.mContentInfo != null) {
				ReportDataManager.getInstance()
						.addNotifyDataResult(
								17,
								contentInfoForPush.mSessionId,
								contentInfoForPush.mTaskId,
								contentInfoForPush.mContentInfo.mId,
								contentInfoForPush.mContext,
								requestFrom,
								null);
			}
		}
	}

	private void addCallBack2DataReceiver() {
		PushDataMgr.getInstance().setDataReceiver(this);
	}

	/**
	 * The holder's field is created on the first getInstance call, so the constructor and its
	 * registration with PushDataMgr run once.
	 */
	private interface NotifyProviderHolder {
		NotifyContentProvider instance = new NotifyContentProvider();
	}

	final private Object mLock = new Object();
	/**
	 * Guarded by mLock. Duplicates are allowed, so a listener added twice gets each result twice.
	 */
	final private ArrayList<IContentTriggerCallBack> mCallBacks = new ArrayList<IContentTriggerCallBack>();

	public interface IContentTriggerCallBack {
		void onReceivedData(int resultCode, List<ContentInfoForPush> list, int triggerId);
	}

	public void addCallBack(IContentTriggerCallBack callBack) {
		synchronized (mLock) {
			mCallBacks.add(callBack);
		}
	}

	private NotifyContentProvider() {
		addCallBack2DataReceiver();
	}

	private boolean canReportResult(int retCode) {
		// Only retCode 0 or 8 leads to fetch-result reports and a report flush.
		return retCode == 0 || retCode == 8;
	}

	private void handleReceivedData(final int resultCode,
			final int retCode,
			final List<ContentInfoForPush> pushList,
			final int triggerId) {
		IPushErrorService errorService = (IPushErrorService) PushServiceCenter
				.getInstance().getService(10005);
		ITriggerService service = (ITriggerService) PushServiceCenter
				.getInstance().getService(10001);
		if (pushList == null || pushList.isEmpty()) {
			// Reports error type 2 with detail such as "1#2" for resultCode 1, then adds a type 18
			// report; no listener is told.
			errorService.handlePushError(2,
					resultCode + "#2");
			ReportDataManager.getInstance().addNormalReport(
					18,
					"",
					mLastFetchSessionId == null ? service
							.genSessionId() : mLastFetchSessionId,
					resultCode, null);
			return;
		}
		if (canReportResult(retCode)) {
			addReportFetchData(pushList, resultCode);
		}
		if (canReportResult(retCode)) {
			ReportDataManager.getInstance().loadDataFromDao();
			// Dropping a pending flush before sending collapses repeated results into one doReport
			// call.
			mHandler.removeMessages(MSG_DO_REPORT);
			mHandler.sendEmptyMessage(MSG_DO_REPORT);
		}
		// Code 6 marks a pre-pull from FetchCallback: its data is reported but not given to
		// listeners.
		if (resultCode == 6) {
			return;
		}

		final ArrayList<IContentTriggerCallBack> callBacksCopy = new ArrayList<IContentTriggerCallBack>();

		// The listeners are copied under the lock and then called outside it, so they never run
		// while mLock is held.
		synchronized (mLock) {
			callBacksCopy.addAll(mCallBacks);
		}
		if (callBacksCopy.size() > 0) {
			// Listeners run later on the worker thread, each with the same list, and null entries
			// are skipped.
			ObviLixProxy.getWorkerHandler().post(new Runnable() {
				@Override
				public void run() {
					for (IContentTriggerCallBack tmpCallBack : callBacksCopy) {
						if (tmpCallBack == null) {
							continue;
						}
						tmpCallBack.onReceivedData(resultCode,
								pushList,
								triggerId);
					}
				}
			});

		}
	}

	@Override
	public void onReceivedData(final int resultCode,
			final int retCode,
			final ArrayList<RecommendData> mRecommandList,
			RecommendControlAll mControlAll,
			final int triggerId) {
		IPushErrorService errorService = (IPushErrorService) PushServiceCenter
				.getInstance().getService(10005);
		ITriggerService service = (ITriggerService) PushServiceCenter
				.getInstance().getService(10001);
		// A null list, as FetchCallback sends for a null response or a non-zero request id, is
		// reported as error type 1 (e.g. "1#1") and handling stops here.
		if (mRecommandList == null) {
			errorService.handlePushError(1,
					resultCode + "#1");
			ReportDataManager.getInstance().addNormalReport(
					18,
					"",
					mLastFetchSessionId == null ? service
							.genSessionId() : mLastFetchSessionId,
					resultCode, null);
			return;
		}
		if (resultCode == 3) {
			// data of result code 3 goes through the offline second judge
			handleReceivedData(resultCode,
					retCode,
					secondJudgeForPushData(resultCode,
							mRecommandList,
							mControlAll),
					triggerId);

		}
		else {
			handleReceivedData(resultCode, retCode,
					ContentInfoHelper.convert2List(
							mRecommandList, resultCode),
					triggerId);

		}

	}

	private ArrayList<ContentInfoForPush> secondJudgeForPushData(int resultCode,
			ArrayList<RecommendData> data, RecommendControlAll mControlAll) {
		// Empty input returns null, which handleReceivedData reports as error type 2.
		if (data == null || data.isEmpty()) {
			return null;
		}
		ITriggerService service = (ITriggerService) PushServiceCenter
				.getInstance().getService(10001);
		// The cast is needed to call buildParamMap on the trigger service implementation.
		TriggerServiceImpl impl = (TriggerServiceImpl) service;
		Map<Integer, String> map = impl
				.buildParamMap(2);
		OfflineJudger mOfflineJudger = new OfflineJudger(service
				.genSessionId(),
				map);
		return mOfflineJudger.startSecondJudge(resultCode, data, mControlAll);
	}

	public void startPullData(int triggerId, String sessionId,
			Map<Integer, String> godWillMap) {
		// Results come back to this provider directly and are never treated as a pre-pull.
		mLastFetchSessionId = sessionId;
		PullDataMgr
				.getInstance()
				.startFetchNotifyData(triggerId, sessionId, godWillMap, this,
						false);
	}

	public void startPullData(int triggerId, String sessionId,
			Map<Integer, String> godWillMap, final INotifyDataCallBack back,
			boolean isPrePull) {
		// The wrapper gives each result first to the caller's callback, if any, then to this
		// provider's own handling.
		mLastFetchSessionId = sessionId;
		PullDataMgr
				.getInstance()
				.startFetchNotifyData(triggerId,
						sessionId,
						godWillMap,
						new INotifyDataCallBack() {

							@Override
							public void onReceivedData(final int resultCode,
									final int retCode,
									final ArrayList<RecommendData> mRecommandList,
									RecommendControlAll mControlAll,
									final int triggerId) {
								if (back != null) {
									back.onReceivedData(resultCode,
											retCode,
											mRecommandList,
											mControlAll,
											triggerId);
								}
								NotifyContentProvider.this.onReceivedData(resultCode,
										retCode,
										mRecommandList,
										mControlAll,
										triggerId);
							}
						},
						isPrePull);
	}
}
