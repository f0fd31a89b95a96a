/*
 * Describes one storage signing configuration: six required strings at tags 0–5, then optional
 * tags 6–13 for a sign, a time window, a list of CosSignItem entries, a token with its own start
 * and expire times, and a region. writeTo mirrors readFrom tag for tag. It skips optional strings
 * and the list when they are null, and numbers when they are zero, so an absent tag reads back as
 * the default. CosSignKeyConfig holds three of these, and CosSignItem's logging helper walks their
 * signList.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CosSignKeyConfigItem extends JceStruct {
    /**
     * Holds one CosSignItem, added in the static block, so the JCE reader can learn the element
     * type of the list at tag 9.
     */
    static ArrayList<CosSignItem> cache_signList = new ArrayList();
    public String appId = "";
    public String secretId = "";
    public String secretKey = "";
    public String bucketName = "";
    public String fastUrl = "";
    public String slowUrl = "";
    public String sign = "";
    public int startTime = 0;
    public int validTime = 0;
    /**
     * The nine-argument constructor does not set this field, nor token, tokenStartTime,
     * tokenExpireTime or region; they keep their initial values.
     */
    public ArrayList<CosSignItem> signList = null;
    public String token = "";
    public long tokenStartTime = 0L;
    public long tokenExpireTime = 0L;
    public String region = "";

    public CosSignKeyConfigItem() {
    }

    public void readFrom(JceInputStream stream) {
        this.appId = stream.readString(0, true);
        this.secretId = stream.readString(1, true);
        this.secretKey = stream.readString(2, true);
        this.bucketName = stream.readString(3, true);
        this.fastUrl = stream.readString(4, true);
        this.slowUrl = stream.readString(5, true);
        // For numeric optional tags the current field is passed as the default, so on a fresh item
        // a missing tag 7 or 8 leaves 0.
        this.sign = stream.readString(6, false);
        this.startTime = stream.read(this.startTime, 7, false);
        this.validTime = stream.read(this.validTime, 8, false);
        this.signList = (ArrayList) stream.read(cache_signList, 9, false);
        this.token = stream.readString(10, false);
        this.tokenStartTime = stream.read(this.tokenStartTime, 11, false);
        this.tokenExpireTime = stream.read(this.tokenExpireTime, 12, false);
        this.region = stream.readString(13, false);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.appId, 0);
        stream.write(this.secretId, 1);
        stream.write(this.secretKey, 2);
        stream.write(this.bucketName, 3);
        stream.write(this.fastUrl, 4);
        stream.write(this.slowUrl, 5);
        if (this.sign != null) {
            stream.write(this.sign, 6);
        }

        if (this.startTime != 0) {
            stream.write(this.startTime, 7);
        }

        if (this.validTime != 0) {
            stream.write(this.validTime, 8);
        }

        if (this.signList != null) {
            stream.write(this.signList, 9);
        }

        if (this.token != null) {
            stream.write(this.token, 10);
        }

        if (this.tokenStartTime != 0L) {
            stream.write(this.tokenStartTime, 11);
        }

        if (this.tokenExpireTime != 0L) {
            stream.write(this.tokenExpireTime, 12);
        }

        if (this.region != null) {
            stream.write(this.region, 13);
        }

    }

    public CosSignKeyConfigItem(String appId, String secretId, String secretKey, String bucketName, String fastUrl, String slowUrl, String sign, int startTime, int validTime) {
        this.appId = appId;
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.bucketName = bucketName;
        this.fastUrl = fastUrl;
        this.slowUrl = slowUrl;
        this.sign = sign;
        this.startTime = startTime;
        this.validTime = validTime;
    }

    static {
        // Without this sample element, the template list would be empty and would give the reader
        // no element type for tag 9.
        cache_signList.add(new CosSignItem());
    }
}
