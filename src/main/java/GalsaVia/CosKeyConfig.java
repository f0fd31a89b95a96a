/*
 * Holds the bucket, region and credential fields that GetCosSignResp returns at its tag 1. App id,
 * bucket and region are required, while the token, its start and expiry times, the secret pair and
 * a URL prefix are optional. readFrom and writeTo pair each field with a fixed tag from 0 to 8 and
 * visit them in ascending order.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CosKeyConfig extends JceStruct {
    public String appId;
    public String bucket;
    public String region;
    public String token;
    public long tokenStartTime;
    public long tokenExpireTime;
    public String secretId;
    public String secretKey;
    public String urlPrefix;

    public CosKeyConfig() {
        this.appId = "";
        this.bucket = "";
        this.region = "";
        this.token = "";
        this.tokenStartTime = 0L;
        this.tokenExpireTime = 0L;
        this.secretId = "";
        this.secretKey = "";
        this.urlPrefix = "";
    }

    public void readFrom(final JceInputStream jceInputStream) {
        this.appId = jceInputStream.readString(0, true);
        this.bucket = jceInputStream.readString(1, true);
        this.region = jceInputStream.readString(2, true);
        // Tags 3 to 8 are read with the required flag false, so a peer may omit them; for the two
        // long fields the current value, 0 on a fresh instance, is passed as the fallback.
        this.token = jceInputStream.readString(3, false);
        this.tokenStartTime = jceInputStream.read(this.tokenStartTime, 4, false);
        this.tokenExpireTime = jceInputStream.read(this.tokenExpireTime, 5, false);
        this.secretId = jceInputStream.readString(6, false);
        this.secretKey = jceInputStream.readString(7, false);
        this.urlPrefix = jceInputStream.readString(8, false);
    }

    public String toString() {
        return "CosKeyConfig{appId='" + this.appId + '\'' + ", bucket='" + this.bucket + '\'' + ", region='" + this.region + '\'' + ", token='" + this.token + '\'' + ", tokenStartTime=" + this.tokenStartTime + ", tokenExpireTime=" + this.tokenExpireTime + ", secretId='" + this.secretId + '\'' + ", secretKey='" + this.secretKey + '\'' + ", urlPrefix='" + this.urlPrefix + '\'' + '}';
    }

    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.appId, 0);
        jceOutputStream.write(this.bucket, 1);
        jceOutputStream.write(this.region, 2);
        if (this.token != null) {
            jceOutputStream.write(this.token, 3);
        }
        // The two time fields are primitives and cannot be null, so they are always written even
        // though readFrom treats them as optional; a value of 0 still goes on the wire.
        jceOutputStream.write(this.tokenStartTime, 4);
        jceOutputStream.write(this.tokenExpireTime, 5);
        // Each optional string is skipped when null rather than written, so the reader sees that
        // tag as missing.
        if (this.secretId != null) {
            jceOutputStream.write(this.secretId, 6);
        }
        if (this.secretKey != null) {
            jceOutputStream.write(this.secretKey, 7);
        }
        if (this.urlPrefix != null) {
            jceOutputStream.write(this.urlPrefix, 8);
        }
    }

    /**
     * Nine arguments are stored as given in tag order; passing null for an optional string makes
     * writeTo leave that tag out.
     */
    public CosKeyConfig(final String appId, final String bucket, final String region, final String token, final long tokenStartTime, final long tokenExpireTime, final String secretId, final String secretKey, final String urlPrefix) {
        this.appId = "";
        this.bucket = "";
        this.region = "";
        this.token = "";
        this.tokenStartTime = 0L;
        this.tokenExpireTime = 0L;
        this.secretId = "";
        this.secretKey = "";
        this.urlPrefix = "";
        this.appId = appId;
        this.bucket = bucket;
        this.region = region;
        this.token = token;
        this.tokenStartTime = tokenStartTime;
        this.tokenExpireTime = tokenExpireTime;
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.urlPrefix = urlPrefix;
    }
}
