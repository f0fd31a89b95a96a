// Stand-in for the maker's HTTP library: the one builder behind every HttpClient factory, building OkHttp requests.
package common.foundation.network.http.request;

import common.foundation.network.config.CommonConfig;
import common.foundation.network.http.builder.GetRequestBuilder;
import common.foundation.network.http.builder.MultipartParams;
import common.foundation.network.http.builder.MultipartRequestBuilder;
import common.foundation.network.http.download.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpRequestBuilder implements CallableRequest, ParamRequestBuilder, PostRequestBuilder,
        PacketRequest, GetRequestBuilder, MultipartRequestBuilder, MultipartParams {
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String method;
    public boolean multipart;
    private String url;
    private String host;
    private Object tag;
    private CommonConfig config;
    private byte[] bytes;
    private String text;
    private final Headers.Builder headers = new Headers.Builder();
    private final List<String[]> params = new ArrayList<>();
    private final List<Object[]> files = new ArrayList<>();

    public OkHttpRequestBuilder(String method) {
        this.method = method;
    }

    @Override
    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public OkHttpRequestBuilder header(String name, String value) {
        headers.set(name, value);
        return this;
    }

    @Override
    public OkHttpRequestBuilder addHeader(String name, String value) {
        headers.add(name, value);
        return this;
    }

    @Override
    public OkHttpRequestBuilder headers(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                headers.set(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    @Override
    public OkHttpRequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public OkHttpRequestBuilder addParams(String name, String value) {
        params.add(new String[]{name, value});
        return this;
    }

    @Override
    public OkHttpRequestBuilder addParam(String name, String value) {
        return addParams(name, value);
    }

    @Override
    public OkHttpRequestBuilder addFile(String name, String fileName, File file) {
        files.add(new Object[]{name, fileName, file});
        return this;
    }

    @Override
    public OkHttpRequestBuilder body(String body) {
        this.text = body;
        return this;
    }

    @Override
    public void setPayload(byte[] payload) {
        this.bytes = payload;
    }

    @Override
    public void setBody(byte[] body) {
        this.bytes = body;
    }

    @Override
    public OkHttpRequestBuilder config(CommonConfig config) {
        this.config = config;
        return this;
    }

    @Override
    public void setConfig(CommonConfig config) {
        this.config = config;
    }

    @Override
    public CommonConfig getConfig() {
        return config;
    }

    @Override
    public Call toCall() {
        return build().toCall();
    }

    @Override
    public DownloadRequest build() {
        String target = url != null ? url : host;
        HttpUrl httpUrl = HttpUrl.get(target);
        RequestBody body = null;
        if (multipart || !files.isEmpty()) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] p : params) {
                mb.addFormDataPart(p[0], p[1]);
            }
            for (Object[] f : files) {
                mb.addFormDataPart((String) f[0], (String) f[1], RequestBody.create((File) f[2], OCTET_STREAM));
            }
            body = mb.build();
        } else if (bytes != null) {
            body = RequestBody.create(bytes, OCTET_STREAM);
        } else if (text != null) {
            body = RequestBody.create(text, JSON);
        } else if ("POST".equals(method)) {
            FormBody.Builder fb = new FormBody.Builder();
            for (String[] p : params) {
                fb.add(p[0], p[1]);
            }
            body = fb.build();
        } else if (!params.isEmpty()) {
            HttpUrl.Builder ub = httpUrl.newBuilder();
            for (String[] p : params) {
                ub.addQueryParameter(p[0], p[1]);
            }
            httpUrl = ub.build();
        }
        Headers.Builder all = new Headers.Builder();
        long timeout = 0L;
        if (config != null) {
            for (Map.Entry<String, String> e : config.headers.entrySet()) {
                all.set(e.getKey(), e.getValue());
            }
            timeout = config.readTimeoutMs;
        }
        all.addAll(headers.build());
        Request.Builder rb = new Request.Builder().url(httpUrl).headers(all.build())
                .method(body == null ? "GET" : "POST", body);
        if (tag != null) {
            rb.tag(Object.class, tag);
        }
        return new DownloadRequest(rb.build(), timeout);
    }
}
