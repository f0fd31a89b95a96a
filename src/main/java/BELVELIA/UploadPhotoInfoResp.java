/*
 * Returns the outcome of a batch photo upload as a required int code at tag 0 and a required list
 * of PacketInfo at tag 1, read and written in that order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class UploadPhotoInfoResp extends JceStruct {
    static ArrayList<PacketInfo> cache_packetList = new ArrayList();
    static int cache_retcode;
    public int retcode = 0;
    public ArrayList<PacketInfo> packetList = null;

    static {
        // The single sample element tells the stream to decode tag 1 as PacketInfo entries.
        PacketInfo info = new PacketInfo();
        cache_packetList.add(info);
    }

    public UploadPhotoInfoResp() {
    }

    public UploadPhotoInfoResp(int retcode, ArrayList<PacketInfo> packetList) {
        this.retcode = retcode;
        this.packetList = packetList;
    }

    public void readFrom(JceInputStream stream) {
        this.retcode = stream.read(this.retcode, 0, true);
        this.packetList = (ArrayList)stream.read(cache_packetList, 1, true);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.retcode, 0);
        // packetList has no null check here, so it must be set before writing, matching the
        // required read of tag 1.
        stream.write(this.packetList, 1);
    }
}
