/*
 * Pairs photo metadata with a long UIN and a string payload under required tags 0 to 2, read and
 * written in the same order. None of the three is null-checked in writeTo, so photoInfo and data
 * must not be null when it runs.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UploadPhotoToCosReq extends JceStruct {
    static PhotoInfo cache_photoInfo = new PhotoInfo();
    public PhotoInfo photoInfo = null;
    public long UIN = 0L;
    public String data = "";

    public UploadPhotoToCosReq() {
    }

    public UploadPhotoToCosReq(PhotoInfo photoInfo, long UIN, String data) {
        this.photoInfo = photoInfo;
        this.UIN = UIN;
        this.data = data;
    }

    public void readFrom(JceInputStream stream) {
        this.photoInfo = (PhotoInfo)stream.read(cache_photoInfo, 0, true);
        this.UIN = stream.read(this.UIN, 1, true);
        this.data = stream.readString(2, true);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.photoInfo, 0);
        stream.write(this.UIN, 1);
        stream.write(this.data, 2);
    }
}
