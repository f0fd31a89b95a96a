/*
 * Sends mobile info and a list of HeaderPhoto entries plus two boolean flags as JCE tags 0 to 3.
 * Tags 0 to 2 are always written and required on read. isReport at tag 3 is optional on read and
 * keeps its current value, true on a new instance, when the tag is absent.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PhotoRelationHeaderReportReq extends JceStruct {

    static MobileInfo cache_mobileInfo = new MobileInfo();
    /**
     * List template whose one HeaderPhoto, added in the static block, gives the stream the element
     * type.
     */
    static ArrayList<HeaderPhoto> cache_headerList = new ArrayList<>();
    public MobileInfo mobileInfo = null;
    public ArrayList<HeaderPhoto> headerList = null;
    /**
     * Both flags start as true, so a no-argument instance encodes isLast and isReport as true
     * unless they are set.
     */
    public boolean isLast = true;
    public boolean isReport = true;

    public PhotoRelationHeaderReportReq() {
    }

    public PhotoRelationHeaderReportReq(MobileInfo mobileInfo, ArrayList<HeaderPhoto> headerList, boolean isLast, boolean isReport) {
        this.mobileInfo = mobileInfo;
        this.headerList = headerList;
        this.isLast = isLast;
        this.isReport = isReport;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.mobileInfo, 0);
        jceOutputStream.write(this.headerList, 1);
        jceOutputStream.write(this.isLast, 2);
        jceOutputStream.write(this.isReport, 3);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
        this.headerList = (ArrayList) jceInputStream.read(cache_headerList, 1, true);
        this.isLast = jceInputStream.read(this.isLast, 2, true);
        this.isReport = jceInputStream.read(this.isReport, 3, false);
    }

    static {
        cache_headerList.add(new HeaderPhoto());
    }
}
