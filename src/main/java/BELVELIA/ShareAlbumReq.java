/*
 * Request combining a MobileInfo (tag 0), an AlbumInfo (tag 1) and a list of PhotoInfo (tag 2),
 * all required. readFrom decodes them with class-level templates, and writeTo emits the same tags
 * in the same order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ShareAlbumReq extends JceStruct {
    static AlbumInfo cache_albumInfo;
    static MobileInfo cache_mobileInfo;
    static ArrayList<PhotoInfo> cache_photoList;
    public AlbumInfo albumInfo = null;
    public MobileInfo mobileInfo = null;
    public ArrayList<PhotoInfo> photoList = null;

    public ShareAlbumReq() {
    }

    public ShareAlbumReq(MobileInfo mobileInfo, AlbumInfo albumInfo, ArrayList<PhotoInfo> photoList) {
        this.mobileInfo = mobileInfo;
        this.albumInfo = albumInfo;
        this.photoList = photoList;
    }

    public void readFrom(JceInputStream _os) {
        // The templates, not the instance fields, are handed to the decoder, so readFrom does not
        // depend on the fields being set beforehand.
        this.mobileInfo = (MobileInfo) _os.read((JceStruct) cache_mobileInfo, 0, true);
        this.albumInfo = (AlbumInfo) _os.read((JceStruct) cache_albumInfo, 1, true);
        this.photoList = (ArrayList) _os.read(cache_photoList, 2, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write((JceStruct) this.mobileInfo, 0);
        _os.write((JceStruct) this.albumInfo, 1);
        _os.write(this.photoList, 2);
    }

    static {
        MobileInfo mobileInfo = new MobileInfo();
        cache_mobileInfo = mobileInfo;
        AlbumInfo albumInfo = new AlbumInfo();
        cache_albumInfo = albumInfo;
        ArrayList<PhotoInfo> arrayList = new ArrayList<>();
        cache_photoList = arrayList;
        PhotoInfo info = new PhotoInfo();
        // One PhotoInfo in the template list marks the list's element type for decoding.
        cache_photoList.add(info);
    }
}
