/*
 * Bundles a required list of photo entries (tag 0) with an optional list of albums (tag 1) for JCE
 * transfer. The static block seeds each prototype list with one empty element, which tells the
 * reader the element type to decode.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class AllPhotoListStruct extends JceStruct {

    static ArrayList<DownloadPhotoInfo> cache_photoList;
    static ArrayList<AlbumInfo> cache_albumInfoList;

    //图片信息
    public ArrayList<DownloadPhotoInfo> photoList = null;

    //相册信息
    public ArrayList<AlbumInfo> albumInfoList = null;

    public AllPhotoListStruct() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.photoList = (ArrayList) jceInputStream.read(cache_photoList, 0, true);
        this.albumInfoList = (ArrayList) jceInputStream.read(cache_albumInfoList, 1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.photoList, 0);
        // A null album list is left out of the output, and a reader then sees tag 1 as a missing
        // optional tag.
        if (null != this.albumInfoList) {
            jceOutputStream.write(this.albumInfoList, 1);
        }
    }

    public AllPhotoListStruct(ArrayList<DownloadPhotoInfo> photoList, ArrayList<AlbumInfo> albumInfoList) {
        this.photoList = photoList;
        this.albumInfoList = albumInfoList;
    }

    static {
        // Each prototype list holds one default element; the reader uses it only to learn the
        // element type.
        cache_photoList = new ArrayList();
        cache_photoList.add(new DownloadPhotoInfo());
        cache_albumInfoList = new ArrayList();
        cache_albumInfoList.add(new AlbumInfo());
    }
}
