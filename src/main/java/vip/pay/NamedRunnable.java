package vip.pay;

/**
 * Names the stored extra-parameter entry of one VIP request (product id and action) in the "VIP"
 * preferences that VipRequestHelper2 merges into the request.
 */
public class NamedRunnable {

    public static String getCacheKey(int productId, String action) {
        return productId + "_" + action;
    }
}
