/*
 * Immutable pair of an integer return code and a response body string, with value-based equality,
 * hashing and a readable toString.
 */
package com.tencent.gallerymanager.net.response;

import kotlin.jvm.internal.Intrinsics;

public final class HttpRespData {
    public final int retCode;
    public final String data;

    public HttpRespData(int retCode, String data) {
        this.retCode = retCode;
        this.data = data;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof HttpRespData) {
                HttpRespData httpRespData = (HttpRespData) obj;
                // Equal only when the codes match and the bodies match, where Intrinsics.areEqual
                // treats two null bodies as equal.
                if (this.retCode == httpRespData.retCode && Intrinsics.areEqual(this.data, httpRespData.data)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // For example, code 2 with a null body hashes to 62.
        int result = this.retCode * 31;
        String dataString = this.data;
        return result + (dataString != null ? dataString.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "HttpRespData(retCode=" + this.retCode + ", data=" + this.data + ")";
    }
}
