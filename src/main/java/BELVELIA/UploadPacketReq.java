/*
 * Request pairing an UploadPacketInfo at required tag 0 with the packetData string at required tag
 * 1.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UploadPacketReq extends JceStruct {
    /**
     * Static empty UploadPacketInfo, used only as the decoding prototype for tag 0.
     */
    static UploadPacketInfo cache_packetInfo = new UploadPacketInfo();
    public String packetData = "";
    public UploadPacketInfo packetInfo = null;

    public UploadPacketReq() {
    }

    /**
     * The constructor takes packetInfo before packetData, which follows tag order rather than the
     * order the fields are declared in.
     */
    public UploadPacketReq(UploadPacketInfo packetInfo, String packetData) {
        this.packetInfo = packetInfo;
        this.packetData = packetData;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.packetInfo = (UploadPacketInfo) jceInputStream.read(cache_packetInfo, 0, true);
        this.packetData = jceInputStream.readString(1, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.packetInfo, 0);
        jceOutputStream.write(this.packetData, 1);
    }
}
