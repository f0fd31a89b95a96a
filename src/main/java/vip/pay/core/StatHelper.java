/*
 * Statistics shortcuts that look up the Recorder service on every call and record either an
 * exposure id, an exposure and action id pair, or a key with string values. Each of the three
 * methods passes 4 as the last argument.
 */
package vip.pay.core;

import app.service.ServiceManager;
import app.service.contract.Recorder;

import java.util.ArrayList;

public class StatHelper {

	public static void reportExposure(final int expoId) {
    	ServiceManager.getService(Recorder.class).recordInt(expoId, 4);
	}

	public static void reportAction(final int expoId, final int actId) {
    	ServiceManager.getService(Recorder.class).recordInts(expoId, actId, 4);
	}

	public static void reportParams(final int key, final ArrayList<String> vals) {
    	ServiceManager.getService(Recorder.class).recordList(key, vals, 4);
	}

}
