package BELNONOR;

import IxroTia.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 测试存储空间大小请求
 */
public final class GetStorageTestReq extends JceStruct {

    /**
     * 手机信息
     */
    public MobileInfo mobileInfo = null;

    public GetStorageTestReq() {
    }

    public void readFrom(JceInputStream _is) {
	this.mobileInfo = (MobileInfo) _is.read(cache_mobileInfo, 0, true);
    }

    public void writeTo(JceOutputStream _os) {
	_os.write(this.mobileInfo, 0);
    }

    public GetStorageTestReq(MobileInfo mobileInfo) {
	this.mobileInfo = mobileInfo;
    }

    /**
     * IxroTia.MobileInfo instance used as the type template when reading tag 0, shared by every
     * instance.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();
}
