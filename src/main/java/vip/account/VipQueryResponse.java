/*
 * JCE reply to the VIP query. ret, seq, startTime and endTime are required at tags 0 to 3. The
 * flag, message, three counters and three lists at tags 4 to 11 are optional. VipQueryService
 * copies these into a VIPInfo, turning itemList entries into VIPPlusInfo, rewardList entries into
 * SVipInfo, and tagList into usedGroupIdList. Static one-element lists serve as read templates for
 * the list element types.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class VipQueryResponse extends JceStruct {
    public int ret = 0;
    public int seq = 0;
    public long startTime = 0L;
    public long endTime = 0L;
    public boolean hasMore = false;
    public String message = "";
    public int pageSize = 0;
    /**
     * Defaults to 3, and the value survives a read when tag 7 is absent, because the optional read
     * returns the current value. VipQueryService then reports maxInvitedCount as 3.
     */
    public int pageNo = 3;
    public int total = 0;
    public ArrayList<VipItem> itemList = null;
    public ArrayList<VipServiceItem> rewardList = null;
    public ArrayList<String> tagList = null;

    public VipQueryResponse() {
    }

    public void readFrom(JceInputStream _is) {
        this.ret = _is.read(this.ret, 0, true);
        this.seq = _is.read(this.seq, 1, true);
        this.startTime = _is.read(this.startTime, 2, true);
        this.endTime = _is.read(this.endTime, 3, true);
        this.hasMore = _is.read(this.hasMore, 4, false);
        this.message = _is.readString(5, false);
        this.pageSize = _is.read(this.pageSize, 6, false);
        this.pageNo = _is.read(this.pageNo, 7, false);
        this.total = _is.read(this.total, 8, false);
        // Each list read passes a static template list whose element gives the stream the type to
        // decode.
        this.itemList = (ArrayList)_is.read(defaultItemList, 9, false);
        this.rewardList = (ArrayList)_is.read(defaultRewardList, 10, false);
        this.tagList = (ArrayList)_is.read(defaultTagList, 11, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.ret, 0);
        _os.write(this.seq, 1);
        _os.write(this.startTime, 2);
        _os.write(this.endTime, 3);
        _os.write(this.hasMore, 4);
        if (this.message != null) {
            _os.write(this.message, 5);
        }

        _os.write(this.pageSize, 6);
        _os.write(this.pageNo, 7);
        _os.write(this.total, 8);
        // A null list or a null message is left out of the output; the int, long and boolean
        // fields are always written.
        if (this.itemList != null) {
            _os.write(this.itemList, 9);
        }

        if (this.rewardList != null) {
            _os.write(this.rewardList, 10);
        }

        if (this.tagList != null) {
            _os.write(this.tagList, 11);
        }

    }

    public VipQueryResponse(int ret, int seq, long startTime, long endTime, boolean hasMore, String message, int pageSize, int pageNo, int total, ArrayList<VipItem> itemList, ArrayList<VipServiceItem> rewardList, ArrayList<String> tagList) {
        this.ret = ret;
        this.seq = seq;
        this.startTime = startTime;
        this.endTime = endTime;
        this.hasMore = hasMore;
        this.message = message;
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.total = total;
        this.itemList = itemList;
        this.rewardList = rewardList;
        this.tagList = tagList;
    }

    static ArrayList<VipItem> defaultItemList = new ArrayList();
    static ArrayList<VipServiceItem> defaultRewardList;
    static ArrayList<String> defaultTagList;

    static {
        VipItem defaultItem = new VipItem();
        defaultItemList.add(defaultItem);
        defaultRewardList = new ArrayList();
        VipServiceItem defaultReward = new VipServiceItem();
        defaultRewardList.add(defaultReward);
        defaultTagList = new ArrayList();
        String defaultTag = "";
        defaultTagList.add(defaultTag);
    }
}
