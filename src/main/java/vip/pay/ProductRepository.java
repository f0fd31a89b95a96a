/*
 * Fetches the VIP products for a meal type and pay source. getProducts maps the meal type to
 * product and channel ids, and fetchProducts builds request params and merges stored overrides
 * into them. It then either serves a cached array younger than five minutes or posts getVipProds
 * and waits up to eight seconds. The raw JSON array is cached per params string in two static
 * maps. Each read parses it again, filters it by version range against 2.6.0 and sorts it by rank.
 */
package vip.pay;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.framework.core.common.util.PushLogger;
import app.product.ProductInfo;
import app.service.contract.StatReporter;
import vip.pay.core.StatHelper;
import vip.pay.core.VipManager;

public class ProductRepository {

    private static final String TAG = "VIP-" + ProductRepository.class.getSimpleName();

    /**
     * Both maps are keyed by the params' JSON text, so any change in type, product, channel or
     * merged override creates a separate entry.
     */
    private static Map<String, JSONArray> productCache = new HashMap<String, JSONArray>();
    private static Map<String, Long> cacheTimes = new HashMap<String, Long>();


    /**
     * Compares dotted numeric versions part by part and returns 1, -1 or 0. Trailing zero parts
     * are ignored, so 1.2 equals 1.2.0. For example, 1.10 against 1.9 differs at the second part,
     * 10 minus 9 is positive, so the result is 1. A part that is not a number throws
     * NumberFormatException.
     */
    public static int compareVersions(String version1, String version2) {
        if (version1.equals(version2)) {
            return 0;
        }
        // 1. 以"."为界限把两个版本号拆成字符串数组
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        PushLogger.log("HomePageActivity", "version1Array==" + version1Array.length);
        PushLogger.log("HomePageActivity", "version2Array==" + version2Array.length);
        // 2. 取数组的最小公共长度
        int minLen = Math.min(version1Array.length, version2Array.length);
        PushLogger.log("HomePageActivity", "verTag2=2222=" + version1Array[0]);
        int diff = 0;
        int i = 0;
        for (; i < minLen; i++) {
            // 3. 每一位相减
            diff = Integer.parseInt(version1Array[i]) - Integer.parseInt(version2Array[i]);
            if (diff != 0) {
                // 4. 存在差异时，跳出循环
                break;
            }
        }

        if (diff != 0) {
            // 5. 存在差异时，返回差异值
            return diff > 0 ? 1 : -1;
        }

        // 6. 公共部分相同时，比较较长版本号多出的部分
        for (int j = i; j < version1Array.length; j++) {
            if (Integer.parseInt(version1Array[j]) > 0) {
                // 多出的部分只要有一位大于0，就是较大的版本
                return 1;
            }
        }

        for (; i < version2Array.length; i++) {
            if (Integer.parseInt(version2Array[i]) > 0) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Uses opt getters, so missing keys become empty strings, 0, or NaN for doubles instead of
     * errors. A JSON null comes back from optString as the text null; it is cleared to an empty
     * string only for the fields checked below, while name, label, desc and the rest keep it.
     */
    private static ProductInfo parseProduct(JSONObject obj) {
        try {
            ProductInfo product = new ProductInfo();
            product.name = obj.optString("name");
            product.month = obj.optInt("month");
            product.oldPrice = obj.optDouble("old_price");
            product.price = obj.optDouble("price");
            product.label = obj.optString("label");
            product.desc = obj.optString("desc");
            product.isContinuous = (obj.optInt("is_continous") != 0);
            product.isDefault = (obj.optInt("is_default") != 0);
            product.mService = obj.optString("m_service");
            product.mOffer = obj.optString("m_offer");
            product.mProduct = obj.optString("m_product");
            product.btnDoc = obj.optString("btn_doc");
            product.discount = obj.optString("discount");
            product.isAutoRenew = (obj.optInt("is_auto_renew") != 0);
            product.version = obj.optString("version");
            product.rank = obj.optInt("rank");
            product.hightVersion = obj.optString("height_version");
            product.groupId = obj.optString("groupid");

            product.actPrice = obj.optDouble("act_price");
            product.actTitle = obj.optString("act_title");
            product.actDesc = obj.optString("act_desc");
            product.selectSkin = obj.optString("selected_skin");
            product.unSelectSkin = obj.optString("unselected_skin");
            product.btnSkin = obj.optString("btn_skin");
            product.priceColor = obj.optString("price_color");
            product.btnTextColor = obj.optString("btn_color");

            if ("null".equals(product.groupId)) {
                product.groupId = "";
            }


            if ("null".equals(product.actDesc)) {
                product.actDesc = "";
            }
            if ("null".equals(product.actTitle)) {
                product.actTitle = "";
            }
            if ("null".equals(product.selectSkin)) {
                product.selectSkin = "";
            }
            if ("null".equals(product.unSelectSkin)) {
                product.unSelectSkin = "";
            }
            if ("null".equals(product.btnSkin)) {
                product.btnSkin = "";
            }
            if ("null".equals(product.priceColor)) {
                product.priceColor = "";
            }
            if ("null".equals(product.btnTextColor)) {
                product.btnTextColor = "";
            }
            product.isNewUser = obj.optInt("is_new_user");
            product.isShowLiSheng = obj.optInt("is_show_lisheng");
            product.signWay = obj.optInt("sign_way");
            product.showSource = obj.optString("source_name");
            if ("null".equals(product.showSource)) {
                product.showSource = "";
            }
            product.interestPoint = obj.optString("interestPoint");
            if ("null".equals(product.interestPoint)) {
                product.interestPoint = "";
            }
            return product;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A mealType of 2 or 3 switches both product and channel to that meal type's ids. Any other
     * value uses the defaults.
     */
    public static List<ProductInfo> getProducts(int mealType, int paySource) {
        int productId = VipManager.getInstance().appInfo.getProductId();
        if (mealType == 2) {
            productId = VipManager.getInstance().appInfo.getMealType2ProductId();
        } else if (mealType == 3) {
            productId = VipManager.getInstance().appInfo.getMealType3ProductId();
        }
        int channelId = VipManager.getInstance().appInfo.getChannelId();
        if (mealType == 2) {
            channelId = VipManager.getInstance().appInfo.getMealType2ChannelId();
        } else if (mealType == 3) {
            channelId = VipManager.getInstance().appInfo.getMealType3ChannelId();
        }
        return fetchProducts(productId, paySource, channelId);
    }

    public static List<ProductInfo> fetchProducts(int productId, int paySource, int channel) {
        JSONObject params = new JSONObject();
        String mealType = "wx"; // 默认情况下是微信套餐
        // Pay sources 1 and 4 request the qq list. Every other source, including unknown ones,
        // requests wx.
        if (paySource == 4 || paySource == 1) {
            mealType = "qq";
        }
        try {
            params.put("type", mealType);
            params.put("product", productId);
            params.put("channel_id", channel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stored overrides are merged before the cache key is formed, so the key reflects the
        // params actually sent.
        VipRequestHelper2.mergeCachedParams(productId, "getVipProds", params);

        final long now = System.currentTimeMillis();
        final long lastVipGetTime;
        if (cacheTimes.containsKey(params.toString())) {
            lastVipGetTime = cacheTimes.get(params.toString());
        } else {
            lastVipGetTime = 0;
        }

        final JSONArray productsArray;

        if (productCache.containsKey(params.toString())) {
            productsArray = productCache.get(params.toString());
        } else {
            productsArray = null;
        }

        // abs measures the gap as a distance, even if the clock moved backward. With the 5-minute
        // window, a read 299 seconds after caching is served from cache, and one at 301 seconds
        // refetches.
        if (Math.abs(now - lastVipGetTime) < 5 * 60 * 1000 && productsArray != null) {
            return parseProducts(productsArray, mealType);
        }

        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<JSONArray> result = new AtomicReference<>();

        // sendRequest merges the stored overrides into params again before sending. Inside the
        // callback, a local params list shadows the request object. It collects the action,
        // errCode and, when data parsed, the server code for StatHelper.reportParams. A malformed
        // body is swallowed and leaves result empty.
        VipRequestHelper2.sendRequest(productId, "vip", "getVipProds", params, "POST", 0, new StatReporter.ReportCallback() {
            @Override
            public void onReportResult(int errCode, JSONObject response) {
                ArrayList<String> params = new ArrayList<>();
                params.add("getVipProds");
                params.add(String.valueOf(errCode));
                if (errCode == 0 && response != null) {
                    try {
                        final JSONObject data = response.getJSONObject("data");
                        boolean success = data.getBoolean("success");
                        int code = data.getInt("code");
                        params.add(String.valueOf(code));
                        if (success && code == 0) {
                            final JSONArray productsArray = data.getJSONArray("products");
                            result.set(productsArray);
                        }
                    } catch (Exception e) {
                    }
                }
                StatHelper.reportParams(278243, params);
                latch.countDown();
            }
        });

        try {
            // Blocks the caller for up to eight seconds. A timeout, an interruption or a failed
            // response leaves result null, so an empty list is returned and nothing is cached.
            latch.await(8, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }

        JSONArray jsonArrayRet = result.get();
        List<ProductInfo> products = new ArrayList<>();
        if (jsonArrayRet != null) {
            // The time is taken after the wait, so the five-minute window starts when the response
            // arrived.
            productCache.put(params.toString(), jsonArrayRet);
            cacheTimes.put(params.toString(), System.currentTimeMillis());

            products = parseProducts(jsonArrayRet, mealType);
        }

        return products;
    }

    /**
     * Entries that fail to parse or fall outside the supported version range are skipped. The rest
     * are tagged with mealType and sorted.
     */
    private static List<ProductInfo> parseProducts(JSONArray jsonArray, String mealType ) {
        List<ProductInfo> products = new ArrayList<>();
        if (jsonArray == null) {
            return products;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                ProductInfo productInfo = parseProduct(jsonArray.getJSONObject(i));
                if (productInfo != null && isVersionSupported(productInfo)){
                    productInfo.mealType = mealType;
                    products.add(productInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        sortByRank(products);
        return products;
    }

    /**
     * Sorts by ascending rank. Collections.sort is stable, so equal ranks keep the server's order.
     */
    private static void sortByRank(List<ProductInfo> productsList) {
        Collections.sort(productsList, new Comparator<ProductInfo>() {
            @Override
            public int compare(ProductInfo lhs, ProductInfo rhs) {
                if (lhs.rank>rhs.rank) {
                    return 1;
                }else if (lhs.rank<rhs.rank) {
                    return -1;
                }else {
                    return 0;
                }
            }
        });
    }

    /**
     * version acts as a lower bound and hightVersion as an upper bound around 2.6.0; each is
     * ignored when empty or the text null. For example, version 2.7.0 gives compareVersions(2.6.0,
     * 2.7.0) = -1, so the product is dropped. hightVersion 2.5 gives 1 and also drops it.
     */
    private static boolean isVersionSupported(ProductInfo productInfo) {
        if (productInfo == null) {
            return false;
        }

        if (!TextUtils.isEmpty(productInfo.version) && !productInfo.version.equals("null")) {
            if (ProductRepository.compareVersions("2.6.0", productInfo.version) < 0) {
                return false;
            }
        }

        if (!TextUtils.isEmpty(productInfo.hightVersion) && !productInfo.hightVersion.equals("null")) {
            if (ProductRepository.compareVersions("2.6.0", productInfo.hightVersion) > 0) {
                return false;
            }
        }

        return true;
    }
}
