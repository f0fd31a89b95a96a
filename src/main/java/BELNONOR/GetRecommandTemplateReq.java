/*
 * Requests recommended templates, carrying phone details, a template resource ID and a
 * recommendation mode as JCE tags 0, 1 and 2.
 */
package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 模板推荐请求
 */
public final class GetRecommandTemplateReq extends JceStruct {

    /**
     * 手机信息
     */
    public MobileInfo mobileInfo = null;

    /**
     * 模板资源ID
     */
    public int templateId = 0;

    /**
     * 推荐方式
     */
    public int position = 0;

    public GetRecommandTemplateReq() {
    }

    public void readFrom(JceInputStream _is) {
	// mobileInfo here is BELVELIA.MobileInfo, not the IxroTia.MobileInfo used by the other requests;
	// the two are not interchangeable.
	this.mobileInfo = (MobileInfo) _is.read(cache_mobileInfo, 0, true);
	this.templateId = _is.read(this.templateId, 1, true);
	// position is optional on read and keeps its current value, 0 by default, when tag 2 is
	// absent.
	this.position = _is.read(this.position, 2, false);
    }

    /**
     * All three tags are always written, so position is sent even when it is 0.
     */
    public void writeTo(JceOutputStream _os) {
	_os.write(this.mobileInfo, 0);
	_os.write(this.templateId, 1);
	_os.write(this.position, 2);
    }

    public GetRecommandTemplateReq(MobileInfo mobileInfo, int templateId, int position) {
	this.mobileInfo = mobileInfo;
	this.templateId = templateId;
	this.position = position;
    }

    /**
     * Template for decoding tag 0, of the BELVELIA type imported here.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();
}
