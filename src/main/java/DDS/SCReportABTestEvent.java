/*
 * Response to an AB-test event report, carrying only a return code under tag 0.
 */
package DDS;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 *数据分发引擎 上报AB效果的数据返回包
 */
public final class SCReportABTestEvent extends JceStruct {

    /**
     *返回码
     */
    public  int retCode = 0;

    public SCReportABTestEvent() {
    }

    public SCReportABTestEvent(int retCode) {
        this.retCode = retCode;
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Tag 0 is marked required here, whereas ReportEventRespEntry reads its return code as
        // optional.
        retCode = (int) jceInputStream.read(retCode, 0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {

        jceOutputStream.write(retCode, 0);

    }

    static int cache_retCode;

}
