package com.tencent.gallerymanager.ui.main.auth;

/**
 * Result of the authorization page, posted by GMAuthActivity on the EventBus and answered by
 * JsBridge. code 0 is a grant carrying openId and accessToken; any other code is a refusal.
 */
public class AuthResultEvent {
    public final int code;
    public final String openId;
    public final String accessToken;

    public AuthResultEvent(int code, String openId, String accessToken) {
        this.code = code;
        this.openId = openId;
        this.accessToken = accessToken;
    }
}
