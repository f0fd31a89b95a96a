/*
 * Connectivity callback that reports validated network changes as MediaEvents on the default
 * EventBus. Capability changes post WIFI or MOBILE only when the type differs from the last posted
 * one. Losing a network always posts NONE.
 */
package com.tencent.gallerymanager.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.tencent.gallerymanager.event2.MediaEvent;
import com.tencent.gallerymanager.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 监听网络变化
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Last type posted. It is null until the first post, so the first validated capability change
     * always posts.
     */
    private NetworkUtils.NetworkType2 networkType;

    public NetworkStateCallback(Context context) {
        super();
    }

    private void postNetState(NetworkUtils.NetworkType2 type) {
        networkType = type;
        EventBus.getDefault().post(new MediaEvent(type));
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        // Networks without the validated capability are ignored, so a connected but unverified
        // network posts nothing.
        if (networkCapabilities.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                if(networkType != NetworkUtils.NetworkType2.WIFI){
                    postNetState(NetworkUtils.NetworkType2.WIFI);
                }
            } else {
                if(networkType != NetworkUtils.NetworkType2.MOBILE){
                    postNetState(NetworkUtils.NetworkType2.MOBILE);
                }
            }
        }
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        // Posts even if NONE was already sent, and resets networkType, so the next validated
        // network posts again.
        postNetState(NetworkUtils.NetworkType2.NONE);
    }
}
