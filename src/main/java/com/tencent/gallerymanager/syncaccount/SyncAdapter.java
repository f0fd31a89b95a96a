package com.tencent.gallerymanager.syncaccount;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.tencent.gallerymanager.util.LogUtil;

/**
 * 系统账户同步的Adapter：同步本身没有数据要传，只用于让系统定期拉起同步进程
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        LogUtil.log("sync", "SyncAdapter onPerformSync");
    }
}
