/*
 * Receives string maps from GoldFacade.queryStrings; the map is null with -1.
 */
package app.gold.callback;

import java.util.Map;

public interface MapCallback {
	void onMapResult(int type,  Map<String, String> map);
}
