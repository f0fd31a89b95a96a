/*
 * Fixes the request body to byte[]. The nested Builder returns itself from getSelf so the
 * inherited setters chain, and its build() is the only way to reach the private constructor.
 */
package com.tencent.tab.sdk.core.export.injector.network.request;

import androidx.annotation.NonNull;

public final class TabNetworkBytesRequest extends TabNetworkBaseRequest<byte[], TabNetworkBytesRequest.Builder, TabNetworkBytesRequest> {

    private TabNetworkBytesRequest(@NonNull Builder builder) {
        super(builder);
    }

    public static final class Builder extends TabNetworkBaseRequest.Builder<byte[], Builder, TabNetworkBytesRequest> {

        @NonNull
        @Override
        protected Builder getSelf() {
            return this;
        }

        @NonNull
        @Override
        public TabNetworkBytesRequest build() {
            return new TabNetworkBytesRequest(this);
        }

    }
}
