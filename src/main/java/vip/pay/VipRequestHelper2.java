/*
 * Applies stored parameter overrides to outgoing VIP requests. sendRequest merges any override
 * saved for the product and action into the params, then hands the request to StatReporter.
 * Overrides are kept as a JSON array string in the VIP preferences, under a key built by
 * NamedRunnable.getCacheKey.
 */
package vip.pay;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.service.ServiceManager;
import app.service.contract.StatReporter;
import app.sdk.core.common.service.contract.storage.StorageApi;

public class VipRequestHelper2 {

    public static void sendRequest(int productId, String sub, String action, JSONObject params, String method, int times, StatReporter.ReportCallback callback) {

        mergeCachedParams(productId, action, params);

        ServiceManager.getService(StatReporter.class).report(sub, action, params, method, times, callback);
    }


    /**
     * The stored array is read as: index 0 the product id, 1 the action, 2 an optional condition
     * object, 3 the params to merge, and the last element an expiry in seconds. Arrays shorter
     * than five elements are ignored. Any parse error is caught and leaves dstParams as merged so
     * far.
     */
    public static void mergeCachedParams(int productId, String action, JSONObject dstParams) {
        String key = NamedRunnable.getCacheKey(productId, action);
        String v = ServiceManager.getService(StorageApi.class).getPreferences("VIP").getString(key);
        try {
            if (!TextUtils.isEmpty(v)) {
                JSONArray array = new JSONArray(v);
                if (array.length() < 5) {
                    return;
                }

                // Seconds are scaled to milliseconds. An expired entry is blanked in storage, so
                // later calls skip it.
                long ts = Long.parseLong(array.getString(array.length() - 1)) * 1000;
                if (ts < System.currentTimeMillis()) {
                    ServiceManager.getService(StorageApi.class).getPreferences("VIP").putString(key, "");
                    return;
                }

                if (productId != Integer.parseInt(array.optString(0))) {
                    return;
                }

                String a = array.optString(1);
                if (TextUtils.isEmpty(a) || !a.equals(action)) {
                    return;
                }


                String b = array.optString(2);
                if (!TextUtils.isEmpty(b)) {
                    JSONObject objB = new JSONObject(b);
                    JSONArray names = objB.names();
                    boolean match = true;
                    for (int i = 0; names != null && i < names.length(); i++) {
                        String name = names.getString(i);
                        String vB = objB.optString(name);

                        String vA = dstParams.optString(name);

                        // A condition applies only when its value is non-empty, and then dstParams
                        // must hold the same text. For example, a condition of type qq against
                        // params of type wx stops the merge.
                        if (!TextUtils.isEmpty(vB)) {
                            if (TextUtils.isEmpty(vA)) {
                                match = false;
                                break;
                            }

                            if (!vB.equals(vA)) {
                                match = false;
                                break;
                            }
                        }
                    }

                    if (!match) {
                        return;
                    }
                }

                String c = array.optString(3);
                JSONObject objC = new JSONObject(c);
                JSONArray names = objC.names();
                if (names.length() > 0) {
                    for (int i = 0; i < names.length(); i++) {
                        String name = names.optString(i);
                        Object o = objC.get(name);
                        // put overwrites keys already in dstParams, so stored values replace the
                        // caller's.
                        dstParams.put(name, o);
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
