/*
 * Holds the reply to a photo check: a required result code at tag 0, an optional PacketInfo at tag
 * 1 that writeTo skips when null, and a delay at tag 2, read and written in that order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UploadPhotoCheckResp extends JceStruct {
    static int cache_retcode = 0;
    static PacketInfo cache_packetInfo = new PacketInfo();
    public int retcode = 0;
    public PacketInfo packetInfo = null;
    /**
     * Defaults to 2000. If the peer omits tag 2, readFrom keeps this value because it passes the
     * field as its own default. writeTo always sends it.
     */
    public int checkDelayTime = 2000;

    public UploadPhotoCheckResp() {
    }

    public UploadPhotoCheckResp(int retcode, PacketInfo packetInfo, int checkDelayTime) {
        this.retcode = retcode;
        this.packetInfo = packetInfo;
        this.checkDelayTime = checkDelayTime;
    }

    public void readFrom(JceInputStream stream) {
        this.retcode = stream.read(this.retcode, 0, true);
        this.packetInfo = (PacketInfo)stream.read(cache_packetInfo, 1, false);
        this.checkDelayTime = stream.read(this.checkDelayTime, 2, false);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.retcode, 0);
        if (this.packetInfo != null) {
            stream.write(this.packetInfo, 1);
        }

        stream.write(this.checkDelayTime, 2);
    }
}
