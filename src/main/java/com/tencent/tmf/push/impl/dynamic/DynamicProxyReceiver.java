/*
 * Stands in as the declared broadcast receiver for a channel whose real receiver comes from the
 * dynamically loaded jar. The class name comes from a subclass, or else from a built-in table for
 * channels 2 and 4. While the load result is pending, intents are buffered and a
 * LoadResultCallback is registered. On status 0 the real receiver is created by reflection and the
 * buffered intents are replayed into it; after delivery, intents go straight through.
 */
package com.tencent.tmf.push.impl.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.tmf.push.impl.GlobalConstants;
import com.tencent.tmf.push.impl.RomTypeDetector;
import com.tencent.tmf.push.util.log.ErrorLogger;

import java.util.ArrayList;

/**
 * 委托代理接收者
 * 主要用于动态加载dex使用
 */
public class DynamicProxyReceiver extends BroadcastReceiver
{
    /**
     * 动态加载模式下实际处理广播的receiver
     */
    private BroadcastReceiver realReceiver;

    private String receiverClassName;

    private ArrayList<Intent> pendingIntents = new ArrayList<Intent>();

    public DynamicProxyReceiver() {
        receiverClassName = getReceiverClassName();
        if(TextUtils.isEmpty(receiverClassName)) {
            int channel = RomTypeDetector.getInstance().getRomType();
            if(channel == 1 ||
                    channel == 2 ||
                    channel == 4) {

                // Indexed by channel - 1, so channel 1 maps to an empty name and gets no real
                // receiver unless a subclass supplies one.
                String[] classNames = new String[] {
                        "",
                        "com.tencent.tmf.push.impl.xiaomi.XiaomiPushReceiver",//xiaomi(2)
                        "",
                        "com.tencent.tmf.push.impl.vivo.VPushMessageReceiver",//vivo(4)
                };
                receiverClassName = classNames[channel - 1];
            }
        }
        if(!TextUtils.isEmpty(receiverClassName)) {
            if(DynamicLoadManager.getInstance().isPending()) {
                LoadResultCallback callback = new LoadResultCallback() {
                    @Override
                    public void onResult(int status) {
                        if(status == 0) {
                            // Replay uses the application context rather than each intent's
                            // original context.
                            realReceiver = createRealReceiver(receiverClassName);
                            for(int i = 0; i < pendingIntents.size(); i++) {
                                onReceive(GlobalConstants.sAppContext, pendingIntents.get(i));
                            }
                        }
                        // On a non-zero status the buffered intents are dropped.
                        pendingIntents.clear();
                    }
                };
                DynamicLoadManager.getInstance().addCallback(callback);
            } else {
                realReceiver = createRealReceiver(receiverClassName);
            }
        }
    }

    /**
     * Returns null when the class cannot be found or instantiated, or is not a BroadcastReceiver;
     * onReceive then ignores broadcasts.
     */
    private BroadcastReceiver createRealReceiver(String receiverClassName) {
        try {
            Class<?> clz = Class.forName(receiverClassName);
            Object object = clz.newInstance();
            if(object instanceof BroadcastReceiver) {
                return (BroadcastReceiver) object;
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intents) {
        if(DynamicLoadManager.getInstance().isPending()) {
            if(!pendingIntents.contains(intents)) {
                pendingIntents.add(intents);
            }
        } else {
            try {
                if (realReceiver != null) {
                    realReceiver.onReceive(context, intents);
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Subclasses override this; null or empty falls back to the channel table.
     */
    protected String getReceiverClassName() {
        return null;
    }
}
