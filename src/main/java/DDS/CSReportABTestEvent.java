/*
 * Request packet that reports AB-test effect events: which target, the event type, how many
 * events, and an optional text context. Tags 0 to 2 are required on read and tag 3 is optional.
 * writeTo uses the same tag numbers, so both sides must keep them stable.
 */
package DDS;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 *数据分发引擎 上报AB效果的数据包
 */
public final class CSReportABTestEvent extends JceStruct {

    /**
     *目标Id
     */
    public  TargetId targetId = null;


    /**
     *事件类型
     */
    public  int eventType = 0;


    /**
     *上报个数
     */
    public  int eventCnt = 0;


    /**
     *额外上下文描述
     */
    public  String abTestEventReportContext = "";

    public CSReportABTestEvent() {
    }

    public CSReportABTestEvent(TargetId targetId, int eventType, int eventCnt, String abTestEventReportContext) {
        this.targetId = targetId;
        this.eventType = eventType;
        this.eventCnt = eventCnt;
        this.abTestEventReportContext = abTestEventReportContext;
    }

    public void readFrom(JceInputStream jceInputStream) {
        // cache_targetId is a shared template instance that tells the stream which struct type to
        // decode for tag 0.
        targetId = (TargetId) jceInputStream.read(cache_targetId, 0, true);
        eventType = (int) jceInputStream.read(eventType, 1, true);
        eventCnt = (int) jceInputStream.read(eventCnt, 2, true);
        abTestEventReportContext = jceInputStream.readString(3, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {

        jceOutputStream.write(targetId, 0);
        jceOutputStream.write(eventType, 1);
        jceOutputStream.write(eventCnt, 2);
        // A null context is left out of the output instead of being written, which matches its
        // optional read.
        if (null != abTestEventReportContext) {
            jceOutputStream.write(abTestEventReportContext, 3);
        }

    }

    static TargetId cache_targetId = new TargetId();

    static int cache_eventType = 0;

}
