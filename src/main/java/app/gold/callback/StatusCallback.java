/*
 * Shared result type for GoldFacade.requestPush and requestSync; the first int is the status.
 */
package app.gold.callback;

public interface StatusCallback {
	void onResult(int type, int index, boolean isFinish );
}
