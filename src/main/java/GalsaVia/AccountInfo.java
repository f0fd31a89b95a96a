/*
 * Carries a user's identity strings and device details as a JCE struct that the request types
 * embed at their tag 0. readFrom and writeTo map each field to a fixed numeric tag, and both must
 * keep the same tag-to-field pairing for a peer to decode it.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AccountInfo extends JceStruct {
    /**
     * Shared sample instance passed to the stream reader so it knows which struct type to decode
     * at tag 3; no instance field is assigned to it.
     */
    static DeviceInfo cache_device_info;
    public String unionId;
    public String openId;
    public String login_key;
    public DeviceInfo device_info;
    public String teamId;

    static {
        AccountInfo.cache_device_info = new DeviceInfo();
    }

    public AccountInfo() {
        this.unionId = "";
        this.openId = "";
        this.login_key = "";
        this.device_info = null;
        this.teamId = "";
    }

    public void readFrom(final JceInputStream jceInputStream) {
        this.unionId = jceInputStream.readString(0, true);
        this.openId = jceInputStream.readString(1, true);
        this.login_key = jceInputStream.readString(2, true);
        this.device_info = (DeviceInfo) jceInputStream.read((JceStruct) AccountInfo.cache_device_info, 3, true);
        // teamId is the only optional field: tags 0 to 3 are read as required, and writeTo leaves
        // tag 4 out when teamId is null.
        this.teamId = jceInputStream.readString(4, false);
    }

    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.unionId, 0);
        jceOutputStream.write(this.openId, 1);
        jceOutputStream.write(this.login_key, 2);
        jceOutputStream.write((JceStruct) this.device_info, 3);
        if (this.teamId != null) {
            jceOutputStream.write(this.teamId, 4);
        }
    }

    /**
     * Arguments are stored as given, so null values replace the empty-string defaults set just
     * before.
     */
    public AccountInfo(final String unionId, final String openId, final String login_key, final DeviceInfo device_info, final String teamId) {
        this.unionId = "";
        this.openId = "";
        this.login_key = "";
        this.device_info = null;
        this.teamId = "";
        this.unionId = unionId;
        this.openId = openId;
        this.login_key = login_key;
        this.device_info = device_info;
        this.teamId = teamId;
    }
}
