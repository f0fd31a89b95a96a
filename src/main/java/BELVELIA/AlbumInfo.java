/*
 * Describes one album and converts it to and from a JCE stream using tags 0 to 14. The album data
 * is its id, name, create and modify times, cover, photo count, several int flags, rule info,
 * group id, creator number and space. Tags 0 to 4 are required on read and the rest are optional.
 * writeTo emits the same tags in the same ascending order. It skips only the rule info (tag 9) and
 * the group id (tag 12) when they are null, so those two can be absent from a stream.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AlbumInfo extends JceStruct {

    /**
     * Shared prototypes passed to read for tags 4 and 9, telling the reader which struct type to
     * decode there.
     */
    static DownloadInfo cache_coverPic = new DownloadInfo();
    static SmartAlbumRuleInfo cache_smartAlbumRuleInfo = new SmartAlbumRuleInfo();
    static int cache_albumSource = 0;

    //唯一ID
    public int albumId = 0;
    public String name = "";

    //创建时间
    public int createDate = 0;

    //更新时间
    public int modifyDate = 0;

    //相册封面图
    public DownloadInfo coverPic = null;

    //相册中图片数量
    public int photoNum = 0;

    //相册类型
    public int albumType = 0;

    //相册中是否允许存在同名相册
    public int allowSameName = 0;

    //群相册的分享状态
    public int isShared = 0;

    //智能相册规则
    public SmartAlbumRuleInfo smartAlbumRuleInfo = null;

    //是否是智能相册
    public int isSmartAlbum = 0;

    //相册来源
    public int albumSource = 0;

    //群相册创建群组
    public String groupId = "";

    //群相册创建者UIN
    public long UIN = 0;

    //相册空间
    public long albumSpace = 0;

    public AlbumInfo() {
    }

    /**
     * Reads go in ascending tag order, matching the order writeTo emits. For the numeric optional
     * tags 5 to 14, an absent tag leaves the field at the value passed in.
     */
    public void readFrom(JceInputStream jceInputStream) {
        this.albumId = jceInputStream.read(this.albumId, 0, true);
        this.name = jceInputStream.readString(1, true);
        this.createDate = jceInputStream.read(this.createDate, 2, true);
        this.modifyDate = jceInputStream.read(this.modifyDate, 3, true);
        // The cover is required here, so a stream without tag 4 fails to decode, even though the
        // full constructor accepts any cover value.
        this.coverPic = (DownloadInfo) jceInputStream.read(cache_coverPic, 4, true);
        this.photoNum = jceInputStream.read(this.photoNum, 5, false);
        this.albumType = jceInputStream.read(this.albumType, 6, false);
        this.allowSameName = jceInputStream.read(this.allowSameName, 7, false);
        this.isShared = jceInputStream.read(this.isShared, 8, false);
        // The rule info is optional, because writeTo omits tag 9 whenever smartAlbumRuleInfo is
        // null.
        this.smartAlbumRuleInfo = (SmartAlbumRuleInfo) jceInputStream.read(cache_smartAlbumRuleInfo, 9, false);
        this.isSmartAlbum = jceInputStream.read(this.isSmartAlbum, 10, false);
        this.albumSource = jceInputStream.read(this.albumSource, 11, false);
        this.groupId = jceInputStream.readString(12, false);
        this.UIN = jceInputStream.read(this.UIN, 13, false);
        this.albumSpace = jceInputStream.read(this.albumSpace, 14, false);
    }

    /**
     * Tags 0 to 8, 10, 11, 13 and 14 are written without null checks. Only tags 9 and 12 are
     * guarded and can be dropped from the output.
     */
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.albumId, 0);
        jceOutputStream.write(this.name, 1);
        jceOutputStream.write(this.createDate, 2);
        jceOutputStream.write(this.modifyDate, 3);
        jceOutputStream.write(this.coverPic, 4);
        jceOutputStream.write(this.photoNum, 5);
        jceOutputStream.write(this.albumType, 6);
        jceOutputStream.write(this.allowSameName, 7);
        jceOutputStream.write(this.isShared, 8);
        if (null != this.smartAlbumRuleInfo) {
            jceOutputStream.write(this.smartAlbumRuleInfo, 9);
        }
        jceOutputStream.write(this.isSmartAlbum, 10);
        jceOutputStream.write(this.albumSource, 11);
        if (null != this.groupId) {
            jceOutputStream.write(this.groupId, 12);
        }
        jceOutputStream.write(this.UIN, 13);
        jceOutputStream.write(this.albumSpace, 14);
    }

    /**
     * Stores each argument as given, with no checks. Callers decide which optional fields to leave
     * null.
     */
    public AlbumInfo(int albumId, String name, int createDate, int modifyDate, DownloadInfo coverPic, int photoNum, int albumType, int allowSameName, int isShared, SmartAlbumRuleInfo smartAlbumRuleInfo, int isSmartAlbum, int albumSource, String groupId, long UIN, long albumSpace) {
        this.albumId = albumId;
        this.name = name;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
        this.coverPic = coverPic;
        this.photoNum = photoNum;
        this.albumType = albumType;
        this.allowSameName = allowSameName;
        this.isShared = isShared;
        this.smartAlbumRuleInfo = smartAlbumRuleInfo;
        this.isSmartAlbum = isSmartAlbum;
        this.albumSource = albumSource;
        this.groupId = groupId;
        this.UIN = UIN;
        this.albumSpace = albumSpace;
    }
}
