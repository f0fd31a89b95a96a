/*
 * Mutable state for a privilege screen: page and selection indexes, a message, a timestamp,
 * discounts and the chosen product.
 */
package app.privilege.manager;

import vip.coupon.CouponDiscount;
import app.product.ProductInfo;

import java.util.List;

public class PrivilegeState {
    public int pageIndex;
    /**
     * Both indexes start at -1 and the message starts empty, while the list and product start
     * null.
     */
    public int lastIndex = -1;
    public int currentIndex = -1;
    public String message = "";
    public long timestamp = 0L;
    public List<CouponDiscount> productList;
    public ProductInfo product;

}
