/*
 * Delivers score records and a time value for GoldFacade.submitIds requests.
 */
package app.gold.callback;

import app.gold.model2.ScoreRecord;

import java.util.ArrayList;

public interface ItemsCallback {
	void onItems(int type,  long curTime, ArrayList<ScoreRecord> list);
}
