// Stand-in for the Midas billing SDK's purchase request (fields read by MidasSubscribeHelper and set by MidasPayLauncher).
package com.tencent.midas.api.request;

public class APMidasSubscribeRequest {
    public String offerId = "";
    public String openId = "";
    public String openKey = "";
    public String sessionId = "";
    public String sessionType = "";
    public String pf = "";
    public String pfKey = "";
    public String acctType = "";
    public String saveValue = "";
    public boolean isCanChange = true;
    public String serviceCode = "";
    public String serviceName = "";
    public String productId = "";
    public String remark = "";
}
