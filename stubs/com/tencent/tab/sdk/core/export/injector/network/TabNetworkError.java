// Stand-in for the tab SDK's request outcome (com.tencent.tab.sdk.core.export.injector.network.TabNetworkError): built from the result and HTTP error the SDK hands it; the SDK reads the result code.
package com.tencent.tab.sdk.core.export.injector.network;

public final class TabNetworkError {
    private final int resultCode;

    private TabNetworkError(Builder builder) {
        this.resultCode = builder.resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public static final class Builder {
        private int resultCode;
        private String resultMessage;
        private int errorCode;
        private String errorMessage;

        public Builder resultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder resultMessage(String resultMessage) {
            this.resultMessage = resultMessage;
            return this;
        }

        public Builder errorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder errorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public TabNetworkError build() {
            return new TabNetworkError(this);
        }
    }
}
