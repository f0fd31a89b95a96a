package GaldeDor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class CSConfigReport extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<ConfigReport> cache_vecConfigReport = new ArrayList<ConfigReport>(Collections.singletonList(new ConfigReport()));

    public ArrayList<ConfigReport> vecConfigReport = null;

    public CSConfigReport() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.vecConfigReport != null) {
            out.write(this.vecConfigReport, 0);
        }
    }

    public void readFrom(JceInputStream in) {
        this.vecConfigReport = in.read(cache_vecConfigReport, 0, false);
    }
}
