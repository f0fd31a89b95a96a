package vip.info;

import android.os.Bundle;

import app.service.ServiceManager;

import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;

public class AccountInfoHelper {
    public static MainAccountInfo getMainAccountInfo() {
        MainAccountInfo accountInfo = null;
        Bundle bundle = new Bundle();
        bundle.putString("from", "vip");
        // Asks through getAccountExtras() first, tagged with from=vip.
        bundle = ServiceManager.getService(com.tencent.ep.common.adapt.iservice.account.AccountService.class).getAccountExtras("getMainAccountInfo", bundle);
        if (bundle != null) {
            accountInfo = (MainAccountInfo) bundle.getParcelable("MainAccountInfo");
        }
        // Falls back to the direct getter when getAccountExtras() returns no bundle or no MainAccountInfo. The
        // result may still be null.
        if (accountInfo == null) {
            accountInfo = ServiceManager.getService(com.tencent.ep.common.adapt.iservice.account.AccountService.class).getAccountInfo();
        }
        return accountInfo;
    }

}
