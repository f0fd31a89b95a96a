// Stand-in for the tab SDK's request outcome (com.tencent.tab.sdk.core.export.injector.network.TabNetworkError): result code and message, and the HTTP error code and message.
package com.tencent.tab.sdk.core.export.injector.network;

public final class TabNetworkError {
    private final int resultCode;
    private final String resultMessage;
    private final int errorCode;
    private final String errorMessage;

    private TabNetworkError(Builder builder) {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.errorCode = builder.errorCode;
        this.errorMessage = builder.errorMessage;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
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
