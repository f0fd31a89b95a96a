/*
 * Sends a POST whose byte body is typed application/proto through OkHttp and hands the outcome to
 * an ITabNetworkBytesListener. The call is built on the caller's thread, and its listener is
 * stored in a synchronized weak map keyed by that Call. An OkHttpBytesWeakTask then runs the call
 * on a work thread of the injected ITabThread. When the call ends, the task takes the listener out
 * of the map and gives it an error object and a bytes response, both parsed from the same
 * Response.
 */
package com.tencent.tab.sdk.core.impl;

import androidx.annotation.NonNull;

import com.tencent.tab.sdk.core.export.injector.network.ITabNetwork;
import com.tencent.tab.sdk.core.export.injector.network.TabNetworkError;
import com.tencent.tab.sdk.core.export.injector.network.listener.ITabNetworkBytesListener;
import com.tencent.tab.sdk.core.export.injector.network.request.TabNetworkBytesRequest;
import com.tencent.tab.sdk.core.export.injector.network.response.TabNetworkBytesResponse;
import com.tencent.tab.sdk.core.export.injector.thread.ITabThread;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Tab component network request implementation<p>
 * <p>
 * Tab组件网络请求接口实现
 */
final class TabNetworkImpl implements ITabNetwork {

    // HTTP request network media type proto format
    private static final String REQUEST_MEDIA_TYPE_PROTO = "application/proto";
    // HTTP request network response success code
    private static final int RESPONSE_SUCCESS_CODE = 200;
    // HTTP request network response default code
    private static final int RESPONSE_DEFAULT_CODE = -1;
    // HTTP request network response fail message
    private static final String RESPONSE_FAIL_MESSAGE = "unknown";

    // Thread interfaces implement objects
    @NonNull
    private final ITabThread mThreadImpl;
    // OkHttp client implementation object
    @NonNull
    private final OkHttpClient mOkHttpClient;
    // Store the collection of request listeners, note the use of WeakHashMap
    private final Map<Call, ITabNetworkBytesListener> mOkHttpCallbackMap = Collections.synchronizedMap(new WeakHashMap<Call, ITabNetworkBytesListener>());

    // Obtain the server response value
    private static int getResponseCode(Response response) {
        // A null response, which is left when execute throws, yields -1 instead of an HTTP status.
        return response == null ? RESPONSE_DEFAULT_CODE : response.code();
    }

    // Whether the server response is successful
    private static boolean isResponseSuccess(Response response) {
        return getResponseCode(response) == RESPONSE_SUCCESS_CODE;
    }

    // Obtain the response to the request bytes
    private static TabNetworkBytesResponse parseTabNetworkBytesResponse(Response response) {
        // No response gives null, while a failed body read still builds a response, with null
        // data.
        if (response == null) {
            return null;
        }
        byte[] bytes = null;
        try {
            bytes = response.body().bytes();
        } catch (Exception ignored) {

        }
        return new TabNetworkBytesResponse.Builder().data(bytes).build();
    }

    // Obtain a network request exception
    private static TabNetworkError parseTabNetworkError(Response response) {
        // Only status 200 is success, and any other code gives resultCode -1 with that code as
        // errorCode, so HTTP 404 reports errorCode 404 and a missing response reports -1.
        if (isResponseSuccess(response)) {
            return new TabNetworkError.Builder().resultCode(1)
                    .resultMessage("请求成功")
                    .build();
        }
        return new TabNetworkError.Builder()
                .resultCode(-1)
                .resultMessage("请求失败")
                .errorCode(getResponseCode(response))
                .errorMessage(RESPONSE_FAIL_MESSAGE)
                .build();
    }

    // Create a task on an external thread（OkHttpBytes）
    private static class OkHttpBytesWeakTask extends TabWeakTask<TabNetworkImpl> {

        @NonNull
        private final Call mCall;

        private OkHttpBytesWeakTask(TabNetworkImpl ref, @NonNull Call call) {
            super(ref);
            mCall = call;
        }

        @Override
        public void run() {
            TabNetworkImpl ref = getRef();
            // Once the network object has been collected, the call never runs and no listener
            // hears back.
            if (ref == null) {
                return;
            }
            Response response = null;
            try {
                // Blocks this work thread, and an I/O or timeout exception leaves response null,
                // which is then reported as failure.
                response = mCall.execute();
            } catch (Exception ignored) {
            }
            // Removing the entry rather than reading it means each listener is told about its call
            // at most once.
            ITabNetworkBytesListener listener = ref.mOkHttpCallbackMap.remove(mCall);
            if (listener != null) {
                listener.onRequestFinish(parseTabNetworkError(response), parseTabNetworkBytesResponse(response));
            } else if (response != null) {
                // Without a listener the body is never read, so the response is closed here to
                // release its connection.
                response.close();
            }
        }
    }

    /**
     * Constructor of TabNetworkImpl<p>
     * <p>
     * TabNetworkImpl的构造函数
     *
     * @param threadImpl Thread interfaces implement objects
     */
    TabNetworkImpl(@NonNull ITabThread threadImpl) {
        mThreadImpl = threadImpl;
        mOkHttpClient = new OkHttpClient.Builder().build();
    }

    @Override
    public long sendBytesRequestWithBytesResponse(TabNetworkBytesRequest request, ITabNetworkBytesListener listener) {
        if (request == null) {
            return -1;
        }
        String url = TabUtils.getTextWithCheckEmpty(request.getUrl(), "");
        // A null payload becomes an empty array, so an empty body is posted.
        byte[] postData = TabUtils.getValueWithCheckNull(request.getData(), new byte[0]);
        // Each timeout goes through TabUtils with a fallback of 15 and is applied in seconds when
        // the call is built.
        int connTimeout = TabUtils.getIntWithCheckPositive(request.getConnTimeOut(), 15);
        int readTimeout = TabUtils.getIntWithCheckPositive(request.getReadTimeOut(), 15);
        int writeTimeout = TabUtils.getIntWithCheckPositive(request.getWriteTimeOut(), 15);
        RequestBody body = RequestBody.create(MediaType.parse(REQUEST_MEDIA_TYPE_PROTO), postData);
        Request okHttpRequest;
        try {
            // OkHttp's url throws IllegalArgumentException for a URL it cannot parse; the listener
            // then gets the null-response failure, errorCode -1, with no data, and no call is
            // made.
            okHttpRequest = new Request.Builder().url(url).post(body).build();
        } catch (IllegalArgumentException e) {
            if (listener != null) {
                listener.onRequestFinish(parseTabNetworkError(null), null);
            }
            return -1;
        }
        // newBuilder gives this call its own timeouts while leaving the base client unchanged.
        Call call = mOkHttpClient.newBuilder()
                .connectTimeout(connTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .build()
                .newCall(okHttpRequest);
        // The listener is stored before the task is queued because the task removes it when the
        // call ends; a null listener is stored too, and then the task only closes the response.
        mOkHttpCallbackMap.put(call, listener);
        mThreadImpl.execWorkTask(new OkHttpBytesWeakTask(this, call));
        return -1;
    }
}
