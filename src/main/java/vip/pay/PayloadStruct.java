/*
 * Jce-serializable pair of a name at tag 0 and a PrivilegeInfo payload at tag 1, both required
 * when reading. readFrom and writeTo must keep the same tags.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PayloadStruct extends JceStruct {

    /**
     * Prototype passed to read so the stream knows which struct type to decode at tag 1; it is
     * shared by all instances.
     */
    static PrivilegeInfo template = new PrivilegeInfo();

    public String name = "";
    public PrivilegeInfo payload = null;


    public PayloadStruct() {
        super();
    }

    @Override
    public void readFrom(JceInputStream ios) {
        name = ios.readString(0, true);
        payload = (PrivilegeInfo) ios.read(template, 1, true);

    }

    @Override
    public void writeTo(JceOutputStream ios) {
        ios.write(name, 0);
        ios.write(payload, 1);

    }

    public PayloadStruct(String name, PrivilegeInfo payload) {
        super();
        this.name = name;
        this.payload = payload;
    }

}
