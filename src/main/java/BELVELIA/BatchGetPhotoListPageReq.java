/*
 * Request for one page of the photo list, encoded as JCE tags 0 to 7. Tags 0 and 1 are required:
 * device info and the fetch type. The optional tags hold a compression flag, an update mark in
 * whole units, the page offset, the cloud photo count, a millisecond update mark and a proxy
 * block. The defaults make a new request ask for type 1 with compression on. writeTo writes every
 * tag except 7, which it writes only when agentInfo is set.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 获取图片列表请求
 */
public final class BatchGetPhotoListPageReq extends JceStruct {

    /**
     * Prototypes telling the reader which struct types to decode at tags 0 and 7.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();
    static int cache_getType = 0;
    static AgentInfo cache_agentInfo = new AgentInfo();

    public MobileInfo mobileInfo = null;

    //拉取类型
    public int getType = 1;

    //是否压缩返回
    public boolean isCompress = true;

    public int updateTime = 0;

    //分页偏移
    public int pageOffset = 0;

    //用户相册里图片数量
    public int cloudPhotoNum = 0;

    //分页偏移毫秒
    public long updateTimeMs = 0;

    //代理
    public AgentInfo agentInfo = null;

    public BatchGetPhotoListPageReq() {
    }

    /**
     * Tags 0 and 1 are required; for the numeric optional tags 2 to 6, an absent tag leaves the
     * field at its value on entry, such as isCompress staying true.
     */
    public void readFrom(JceInputStream jceInputStream) {
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
        this.getType = jceInputStream.read(this.getType, 1, true);
        this.isCompress = jceInputStream.read(this.isCompress, 2, false);
        this.updateTime = jceInputStream.read(this.updateTime, 3, false);
        this.pageOffset = jceInputStream.read(this.pageOffset, 4, false);
        this.cloudPhotoNum = jceInputStream.read(this.cloudPhotoNum, 5, false);
        // The millisecond mark sits at tag 6, beside the int updateTime at tag 3, so both can be
        // sent together.
        this.updateTimeMs = jceInputStream.read(this.updateTimeMs, 6, false);
        this.agentInfo = (AgentInfo) jceInputStream.read(cache_agentInfo, 7, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.mobileInfo, 0);
        jceOutputStream.write(this.getType, 1);
        jceOutputStream.write(this.isCompress, 2);
        jceOutputStream.write(this.updateTime, 3);
        jceOutputStream.write(this.pageOffset, 4);
        jceOutputStream.write(this.cloudPhotoNum, 5);
        jceOutputStream.write(this.updateTimeMs, 6);
        // A null agentInfo drops tag 7, and the reader then treats it as absent.
        if (null != this.agentInfo) {
            jceOutputStream.write(this.agentInfo, 7);
        }
    }

    /**
     * Sets every field directly, with no checks; pass null for agentInfo to leave tag 7 out.
     */
    public BatchGetPhotoListPageReq(MobileInfo mobileInfo, int getType, boolean isCompress, int updateTime, int pageOffset, int cloudPhotoNum, long updateTimeMs, AgentInfo agentInfo) {
        this.mobileInfo = mobileInfo;
        this.getType = getType;
        this.isCompress = isCompress;
        this.updateTime = updateTime;
        this.pageOffset = pageOffset;
        this.cloudPhotoNum = cloudPhotoNum;
        this.updateTimeMs = updateTimeMs;
        this.agentInfo = agentInfo;
    }
}
