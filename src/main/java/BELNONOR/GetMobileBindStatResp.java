/*
 * Holds the reply to a phone-binding status query and converts it to and from the JCE tagged
 * binary format: tag 0 is the return code, tag 1 the bound flag and tag 2 the phone number, and
 * all three are optional on read.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 获取用户手机绑定状态应答
 */
public final class GetMobileBindStatResp extends JceStruct {

    /**
     * 错误码
     */
    public int retCode = 0;

    /**
     * 是否绑定
     */
    public boolean isBound = true;

    /**
     * 已绑定的手机号
     */
    public String boundMobilePhoneNum = "";

    public GetMobileBindStatResp() {
    }

    /**
     * Each read passes the current field value as the default, so a missing tag leaves the initial
     * value in place; for example, isBound stays true if tag 1 is absent.
     */
    public void readFrom(JceInputStream _is) {
	this.retCode = _is.read(this.retCode, 0, false);
	this.isBound = _is.read(this.isBound, 1, false);
	this.boundMobilePhoneNum = _is.readString(2, false);
    }

    public void writeTo(JceOutputStream _os) {
	_os.write(this.retCode, 0);
	_os.write(this.isBound, 1);
	// A null number is left out of the stream instead of being written.
	if (this.boundMobilePhoneNum != null) {
	    _os.write(this.boundMobilePhoneNum, 2);
	}
    }

    public GetMobileBindStatResp(int retCode, boolean isBound, String boundMobilePhoneNum) {
	this.retCode = retCode;
	this.isBound = isBound;
	this.boundMobilePhoneNum = boundMobilePhoneNum;
    }
}
