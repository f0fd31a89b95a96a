/*
 * JCE struct for one itemList entry of VipQueryResponse, with five required fields at tags 0 to 4,
 * each written unconditionally. VipQueryService turns each entry into a VIPPlusInfo by copying
 * time, isValid, name and score; type is not copied.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VipItem extends JceStruct {
    public int type = 0;
    /**
     * Long at tag 1; VipQueryService stores it as the entry's expireTime.
     */
    public long time = 0L;
    public boolean isValid = false;
    public String name = "";
    public int score = 0;

    public VipItem() {
    }

    public void readFrom(JceInputStream _is) {
        this.type = _is.read(this.type, 0, true);
        this.time = _is.read(this.time, 1, true);
        this.isValid = _is.read(this.isValid, 2, true);
        this.name = _is.readString(3, true);
        this.score = _is.read(this.score, 4, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.type, 0);
        _os.write(this.time, 1);
        _os.write(this.isValid, 2);
        _os.write(this.name, 3);
        _os.write(this.score, 4);
    }

    public VipItem(int type, long time, boolean isValid, String name, int score) {
        this.type = type;
        this.time = time;
        this.isValid = isValid;
        this.name = name;
        this.score = score;
    }
}
