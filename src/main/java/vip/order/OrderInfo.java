/*
 * One order entry with an id, creation time and description, defaulting to empty strings and zero.
 */
package vip.order;

public class OrderInfo {
	public String orderId = "";
	public long createTime = 0;
	public String description = "";
}
