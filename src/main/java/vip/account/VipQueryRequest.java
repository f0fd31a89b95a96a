/*
 * JCE request struct sent by VipQueryService.fetchVipInfo. appType, uin and openId are required at
 * tags 0 to 2, and the nine remaining fields at tags 3 to 11 are optional. fetchVipInfo fills the
 * account fields from qqAccount and wxAccount and sets month, autoRenew and forceRefresh; source
 * and count keep their defaults.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VipQueryRequest extends JceStruct {
    public int appType = 0;
    public long uin = 0L;
    public String openId = "";
    public String accessToken = "";
    public String payToken = "";
    public String pfKey = "";
    /**
     * Non-empty default that fetchVipInfo never overrides, so every query it builds carries this
     * value.
     */
    public String source = "TXSJGJ_OPEN";
    public int count = 0;
    public String reserved = "";
    /**
     * Stays 0 unless fetchVipInfo is given a positive months count.
     */
    public int month = 0;
    public boolean autoRenew = false;
    public boolean forceRefresh = false;

    public VipQueryRequest() {
    }

    public void readFrom(JceInputStream _is) {
        this.appType = _is.read(this.appType, 0, true);
        this.uin = _is.read(this.uin, 1, true);
        this.openId = _is.readString(2, true);
        this.accessToken = _is.readString(3, false);
        this.payToken = _is.readString(4, false);
        this.pfKey = _is.readString(5, false);
        this.source = _is.readString(6, false);
        this.count = _is.read(this.count, 7, false);
        this.reserved = _is.readString(8, false);
        this.month = _is.read(this.month, 9, false);
        this.autoRenew = _is.read(this.autoRenew, 10, false);
        this.forceRefresh = _is.read(this.forceRefresh, 11, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.appType, 0);
        _os.write(this.uin, 1);
        _os.write(this.openId, 2);
        // String fields from tag 3 on are skipped when null. count, month and the two flags are
        // always written.
        if (this.accessToken != null) {
            _os.write(this.accessToken, 3);
        }

        if (this.payToken != null) {
            _os.write(this.payToken, 4);
        }

        if (this.pfKey != null) {
            _os.write(this.pfKey, 5);
        }

        if (this.source != null) {
            _os.write(this.source, 6);
        }

        _os.write(this.count, 7);
        if (this.reserved != null) {
            _os.write(this.reserved, 8);
        }

        _os.write(this.month, 9);
        _os.write(this.autoRenew, 10);
        _os.write(this.forceRefresh, 11);
    }

    /**
     * Assigns every argument unchanged; a null string here leaves its tag out of writeTo.
     */
    public VipQueryRequest(int appType, long uin, String openId, String accessToken, String payToken, String pfKey, String source, int count, String reserved, int month, boolean autoRenew, boolean forceRefresh) {
        this.appType = appType;
        this.uin = uin;
        this.openId = openId;
        this.accessToken = accessToken;
        this.payToken = payToken;
        this.pfKey = pfKey;
        this.source = source;
        this.count = count;
        this.reserved = reserved;
        this.month = month;
        this.autoRenew = autoRenew;
        this.forceRefresh = forceRefresh;
    }
}
