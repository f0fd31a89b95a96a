// Stand-in for the COS SDK's CosXmlServiceConfig: app id, region and scheme of the storage service.
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    final String appId;
    final String region;
    final boolean https;

    private CosXmlServiceConfig(Builder builder) {
        this.appId = builder.appId;
        this.region = builder.region;
        this.https = builder.https;
    }

    public static class Builder {
        private String appId;
        private String region;
        private boolean https;

        public Builder setAppidAndRegion(String appId, String region) {
            this.appId = appId;
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
