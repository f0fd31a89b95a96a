/*
 * Request struct with a MobileInfo block at tag 0, a required string at tag 1 and an optional int
 * pushScene at tag 2. writeTo always writes all three tags, so pushScene is sent even when it is
 * 0. The static initializer creates the MobileInfo template once for all instances and sets
 * cache_pushScene to 0.
 */
package BELNONOR;

import IxroTia.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RequestPushTipsActionReq extends JceStruct
{
    public MobileInfo mobileInfo;
    public String funcStr;
    public int pushScene;
    /**
     * Template for the IxroTia MobileInfo at tag 0.
     */
    static MobileInfo cache_mobileInfo;
    static int cache_pushScene;
    
    public void readFrom(final JceInputStream inputStream) {
        this.mobileInfo = (MobileInfo)inputStream.read((JceStruct)RequestPushTipsActionReq.cache_mobileInfo, 0, true);
        this.funcStr = inputStream.readString(1, true);
        // When tag 2 is missing, pushScene keeps its current value, which is 0 for a new instance.
        this.pushScene = inputStream.read(this.pushScene, 2, false);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write((JceStruct)this.mobileInfo, 0);
        jceOutputStream.write(this.funcStr, 1);
        jceOutputStream.write(this.pushScene, 2);
    }
    
    public RequestPushTipsActionReq() {
        this.mobileInfo = null;
        this.funcStr = "";
        this.pushScene = 0;
    }
    
    public RequestPushTipsActionReq(final MobileInfo mobileInfo, final String funcStr, final int pushScene) {
        this.mobileInfo = mobileInfo;
        this.funcStr = funcStr;
        this.pushScene = pushScene;
    }
    
    static {
        RequestPushTipsActionReq.cache_mobileInfo = new MobileInfo();
        RequestPushTipsActionReq.cache_pushScene = 0;
    }
}
