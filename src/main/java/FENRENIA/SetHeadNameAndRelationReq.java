/*
 * Sets the head hash, name and relation type of the entry chosen by id, with device info. Tags 0
 * and 1 are required. headSha, name and relationType are optional. writeTo leaves out either
 * string when it is null, so a caller can omit one of them.
 */
package FENRENIA;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SetHeadNameAndRelationReq extends JceStruct {

    static MobileInfo cache_mobileInfo = new MobileInfo();
    public MobileInfo mobileInfo = null;
    public int id = 0;
    public String headSha = "";
    public String name = "";

    // 关系类型
    public int relationType = 0;

    public SetHeadNameAndRelationReq() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
        this.id = jceInputStream.read(this.id, 1, true);
        // The two strings are optional, and the relation type at tag 4 is also optional, read with
        // the current value as its fallback.
        this.headSha = jceInputStream.readString(2, false);
        this.name = jceInputStream.readString(3, false);
        this.relationType = jceInputStream.read(this.relationType, 4, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.mobileInfo, 0);
        jceOutputStream.write(this.id, 1);
        // A null headSha or name drops its tag; the int relationType at tag 4 is always written.
        if (null != this.headSha) {
            jceOutputStream.write(this.headSha, 2);
        }
        if (null != this.name) {
            jceOutputStream.write(this.name, 3);
        }
        jceOutputStream.write(this.relationType, 4);
    }

    public SetHeadNameAndRelationReq(MobileInfo mobileInfo, int id, String headSha, String name, int relationType) {
        this.mobileInfo = mobileInfo;
        this.id = id;
        this.headSha = headSha;
        this.name = name;
        this.relationType = relationType;
    }
}
