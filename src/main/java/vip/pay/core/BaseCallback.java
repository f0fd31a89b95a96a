/*
 * Shared error code and success, failure and cancel hooks that the coupon and order callback
 * interfaces extend.
 */
package vip.pay.core;

public interface BaseCallback {
	int getErrorCode();
	void onSuccess();
	void onFail();
	void onCancel();
}
