package GaldeDor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class ClientConfInfo extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static byte[] cache_md5Bin = new byte[0];

    public int fileId = 0;
    public byte[] md5Bin = null;
    public int timestamp = 0;
    public int PFUTimestamp = 0;
    public int getType = 0;
    public int version = 0;

    public ClientConfInfo() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.fileId, 0);
        if (this.md5Bin != null) {
            out.write(this.md5Bin, 1);
        }
        out.write(this.timestamp, 2);
        out.write(this.PFUTimestamp, 3);
        out.write(this.getType, 4);
        out.write(this.version, 5);
    }

    public void readFrom(JceInputStream in) {
        this.fileId = in.read(this.fileId, 0, false);
        this.md5Bin = in.read(cache_md5Bin, 1, false);
        this.timestamp = in.read(this.timestamp, 2, false);
        this.PFUTimestamp = in.read(this.PFUTimestamp, 3, false);
        this.getType = in.read(this.getType, 4, false);
        this.version = in.read(this.version, 5, false);
    }
}
