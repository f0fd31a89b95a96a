package com.tencent.tmf.push.impl.dynamic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.util.log.ErrorLogger;

import java.util.ArrayList;

public abstract class DynamicProxyService extends Service
{
    private static final String TAG = "TMF_PUSH_SERVICE";

    private ArrayList<Intent> intentDelayedList = new ArrayList<Intent>();

    private String mRealServiceName;
    private boolean mReflectResult;

    public DynamicProxyService() {
        mRealServiceName = getRealServiceName();
        if(!TextUtils.isEmpty(mRealServiceName)) {
            if (DynamicLoadManager.getInstance().isPending()) {
                LoadResultCallback callback = new LoadResultCallback() {
                    @Override
                    public void onResult(int status) {
                        if(status == 0) {
                            mReflectResult = reflectRealService(mRealServiceName);
                            for(int i = 0; i < intentDelayedList.size(); i++) {
                                // Replayed with flags 0 and start ids 1, 2, and so on. isPending
                                // is already false here, so each replay goes through the delivered
                                // path.
                                onStartCommand(intentDelayedList.get(i), 0, i + 1);
                            }
                        }
                        // The buffer is cleared whatever the status.
                        intentDelayedList.clear();
                    }
                };
                DynamicLoadManager.getInstance().addCallback(callback);
            } else {
                mReflectResult = reflectRealService(mRealServiceName);
            }
        }
    }

    /**
     * Only checks that the class loads; nothing is instantiated.
     */
    private boolean reflectRealService(String realName) {
        boolean reflectResult = false;
        try {
            @SuppressWarnings("unused")
            Class clz = Class.forName(realName);
            reflectResult = true;
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return reflectResult;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(DynamicLoadManager.getInstance().isPending()) {
            if(!intentDelayedList.contains(intent)) {
                intentDelayedList.add(intent);
            }
        } else {
            int loadStatus = DynamicLoadManager.getInstance().getLoadStatus();
            if (loadStatus == 0 && mReflectResult) {
                // With no intent there is nothing to forward.
                if (intent == null) {
                    stopSelf();
                    return START_NOT_STICKY;
                }
                // true means the subclass fully handled the intent, so the service stops without
                // forwarding it.
                boolean finish = doOnStartCommand(intent, flags, startId);
                if (finish) {
                    stopSelf();
                    return START_NOT_STICKY;
                }

                try {
                    //动态加载单独拎出来判断，提高稳定性
                    if (mReflectResult) {
                        // Redirects the same intent to the real service in this package. The
                        // finally block stops this proxy and returns START_NOT_STICKY even if
                        // startService throws.
                        intent.setClassName(getPackageName(), mRealServiceName);
                        startService(intent);
                    }
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
                finally {
                    stopSelf();
                    return START_NOT_STICKY;
                }
            } else {
                // Status 0 with an unresolved class is reported as -96, so it stays distinct from
                // load failures such as -97.
                if (loadStatus == 0) {
                    loadStatus = -96;
                }
                PushCenter.getTMFPushServiceImpl().onNotificationMsgClicked(-1, -1, "errorCode=" + loadStatus);
                stopSelf();
                return START_NOT_STICKY;
            }
        }
        // Reached only when the intent was buffered.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * @return true:stopSelf false:not stopSelf
     */
    protected abstract boolean doOnStartCommand(Intent intent, int flags, int startId);

    /**
     * Fully qualified class name; an empty value skips both reflection and callback registration,
     * so each start reports an error.
     */
    protected abstract String getRealServiceName();
}
