/*
 * Request carrying a MobileInfo (tag 0), a list of PhotoInfo (tag 1), an int op (tag 2) and an int
 * eGetType (tag 3). The first three tags are required on read and tag 3 is optional. writeTo
 * always writes all four tags.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SetPhotoReq extends JceStruct {
    static MobileInfo cache_mobileInfo;
    static ArrayList<PhotoInfo> cache_photoList;
    static int cache_eGetType;
    static int cache_op;
    public MobileInfo mobileInfo = null;
    public int op = 0;
    public ArrayList<PhotoInfo> photoList = null;
    public int eGetType = 0;

    public SetPhotoReq() {
    }

    public SetPhotoReq(MobileInfo mobileInfo, ArrayList<PhotoInfo> photoList, int op, int eGetType) {
        this.mobileInfo = mobileInfo;
        this.photoList = photoList;
        this.op = op;
        this.eGetType = eGetType;
    }

    public void readFrom(JceInputStream _os) {
        this.mobileInfo = (MobileInfo) _os.read((JceStruct) cache_mobileInfo, 0, true);
        this.photoList = (ArrayList) _os.read(cache_photoList, 1, true);
        this.op = _os.read(this.op, 2, true);
        // Tag 3 may be missing from the input; the current eGetType value, 0 on a new object, is
        // then kept.
        this.eGetType = _os.read(this.eGetType, 3, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write((JceStruct) this.mobileInfo, 0);
        _os.write(this.photoList, 1);
        _os.write(this.op, 2);
        _os.write(this.eGetType, 3);
    }

    static {
        MobileInfo mobileInfo = new MobileInfo();
        cache_mobileInfo = mobileInfo;
        ArrayList<PhotoInfo> arrayList = new ArrayList<>();
        cache_photoList = arrayList;
        PhotoInfo info = new PhotoInfo();
        // The photo-list template gets one PhotoInfo so the decoder knows the element type, while
        // MobileInfo has its own single template instance.
        cache_photoList.add(info);
        cache_op = 0;
        cache_eGetType = 0;
    }
}
