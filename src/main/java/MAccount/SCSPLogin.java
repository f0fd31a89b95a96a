/*
 * Decodes a login reply of five JCE tags: an int code, a long id, a key string and a list of
 * BindAccount structs, all required, then an optional int at tag 4.
 */
package MAccount;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SCSPLogin extends JceStruct {

	static int cachedRetCode;
	/**
	 * The single default BindAccount in this list tells the decoder which struct type to build for
	 * each item of tag 3.
	 */
	static ArrayList<BindAccount> cachedBindAccountList;
	static {
		cachedRetCode = 0;
		cachedBindAccountList = new ArrayList<BindAccount>();
		BindAccount tmp=new BindAccount();
		cachedBindAccountList.add(tmp);
	}
	public int retCode = 0;

	public long accountId = 0;

	public String loginkey = "";

	public ArrayList<BindAccount> bindAccountList = null;

	public int renewalTime = 0;

	public SCSPLogin() {
	}
	public SCSPLogin(int retCode, long accountId, String loginkey,
			ArrayList<BindAccount> bindAccountList, int renewalTime) {
		this.retCode = retCode;
		this.accountId = accountId;
		this.loginkey = loginkey;
		this.bindAccountList = bindAccountList;
		this.renewalTime = renewalTime;
	}
	@Override
	public void readFrom(JceInputStream jceis) {
		retCode = jceis.read(retCode, 0, true);
		accountId = jceis.read(accountId, 1, true);
		loginkey = jceis.readString(2, true);
		bindAccountList = (ArrayList<BindAccount>) jceis.read(cachedBindAccountList, 3, true);
		// When tag 4 is absent, renewalTime keeps the value it had before the call, which is 0 on
		// a fresh instance.
		renewalTime = jceis.read(renewalTime, 4, false);
	}

	@Override
	public void writeTo(JceOutputStream jceos) {
		jceos.write(retCode, 0);
		jceos.write(accountId, 1);
		jceos.write(loginkey, 2);
		jceos.write(bindAccountList, 3);
		jceos.write(renewalTime, 4);
	}

}
