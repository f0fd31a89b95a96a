/*
 * Queries the welfare groups for a product id and hands them straight to the listener on the
 * calling thread.
 */
package vip.pay;

import app.welfare.WelfareGroup;
import app.welfare.WelfareItemLoader;

import java.util.List;

public class ProductListLoader {

    private VipPacksListener callback;

    public ProductListLoader(VipPacksListener listener) {
        callback = listener;
    }

    public void loadProducts(int productId) {
        final List<WelfareGroup> groups = WelfareItemLoader.queryWelfare(productId);
        callback.onPacksLoaded(groups);
    }

}
