// Stand-in for the COS SDK's (qcloud core) HttpResponse: status code and body of one COS request.
package com.tencent.qcloud.core.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class HttpResponse {
    private final int code;
    private final byte[] body;

    public HttpResponse(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public String string() throws IOException {
        if (body == null) {
            throw new IOException("no body");
        }
        return new String(body, StandardCharsets.UTF_8);
    }
}
