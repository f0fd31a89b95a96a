/*
 * Response to a feature upload: one return code, required under tag 0 on read and always written;
 * unlike the other structs it keeps no static template field.
 */
package Feature;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 *索引中心上报特征数据的数据返回包
 */
public final class SCFeature extends JceStruct {

    /**
     *返回码
     */
    public  int retCode = 0;

    public SCFeature() {
    }

    public SCFeature(int retCode) {
        this.retCode = retCode;
    }

    public void readFrom(JceInputStream jceInputStream) {
        retCode = (int) jceInputStream.read(retCode, 0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {

        jceOutputStream.write(retCode, 0);

    }

}
