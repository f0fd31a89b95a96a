package Protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class CSWifiExtendNotifyBack extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<byte[]> cache_notifyBackData = new ArrayList<byte[]>(Collections.singletonList(new byte[0]));

    public ArrayList<byte[]> notifyBackData = null;

    public CSWifiExtendNotifyBack() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.notifyBackData != null) {
            out.write(this.notifyBackData, 0);
        }
    }

    public void readFrom(JceInputStream in) {
        this.notifyBackData = in.read(cache_notifyBackData, 0, false);
    }
}
