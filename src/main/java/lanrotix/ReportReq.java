/*
 * Wraps the list of ReportInfo entries that sendReportInfo sends as request 3402, at optional tag
 * 0.
 */
package lanrotix;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ReportReq extends JceStruct
{

    public ReportReq()
    {
        reportInfos = null;
    }

    public com.qq.taf.jce.JceStruct newInit()
    {
        return new ReportReq();
    }

    public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
    {
        // Element type comes from listSchema; if tag 0 is absent, reportInfos holds whatever read
        // returns for a missing optional field.
        reportInfos = (ArrayList)jceinputstream.read(listSchema, 0, false);
    }

    public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
    {
        if(reportInfos != null)
            jceoutputstream.write(reportInfos, 0);
    }

    static ArrayList<ReportInfo> listSchema;
    public ArrayList<ReportInfo> reportInfos;

    /**
     * One default ReportInfo acts as the element template for reading the list; it is never sent.
     */
    static 
    {
        listSchema = new ArrayList<ReportInfo>();
        ReportInfo reportinfo = new ReportInfo();
        listSchema.add(reportinfo);
    }
}
