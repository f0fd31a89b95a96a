/*
 * Request that reports a batch of StoryOperationItem records together with the sender's
 * MobileInfo, at required tags 0 and 1. readFrom decodes both through the prototypes built in the
 * static block, and writeTo writes them in the same tag order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class StoryOperationReportReq extends JceStruct {
    static ArrayList<StoryOperationItem> cache_opList;
    static MobileInfo cache_mobileInfo;

    static {
        // The list prototype holds one empty StoryOperationItem so the reader decodes each element
        // as that type.
        cache_opList = new ArrayList<>();
        cache_opList.add(new StoryOperationItem());
        cache_mobileInfo = new MobileInfo();
    }

    public MobileInfo mobileInfo = null;
    public ArrayList<StoryOperationItem> opList = null;

    public StoryOperationReportReq() {

    }

    public StoryOperationReportReq(MobileInfo mobileInfo, ArrayList<StoryOperationItem> opList) {
        this.mobileInfo = mobileInfo;
        this.opList = opList;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
        this.opList = (ArrayList) jceInputStream.read(cache_opList, 1, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.mobileInfo, 0);
        jceOutputStream.write(this.opList, 1);
    }
}
