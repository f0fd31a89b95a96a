package com.tencent.ep.common.adapt.iservice.account;

import android.os.Bundle;

/**
 * The host app's account, as the VIP/pay modules ask for it through ServiceManager. The app
 * registers its implementation (app.bootstrap.WxAccountAdapter) in ModuleInitializer.
 */
public interface AccountService {

    /**
     * Fetches the login token of the account; the callback gets the result code, the open id, the
     * login page and one bundle whose "token_value" is the token.
     */
    void queryAccountToken(String accountId, int type, int loginType, boolean forceLogin, AccountCallback callback);

    /** The logged-in account, or null. */
    MainAccountInfo getAccountInfo();

    /** Extra account data asked for by name; null when the host has none. */
    Bundle getAccountExtras(String name, Bundle extras);
}
