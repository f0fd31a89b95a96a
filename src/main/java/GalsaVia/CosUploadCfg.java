/*
 * Carries the settings for one upload: app id, bucket, region and object path, a sign string with
 * its accompanying content string, a slice size, and optional session credentials with their
 * validity window. Tags 0 to 6 are required and tags 7 to 11 optional, and readFrom and writeTo
 * pass through them in the same ascending order. It shares the credential fields of CosKeyConfig
 * but uses its own tag layout, so the two are not interchangeable on the wire.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CosUploadCfg extends JceStruct {
    public String appId;
    public String bucket;
    public String region;
    public String magicContent;
    public String sign;
    public String cosPath;
    public int sliceSize;
    public String token;
    public long tokenStartTime;
    public long tokenExpireTime;
    public String secretId;
    public String secretKey;

    public CosUploadCfg() {
        this.appId = "";
        this.bucket = "";
        this.region = "";
        this.magicContent = "";
        this.sign = "";
        this.cosPath = "";
        this.sliceSize = 0;
        this.token = "";
        this.tokenStartTime = 0L;
        this.tokenExpireTime = 0L;
        this.secretId = "";
        this.secretKey = "";
    }

    public void readFrom(final JceInputStream jceInputStream) {
        this.appId = jceInputStream.readString(0, true);
        this.bucket = jceInputStream.readString(1, true);
        this.region = jceInputStream.readString(2, true);
        // magicContent and sign are required here, unlike the token and secret fields that follow.
        this.magicContent = jceInputStream.readString(3, true);
        this.sign = jceInputStream.readString(4, true);
        this.cosPath = jceInputStream.readString(5, true);
        // sliceSize is the only required numeric field; its current value is passed as the
        // fallback to the int read.
        this.sliceSize = jceInputStream.read(this.sliceSize, 6, true);
        // From tag 7 on, every field is read with the required flag false.
        this.token = jceInputStream.readString(7, false);
        this.tokenStartTime = jceInputStream.read(this.tokenStartTime, 8, false);
        this.tokenExpireTime = jceInputStream.read(this.tokenExpireTime, 9, false);
        this.secretId = jceInputStream.readString(10, false);
        this.secretKey = jceInputStream.readString(11, false);
    }

    public String toString() {
        return "CosUploadCfg{appId='" + this.appId + '\'' + ", bucket='" + this.bucket + '\'' + ", region='" + this.region + '\'' + ", magicContent='" + this.magicContent + '\'' + ", sign='" + this.sign + '\'' + ", cosPath='" + this.cosPath + '\'' + ", sliceSize=" + this.sliceSize + ", token='" + this.token + '\'' + ", tokenStartTime=" + this.tokenStartTime + ", tokenExpireTime=" + this.tokenExpireTime + ", secretId='" + this.secretId + '\'' + ", secretKey='" + this.secretKey + '\'' + '}';
    }

    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.appId, 0);
        jceOutputStream.write(this.bucket, 1);
        jceOutputStream.write(this.region, 2);
        jceOutputStream.write(this.magicContent, 3);
        jceOutputStream.write(this.sign, 4);
        jceOutputStream.write(this.cosPath, 5);
        jceOutputStream.write(this.sliceSize, 6);
        // Optional strings are written only when non-null, so a null token leaves tag 7 absent
        // while an empty one is still sent.
        if (this.token != null) {
            jceOutputStream.write(this.token, 7);
        }
        // The long timestamps at tags 8 and 9 are written every time, since primitives have no
        // null state; 0 is sent when they were never set.
        jceOutputStream.write(this.tokenStartTime, 8);
        jceOutputStream.write(this.tokenExpireTime, 9);
        if (this.secretId != null) {
            jceOutputStream.write(this.secretId, 10);
        }
        if (this.secretKey != null) {
            jceOutputStream.write(this.secretKey, 11);
        }
    }

    /**
     * Twelve arguments are assigned in tag order after the defaults, so the defaults survive only
     * through the no-argument constructor.
     */
    public CosUploadCfg(final String appId, final String bucket, final String region, final String magicContent, final String sign, final String cosPath, final int sliceSize, final String token, final long tokenStartTime, final long tokenExpireTime, final String secretId, final String secretKey) {
        this.appId = "";
        this.bucket = "";
        this.region = "";
        this.magicContent = "";
        this.sign = "";
        this.cosPath = "";
        this.sliceSize = 0;
        this.token = "";
        this.tokenStartTime = 0L;
        this.tokenExpireTime = 0L;
        this.secretId = "";
        this.secretKey = "";
        this.appId = appId;
        this.bucket = bucket;
        this.region = region;
        this.magicContent = magicContent;
        this.sign = sign;
        this.cosPath = cosPath;
        this.sliceSize = sliceSize;
        this.token = token;
        this.tokenStartTime = tokenStartTime;
        this.tokenExpireTime = tokenExpireTime;
        this.secretId = secretId;
        this.secretKey = secretKey;
    }
}
