/*
 * Describes one album as a JCE struct: its id, name, creation and modification times, cover
 * picture, photo count, space figure and an optional signature. Each field has a fixed tag from 0
 * to 7, and readFrom and writeTo walk them in the same order. Only signInfo at tag 7 is optional,
 * and CreateAlbumResp and GetAlbumInfoResp carry this struct in their replies.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AlbumInfo extends JceStruct {
    /**
     * Sample instances handed to the reader to name the struct types decoded at tags 4 and 7;
     * every AlbumInfo shares them.
     */
    static DownloadInfo cache_coverPic;
    static SignInfo cache_signInfo;
    public int albumId;
    public String name;
    public long createDate;
    public long modifyDate;
    public DownloadInfo coverPic;
    public int photoNum;
    public long albumSpace;
    public SignInfo signInfo;

    static {
        AlbumInfo.cache_coverPic = new DownloadInfo();
        AlbumInfo.cache_signInfo = new SignInfo();
    }

    public AlbumInfo() {
        this.albumId = 0;
        this.name = "";
        this.createDate = 0L;
        this.modifyDate = 0L;
        this.coverPic = null;
        this.photoNum = 0;
        this.albumSpace = 0L;
        this.signInfo = null;
    }

    public void readFrom(final JceInputStream jceInputStream) {
        // For primitive reads the current field value, 0 on a fresh instance, is passed in as the
        // default for that read.
        this.albumId = jceInputStream.read(this.albumId, 0, true);
        this.name = jceInputStream.readString(1, true);
        this.createDate = jceInputStream.read(this.createDate, 2, true);
        this.modifyDate = jceInputStream.read(this.modifyDate, 3, true);
        this.coverPic = (DownloadInfo) jceInputStream.read((JceStruct) AlbumInfo.cache_coverPic, 4, true);
        this.photoNum = jceInputStream.read(this.photoNum, 5, true);
        this.albumSpace = jceInputStream.read(this.albumSpace, 6, true);
        // signInfo is read with the required flag false, matching writeTo, which leaves tag 7 out
        // when signInfo is null.
        this.signInfo = (SignInfo) jceInputStream.read((JceStruct) AlbumInfo.cache_signInfo, 7, false);
    }

    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.albumId, 0);
        jceOutputStream.write(this.name, 1);
        jceOutputStream.write(this.createDate, 2);
        jceOutputStream.write(this.modifyDate, 3);
        // coverPic is written without a null check because readFrom treats tag 4 as required.
        jceOutputStream.write((JceStruct) this.coverPic, 4);
        jceOutputStream.write(this.photoNum, 5);
        jceOutputStream.write(this.albumSpace, 6);
        if (this.signInfo != null) {
            jceOutputStream.write((JceStruct) this.signInfo, 7);
        }
    }

    /**
     * All eight arguments are copied in as given; the defaults assigned first are immediately
     * overwritten.
     */
    public AlbumInfo(final int albumId, final String name, final long createDate, final long modifyDate, final DownloadInfo coverPic, final int photoNum, final long albumSpace, final SignInfo signInfo) {
        this.albumId = 0;
        this.name = "";
        this.createDate = 0L;
        this.modifyDate = 0L;
        this.coverPic = null;
        this.photoNum = 0;
        this.albumSpace = 0L;
        this.signInfo = null;
        this.albumId = albumId;
        this.name = name;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
        this.coverPic = coverPic;
        this.photoNum = photoNum;
        this.albumSpace = albumSpace;
        this.signInfo = signInfo;
    }
}
