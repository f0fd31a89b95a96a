/*
 * Plain record of one transfer's URL, start and end times, and code.
 */
package network.model;

public class TransferInfo {
	public String url;
	public long startTime;
	public long endTime;
	public int code;
}
