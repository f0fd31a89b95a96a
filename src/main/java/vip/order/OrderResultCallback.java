/*
 * Receives the single int outcome of OrderApi.queryOrderStatus.
 */
package vip.order;

import vip.pay.core.BaseCallback;

public interface OrderResultCallback extends BaseCallback {
	void onResult(int suc);
}
