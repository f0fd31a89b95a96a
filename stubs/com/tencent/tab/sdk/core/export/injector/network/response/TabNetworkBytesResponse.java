// Stand-in for the tab SDK's network answer (com.tencent.tab.sdk.core.export.injector.network.response.TabNetworkBytesResponse): the body bytes.
package com.tencent.tab.sdk.core.export.injector.network.response;

public final class TabNetworkBytesResponse {
    private final byte[] data;

    private TabNetworkBytesResponse(Builder builder) {
        this.data = builder.data;
    }

    public byte[] getData() {
        return data;
    }

    public static final class Builder {
        private byte[] data;

        public Builder data(byte[] data) {
            this.data = data;
            return this;
        }

        public TabNetworkBytesResponse build() {
            return new TabNetworkBytesResponse(this);
        }
    }
}
