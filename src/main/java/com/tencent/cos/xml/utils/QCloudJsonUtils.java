/*
 * Converts between JSON and objects using the shared Gson from GsonSingleton: fromJson maps an
 * HTTP response body to the given class, and toJson serializes any object.
 */
package com.tencent.cos.xml.utils;

import com.tencent.cos.xml.common.ClientErrorCode;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.qcloud.core.http.HttpResponse;

import java.io.IOException;

public class QCloudJsonUtils {

    public static <T> T fromJson(HttpResponse httpResponse, Class<T> clazz) {
        try {
            return GsonSingleton.getInstance().fromJson(httpResponse.string(), clazz);
        } catch (IOException e) {
            // A failure while reading the body is wrapped in a CosXmlClientException with the
            // SERVERERROR code. sneakyThrow throws it without fromJson declaring it, and the
            // leading throw is only there because sneakyThrow never returns.
            throw QCloudJsonUtils.<RuntimeException>sneakyThrow(
                    new CosXmlClientException(ClientErrorCode.SERVERERROR.getCode(), e));
        }
    }

    public static  String toJson(Object info){
        return GsonSingleton.getInstance().toJson(info);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        throw (E) throwable;
    }
}
