/*
 * Holds the single result code from a report, at optional tag 0, which sendReportInfo treats as
 * success when it is 0.
 */
package lanrotix;

import com.qq.taf.jce.JceStruct;

public final class ReportRsp extends JceStruct
{

    public ReportRsp()
    {
        retCode = 0;
    }

    public com.qq.taf.jce.JceStruct newInit()
    {
        return new ReportRsp();
    }

    public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
    {
        retCode = jceinputstream.read(retCode, 0, false);
    }

    public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
    {
        // A code of 0 writes nothing, so an empty response reads back as 0 on a fresh instance.
        if(retCode != 0)
            jceoutputstream.write(retCode, 0);
    }

    public int retCode;
}
