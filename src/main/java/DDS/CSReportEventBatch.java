/*
 * Request packet that carries a batch of event report entries as one optional list under tag 0;
 * writeTo omits the tag when the list is null.
 */
package DDS;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CSReportEventBatch extends JceStruct {

    /**
     *上报内容vector [上报内容]
     */
    public  ArrayList<ReportEventReqEntry> vecReportEventReqEntry = null;

    public CSReportEventBatch() {
    }

    public CSReportEventBatch(ArrayList<ReportEventReqEntry> vecReportEventReqEntry) {
        this.vecReportEventReqEntry = vecReportEventReqEntry;
    }

    public void readFrom(JceInputStream jceInputStream) {
        vecReportEventReqEntry = (ArrayList<ReportEventReqEntry>) jceInputStream.read(cache_vecReportEventReqEntry, 0, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        if (null != vecReportEventReqEntry) {
            jceOutputStream.write(vecReportEventReqEntry, 0);
        }

    }

    /**
     * The static list gets one default entry so the stream knows which element type to build when
     * decoding tag 0; all instances share this list.
     */
    static ArrayList<ReportEventReqEntry> cache_vecReportEventReqEntry = new ArrayList();

    static {
        ReportEventReqEntry entry = new ReportEventReqEntry();
        cache_vecReportEventReqEntry.add(entry);
    }

}
