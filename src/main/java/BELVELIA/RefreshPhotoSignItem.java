/*
 * Holds four PhotoSignInfo records and an int flag for one photo, and converts them to and from
 * the JCE tagged binary format. readFrom decodes tags 0 to 4 in order, all marked required, and
 * passes the static cache_ instances as type templates. writeTo emits the same fields under the
 * same tag numbers, so the two methods must change together.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RefreshPhotoSignItem extends JceStruct {
    static PhotoSignInfo cache_commonSignInfo;
    static PhotoSignInfo cache_originSign;
    static PhotoSignInfo cache_previewSign;
    static PhotoSignInfo cache_thumbnailSign;
    public PhotoSignInfo commonSignInfo = null;
    public PhotoSignInfo originSign = null;
    public PhotoSignInfo previewSign = null;
    public int signFlag = 0;
    public PhotoSignInfo thumbnailSign = null;

    public RefreshPhotoSignItem() {
    }

    public RefreshPhotoSignItem(PhotoSignInfo originSign, PhotoSignInfo previewSign, PhotoSignInfo thumbnailSign, PhotoSignInfo commonSignInfo, int signFlag) {
        this.originSign = originSign;
        this.previewSign = previewSign;
        this.thumbnailSign = thumbnailSign;
        this.commonSignInfo = commonSignInfo;
        this.signFlag = signFlag;
    }

    /**
     * Each struct read is given a shared static template rather than the current field, so the
     * template only tells the decoder which type to build. The true argument makes every tag here
     * mandatory.
     */
    public void readFrom(JceInputStream _os) {
        this.originSign = (PhotoSignInfo) _os.read((JceStruct) cache_originSign, 0, true);
        this.previewSign = (PhotoSignInfo) _os.read((JceStruct) cache_previewSign, 1, true);
        this.thumbnailSign = (PhotoSignInfo) _os.read((JceStruct) cache_thumbnailSign, 2, true);
        this.commonSignInfo = (PhotoSignInfo) _os.read((JceStruct) cache_commonSignInfo, 3, true);
        this.signFlag = _os.read(this.signFlag, 4, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write((JceStruct) this.originSign, 0);
        _os.write((JceStruct) this.previewSign, 1);
        _os.write((JceStruct) this.thumbnailSign, 2);
        _os.write((JceStruct) this.commonSignInfo, 3);
        _os.write(this.signFlag, 4);
    }

    static {
        // One template instance per struct field, created once at class load, before any readFrom
        // can run.
        PhotoSignInfo photoSignInfo = new PhotoSignInfo();
        cache_originSign = photoSignInfo;
        PhotoSignInfo photoSignInfo2 = new PhotoSignInfo();
        cache_previewSign = photoSignInfo2;
        PhotoSignInfo photoSignInfo3 = new PhotoSignInfo();
        cache_thumbnailSign = photoSignInfo3;
        PhotoSignInfo photoSignInfo4 = new PhotoSignInfo();
        cache_commonSignInfo = photoSignInfo4;
    }
}
