/*
 * Identifies a report target by a source type and a long id, both required on read under tags 0
 * and 1, and is nested in CSReportABTestEvent. Instances sort by targetIdType first, then by id.
 */
package DDS;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 *目标数据Id
 */
public final class TargetId extends JceStruct implements Comparable<TargetId> {

    /**
     *数据Id来源类型
     */
    public  int targetIdType = 0;


    /**
     *上报对象的Id
     */
    public  long id = 0L;

    public TargetId() {
    }

    public TargetId(int targetIdType, long id) {
        this.targetIdType = targetIdType;
        this.id = id;
    }

    public void readFrom(JceInputStream jceInputStream) {
        targetIdType = (int) jceInputStream.read(targetIdType, 0, true);
        id = (long) jceInputStream.read(id, 1, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {

        jceOutputStream.write(targetIdType, 0);
        jceOutputStream.write(id, 1);

    }

    public int compareTo(TargetId other){ 
        int ret = 0;
        ret = JceUtil.compareTo(targetIdType, other.targetIdType);
        if(0 != ret){
            return ret;
        } 
        // Example: (3,10) against (3,4) ties on type, then comparing 10 with 4 gives a positive
        // result.
        ret = JceUtil.compareTo(id, other.id);
        if(0 != ret){
            return ret;
        } 
        return ret;
    }

    static int cache_targetIdType;

}
