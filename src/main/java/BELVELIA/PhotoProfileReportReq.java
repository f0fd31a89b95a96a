/*
 * Reports mobile and device info, local and cloud photo counts and a byte array as five JCE fields
 * at tags 0 to 4, each always written and each required on read. The byte array is carried as raw
 * bytes and is neither built nor parsed by this class. readFrom takes its struct and array types
 * from the static templates, which are set before any instance exists.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PhotoProfileReportReq extends JceStruct {

    /**
     * Struct templates naming the types readFrom should build for tags 0 and 1.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();
    static DeviceInfo cache_devInfo = new DeviceInfo();
    static byte[] cache_PhotoProfileDataByte;
    public MobileInfo mobileInfo = null;
    public DeviceInfo devInfo = null;
    public int localPhotoNum = 0;
    public int cloudPhotoNum = 0;
    public byte[] PhotoProfileDataByte = null;

    public PhotoProfileReportReq() {
    }

    public PhotoProfileReportReq(MobileInfo mobileInfo, DeviceInfo devInfo, int localPhotoNum, int cloudPhotoNum, byte[] photoProfileDataByte) {
        this.mobileInfo = mobileInfo;
        this.devInfo = devInfo;
        this.localPhotoNum = localPhotoNum;
        this.cloudPhotoNum = cloudPhotoNum;
        this.PhotoProfileDataByte = photoProfileDataByte;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.mobileInfo, 0);
        jceOutputStream.write(this.devInfo, 1);
        jceOutputStream.write(this.localPhotoNum, 2);
        jceOutputStream.write(this.cloudPhotoNum, 3);
        jceOutputStream.write(this.PhotoProfileDataByte, 4);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
        this.devInfo = (DeviceInfo) jceInputStream.read(cache_devInfo, 1, true);
        // Both counts are required, so the current values passed in act only as a type hint here.
        this.localPhotoNum = jceInputStream.read(this.localPhotoNum, 2, true);
        this.cloudPhotoNum = jceInputStream.read(this.cloudPhotoNum, 3, true);
        // The one-byte array from the static block only tells the stream the field is a byte
        // array; the decoded length comes from the input.
        this.PhotoProfileDataByte = jceInputStream.read(cache_PhotoProfileDataByte, 4, true);
    }

    static {
        // Builds the single-element byte template once at class load.
        byte[] bytes = new byte[1];
        cache_PhotoProfileDataByte = bytes;
        bytes[0] = 0;
    }
}
