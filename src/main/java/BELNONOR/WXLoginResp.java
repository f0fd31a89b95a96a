/*
 * Carries a login reply. result, openId, UIN, loginkey, nickName and headUrl at tags 0 to 5 are
 * required when decoding, while tags 6 to 10 hold the optional loginType, productOpenId and
 * account status data. writeTo always emits the primitives but skips the two optional strings when
 * they are null, so the encoded tags line up with the required and optional flags in readFrom.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WXLoginResp extends JceStruct {
    /**
     * 结果码
     */
    public int result = 0;

    /**
     * 微信的openid
     */
    public String openId = "";

    /**
     * uin
     */
    public long UIN = 0L;

    /**
     * 服务器返回的session
     */
    public String loginkey = "";

    /**
     * 用户的微信昵称
     */
    public String nickName = "";

    /**
     * 用户的微信头像url
     */
    public String headUrl = "";

    /**
     * 登录类型
     */
    public int loginType = 0;

    /**
     * This string at tag 7 is optional on read and is left out of the output when null.
     */
    public String productOpenId = "";

    /**
     * 账户状态
     */
    public int accountStatus = 0;

    /**
     * 账户封号结束时间
     */
    public long accountStatusDate = 0L;

    /**
     * 账户封号结束时间字符串描述
     */
    public String accountStatusDateStr = "";

    public WXLoginResp() {
    }

    public WXLoginResp(int result, String openId, long UIN, String loginkey, String nickName, String headUrl, int loginType, String productOpenId, int accountStatus, long accountStatusDate, String accountStatusDateStr) {
        this.result = result;
        this.openId = openId;
        this.UIN = UIN;
        this.loginkey = loginkey;
        this.nickName = nickName;
        this.headUrl = headUrl;
        this.loginType = loginType;
        this.productOpenId = productOpenId;
        this.accountStatus = accountStatus;
        this.accountStatusDate = accountStatusDate;
        this.accountStatusDateStr = accountStatusDateStr;
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.result = jceInputStream.read(this.result, 0, true);
        this.openId = jceInputStream.readString(1, true);
        // UIN is read with the long overload, which matches the long write at tag 2 in writeTo.
        this.UIN = jceInputStream.read(this.UIN, 2, true);
        this.loginkey = jceInputStream.readString(3, true);
        this.nickName = jceInputStream.readString(4, true);
        this.headUrl = jceInputStream.readString(5, true);
        // From tag 6 on, every field is optional. For the primitives, the current value, 0 or 0L
        // for a fresh object, is returned when the tag is missing, so a stream that ends at tag 5
        // still decodes.
        this.loginType = jceInputStream.read(this.loginType, 6, false);
        this.productOpenId = jceInputStream.readString(7, false);
        this.accountStatus = jceInputStream.read(this.accountStatus, 8, false);
        this.accountStatusDate = jceInputStream.read(this.accountStatusDate, 9, false);
        this.accountStatusDateStr = jceInputStream.readString(10, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.result, 0);
        jceOutputStream.write(this.openId, 1);
        jceOutputStream.write(this.UIN, 2);
        jceOutputStream.write(this.loginkey, 3);
        jceOutputStream.write(this.nickName, 4);
        jceOutputStream.write(this.headUrl, 5);
        jceOutputStream.write(this.loginType, 6);
        // Null optional strings are skipped rather than written, which leaves tags 7 and 10
        // absent, and readFrom then treats them as missing.
        String productOpenId = this.productOpenId;
        if (productOpenId != null) {
            jceOutputStream.write(productOpenId, 7);
        }

        jceOutputStream.write(this.accountStatus, 8);
        jceOutputStream.write(this.accountStatusDate, 9);
        String accountStatusDateStr = this.accountStatusDateStr;
        if (accountStatusDateStr != null) {
            jceOutputStream.write(accountStatusDateStr, 10);
        }
    }

    static int cache_result;
}
