// Stand-in for the AMS fusion splash SDK's ad order (com.tencent.ams.fusion.service.splash.model.SplashOrder): the template it is drawn with and its ad info.
package com.tencent.ams.fusion.service.splash.model;

public class SplashOrder {
    private String templateId;
    private String moduleVersion;
    private String adInfo;

    public String getTemplateId() {
        return templateId;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    public String getAdInfo() {
        return adInfo;
    }
}
