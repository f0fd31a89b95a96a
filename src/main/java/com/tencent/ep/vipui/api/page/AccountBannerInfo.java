package com.tencent.ep.vipui.api.page;

/**
 * What the VIP center's header shows about the account: the name, the bound phone and the face
 * (raw image bytes, or else a URL to load it from). The host fills it through
 * {@link VIPCenterConfig.ConfigProvider}.
 */
public class AccountBannerInfo {
    public String nickname;
    public String accountPhone;
    public byte[] faceData;
    public String faceUrl;
}
