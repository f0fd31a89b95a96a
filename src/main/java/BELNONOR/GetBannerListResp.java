/*
 * Reply struct for a paged list: a return code, a next index, a total count, an optional list of
 * TopicBanner entries and an optional long cacheValidTime, under JCE tags 0 to 4. The three ints
 * are required. The list and the cache time may be absent when the struct is read.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 获取header栏list回复
 */

public final class GetBannerListResp extends JceStruct {

    static ArrayList<TopicBanner> cache_topicBanners;

    static {
        // One-element prototype that tells the reader the element type to decode for tag 3.
        cache_topicBanners = new ArrayList<TopicBanner>();
        TopicBanner temp = new TopicBanner();
        cache_topicBanners.add(temp);
    }

    //返回码
    public int retCode = 0;

    //下一次请求应使用的index
    public int nextIndex = 0;

    //所有banner项的总个数
    public int total = 0;

    //返回的banner项列表
    public ArrayList<TopicBanner> topicBanners = null;

    //缓存有效时间
    public long cacheValidTime = 0;

    public GetBannerListResp() {
        //EMPTY
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.retCode = jceInputStream.read(this.retCode, 0, true);
        this.nextIndex = jceInputStream.read(this.nextIndex, 1, true);
        this.total = jceInputStream.read(this.total, 2, true);
        this.topicBanners = (ArrayList<TopicBanner>) jceInputStream.read((Object) cache_topicBanners, 3, false);
        // A stream without tag 4 leaves cacheValidTime at its current value, which is 0 for a
        // fresh instance.
        this.cacheValidTime = jceInputStream.read(this.cacheValidTime, 4, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retCode, 0);
        jceOutputStream.write(this.nextIndex, 1);
        jceOutputStream.write(this.total, 2);
        if (null != this.topicBanners) {
            jceOutputStream.write(this.topicBanners, 3);
        }
        // Unlike the list, the long is always written, so output from this class always contains
        // tag 4.
        jceOutputStream.write(this.cacheValidTime, 4);
    }

    public GetBannerListResp(int retCode, int nextIndex, int total, ArrayList<TopicBanner> topicBanners, long cacheValidTime) {
        this.retCode = retCode;
        this.nextIndex = nextIndex;
        this.total = total;
        this.topicBanners = topicBanners;
        this.cacheValidTime = cacheValidTime;
    }
}
