/*
 * Bundles the services the push module calls back into, together with the app's build number. The
 * constructor is private, so instances come only from Builder.build.
 */
package com.tencent.ep.pushmanu.api.config;

import com.tencent.core.framework.api.app.AppEnvironment;

public class ManufacturePushService {

    public int buildNo;
    public IPushRcvService rcvService;
    public IQAService qaService;
    public IWebService webService;

    private ManufacturePushService() {
    }

    public static class Builder {

        // 接受推送数据处理业务
        private IPushRcvService rcvService;
        private IQAService qaService;
        private IWebService webService; // 可以不传，默认自己实现

        public Builder pushRcv(IPushRcvService rcvService) {
            this.rcvService = rcvService;
            return this;
        }

        public Builder qa(IQAService qaService) {
            this.qaService = qaService;
            return this;
        }

        public Builder web(IWebService webService) {
            this.webService = webService;
            return this;
        }

        /**
         * Copies the three services and reads buildNo from AppEnvironment's build info with
         * Integer.parseInt, which throws NumberFormatException for a non-numeric value. It then
         * throws IllegalArgumentException if no receive service was given or the number is
         * negative. qaService and webService may stay null.
         */
        public ManufacturePushService build() {
            ManufacturePushService modManuPushService = new ManufacturePushService();
            modManuPushService.rcvService = rcvService;
            modManuPushService.webService = webService;
            modManuPushService.qaService = qaService;
            modManuPushService.buildNo = Integer.parseInt(AppEnvironment.getBuildInfo().buildNo);
            if (rcvService == null || modManuPushService.buildNo < 0) {
                throw new IllegalArgumentException(
                        "when DorveRaService build, rcvService == null || buildNo < 0");
            }
            return modManuPushService;
        }
    }
}
