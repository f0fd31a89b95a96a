/*
 * Supplies COS session credentials built from a secret id, secret key, token and validity window
 * that are fixed at construction; the SDK obtains them through fetchNewCredentials.
 */
package com.tencent.gallerymanager.transmitcore.cos;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

public class CosCredentials extends BasicLifecycleCredentialProvider {

    private String secretId;
    private String secretKey;
    private String token;
    private long startTime;
    private long expireTime;

    public CosCredentials(String secretId, String secretKey, String token, long startTime,
                          long expireTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.startTime = startTime;
        this.expireTime = expireTime;
    }

    /**
     * Builds a new SessionQCloudCredentials from the stored values on every call, so changed token
     * values need a new CosCredentials.
     */
    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials() {
        return new SessionQCloudCredentials(secretId, secretKey, token, startTime, expireTime);
    }
}
