/*
 * Wraps a required list of strings under JCE tag 0, written and read as a single list.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class RefreshUrlReqData extends JceStruct {
    static ArrayList<String> cache_shaList;
    public ArrayList<String> shaList = null;

    public RefreshUrlReqData() {
    }

    public RefreshUrlReqData(ArrayList<String> shaList) {
        this.shaList = shaList;
    }

    public void readFrom(JceInputStream _os) {
        this.shaList = (ArrayList) _os.read(cache_shaList, 0, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.shaList, 0);
    }

    static {
        ArrayList<String> arrayList = new ArrayList<>();
        cache_shaList = arrayList;
        // The template list holds one empty string so the decoder can see that the list elements
        // are strings; an empty template would carry no element type.
        arrayList.add("");
    }
}
