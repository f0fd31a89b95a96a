/*
 * Reports a client error as JCE tags 0 to 8: MobileInfo, command id, error code, sha, URL, sign,
 * error type, app status and a free-form payload. Tags 0 to 6 are required on read. appStatus and
 * payload are optional, and payload is omitted from the output when null.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GMErrCodeReportReq extends JceStruct
{
	public GMErrCodeReportReq()
	{
		// Strings default to empty, so a fresh instance can be written once mobileInfo is set;
		// that field is written with no null guard.
		mobileInfo = null;
		cmdid = 0;
		errorCode = 0;
		sha = "";
		url = "";
		sign = "";
		errorType = 0;
		appStatus = 0;
		payload = "";
	}

	public GMErrCodeReportReq(MobileInfo mobileInfo, int cmdid, int errorCode, String sha, String url, String sign, int errorType, int appStatus, String payload)
	{
		this.mobileInfo = mobileInfo;
		this.cmdid = cmdid;
		this.errorCode = errorCode;
		this.sha = sha;
		this.url = url;
		this.sign = sign;
		this.errorType = errorType;
		this.appStatus = appStatus;
		this.payload = payload;
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(mobileInfo, 0);
		_os.write(cmdid, 1);
		_os.write(errorCode, 2);
		_os.write(sha, 3);
		_os.write(url, 4);
		_os.write(sign, 5);
		_os.write(errorType, 6);
		_os.write(appStatus, 7);
		if(payload != null)
			_os.write(payload, 8);
	}

	public void readFrom(JceInputStream _is)
	{
		mobileInfo = (MobileInfo)_is.read(cache_mobileInfo, 0, true);
		cmdid = _is.read(cmdid, 1, true);
		errorCode = _is.read(errorCode, 2, true);
		sha = _is.readString(3, true);
		url = _is.readString(4, true);
		sign = _is.readString(5, true);
		errorType = _is.read(errorType, 6, true);
		// An absent tag 7 leaves appStatus at its current value, which is 0 on a new instance.
		appStatus = _is.read(appStatus, 7, false);
		payload = _is.readString(8, false);
	}

	public MobileInfo mobileInfo;
	public int cmdid;
	public int errorCode;
	public String sha;
	public String url;
	public String sign;
	public int errorType;
	public int appStatus;
	public String payload;
	static MobileInfo cache_mobileInfo = new MobileInfo();

}
