package com.tencent.ep.common.adapt.iservice.account;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Result of {@link AccountService#queryAccountToken}.
 */
public interface AccountCallback {
    void onResult(int ret, String openId, int loginType, ArrayList<Bundle> extras);
}
