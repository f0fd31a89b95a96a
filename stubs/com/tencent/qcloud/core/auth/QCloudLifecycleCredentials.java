// Stand-in for the COS SDK's (qcloud core) QCloudLifecycleCredentials: credentials valid for a time window.
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
    String getSecretId();

    String getToken();

    boolean isValid();
}
