package GaldeDor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class ServerConfInfo extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static byte[] cache_md5Bin = new byte[0];

    public int fileId = 0;
    public String url = "";
    public byte[] md5Bin = null;
    public int timestamp = 0;
    public int fileSize = 0;
    public int taskid = 0;

    public ServerConfInfo() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.fileId, 0);
        if (this.url != null) {
            out.write(this.url, 1);
        }
        if (this.md5Bin != null) {
            out.write(this.md5Bin, 2);
        }
        out.write(this.timestamp, 3);
        out.write(this.fileSize, 4);
        out.write(this.taskid, 5);
    }

    public void readFrom(JceInputStream in) {
        this.fileId = in.read(this.fileId, 0, false);
        this.url = in.readString(1, false);
        this.md5Bin = in.read(cache_md5Bin, 2, false);
        this.timestamp = in.read(this.timestamp, 3, false);
        this.fileSize = in.read(this.fileSize, 4, false);
        this.taskid = in.read(this.taskid, 5, false);
    }
}
