/*
 * Describes one file as a JCE struct: name, timestamp and md5 are the required tags 0 to 2, and
 * size, url, patchtime and publish are the optional tags 3 to 6.
 */
package GaldeDor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class stFileInfo extends JceStruct {
    public int timestamp;
    public int size;
    public String url;
    public int patchtime;
    public int publish;
    public String fileName = "";
    public String md5 = "";

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.fileName = jceInputStream.readString(0, true);
        // This required int read still passes the current value as its default, but a missing tag
        // 1 makes the read fail instead of returning that value.
        this.timestamp = jceInputStream.read(this.timestamp, 1, true);
        this.md5 = jceInputStream.readString(2, true);
        this.size = jceInputStream.read(this.size, 3, false);
        this.url = jceInputStream.readString(4, false);
        this.patchtime = jceInputStream.read(this.patchtime, 5, false);
        this.publish = jceInputStream.read(this.publish, 6, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.fileName, 0);
        jceOutputStream.write(this.timestamp, 1);
        jceOutputStream.write(this.md5, 2);
        jceOutputStream.write(this.size, 3);
        // Only url is null-checked because the other optional tags hold ints, which are always
        // written.
        if (this.url != null) {
            jceOutputStream.write(this.url, 4);
        }
        jceOutputStream.write(this.patchtime, 5);
        jceOutputStream.write(this.publish, 6);
    }

    public stFileInfo(String fileName, int timestamp, String md5, int size, String url, int patchtime, int publish) {
        this.fileName = "";
        this.timestamp = 0;
        this.md5 = "";
        this.size = 0;
        this.url = "";
        this.patchtime = 0;
        // publish defaults to 1 rather than 0, but this constructor overwrites it with the
        // argument at once, so only the no-arg constructor keeps the 1.
        this.publish = 1;
        this.fileName = fileName;
        this.timestamp = timestamp;
        this.md5 = md5;
        this.size = size;
        this.url = url;
        this.patchtime = patchtime;
        this.publish = publish;
    }

    public stFileInfo() {
        this.fileName = "";
        this.timestamp = 0;
        this.md5 = "";
        this.size = 0;
        this.url = "";
        this.patchtime = 0;
        this.publish = 1;
    }
}
