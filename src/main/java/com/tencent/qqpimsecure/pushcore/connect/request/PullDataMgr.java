/*
 * Singleton fetcher for push recommendations built on BaseFetcherMgr. FetchTask writes the trigger
 * id, session id and pre-pull flag into its package fields. The stat hooks read these fields to
 * tag begin, success, no-network and failure reports with source 6 for a pre-pull or 1 otherwise.
 * checkRetCodeAndResp maps the server's ret field to an internal code, and
 * requestNotifyDataByShark sends every request as command 3720.
 */
package com.tencent.qqpimsecure.pushcore.connect.request;

import Protocol.URCMD.CSGetExternalRecommend;
import Protocol.URCMD.SCGetExternalRecommend;

import app.service.ServiceManager;
import app.service.contract.ThreadManager;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqpimsecure.pushcore.connect.request.pull.BaseFetcherMgr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PullDataMgr extends BaseFetcherMgr {
	/**
	 * Written by FetchTask.run without locking and read by the stat hooks and FetchCallback, so
	 * they describe the latest task that got past the fetching check.
	 */
	int mTriggerId;
	String mSessionId;
	boolean mIsPrePull = false;

	public static PullDataMgr getInstance() {
		return PullDataMgrHolder.instance;
	}

	private PullDataMgr() {
		TAG = "ObviLix_PullDataMgr";
	}

	private interface PullDataMgrHolder {
		PullDataMgr instance = new PullDataMgr();
	}

	// lets the fetch task and its callback reach the inherited request id counter
	static AtomicInteger keyIdCounter() {
		return mKeyId;
	}

	@Override
	protected void statStart(int requestId, long time) {
		ReportDataManager
				.getInstance()
				.addRequestBeginReport(mSessionId,
						mIsPrePull ? 6 : 1,
						mTriggerId);
	}

	@Override
	protected void statSuccess(int requestId, long time, boolean isFromLocal) {
		// Only network responses are reported, with ret_code "1"; local results add nothing.
		if (!isFromLocal) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ret_code",
					"1");
			ReportDataManager
					.getInstance()
					.addNormalReport(6,
							"",
							mSessionId,
							mIsPrePull ? 6 : 1,
							map);

		}

	}

	@Override
	protected void statNoNetSuccess(int requestId, long time) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ret_code",
				"2");
		ReportDataManager
				.getInstance()
				.addNormalReport(6,
						"",
						mSessionId,
						mIsPrePull ? 6 : 1,
						map);

	}

	@Override
	protected void statFailed(int requestId, int retCode, long time) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ret_code", "3");
		// retCode is stored as ret_msg text, so 10 becomes "10".
		map.put("ret_msg", retCode + "");

		ReportDataManager
				.getInstance()
				.addNormalReport(6,
						"",
						mSessionId,
						mIsPrePull ? 6 : 1,
						map);
	}

	@Override
	protected SCGetExternalRecommend checkRetCodeAndResp(int requestId,
			JceStruct struct,
			AtomicInteger ret) {
		// Only request id 0 with an SCGetExternalRecommend is examined; otherwise ret is left
		// unchanged and null is returned.
		if (requestId == 0 && struct instanceof SCGetExternalRecommend) {
			SCGetExternalRecommend resqJce = (SCGetExternalRecommend) (struct);
			// ret 0 returns the response, with code 0 when it has a list and 9 when the list is
			// null. ret -2 gives 10 and every other value gives 9, and all of these return null.
			if (resqJce.ret == 0) {
				if (resqJce.recommendList == null) {
					ret.set(9);
				}
				else {
					ret.set(0);
				}
				return resqJce;
			}
			else if (resqJce.ret == -1) {
				ret.set(9);
			}
			else if (resqJce.ret == -2) {
				ret.set(10);
			}
			else {
				ret.set(9);
			}
		}
		return null;
	}

	void startFetchNotifyData(final int triggerId, final String sessionId,
			final Map<Integer, String> keyevalueMap,
			final INotifyDataCallBack backnBack, final boolean isPrePull) {
		// Runs the fetch on ThreadManager rather than on the caller's thread.
		ServiceManager.getService(ThreadManager.class).addTask(
				new FetchTask(this, triggerId, sessionId, isPrePull,
						keyevalueMap, backnBack),
				"startFetchNotifyData");

	}

	/**
	 * Removes null-valued entries from the caller's map in place and returns true only if entries
	 * remain; e.g. {1:"a", 2:null} becomes {1:"a"} and returns true, while {2:null} returns false.
	 */
	final boolean checkMapVal(Map<Integer, String> keyevalueMap) {
		if (keyevalueMap != null && !keyevalueMap.isEmpty()) {
			Iterator<Integer> keys = keyevalueMap.keySet().iterator();
			while (keys.hasNext()) {
				Integer key = (Integer) keys.next();
				String tmpVal = keyevalueMap.get(key);
				if (tmpVal == null) {
					keys.remove();
					keyevalueMap.remove(key);
				}
			}
			if (!keyevalueMap.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	final void requestNotifyDataByShark(int requstId,
			CSGetExternalRecommend reqJce, IFetchNotifyDataCallBack back,
			long connectionTime,
			boolean isRetry, int compatFlag) {
		// A fresh empty response struct is created for each request and passed along with it.
		SCGetExternalRecommend resqJce = new SCGetExternalRecommend();
		super.requestDataByShark(requstId,
				3720,
				reqJce, resqJce, back, connectionTime, isRetry, compatFlag);

	}

}
