/*
 * Holds one A/B test entry, an integer id and version plus two strings, and converts it to and
 * from the JCE tagged binary format. readFrom and writeTo use the same tags 0 to 3 in the same
 * order, so a stream written by one instance reads back into another with equal values.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A/B 测试结构体
 */

public final class GMABTestItem extends JceStruct {

    //ABTest ID
    public int id = 0;

    //A/B Test 灰度版本号
    public int version = 0;

    //用于上报的关联信息
    public String reportContext = "";

    //应用自定义数据
    public String data = "";

    public GMABTestItem() {
        //EMPTY
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.id = jceInputStream.read(this.id, 0, true);
        this.version = jceInputStream.read(this.version, 1, true);
        // Tags 2 and 3 are optional, so a stream that lacks them still decodes. writeTo skips them
        // when null, which matches the reader.
        this.reportContext = jceInputStream.readString(2, false);
        this.data = jceInputStream.readString(3, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.id, 0);
        jceOutputStream.write(this.version, 1);
        if (null != this.reportContext) {
            jceOutputStream.write(this.reportContext, 2);
        }
        if (null != this.data) {
            jceOutputStream.write(this.data, 3);
        }
    }

    public GMABTestItem(int id, int version, String reportContext, String data) {
        this.id = id;
        this.version = version;
        this.reportContext = reportContext;
        this.data = data;
    }
}
