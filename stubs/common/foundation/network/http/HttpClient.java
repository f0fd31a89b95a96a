// Stand-in for the maker's in-house HTTP library entry point; requests run through OkHttp 4.
package common.foundation.network.http;

import common.foundation.network.http.request.OkHttpRequestBuilder;
import common.foundation.network.http.request.PacketRequest;
import common.foundation.network.http.request.PostRequestBuilder;
import common.foundation.network.http.request.HttpRequestBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static HttpRequestBuilder newBuilder() {
        return new OkHttpRequestBuilder("GET");
    }

    public static HttpRequestBuilder newRequest() {
        return new OkHttpRequestBuilder("GET");
    }

    public static HttpRequestBuilder newRequestBuilder() {
        return new OkHttpRequestBuilder("GET");
    }

    public static HttpRequestBuilder get() {
        return new OkHttpRequestBuilder("GET");
    }

    public static PostRequestBuilder post() {
        return new OkHttpRequestBuilder("POST");
    }

    public static HttpRequestBuilder newMultipartBuilder() {
        OkHttpRequestBuilder builder = new OkHttpRequestBuilder("POST");
        builder.multipart = true;
        return builder;
    }

    public static PacketRequest newPacketRequest() {
        return new OkHttpRequestBuilder("POST");
    }
}
