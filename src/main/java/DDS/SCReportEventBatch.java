/*
 * Response packet for CSReportEventBatch, holding a list of ReportEventRespEntry results under
 * optional tag 0; writeTo omits the tag when the list is null.
 */
package DDS;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SCReportEventBatch extends JceStruct {

    /**
     *返回内容vector,每个和上报内容一一对应
     */
    public  ArrayList<ReportEventRespEntry> vecReportEventRespEntry = null;

    public SCReportEventBatch() {
    }

    public SCReportEventBatch(ArrayList<ReportEventRespEntry> vecReportEventRespEntry) {
        this.vecReportEventRespEntry = vecReportEventRespEntry;
    }

    public void readFrom(JceInputStream jceInputStream) {
        vecReportEventRespEntry = (ArrayList<ReportEventRespEntry>) jceInputStream.read(cache_vecReportEventRespEntry, 0, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        if (null != vecReportEventRespEntry) {
            jceOutputStream.write(vecReportEventRespEntry, 0);
        }

    }

    /**
     * One default entry gives the stream the element type for decoding the list; the list is
     * static and shared by all instances.
     */
    static ArrayList<ReportEventRespEntry> cache_vecReportEventRespEntry = new ArrayList();

    static {
        ReportEventRespEntry entry = new ReportEventRespEntry();
        cache_vecReportEventRespEntry.add(entry);
    }

}
