/*
 * Reply to a photo-list page request, encoded as JCE tags 0 to 9. Required tags 0 to 4 hold a
 * return code, a byte payload of photo and album data, the reply's update time, and the page
 * offset and length. Optional tags 5 to 9 hold a flag to clear local data, the server time,
 * recycle-bin and transfer expiry times and a millisecond update mark. writeTo writes all ten tags
 * with no null checks.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 获取图片列表回复
 */
public final class BatchGetPhotoListPageResp extends JceStruct {

    static int cache_retCode;
    static byte[] cache_photoData;

    //错误码
    public int retCode = 0;

    //照片和相册信息
    public byte[] photoData = null;

    //返回时间
    public int updateTime = 0;

    //分页offset
    public int pageOffset = 0;

    //分页每页大小
    public int pageLength = 0;

    //是否需要清除本地数据
    public boolean needToCleanLocalData = false;

    //服务器时间
    public long serverDate = 0;

    //回收站照片的过期时间
    public long recycleExpireTime = 0;

    //导出云盘的过期时间
    public long transferExpireTime = 0;

    //分页offset毫秒
    public long updateTimeMs = 0;

    public BatchGetPhotoListPageResp() {
    }

    /**
     * Tags 0 to 4 are required, so a stream that lacks any of them fails to decode.
     */
    public void readFrom(JceInputStream jceInputStream) {
        this.retCode = jceInputStream.read(this.retCode, 0, true);
        // The payload is read as raw bytes; its inner layout is not decoded here.
        this.photoData = jceInputStream.read(cache_photoData, 1, true);
        this.updateTime = jceInputStream.read(this.updateTime, 2, true);
        this.pageOffset = jceInputStream.read(this.pageOffset, 3, true);
        this.pageLength = jceInputStream.read(this.pageLength, 4, true);
        // Optional tags 5 to 9 keep the values passed in when absent, for example
        // needToCleanLocalData staying false.
        this.needToCleanLocalData = jceInputStream.read(this.needToCleanLocalData, 5, false);
        this.serverDate = jceInputStream.read(this.serverDate, 6, false);
        this.recycleExpireTime = jceInputStream.read(this.recycleExpireTime, 7, false);
        this.transferExpireTime = jceInputStream.read(this.transferExpireTime, 8, false);
        this.updateTimeMs = jceInputStream.read(this.updateTimeMs, 9, false);
    }

    /**
     * Writes in the same ascending tag order that readFrom reads.
     */
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retCode, 0);
        jceOutputStream.write(this.photoData, 1);
        jceOutputStream.write(this.updateTime, 2);
        jceOutputStream.write(this.pageOffset, 3);
        jceOutputStream.write(this.pageLength, 4);
        jceOutputStream.write(this.needToCleanLocalData, 5);
        jceOutputStream.write(this.serverDate, 6);
        jceOutputStream.write(this.recycleExpireTime, 7);
        jceOutputStream.write(this.transferExpireTime, 8);
        jceOutputStream.write(this.updateTimeMs, 9);
    }

    public BatchGetPhotoListPageResp(int retCode, byte[] photoData, int updateTime, int pageOffset, int pageLength, boolean needToCleanLocalData, long serverDate, long recycleExpireTime, long transferExpireTime, long updateTimeMs) {
        this.retCode = retCode;
        this.photoData = photoData;
        this.updateTime = updateTime;
        this.pageOffset = pageOffset;
        this.pageLength = pageLength;
        this.needToCleanLocalData = needToCleanLocalData;
        this.serverDate = serverDate;
        this.recycleExpireTime = recycleExpireTime;
        this.transferExpireTime = transferExpireTime;
        this.updateTimeMs = updateTimeMs;
    }

    static {
        // A one-byte prototype that marks tag 1 as a byte array for the reader.
        cache_photoData = new byte[1];
        cache_photoData[0] = 0;
    }
}
