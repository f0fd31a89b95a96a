/*
 * Fetches a product's promotional activities from the "vip"/"getActivity" request and turns them
 * into BannerModel objects. fetchActivities picks the product id from the login type and sends the
 * request. It then blocks on a latch until the asynchronous callback has stored the returned JSON
 * array or the wait times out. parseActivities maps each array element to a banner. Any failure
 * along the way yields an empty list rather than an exception.
 */
package vip.pay;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.service.contract.StatReporter;
import vip.pay.core.StatHelper;
import vip.pay.core.VipManager;
import vip.banner.BannerModel;

public class ActivityLoader {

    private static final String TAG = "VIP-" + ActivityLoader.class.getSimpleName();


    /**
     * The result is never null: it is empty when the request fails, times out, returns no items or
     * throws.
     */
    public static List<BannerModel> fetchActivities(int loginType, boolean vip, int actType) {
        List<BannerModel> activities = new ArrayList<>();
        try {

            // Login type 2 or 3 selects a meal-type product id; any other value keeps the default
            // product id.
            int openId = VipManager.getInstance().appInfo.getProductId();

            if (loginType == 2) {
                openId = VipManager.getInstance().appInfo.getMealType2ProductId();
            } else if (loginType == 3) {
                openId = VipManager.getInstance().appInfo.getMealType3ProductId();
            }

            final JSONObject params = new JSONObject();
            // A vip request is sent as type 1 and a non-vip request as type 2.
            params.put("type", vip ? 1 : 2);
            params.put("platform", 1);
            params.put("product", openId);
            params.put("actType", actType);

            // the request answers asynchronously; wait for it at most 8 seconds
            final CountDownLatch latch = new CountDownLatch(1);
            // Carries the array from the callback thread to the waiting thread; it stays null
            // unless the reply passes every check below, which is how a bad reply becomes an empty
            // list.
            final AtomicReference<JSONArray> result = new AtomicReference<JSONArray>();
            VipRequestHelper2.sendRequest(openId, "vip", "getActivity", params, "GET", 0, new StatReporter.ReportCallback() {
                @Override
                public void onReportResult(int ret, JSONObject data) {
                    ArrayList<String> statArgs = new ArrayList<>();
                    statArgs.add("getActivity");
                    statArgs.add(String.valueOf(ret));
                    // A reply counts only when ret is 0 and the inner data object reports success
                    // with code 0; a missing key throws, the exception is swallowed and the result
                    // stays unset.
                    if (ret == 0 && data != null) {
                        try {
                            JSONObject dataObj = data.getJSONObject("data");
                            boolean success = dataObj.getBoolean("success");
                            int resultCode = dataObj.getInt("code");

                            statArgs.add(String.valueOf(resultCode));
                            if (success && resultCode == 0) {
                                JSONArray jsonArray = dataObj.getJSONArray("list");
                                result.set(jsonArray);
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Reported on every callback, with the code appended only when it was parsed,
                    // for example ["getActivity", "0", "0"] for a good reply.
                    StatHelper.reportParams(278243, statArgs);
                    // Counting down after the result is set lets the waiting thread read it as
                    // soon as await returns.
                    latch.countDown();
                }
            });

            try {
                // The timeout outcome is not checked; the result simply stays null, and a reply
                // arriving later is stored but never read.
                latch.await(8, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag so callers can still see the interruption.
                Thread.currentThread().interrupt();
                ignored.printStackTrace();
            }
            JSONArray jsonResult = result.get();
            if (jsonResult != null && jsonResult.length() > 0) {
                activities = parseActivities(jsonResult, loginType, vip, actType);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return activities;
    }

    /**
     * Copies id, name, image, link and jumpType from each element, using 0 or an empty string for
     * missing keys, and stamps every banner with the request's login type, vip flag and activity
     * type. A non-object element stops the loop, keeping the banners built so far.
     */
    private static List<BannerModel> parseActivities(JSONArray jsonArray, int loginType, boolean vip, int actType) {
        List<BannerModel> activities = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    BannerModel banner = new BannerModel();
                    banner.bannerId = json.optInt("id");
                    banner.name = json.optString("name");
                    banner.imageUrl = json.optString("image");
                    banner.linkUrl = json.optString("link");
                    banner.jumpType = json.optInt("jumpType");
                    banner.vipType = loginType;
                    banner.vip = vip;
                    banner.actType = actType;
                    activities.add(banner);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return activities;
    }

}
