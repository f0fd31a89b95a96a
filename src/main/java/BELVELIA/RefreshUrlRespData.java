/*
 * Wraps a required list of RefreshPhotoSignItem records under tag 0, read and written as one JCE
 * list.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class RefreshUrlRespData extends JceStruct {
    static ArrayList<RefreshPhotoSignItem> cache_signIinfoList = new ArrayList<>();
    public ArrayList<RefreshPhotoSignItem> signIinfoList = null;

    public RefreshUrlRespData() {
    }

    public RefreshUrlRespData(ArrayList<RefreshPhotoSignItem> signIinfoList) {
        this.signIinfoList = signIinfoList;
    }

    public void readFrom(JceInputStream _os) {
        this.signIinfoList = (ArrayList) _os.read(cache_signIinfoList, 0, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.signIinfoList, 0);
    }

    static {
        // A default item is put into the template list so the decoder knows each element is a
        // RefreshPhotoSignItem; the list is filled at class load, before any decode can run.
        RefreshPhotoSignItem item = new RefreshPhotoSignItem();
        cache_signIinfoList.add(item);
    }
}
