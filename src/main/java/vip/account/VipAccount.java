/*
 * JCE struct that describes one account. vipType, uin and openId form the required core at tags 0
 * to 2, and eleven optional fields follow at tags 3 to 13. readFrom and writeTo use the same tag
 * for each field, so both must change together when a field is added or moved. VipAccountHolder
 * and VipAccountMessage embed it at their tag 0.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VipAccount extends JceStruct
{
    /**
     * Field initializers act as defaults. The optional int reads at tags 5 and 6 pass in the
     * current field value, and the stream keeps that value when the tag is absent.
     */
    public int vipType = 0;
    public long uin = 0L;
    public String openId = "";
    public String nickName = "";
    public String avatarUrl = "";
    public int level = 0;
    public int expireDays = 0;
    public String appId = "";
    public String channel = "";
    public String extra = "";
    public String sessionKey = "";
    public String deviceId = "";
    public String clientVersion = "";
    public String remark = "";

    public VipAccount()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        this.vipType = _is.read(this.vipType, 0, true);
        this.uin = _is.read(this.uin, 1, true);
        this.openId = _is.readString(2, true);
        this.nickName = _is.readString(3, false);
        this.avatarUrl = _is.readString(4, false);
        this.level = _is.read(this.level, 5, false);
        this.expireDays = _is.read(this.expireDays, 6, false);
        this.appId = _is.readString(7, false);
        this.channel = _is.readString(8, false);
        this.extra = _is.readString(9, false);
        this.sessionKey = _is.readString(10, false);
        this.deviceId = _is.readString(11, false);
        this.clientVersion = _is.readString(12, false);
        this.remark = _is.readString(13, false);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.vipType, 0);
        _os.write(this.uin, 1);
        _os.write(this.openId, 2);

        // Only the strings from tag 3 on are null-checked, and a null one writes no tag. level and
        // expireDays at tags 5 and 6 are always written.
        if (this.nickName != null)
            _os.write(this.nickName, 3);

        if (this.avatarUrl != null)
            _os.write(this.avatarUrl, 4);

        _os.write(this.level, 5);
        _os.write(this.expireDays, 6);

        if (this.appId != null)
            _os.write(this.appId, 7);

        if (this.channel != null)
            _os.write(this.channel, 8);

        if (this.extra != null)
            _os.write(this.extra, 9);

        if (this.sessionKey != null)
            _os.write(this.sessionKey, 10);

        if (this.deviceId != null)
            _os.write(this.deviceId, 11);

        if (this.clientVersion != null)
            _os.write(this.clientVersion, 12);

        if (this.remark != null)
            _os.write(this.remark, 13);
    }

    /**
     * Stores every argument as given, so a null passed for an optional string means that tag is
     * left out on write.
     */
    public VipAccount(int vipType, long uin, String openId, String nickName, String avatarUrl, int level, int expireDays, String appId, String channel, String extra, String sessionKey, String deviceId, String clientVersion, String remark)
    {
        this.vipType = vipType;
        this.uin = uin;
        this.openId = openId;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
        this.level = level;
        this.expireDays = expireDays;
        this.appId = appId;
        this.channel = channel;
        this.extra = extra;
        this.sessionKey = sessionKey;
        this.deviceId = deviceId;
        this.clientVersion = clientVersion;
        this.remark = remark;
    }
}
