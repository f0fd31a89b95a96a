package com.tencent.gallerymanager.ui.main.payment.vip;

import app.product.ProductInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the last product list loaded for each product module (1 is VIP, 3 is SVIP), so a product
 * list opened again shows them at once instead of loading them anew.
 */
public class SensorType {

    private static final SensorType INSTANCE = new SensorType();

    private final Map<Integer, List<ProductInfo>> products = new HashMap<>();

    public static SensorType getInstance() {
        return INSTANCE;
    }

    /** Stores the list as given; a null or empty list clears the module. */
    public synchronized void putProducts(int module, List<ProductInfo> list) {
        if (list == null || list.isEmpty()) {
            products.remove(module);
        } else {
            products.put(module, list);
        }
    }

    /** Null when nothing was loaded for this module yet. */
    public synchronized List<ProductInfo> getProducts(int module) {
        return products.get(module);
    }
}
