package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Jce struct: one coupon entry of the RightList answer to command 4817. Tags 0-26 follow the order
 * of the fields, every field is optional. The times are sent as decimal strings and discountOn and
 * amount in hundredths; WelfareApi converts them into ShowCoupon.
 */
public final class ItemInfo extends JceStruct
{
    public int couponId = 0;
    public java.lang.String couponName = "";
    public int sceneId = 0;
    public int status = 0;
    public java.lang.String groupId = "";
    public java.lang.String remark = "";
    public java.lang.String createTime = "";
    public java.lang.String updateTime = "";
    public java.lang.String effectTime = "";
    public java.lang.String loseEffectTime = "";
    public int product = 0;
    public int couponType = 0;
    public int platforms = 0;
    public java.lang.String doc1 = "";
    public java.lang.String doc2 = "";
    public java.lang.String doc3 = "";
    public java.lang.String pic1 = "";
    public java.lang.String pic2 = "";
    public java.lang.String pic3 = "";
    public java.lang.String expireTime = "";
    public int discountOn = 0;
    public int amount = 0;
    public int expireType = 0;
    public int expireDay = 0;
    public java.lang.String doc4 = "";
    public java.lang.String leftBtnDoc = "";
    public java.lang.String rightBtnDoc = "";

    public JceStruct newInit()
    {
        return new ItemInfo();
    }

    public void readFrom(JceInputStream _is)
    {
        this.couponId = _is.read(this.couponId, 0, false);
        this.couponName = _is.readString(1, false);
        this.sceneId = _is.read(this.sceneId, 2, false);
        this.status = _is.read(this.status, 3, false);
        this.groupId = _is.readString(4, false);
        this.remark = _is.readString(5, false);
        this.createTime = _is.readString(6, false);
        this.updateTime = _is.readString(7, false);
        this.effectTime = _is.readString(8, false);
        this.loseEffectTime = _is.readString(9, false);
        this.product = _is.read(this.product, 10, false);
        this.couponType = _is.read(this.couponType, 11, false);
        this.platforms = _is.read(this.platforms, 12, false);
        this.doc1 = _is.readString(13, false);
        this.doc2 = _is.readString(14, false);
        this.doc3 = _is.readString(15, false);
        this.pic1 = _is.readString(16, false);
        this.pic2 = _is.readString(17, false);
        this.pic3 = _is.readString(18, false);
        this.expireTime = _is.readString(19, false);
        this.discountOn = _is.read(this.discountOn, 20, false);
        this.amount = _is.read(this.amount, 21, false);
        this.expireType = _is.read(this.expireType, 22, false);
        this.expireDay = _is.read(this.expireDay, 23, false);
        this.doc4 = _is.readString(24, false);
        this.leftBtnDoc = _is.readString(25, false);
        this.rightBtnDoc = _is.readString(26, false);
    }

    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.couponId, 0);
        if (this.couponName != null) {
            _os.write(this.couponName, 1);
        }
        _os.write(this.sceneId, 2);
        _os.write(this.status, 3);
        if (this.groupId != null) {
            _os.write(this.groupId, 4);
        }
        if (this.remark != null) {
            _os.write(this.remark, 5);
        }
        if (this.createTime != null) {
            _os.write(this.createTime, 6);
        }
        if (this.updateTime != null) {
            _os.write(this.updateTime, 7);
        }
        if (this.effectTime != null) {
            _os.write(this.effectTime, 8);
        }
        if (this.loseEffectTime != null) {
            _os.write(this.loseEffectTime, 9);
        }
        _os.write(this.product, 10);
        _os.write(this.couponType, 11);
        _os.write(this.platforms, 12);
        if (this.doc1 != null) {
            _os.write(this.doc1, 13);
        }
        if (this.doc2 != null) {
            _os.write(this.doc2, 14);
        }
        if (this.doc3 != null) {
            _os.write(this.doc3, 15);
        }
        if (this.pic1 != null) {
            _os.write(this.pic1, 16);
        }
        if (this.pic2 != null) {
            _os.write(this.pic2, 17);
        }
        if (this.pic3 != null) {
            _os.write(this.pic3, 18);
        }
        if (this.expireTime != null) {
            _os.write(this.expireTime, 19);
        }
        _os.write(this.discountOn, 20);
        _os.write(this.amount, 21);
        _os.write(this.expireType, 22);
        _os.write(this.expireDay, 23);
        if (this.doc4 != null) {
            _os.write(this.doc4, 24);
        }
        if (this.leftBtnDoc != null) {
            _os.write(this.leftBtnDoc, 25);
        }
        if (this.rightBtnDoc != null) {
            _os.write(this.rightBtnDoc, 26);
        }
    }
}
