/*
 * Request for one page of a wallpaper list. It carries device info at tag 0 and the page number at
 * tag 1, both required.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetWallPaperListReq extends JceStruct {

    static MobileInfo cache_mobileInfo;

    public GetWallPaperListReq() {
        mobileInfo = null;
        nowPage = 0;
    }

    public GetWallPaperListReq(MobileInfo mobileinfo, int page) {
        mobileInfo = null;
        nowPage = 0;
        mobileInfo = mobileinfo;
        nowPage = page;
    }

    public void readFrom(JceInputStream jceinputstream) {
        mobileInfo = (MobileInfo) jceinputstream.read(cache_mobileInfo, 0, true);
        // nowPage is passed only as the default for the read. Because the tag is required, an
        // absent tag raises an error instead of keeping the old value.
        nowPage = jceinputstream.read(nowPage, 1, true);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(mobileInfo, 0);
        jceoutputstream.write(nowPage, 1);
    }

    public MobileInfo mobileInfo;
    public int nowPage;

    static {
        cache_mobileInfo = new MobileInfo();
    }
}
