/*
 * Request that pairs device info with a group id string. writeTo puts mobileInfo at tag 0 and
 * groupId at tag 1, and readFrom reads the same two tags back, each marked required.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetSharedSpaceAlbumReq extends JceStruct {

    /**
     * Type template for decoding tag 0. readFrom hands it to the stream so the stream knows which
     * struct class to build for mobileInfo.
     */
    static MobileInfo cache_mobileInfo;

    public GetSharedSpaceAlbumReq() {
        mobileInfo = null;
        groupId = "";
    }

    public GetSharedSpaceAlbumReq(MobileInfo mobileinfo, String groupid) {
        mobileInfo = null;
        groupId = "";
        mobileInfo = mobileinfo;
        groupId = groupid;
    }

    public void readFrom(JceInputStream jceinputstream) {
        mobileInfo = (MobileInfo) jceinputstream.read(cache_mobileInfo, 0, true);
        groupId = jceinputstream.readString(1, true);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(mobileInfo, 0);
        jceoutputstream.write(groupId, 1);
    }

    public MobileInfo mobileInfo;
    public String groupId;

    static {
        cache_mobileInfo = new MobileInfo();
    }
}
