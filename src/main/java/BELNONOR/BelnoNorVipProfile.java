/*
 * Holds one account's VIP profile as a JCE struct and converts it to and from JCE's tagged binary
 * form. readFrom and writeTo must agree on each field's tag: 0 account, 1 buyList, 2 qqVipLog, 3
 * transferAccount, 4 vipType and 5 couponList. Tags 0 and 1 are required on read and are always
 * written; the rest are optional on read, and writeTo skips the object-valued ones when they are
 * null. The static cache fields are built once, shared by every instance, and passed to the reader
 * so it knows which type to build for each list and struct tag.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class BelnoNorVipProfile extends JceStruct
{
    public String account;
    public ArrayList<BelnoNorProductBuyLog> buyList;
    public QQVipBuyLog qqVipLog;
    public String transferAccount;
    public int vipType;
    public CouponCodeList couponList;
    static ArrayList<BelnoNorProductBuyLog> cache_buyList;
    static QQVipBuyLog cache_qqVipLog;
    static int cache_vipType;
    static CouponCodeList cache_couponList;
    
    public void readFrom(final JceInputStream inputStream) {
        this.account = inputStream.readString(0, true);
        // The one-element cache_buyList serves only as a type template, so the reader knows the
        // list holds BelnoNorProductBuyLog entries.
        this.buyList = (ArrayList<BelnoNorProductBuyLog>)inputStream.read((Object)BelnoNorVipProfile.cache_buyList, 1, true);
        this.qqVipLog = (QQVipBuyLog)inputStream.read((JceStruct)BelnoNorVipProfile.cache_qqVipLog, 2, false);
        this.transferAccount = inputStream.readString(3, false);
        // Passing the current vipType as the default means a stream without tag 4 leaves the field
        // unchanged, which is 0 for a newly built profile.
        this.vipType = inputStream.read(this.vipType, 4, false);
        this.couponList = (CouponCodeList)inputStream.read((JceStruct)BelnoNorVipProfile.cache_couponList, 5, false);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.account, 0);
        jceOutputStream.write(this.buyList, 1);
        // Optional object tags are written only when set; for example, a profile with qqVipLog and
        // couponList both null writes tags 0, 1, 3 and 4 only.
        if (this.qqVipLog != null) {
            jceOutputStream.write((JceStruct)this.qqVipLog, 2);
        }
        if (this.transferAccount != null) {
            jceOutputStream.write(this.transferAccount, 3);
        }
        jceOutputStream.write(this.vipType, 4);
        if (this.couponList != null) {
            jceOutputStream.write((JceStruct)this.couponList, 5);
        }
    }
    
    /**
     * account and transferAccount start as empty strings, while buyList and both struct fields
     * start null until they are assigned or read.
     */
    public BelnoNorVipProfile() {
        this.account = "";
        this.buyList = null;
        this.qqVipLog = null;
        this.transferAccount = "";
        this.vipType = 0;
        this.couponList = null;
    }
    
    public BelnoNorVipProfile(final String account, final ArrayList<BelnoNorProductBuyLog> buyList, final QQVipBuyLog qqVipLog, final String transferAccount, final int vipType, final CouponCodeList couponList) {
        this.account = account;
        this.buyList = buyList;
        this.qqVipLog = qqVipLog;
        this.transferAccount = transferAccount;
        this.vipType = vipType;
        this.couponList = couponList;
    }
    
    static {
        BelnoNorVipProfile.cache_buyList = new ArrayList<BelnoNorProductBuyLog>();
        final BelnoNorProductBuyLog elem = new BelnoNorProductBuyLog();
        BelnoNorVipProfile.cache_buyList.add(elem);
        BelnoNorVipProfile.cache_qqVipLog = new QQVipBuyLog();
        BelnoNorVipProfile.cache_vipType = 0;
        BelnoNorVipProfile.cache_couponList = new CouponCodeList();
    }
}
