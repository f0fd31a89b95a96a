/*
 * Photo record holding a hash string, raw image bytes and a label at JCE tags 0 to 2. The hash and
 * bytes are required, and the label is optional.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class HeaderPhoto extends JceStruct {

    static byte cache_data[];

    public HeaderPhoto() {
        headerSha = "";
        data = null;
        label = "";
    }

    public HeaderPhoto(String sha, byte photoData[], String photoLabel) {
        headerSha = "";
        data = null;
        label = "";
        headerSha = sha;
        data = photoData;
        label = photoLabel;
    }

    public void readFrom(JceInputStream jceinputstream) {
        headerSha = jceinputstream.readString(0, true);
        // The cache array only selects the byte-array read, so the decoded data is as long as the
        // payload supplies.
        data = jceinputstream.read(cache_data, 1, true);
        // An absent tag 2 yields a null label, not the empty string that the constructors start
        // with.
        label = jceinputstream.readString(2, false);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(headerSha, 0);
        jceoutputstream.write(data, 1);
        // A null label is left out of the output and comes back as null through readFrom. An empty
        // label is written and read back as an empty string.
        if (label != null) {
            jceoutputstream.write(label, 2);
        }
    }

    public String headerSha;
    public byte[] data;
    public String label;

    static {
        cache_data = ((new byte[] { 0 }));
    }
}
