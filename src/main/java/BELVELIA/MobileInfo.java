/*
 * Client and device description that the request messages in this package embed at tag 0, carrying
 * identity strings, network state, screen size and protocol numbers. readFrom and writeTo walk
 * tags 0 to 22 in ascending order. Tags 0 to 6 are required on decode and always written, and the
 * rest are optional. Optional strings and the screen struct are written only when non-null, while
 * optional ints are always written.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MobileInfo extends JceStruct {

	static int cache_phoneType;
	static int cache_networkType;
	/**
	 * Prototype telling the decoder that optional tag 9 holds a ScreenResolution.
	 */
	static ScreenResolution cache_screen = new ScreenResolution();
	static int cache_loginType = 0;
	static int cache_protocolVer = 0;
	static int cache_networkSubType = 0;

	public int phoneType = 0;
	public int networkType = 0;
	/**
	 * Strings start as "", so a default-constructed instance passes every null check in writeTo
	 * and emits every string tag.
	 */
	public String account = "";
	public String imei = "";
	public String guid = "";
	public String loginkey = "";
	public String lc = "";
	public String skey = "";
	public String appClient = "";
	public ScreenResolution screen = null;
	public String a2key = "";
	public String openId = "";
	public String sdkVersion = "";
	public int versioncode = 0;
	public int loginType = 0;
	public int protocolVer = 0;
	public String deviceName = "";
	public String deviceVersion = "";
	public int networkSubType = 0;
	public int signalStrength = 0;
	public String systemVersion = "";
	public String openQQOpenId = "";
	public String openQQUnionId = "";

	public MobileInfo() {
	}

	/**
	 * Fields are read in ascending tag order because the decoder moves forward through the stream
	 * to find each tag, so new fields belong at higher tags.
	 */
	public void readFrom(JceInputStream jceInputStream) {
		phoneType = jceInputStream.read(phoneType, 0, true);
		networkType = jceInputStream.read(networkType, 1, true);
		// Tags 2 to 6 are required, so a missing one makes decoding fail instead of keeping the
		// default.
		account = jceInputStream.readString(2, true);
		imei = jceInputStream.readString(3, true);
		guid = jceInputStream.readString(4, true);
		loginkey = jceInputStream.readString(5, true);
		lc = jceInputStream.readString(6, true);
		// From tag 7 on, every tag is optional. An absent string tag yields null here, which is
		// why writeTo guards these tags.
		skey = jceInputStream.readString(7, false);
		appClient = jceInputStream.readString(8, false);
		screen = (ScreenResolution) jceInputStream.read(cache_screen, 9, false);
		a2key = jceInputStream.readString(10, false);
		openId = jceInputStream.readString(11, false);
		sdkVersion = jceInputStream.readString(12, false);
		// An absent optional int keeps the value passed in, so versioncode stays 0 on a new
		// instance.
		versioncode = jceInputStream.read(versioncode, 13, false);
		loginType = jceInputStream.read(loginType, 14, false);
		protocolVer = jceInputStream.read(protocolVer, 15, false);
		deviceName = jceInputStream.readString(16, false);
		deviceVersion = jceInputStream.readString(17, false);
		networkSubType = jceInputStream.read(networkSubType, 18, false);
		signalStrength = jceInputStream.read(signalStrength, 19, false);
		systemVersion = jceInputStream.readString(20, false);
		openQQOpenId = jceInputStream.readString(21, false);
		openQQUnionId = jceInputStream.readString(22, false);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(phoneType, 0);
		jceOutputStream.write(networkType, 1);
		jceOutputStream.write(account, 2);
		jceOutputStream.write(imei, 3);
		jceOutputStream.write(guid, 4);
		jceOutputStream.write(loginkey, 5);
		jceOutputStream.write(lc, 6);
		// A null optional string is omitted, so the receiver sees that tag as absent.
		if (null != skey) {
			jceOutputStream.write(skey, 7);
		}

		if (null != appClient) {
			jceOutputStream.write(appClient, 8);
		}

		if (null != screen) {
			jceOutputStream.write(screen, 9);
		}

		if (null != a2key) {
			jceOutputStream.write(a2key, 10);
		}

		if (null != openId) {
			jceOutputStream.write(openId, 11);
		}

		if (null != sdkVersion) {
			jceOutputStream.write(sdkVersion, 12);
		}

		// Ints cannot be null, so optional tags 13 to 15, 18 and 19 are always sent, even when 0.
		jceOutputStream.write(versioncode, 13);
		jceOutputStream.write(loginType, 14);
		jceOutputStream.write(protocolVer, 15);
		if (null != deviceName) {
			jceOutputStream.write(deviceName, 16);
		}

		if (null != deviceVersion) {
			jceOutputStream.write(deviceVersion, 17);
		}

		jceOutputStream.write(networkSubType, 18);
		jceOutputStream.write(signalStrength, 19);
		if (null != systemVersion) {
			jceOutputStream.write(systemVersion, 20);
		}

		if (null != openQQOpenId) {
			jceOutputStream.write(openQQOpenId, 21);
		}

		if (null != openQQUnionId) {
			jceOutputStream.write(openQQUnionId, 22);
		}

	}

	/**
	 * Arguments run in tag order 0 to 22 and are stored as given. A null optional string or screen
	 * drops that tag from writeTo.
	 */
	public MobileInfo(int phoneType, int networkType, String account, String imei, String guid, String loginkey, String lc, String skey, String appClient, ScreenResolution screen,
			String a2key, String openId, String sdkVersion, int versioncode, int loginType, int protocolVer, String deviceName, String deviceVersion, int networkSubType, int signalStrength,
			String systemVersion, String openQQOpenId, String openQQUnionId) {
		this.phoneType = phoneType;
		this.networkType = networkType;
		this.account = account;
		this.imei = imei;
		this.guid = guid;
		this.loginkey = loginkey;
		this.lc = lc;
		this.skey = skey;
		this.appClient = appClient;
		this.screen = screen;
		this.a2key = a2key;
		this.openId = openId;
		this.sdkVersion = sdkVersion;
		this.versioncode = versioncode;
		this.loginType = loginType;
		this.protocolVer = protocolVer;
		this.deviceName = deviceName;
		this.deviceVersion = deviceVersion;
		this.networkSubType = networkSubType;
		this.signalStrength = signalStrength;
		this.systemVersion = systemVersion;
		this.openQQOpenId = openQQOpenId;
		this.openQQUnionId = openQQUnionId;
	}

}
