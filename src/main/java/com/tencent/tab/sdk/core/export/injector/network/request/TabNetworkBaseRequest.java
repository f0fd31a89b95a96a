/*
 * Holds an immutable description of a network request: method, URL, body and three timeouts.
 * Values are collected in a self-typed generic Builder whose setters return getSelf(), so a
 * subclass builder chains calls without casts. A concrete subclass's build() passes its builder to
 * the protected constructor, which copies every field once. Method and URL go through TabUtils
 * helpers together with the POST and default-URL fallbacks.
 */
package com.tencent.tab.sdk.core.export.injector.network.request;

import androidx.annotation.NonNull;

import com.tencent.tab.sdk.core.export.injector.network.TabNetworkMethod;
import com.tencent.tab.sdk.core.impl.TabUtils;

/**
 * 网络请求基类。
 *
 * @param <Data>         网络请求体数据类型
 * @param <RequestBuilder> 网络请求的 Builder
 * @param <Request>      网络请求 Builder Build 出来的请求体
 */
public abstract class TabNetworkBaseRequest<Data, RequestBuilder extends TabNetworkBaseRequest.Builder<Data, RequestBuilder, Request>,
        Request extends TabNetworkBaseRequest<Data, RequestBuilder, Request>> {

    public static final long DEFAULT_REQUEST_ID = -1;
    private static final String DEFAULT_URL = "";
    private static final TabNetworkMethod DEFAULT_METHOD = TabNetworkMethod.POST;

    /**
     * 请求方式
     */
    @NonNull
    private final TabNetworkMethod mMethod;

    /**
     * 网络请求 URL
     */
    @NonNull
    private final String mUrl;

    /**
     * 请求体
     */
    @NonNull
    private final Data mData;

    /**
     * 网络请求连接超时
     */
    private final int mConnTimeOut;

    /**
     * 网络请求读取数据超时
     */
    private final int mReadTimeOut;

    /**
     * 网络请求写数据做数据超时
     */
    private final int mWriteTimeOut;

    /**
     * Copies the builder's state, so later changes to the builder do not affect a request that has
     * already been built.
     */
    protected TabNetworkBaseRequest(@NonNull Builder<Data, RequestBuilder, Request> builder) {
        // The fallback values are the same defaults the Builder already starts with, so the result
        // matches when a setter was never called.
        this.mMethod = TabUtils.getValueWithCheckNull(builder.mMethod, DEFAULT_METHOD);
        this.mUrl = TabUtils.getTextWithCheckEmpty(builder.mUrl, DEFAULT_URL);
        this.mData = builder.mData;
        // Timeouts that were never set are 0, the Java default for the builder's int fields; no
        // range check is done here.
        this.mConnTimeOut = builder.mConnTimeOut;
        this.mReadTimeOut = builder.mReadTimeOut;
        this.mWriteTimeOut = builder.mWriteTimeOut;
    }

    public int getConnTimeOut() {
        return mConnTimeOut;
    }

    @NonNull
    public Data getData() {
        return mData;
    }

    @NonNull
    public TabNetworkMethod getMethod() {
        return mMethod;
    }

    public int getReadTimeOut() {
        return mReadTimeOut;
    }

    @NonNull
    public String getUrl() {
        return mUrl;
    }

    public int getWriteTimeOut() {
        return mWriteTimeOut;
    }

    /**
     * RequestBuilder is the concrete builder type and Request is the type it builds; this pairing
     * lets the setters below return the subclass builder.
     */
    public static abstract class Builder<Data, RequestBuilder extends Builder<Data, RequestBuilder, Request>,
            Request extends TabNetworkBaseRequest<Data, RequestBuilder, Request>> {

        /**
         * 请求方式
         */
        protected TabNetworkMethod mMethod = DEFAULT_METHOD;

        /**
         * 网络请求 URL
         */
        protected String mUrl = DEFAULT_URL;

        /**
         * 请求体
         */
        protected Data mData = null;

        /**
         * 网络请求连接超时
         */
        protected int mConnTimeOut;

        /**
         * 网络请求读取数据超时
         */
        protected int mReadTimeOut;

        /**
         * 网络请求写数据做数据超时
         */
        protected int mWriteTimeOut;

        /**
         * Protected, so only subclass builders can be instantiated.
         */
        protected Builder() {
        }

        /**
         * Subclasses return this; each setter returns its result so chained calls keep the
         * concrete builder type.
         */
        @NonNull
        protected abstract RequestBuilder getSelf();

        public RequestBuilder connTimeOut(int connTimeOut) {
            this.mConnTimeOut = connTimeOut;
            return getSelf();
        }

        /**
         * Stores the reference as given; the builder keeps no copy of the data.
         */
        public RequestBuilder data(@NonNull Data data) {
            this.mData = data;
            return getSelf();
        }

        public RequestBuilder method(@NonNull TabNetworkMethod method) {
            this.mMethod = method;
            return getSelf();
        }

        public RequestBuilder readTimeOut(int readTimeOut) {
            this.mReadTimeOut = readTimeOut;
            return getSelf();
        }

        public RequestBuilder url(@NonNull String url) {
            this.mUrl = url;
            return getSelf();
        }

        public RequestBuilder writeTimeOut(int writeTimeOut) {
            this.mWriteTimeOut = writeTimeOut;
            return getSelf();
        }

        /**
         * Subclasses implement this by passing the builder to their request's constructor.
         */
        @NonNull
        public abstract Request build();
    }
}
