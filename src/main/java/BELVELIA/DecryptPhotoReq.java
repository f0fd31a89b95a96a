/*
 * Request sending a MobileInfo at tag 0 and a list of MovePhotoItem entries at tag 1. Both are
 * required when read and both are always written.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class DecryptPhotoReq extends JceStruct {
    static MobileInfo cache_mobileInfo = new MobileInfo();
    /**
     * Holds a single MovePhotoItem, added in the static block, so the JCE reader knows the element
     * type when it decodes the list at tag 1.
     */
    static ArrayList<MovePhotoItem> cache_movePhotoList = new ArrayList();
    public MobileInfo mobileInfo = null;
    public ArrayList<MovePhotoItem> movePhotoList = null;

    public DecryptPhotoReq() {
    }

    public void readFrom(JceInputStream stream) {
        this.mobileInfo = (MobileInfo) stream.read(cache_mobileInfo, 0, true);
        this.movePhotoList = (ArrayList) stream.read(cache_movePhotoList, 1, true);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.mobileInfo, 0);
        stream.write(this.movePhotoList, 1);
    }

    public DecryptPhotoReq(MobileInfo mobileInfo, ArrayList<MovePhotoItem> movePhotoList) {
        this.mobileInfo = mobileInfo;
        this.movePhotoList = movePhotoList;
    }

    static {
        cache_movePhotoList.add(new MovePhotoItem());
    }
}
