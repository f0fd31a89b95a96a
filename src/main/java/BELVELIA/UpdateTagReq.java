/*
 * Request that sends a list of PhotoInfo records with the caller's MobileInfo as required tags 0
 * and 1. Both are decoded through static prototypes and written back in the same order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class UpdateTagReq extends JceStruct {
    static MobileInfo cache_mobileInfo = new MobileInfo();
    /**
     * The static block seeds this list with one empty PhotoInfo so the reader decodes each element
     * as a PhotoInfo. The empty MobileInfo above plays the same role for tag 0.
     */
    static ArrayList<PhotoInfo> cache_photoList = new ArrayList<>();

    static {
        cache_photoList.add(new PhotoInfo());
    }

    public MobileInfo mobileInfo = null;
    public ArrayList<PhotoInfo> photoList = null;

    public UpdateTagReq() {

    }

    public UpdateTagReq(MobileInfo mobileInfo, ArrayList<PhotoInfo> photoList) {
        this.mobileInfo = mobileInfo;
        this.photoList = photoList;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
        this.photoList = (ArrayList) jceInputStream.read(cache_photoList, 1, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.mobileInfo, 0);
        jceOutputStream.write(this.photoList, 1);
    }
}
