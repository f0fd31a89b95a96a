package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class RequestPushTipsActionResp extends JceStruct {
    public int retcode = 0;
    public String actionId = "";
    public String title = "";
    public String tips = "";
    public String tips2 = "";
    public String tips3 = "";
    public String buttonYes = "";
    public String buttonNo = "";
    public String bgUrl = "";
    public String jumpUrl = "";
    public String couponCode = "";
    public String itemEventReportContext = "";

    public RequestPushTipsActionResp() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.retcode, 0);
        if (this.actionId != null) {
            out.write(this.actionId, 1);
        }
        if (this.title != null) {
            out.write(this.title, 2);
        }
        if (this.tips != null) {
            out.write(this.tips, 3);
        }
        if (this.tips2 != null) {
            out.write(this.tips2, 4);
        }
        if (this.tips3 != null) {
            out.write(this.tips3, 5);
        }
        if (this.buttonYes != null) {
            out.write(this.buttonYes, 6);
        }
        if (this.buttonNo != null) {
            out.write(this.buttonNo, 7);
        }
        if (this.bgUrl != null) {
            out.write(this.bgUrl, 8);
        }
        if (this.jumpUrl != null) {
            out.write(this.jumpUrl, 9);
        }
        if (this.couponCode != null) {
            out.write(this.couponCode, 10);
        }
        if (this.itemEventReportContext != null) {
            out.write(this.itemEventReportContext, 11);
        }
    }

    public void readFrom(JceInputStream in) {
        this.retcode = in.read(this.retcode, 0, false);
        this.actionId = in.readString(1, false);
        this.title = in.readString(2, false);
        this.tips = in.readString(3, false);
        this.tips2 = in.readString(4, false);
        this.tips3 = in.readString(5, false);
        this.buttonYes = in.readString(6, false);
        this.buttonNo = in.readString(7, false);
        this.bgUrl = in.readString(8, false);
        this.jumpUrl = in.readString(9, false);
        this.couponCode = in.readString(10, false);
        this.itemEventReportContext = in.readString(11, false);
    }
}
