// Stand-in for the COS SDK's CosXmlService: object storage over HTTP at the address of the "gallery.server" setting.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Objects live at {server}/cos/{bucket}/{key}. The server address is the system property
 * "gallery.server", else the app's string resource "cloud_server_url" (the setting both the Shark
 * channel and this service read). The real service's host, scheme and signature are not used:
 * the session token is sent as it is, and the server checks it against the key it was issued for.
 */
public class CosXmlService {
    private final Context context;
    private final CosXmlServiceConfig config;
    private final BasicLifecycleCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentialProvider) {
        this.context = context;
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public static String serverAddress(Context context) {
        String address = System.getProperty("gallery.server");
        if (address == null && context != null) {
            int id = context.getResources().getIdentifier("cloud_server_url", "string", context.getPackageName());
            if (id != 0) {
                address = context.getString(id);
            }
        }
        return address;
    }

    public String getAccessUrl(String bucket, String cosPath) throws CosXmlClientException {
        String address = serverAddress(context);
        if (address == null) {
            throw new CosXmlClientException(10000, "no server address set");
        }
        try {
            StringBuilder url = new StringBuilder(address).append("/cos/").append(URLEncoder.encode(bucket, "UTF-8"));
            for (String part : cosPath.split("/")) {
                if (!part.isEmpty()) {
                    url.append('/').append(URLEncoder.encode(part, "UTF-8"));
                }
            }
            return url.toString();
        } catch (IOException e) {
            throw new CosXmlClientException(10000, e);
        }
    }

    /**
     * One HTTP exchange with the storage server. body may be null (no request body). Answers
     * with code 2xx return the response; others throw CosXmlServiceException.
     */
    public HttpResponse execute(String method, String url, byte[] body, int bodyLength)
            throws CosXmlClientException, CosXmlServiceException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            QCloudLifecycleCredentials credentials = credentialProvider != null ? credentialProvider.getCredentials() : null;
            if (credentials != null) {
                conn.setRequestProperty("x-cos-security-token", String.valueOf(credentials.getToken()));
                conn.setRequestProperty("x-cos-secret-id", String.valueOf(credentials.getSecretId()));
            }
            if (config != null && config.appId != null) {
                conn.setRequestProperty("x-cos-appid", config.appId);
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(bodyLength);
                OutputStream out = conn.getOutputStream();
                out.write(body, 0, bodyLength);
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] data = readAll(in);
            if (code / 100 != 2) {
                throw new CosXmlServiceException(code, new String(data, "UTF-8"));
            }
            return new HttpResponse(code, data);
        } catch (IOException e) {
            throw new CosXmlClientException(10005, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }
}
