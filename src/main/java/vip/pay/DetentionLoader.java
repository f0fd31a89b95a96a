/*
 * Loads the configuration for a retention popup. loadDetention picks the product id that matches
 * the callback's popup count and requests coupon data for it through VipCouponRequester. The first
 * entry of the response's detention array is parsed into a DetentionConfig. The callback receives
 * a result code and the config, or null when the request fails or nothing usable is parsed.
 */
package vip.pay;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import vip.detention.DetentionConfig;
import vip.detention.DetentionHelper.DetentionCallback;
import vip.pay.core.VipManager;

public class DetentionLoader {

    private static final String TAG = "VIP-" + DetentionLoader.class.getSimpleName();


    /**
     * A popup count of 2 or 3 selects the meal-type 2 or 3 product id. Any other count keeps the
     * default product id.
     */
    public static void loadDetention(final DetentionCallback callback) {
        int productId = VipManager.getInstance().appInfo.getProductId();
        if (callback.getPopupCount() == 2) {
            productId = VipManager.getInstance().appInfo.getMealType2ProductId();

        } else if (callback.getPopupCount() == 3) {
            productId = VipManager.getInstance().appInfo.getMealType3ProductId();
        }

        new VipCouponRequester().requestCoupon(new VipCouponRequester.ResultCallback() {
            @Override
            public void onResult(int ret, String result) {
                // A successful response that parses to nothing is reported as -1001. A failure
                // passes its own ret with null, and ret 0 with an empty body also arrives as 0
                // with a null config.
                if (ret == 0 && !TextUtils.isEmpty(result)) {
                    DetentionConfig detentionConfig = parseDetention(result);
                    if (detentionConfig != null) {
                        callback.onDetention(ret, detentionConfig);
                    } else {
                        callback.onDetention(-1001, null);
                    }
                } else {
                    callback.onDetention(ret, null);
                }
            }
        }, productId);
    }


    /**
     * Returns null when the body is not JSON, has no detention array, or the array is empty; only
     * index 0 is read. Missing keys give empty strings and 0 through optString and optInt, so a
     * partial entry still yields a config.
     */
    private static DetentionConfig parseDetention(String s) {
        try {
            JSONObject object = new JSONObject(s);

            JSONArray array = object.getJSONArray("detention");
            if (array.length() > 0) {
                JSONObject detentionObj = array.getJSONObject(0);
                DetentionConfig detentionConfig = new DetentionConfig();
                detentionConfig.detentionTitle = detentionObj.optString("detention_title");
                detentionConfig.detentionSubTitle = detentionObj.optString("detention_sec_title");
                detentionConfig.detentionIcon1 = detentionObj.optString("detention_icon1");
                detentionConfig.detentionDoc1 = detentionObj.optString("detention_doc1");

                detentionConfig.detentionIcon2 = detentionObj.optString("detention_icon2");
                detentionConfig.detentionDoc2 = detentionObj.optString("detention_doc2");

                detentionConfig.detentionIcon3 = detentionObj.optString("detention_icon3");
                detentionConfig.detentionDoc3 = detentionObj.optString("detention_doc3");

                detentionConfig.detentionIcon4 = detentionObj.optString("detention_icon4");
                detentionConfig.detentionDoc4 = detentionObj.optString("detention_doc4");

                detentionConfig.detentionGuide = detentionObj.optString("detention_guide");
                detentionConfig.rejectBtn = detentionObj.optString("reject_btn");
                detentionConfig.payBtn = detentionObj.optString("pay_btn");

                detentionConfig.dayPopupTimes = detentionObj.optInt("day_popup_times");
                detentionConfig.popupTimeMinGap = detentionObj.optInt("popup_time_min_gap");
                return detentionConfig;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
