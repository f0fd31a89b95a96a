/*
 * Static facade for order queries that forwards a page size or an order id, with its callback,
 * unchanged to VipListHelper.
 */
package vip.order;

import vip.pay.VipListHelper;

public class OrderApi {

	public static void queryOrders(final int pageSize, final OrderListCallback oc) {
		VipListHelper.fetchList(pageSize, oc);
	}
	
	public static void queryOrderStatus(final String orderId, final OrderResultCallback rc) {
		VipListHelper.fetchDetail(orderId, rc);
	}
}
