/*
 * Describes the client device as a JCE struct nested at tag 3 of AccountInfo: a long version code,
 * an int platform, and strings for lc, imei, guid, device name and device version. Tags 0 to 4 are
 * required and tags 5 and 6 optional, and readFrom and writeTo keep the same tag numbering.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DeviceInfo extends JceStruct {
    static int cache_platform;
    public long versioncode;
    public int platform;
    public String lc;
    public String imei;
    public String guid;
    public String deviceName;
    public String deviceVersion;

    static {
        DeviceInfo.cache_platform = 0;
    }

    public DeviceInfo() {
        this.versioncode = 0L;
        this.platform = 0;
        this.lc = "";
        this.imei = "";
        this.guid = "";
        this.deviceName = "";
        this.deviceVersion = "";
    }

    public void readFrom(final JceInputStream jceInputStream) {
        this.versioncode = jceInputStream.read(this.versioncode, 0, true);
        // platform is read as a plain int at tag 1, with the current value passed as the fallback.
        this.platform = jceInputStream.read(this.platform, 1, true);
        this.lc = jceInputStream.readString(2, true);
        this.imei = jceInputStream.readString(3, true);
        this.guid = jceInputStream.readString(4, true);
        // deviceName and deviceVersion are the only optional fields; writeTo drops either tag when
        // its field is null.
        this.deviceName = jceInputStream.readString(5, false);
        this.deviceVersion = jceInputStream.readString(6, false);
    }

    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.versioncode, 0);
        jceOutputStream.write(this.platform, 1);
        jceOutputStream.write(this.lc, 2);
        jceOutputStream.write(this.imei, 3);
        jceOutputStream.write(this.guid, 4);
        if (this.deviceName != null) {
            jceOutputStream.write(this.deviceName, 5);
        }
        if (this.deviceVersion != null) {
            jceOutputStream.write(this.deviceVersion, 6);
        }
    }

    /**
     * Arguments are assigned in tag order after the empty-string and zero defaults, which they
     * always overwrite.
     */
    public DeviceInfo(final long versioncode, final int platform, final String lc, final String imei, final String guid, final String deviceName, final String deviceVersion) {
        this.versioncode = 0L;
        this.platform = 0;
        this.lc = "";
        this.imei = "";
        this.guid = "";
        this.deviceName = "";
        this.deviceVersion = "";
        this.versioncode = versioncode;
        this.platform = platform;
        this.lc = lc;
        this.imei = imei;
        this.guid = guid;
        this.deviceName = deviceName;
        this.deviceVersion = deviceVersion;
    }
}
