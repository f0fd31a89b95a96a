/*
 * Encodes a login request as five JCE tags: an app id, an int account type and a byte payload that
 * must be present, then an optional feature string and an int platform.
 */
package MAccount;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CSSPLogin extends JceStruct {

	static int cachedLoginAccountType;
	static int cachedPlatform;
	/**
	 * One-byte prototype that selects byte-array decoding for tag 2.
	 */
	static byte cachedLoginInfo[];
	static {
		cachedLoginAccountType = 0;
		cachedLoginInfo = new byte[1];
		cachedLoginInfo[0] = (byte) 0;
	}
	public String appId = "";

	public int loginAccountType = 0;

	public String featureId = "";

	/**
	 * Also the fallback on read: an instance still holding 1 keeps 1 when tag 4 is absent, since
	 * the read returns the value passed in.
	 */
	public int platform = 1;

	public byte[] loginInfo = null;

	public CSSPLogin() {
	}
	public CSSPLogin(String appId, int loginAccountType, byte[] loginInfo,
			String featureId, int platform) {
		this.appId = appId;
		this.loginAccountType = loginAccountType;
		this.loginInfo = loginInfo;
		this.featureId = featureId;
		this.platform = platform;
	}
	@Override
	public void readFrom(JceInputStream jceis) {
		appId = jceis.readString(0, true);
		loginAccountType = jceis.read(loginAccountType, 1, true);
		loginInfo = jceis.read(cachedLoginInfo, 2, true);
		featureId = jceis.readString(3, false);
		platform = jceis.read(platform, 4, false);
	}

	
	@Override
	public void writeTo(JceOutputStream jceos) {
		jceos.write(appId, 0);
		jceos.write(loginAccountType, 1);
		jceos.write(loginInfo, 2);
		if (null != featureId) {
			jceos.write(featureId, 3);
		}
		jceos.write(platform, 4);
	}


}
