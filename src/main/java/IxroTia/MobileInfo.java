/*
 * Device and login description encoded as sixteen JCE tags: tags 0 to 5 are required on read, and
 * tags 6 to 15 are optional. Fields are declared in a different order from their tags, so the tag
 * numbers in readFrom and writeTo set the wire layout, not the declaration order. readFrom and
 * writeTo must keep the same tag number for each field, or values land in the wrong field on the
 * other side.
 */
package IxroTia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MobileInfo extends JceStruct {

    static int cache_loginType = 0;
    static int cache_phoneType = 0;
    static int cache_productType = 0;
    public String mobileno = "";
    public String unionId = "";
    public String channel = "";
    public String openQQUnionId = "";
    public String openQQOpenId = "";
    public String version = "";
    public int phoneType = 0;
    public int loginType = 0;
    public String account = "";
    public String imei = "";
    public String loginkey = "";
    public String lc = "";
    public int versioncode = 0;
    public String guid = "";
    public String clientIp = "";
    public int productType = 0;

    public MobileInfo() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Tags 0 to 5 (phoneType, loginType, account, imei, loginkey and lc) are required, so a
        // stream lacking any of them fails to decode.
        this.phoneType = jceInputStream.read(this.phoneType, 0, true);
        this.loginType = jceInputStream.read(this.loginType, 1, true);
        this.account = jceInputStream.readString(2, true);
        this.imei = jceInputStream.readString(3, true);
        this.loginkey = jceInputStream.readString(4, true);
        this.lc = jceInputStream.readString(5, true);
        // From tag 6 on every field is optional: the int fields versioncode and productType keep
        // their current values when absent, while each string is overwritten with readString's
        // return value, since readString takes no fallback.
        this.version = jceInputStream.readString(6, false);
        this.versioncode = jceInputStream.read(this.versioncode, 7, false);
        this.guid = jceInputStream.readString(8, false);
        this.clientIp = jceInputStream.readString(9, false);
        this.productType = jceInputStream.read(this.productType, 10, false);
        this.mobileno = jceInputStream.readString(11, false);
        this.unionId = jceInputStream.readString(12, false);
        this.channel = jceInputStream.readString(13, false);
        this.openQQUnionId = jceInputStream.readString(14, false);
        this.openQQOpenId = jceInputStream.readString(15, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.phoneType, 0);
        jceOutputStream.write(this.loginType, 1);
        // The required strings at tags 2 to 5 are written without a null check, unlike the
        // optional ones below.
        jceOutputStream.write(this.account, 2);
        jceOutputStream.write(this.imei, 3);
        jceOutputStream.write(this.loginkey, 4);
        jceOutputStream.write(this.lc, 5);
        // Optional strings are guarded, so a null field leaves its tag out; the optional ints at
        // tags 7 and 10 are always written, so a default 0 still appears in the output.
        if (this.version != null) {
            jceOutputStream.write(this.version, 6);
        }
        jceOutputStream.write(this.versioncode, 7);
        if (this.guid != null) {
            jceOutputStream.write(this.guid, 8);
        }
        if (this.clientIp != null) {
            jceOutputStream.write(this.clientIp, 9);
        }
        jceOutputStream.write(this.productType, 10);
        if (this.mobileno != null) {
            jceOutputStream.write(this.mobileno, 11);
        }
        if (this.unionId != null) {
            jceOutputStream.write(this.unionId, 12);
        }
        if (this.channel != null) {
            jceOutputStream.write(this.channel, 13);
        }
        if (this.openQQUnionId != null) {
            jceOutputStream.write(this.openQQUnionId, 14);
        }
        if (this.openQQOpenId != null) {
            jceOutputStream.write(this.openQQOpenId, 15);
        }
    }

    /**
     * Parameters follow tag order 0 to 15 rather than the field declaration order, so positional
     * arguments must be matched against the tags.
     */
    public MobileInfo(int phoneType, int loginType, String account, String imei, String loginkey, String lc, String version, int versioncode, String guid, String clientIp, int productType, String mobileno, String unionId, String channel, String openQQUnionId, String openQQOpenId) {
        this.phoneType = phoneType;
        this.loginType = loginType;
        this.account = account;
        this.imei = imei;
        this.loginkey = loginkey;
        this.lc = lc;
        this.version = version;
        this.versioncode = versioncode;
        this.guid = guid;
        this.clientIp = clientIp;
        this.productType = productType;
        this.mobileno = mobileno;
        this.unionId = unionId;
        this.channel = channel;
        this.openQQUnionId = openQQUnionId;
        this.openQQOpenId = openQQOpenId;
    }
}
