/*
 * Carries an upload configuration through JCE tags 0–13. It holds identifiers and a cosPath, a
 * sliceSize, an optional thumbnail path and content, a token with start and expire times, and a
 * secretId and secretKey. readFrom and writeTo use matching tag numbers, and the full constructor
 * sets all fourteen fields.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Tags 0–6 are required on read. Tags 7–13 are optional on read; writeTo always writes tags 0–6,
 * 10 and 11, and writes the optional string tags only when they are non-null.
 */
public final class CosUploadCfg extends JceStruct {
    public String appId = "";
    public String bucket = "";
    public String region = "";
    public String magicContent = "";
    public String sign = "";
    public String cosPath = "";
    public int sliceSize = 0;
    /**
     * These fields have no initializer. After the no-argument constructor the strings are null and
     * the two longs are 0, so writeTo omits tags 7–9, 12 and 13 but still writes 0 at tags 10 and
     * 11.
     */
    public String thumbnailCosPath;
    public String thumbnailMagicContent;
    public String token;
    public long tokenStartTime;
    public long tokenExpireTime;
    public String secretId;
    public String secretKey;

    public CosUploadCfg() {
    }

    public void readFrom(JceInputStream stream) {
        this.appId = stream.readString(0, true);
        this.bucket = stream.readString(1, true);
        this.region = stream.readString(2, true);
        this.magicContent = stream.readString(3, true);
        this.sign = stream.readString(4, true);
        this.cosPath = stream.readString(5, true);
        // sliceSize is the only required numeric field, so a stream without tag 6 fails to read.
        this.sliceSize = stream.read(this.sliceSize, 6, true);
        this.thumbnailCosPath = stream.readString(7, false);
        this.thumbnailMagicContent = stream.readString(8, false);
        this.token = stream.readString(9, false);
        // If tag 10 or 11 is missing, read returns the value passed in, so on a fresh instance
        // tokenStartTime and tokenExpireTime stay 0.
        this.tokenStartTime = stream.read(this.tokenStartTime, 10, false);
        this.tokenExpireTime = stream.read(this.tokenExpireTime, 11, false);
        this.secretId = stream.readString(12, false);
        this.secretKey = stream.readString(13, false);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.appId, 0);
        stream.write(this.bucket, 1);
        stream.write(this.region, 2);
        stream.write(this.magicContent, 3);
        stream.write(this.sign, 4);
        stream.write(this.cosPath, 5);
        stream.write(this.sliceSize, 6);
        if (this.thumbnailCosPath != null) stream.write(this.thumbnailCosPath, 7);
        if (this.thumbnailMagicContent != null) stream.write(this.thumbnailMagicContent, 8);
        if (this.token != null) stream.write(this.token, 9);
        stream.write(this.tokenStartTime, 10);
        stream.write(this.tokenExpireTime, 11);
        if (this.secretId != null) stream.write(this.secretId, 12);
        if (this.secretKey != null) stream.write(this.secretKey, 13);
    }

    /**
     * The parameter secretID is stored in the field secretId. All arguments are stored as given,
     * with no null or range checks.
     */
    public CosUploadCfg(String appId, String bucket, String region, String magicContent, String sign, String cosPath, int sliceSize, String thumbnailCosPath, String thumbnailMagicContent, String token, long tokenStartTime, long tokenExpireTime, String secretID, String secretKey) {
        this.appId = appId;
        this.bucket = bucket;
        this.region = region;
        this.magicContent = magicContent;
        this.sign = sign;
        this.cosPath = cosPath;
        this.sliceSize = sliceSize;
        this.thumbnailCosPath = thumbnailCosPath;
        this.thumbnailMagicContent = thumbnailMagicContent;
        this.token = token;
        this.tokenStartTime = tokenStartTime;
        this.tokenExpireTime = tokenExpireTime;
        this.secretId = secretID;
        this.secretKey = secretKey;

    }
}
