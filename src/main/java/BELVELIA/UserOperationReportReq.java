/*
 * Reports a batch of user operations as device info plus a list of UserOperationItem, both
 * required under tags 0 and 1. writeTo writes both without null checks, so both must be set before
 * writeTo.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class UserOperationReportReq extends JceStruct {
    static MobileInfo cache_mobileInfo = new MobileInfo();
    static ArrayList<UserOperationItem> cache_reportList;
    public MobileInfo mobileInfo = null;
    public ArrayList<UserOperationItem> reportList = null;

    static {
        // The list holds one blank UserOperationItem so the stream can tell which element type tag
        // 1 decodes into. This list is shared by every instance.
        cache_reportList = new ArrayList();
        UserOperationItem item = new UserOperationItem();
        cache_reportList.add(item);
    }

    public UserOperationReportReq() {
    }

    public UserOperationReportReq(MobileInfo mobileInfo, ArrayList<UserOperationItem> reportList) {
        this.mobileInfo = mobileInfo;
        this.reportList = reportList;
    }

    public void readFrom(JceInputStream stream) {
        this.mobileInfo = (MobileInfo)stream.read(cache_mobileInfo, 0, true);
        this.reportList = (ArrayList)stream.read(cache_reportList, 1, true);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.mobileInfo, 0);
        stream.write(this.reportList, 1);
    }
}
