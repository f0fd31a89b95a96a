/*
 * JCE struct for one rewardList entry of VipQueryResponse: five required fields at tags 0 to 4,
 * plus an optional TextValue at tag 5 read through the static defaultExtra template.
 * VipQueryService maps ret to memberType, uin to expireTime and type to memberStatus, and lists
 * only entries whose ret is 4.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VipServiceItem extends JceStruct {
    public int ret = 0;
    public long uin = 0L;
    public boolean isVip = false;
    public String name = "";
    public int type = 0;
    public TextValue extra = null;

    public VipServiceItem() {
    }

    public void readFrom(JceInputStream _is) {
        this.ret = _is.read(this.ret, 0, true);
        this.uin = _is.read(this.uin, 1, true);
        this.isVip = _is.read(this.isVip, 2, true);
        this.name = _is.readString(3, true);
        this.type = _is.read(this.type, 4, true);
        this.extra = (TextValue)_is.read(defaultExtra, 5, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.ret, 0);
        _os.write(this.uin, 1);
        _os.write(this.isVip, 2);
        _os.write(this.name, 3);
        _os.write(this.type, 4);
        // A null extra writes no tag 5, which matches its optional read.
        if (this.extra != null) {
            _os.write(this.extra, 5);
        }

    }

    public VipServiceItem(int ret, long uin, boolean isVip, String name, int type, TextValue extra) {
        this.ret = ret;
        this.uin = uin;
        this.isVip = isVip;
        this.name = name;
        this.type = type;
        this.extra = extra;
    }

    static TextValue defaultExtra = new TextValue();
}
