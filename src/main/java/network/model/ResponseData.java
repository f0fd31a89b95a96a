/*
 * Plain holder for a response's result code, body bytes, compression flag and timestamp.
 */
package network.model;

/**
 * 网络请求的数据
 *
 */
public class ResponseData {
	public int resultCode;
	public boolean compressed;
	public byte[] body;
	public long timestamp;
}
