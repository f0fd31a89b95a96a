/*
 * Per-entry result of a batch report: one return code under optional tag 0, where a missing tag
 * keeps the current value.
 */
package DDS;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 *上报返回vector, 按照顺序和上报请求内容一一对应
 */
public final class ReportEventRespEntry extends JceStruct {

    /**
     *返回码: 返回0表示成功
     */
    public  int retCode = 0;

    public ReportEventRespEntry() {
    }

    public ReportEventRespEntry(int retCode) {
        this.retCode = retCode;
    }

    public void readFrom(JceInputStream jceInputStream) {
        retCode = (int) jceInputStream.read(retCode, 0, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {

        // The code is always written, even when it is 0.
        jceOutputStream.write(retCode, 0);

    }

    static int cache_retCode;

}
