/*
 * Receives the result code and OrderInfo list requested by OrderApi.queryOrders.
 */
package vip.order;

import vip.pay.core.BaseCallback;

import java.util.List;

public interface OrderListCallback extends BaseCallback {
	void onOrdersLoaded(int result, List<OrderInfo> orders);
}
