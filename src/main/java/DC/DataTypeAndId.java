/*
 * Holds a data type and an id within that type as a pair of ints, written to a JCE stream under
 * tags 0 and 1. It is used as a map key in ReportEventReqEntry. Ordering sorts by dataType and
 * then by dataId, and equals and hashCode use the same two fields, so equal pairs share a hash
 * bucket.
 */
package DC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 *用于表示各种类型的环境特征数据
 */
public final class DataTypeAndId extends JceStruct implements Comparable<DataTypeAndId> {

    /**
     *数据类型
     */
    public  int dataType = 0;


    /**
     *该类型下的数据id
     */
    public  int dataId = 0;

    public DataTypeAndId() {
    }

    public DataTypeAndId(int dataType, int dataId) {
        this.dataType = dataType;
        this.dataId = dataId;
    }

    /**
     * Both tags are optional and the current field value is passed as the default, so a tag
     * missing from the stream leaves that field unchanged.
     */
    public void readFrom(JceInputStream jceInputStream) {
        dataType = (int) jceInputStream.read(dataType, 0, false);
        dataId = (int) jceInputStream.read(dataId, 1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {

        jceOutputStream.write(dataType, 0);
        jceOutputStream.write(dataId, 1);

    }

    /**
     * Example: (1,5) against (1,7) ties on dataType, then returns the negative result of comparing
     * 5 with 7.
     */
    public int compareTo(DataTypeAndId other){ 
        int ret = 0;
        ret = JceUtil.compareTo(dataType, other.dataType);
        if(0 != ret){
            return ret;
        } 
        ret = JceUtil.compareTo(dataId, other.dataId);
        if(0 != ret){
            return ret;
        } 
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DataTypeAndId)) {
            return false;
        }
        DataTypeAndId other = (DataTypeAndId) o;
        return dataType == other.dataType && dataId == other.dataId;
    }

    @Override
    public int hashCode() {
        // Example: dataType 2 and dataId 3 give 31*2+3 = 65; int overflow simply wraps.
        return 31 * dataType + dataId;
    }

    static int cache_dataType;

}
