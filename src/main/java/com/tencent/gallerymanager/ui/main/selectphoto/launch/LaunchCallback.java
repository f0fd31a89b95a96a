/*
 * Hook that receives a Context; addListener collects these in config.listeners.
 */
package com.tencent.gallerymanager.ui.main.selectphoto.launch;

import android.content.Context;

public interface LaunchCallback {
    void onLaunch(Context context);
}
