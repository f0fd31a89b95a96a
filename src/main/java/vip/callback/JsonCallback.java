/*
 * Single-method callback that receives a result code together with a parsed JSONObject.
 */
package vip.callback;

import org.json.JSONObject;

public interface JsonCallback {
	
	void onJsonResult(int retCode, JSONObject json);
}
