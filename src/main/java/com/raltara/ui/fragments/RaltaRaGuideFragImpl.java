/*
 * Guide screen that sets up a download button and decides whether it starts by itself. A switch
 * can disable auto start outright; otherwise a stored preference forces it on or off, and only
 * when the preference is unset does the network decide. A custom background bitmap held in
 * WifiSDKUIApi, if present, is applied here and recycled when the screen is destroyed.
 */
package com.raltara.ui.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltara.ui.WifiSDKUIApi;
import com.raltara.ui.api.RProxy;
import com.raltara.ui.view.DownloadButtonController;

import wf7.SdkEnv;
import wf7.NetworkHelper;
import wf7.Reporter;
import wf7.DownloadSwitch;

public class RaltaRaGuideFragImpl extends BaseFragmentImpl {
    private static final String TAG = RaltaRaGuideFragImpl.class.getSimpleName();
    private DownloadButtonController guideButton;

    @Override
    public int getFragImplId() {
        return 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Reporter.report(500115);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup) inflater.inflate(RProxy.layout.wifi_sdk_activity_guide, null);
        View back = root.findViewById(RProxy.id.pelmelix_wifi_download_back_iv);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WifiSDKUIApi.getFragImplManager().finishFragImpl(RaltaRaGuideFragImpl.this);
            }
        });
        if (WifiSDKUIApi.sCustomDownloadBg != null) {
            // The drawable wraps the shared bitmap, so the bitmap must not be recycled while this
            // view shows it.
            root.setBackgroundDrawable(new BitmapDrawable(WifiSDKUIApi.sCustomDownloadBg));
        }
        final TextView btnTv = (TextView) root.findViewById(RProxy.id.pelmelix_wifi_dl_guide_btn);
        final ProgressBar btnPrg = (ProgressBar) root.findViewById(RProxy.id.pelmelix_wifi_dl_guide_progress);
        final TextView btnPrgTv = (TextView) root.findViewById(RProxy.id.pelmelix_wifi_dl_guide_progress_text);
        // This initial true is always overwritten by one of the branches below.
        boolean autoStart = true;
        if (DownloadSwitch.isAutoStartDisabled()) {
            autoStart = false;
        } else {
            // 1 forces auto start, 2 disables it, anything else depends on the network
            final int flag = SdkEnv.getPreferences().getInt("wfk70101", 0);
            if (flag == 1) {
                autoStart = true;
            } else if (flag == 2) {
                autoStart = false;
            } else {
                autoStart = NetworkHelper.allowsAutoDownload(activity);
            }
        }
        guideButton = new DownloadButtonController(activity, btnTv, btnPrg, btnPrgTv);
        guideButton.setup(8, autoStart);
        return root;
    }

    @Override
    public void onDestroy() {
        // Recycles the shared static bitmap and clears the field, so a later screen uses the
        // default background until a new bitmap is set; the isRecycled check keeps it from being
        // recycled twice.
        if (WifiSDKUIApi.sCustomDownloadBg != null && !WifiSDKUIApi.sCustomDownloadBg.isRecycled()) {
            WifiSDKUIApi.sCustomDownloadBg.recycle();
            WifiSDKUIApi.sCustomDownloadBg = null;
        }
        super.onDestroy();
    }
}
