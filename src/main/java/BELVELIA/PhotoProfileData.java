/*
 * Wraps a list of PhotoProfileItem records as one required JCE list field at tag 0, so encoding or
 * decoding it runs each item's own writeTo or readFrom in turn.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PhotoProfileData extends JceStruct {

    static ArrayList<PhotoProfileItem> cache_photoList = new ArrayList<>();
    public ArrayList<PhotoProfileItem> photoList = null;

    public PhotoProfileData() {
    }

    public PhotoProfileData(ArrayList<PhotoProfileItem> photoList) {
        this.photoList = photoList;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.photoList, 0);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.photoList = (ArrayList) jceInputStream.read(cache_photoList, 0, true);
    }

    static {
        // One default PhotoProfileItem is placed in the template at class load so readFrom can
        // tell the stream which struct type each list element is.
        cache_photoList.add(new PhotoProfileItem());
    }
}
