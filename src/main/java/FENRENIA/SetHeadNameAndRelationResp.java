/*
 * Carries a single required return code at tag 0, written and read as one int. The field is
 * spelled retcode here, unlike retCode in the sibling response.
 */
package FENRENIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SetHeadNameAndRelationResp extends JceStruct {

    // 返回码
    public int retcode = 0;

    public SetHeadNameAndRelationResp() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.retcode = jceInputStream.read(this.retcode, 0, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retcode, 0);
    }

    public SetHeadNameAndRelationResp(int retcode) {
        this.retcode = retcode;
    }
}
