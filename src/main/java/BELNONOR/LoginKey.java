/*
 * Holds a UIN, an imei string and four int values (createTime, rand, serverIp, clientIp) as a JCE
 * struct in which all six tags are required.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LoginKey extends JceStruct {

	public long UIN;

	public String imei;

	public int createTime;

	public int rand;

	public int serverIp;

	public int clientIp;

	public LoginKey() {
		this.UIN = 0L;
		this.imei = "";
		this.createTime = 0;
		this.rand = 0;
		this.serverIp = 0;
		this.clientIp = 0;
	}

	/**
	 * All six tags are read as required, in order 0 to 5, so a stream missing any of them makes
	 * the read fail instead of leaving a default in place.
	 */
	public void readFrom(JceInputStream jceInputStream) {
		this.UIN = jceInputStream.read(this.UIN, 0, true);
		this.imei = jceInputStream.readString(1, true);
		this.createTime = jceInputStream.read(this.createTime, 2, true);
		this.rand = jceInputStream.read(this.rand, 3, true);
		this.serverIp = jceInputStream.read(this.serverIp, 4, true);
		this.clientIp = jceInputStream.read(this.clientIp, 5, true);
	}

	/**
	 * Writes every field unconditionally, matching the required reads.
	 */
	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.UIN, 0);
		jceOutputStream.write(this.imei, 1);
		jceOutputStream.write(this.createTime, 2);
		jceOutputStream.write(this.rand, 3);
		jceOutputStream.write(this.serverIp, 4);
		jceOutputStream.write(this.clientIp, 5);
	}

	public LoginKey(long UIN, String imei, int createTime, int rand, int serverIp, int clientIp) {
		this.UIN = 0L;
		this.imei = "";
		this.createTime = 0;
		this.rand = 0;
		this.serverIp = 0;
		this.clientIp = 0;
		this.UIN = UIN;
		this.imei = imei;
		this.createTime = createTime;
		this.rand = rand;
		this.serverIp = serverIp;
		this.clientIp = clientIp;
	}

}
