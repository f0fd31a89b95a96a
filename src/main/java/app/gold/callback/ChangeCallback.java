/*
 * Result type for GoldFacade.removeIds, passed on to PointsManager.refreshStatus.
 */
package app.gold.callback;

public interface ChangeCallback {
	
	void onChange(boolean success,int mask, int amount, int versionCode);
}
