/*
 * Receives queryDetail results: 0 with a detail, or a code with null.
 */
package app.gold.callback;

import app.gold.model2.GoldDetail;

public interface DetailCallback {
	void onDetail(int type, GoldDetail detail);
}
