/*
 * Main screen that wires a MainPageView to the Wi-Fi manager. onCreate asks for fine location on
 * Android 6 and later if it is not granted, and onActivityCreated records the entrance scene from
 * the arguments and registers the view's listeners. Resume starts the periodic update task, and
 * destroy stops it and unregisters every listener. The scene id can also arrive later through
 * onNewIntent. Registration depends on mainView, which onCreateView builds before
 * onActivityCreated runs.
 */
package com.raltara.ui.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.wifisdk.TMSDKWifiManager;
import com.raltara.ui.WifiSDKUIApi;
import com.raltara.ui.view.MainPageView;

import wf7.Reporter;
import wf7.EntranceTracker;
import wf7.ResumeHelper;

public class RaltaRaMainFragImpl extends BaseFragmentImpl {
    private static final String TAG = RaltaRaMainFragImpl.class.getSimpleName();
    private MainPageView mainView;
    private TMSDKWifiManager wifiManager;

    // The update loop is only limited for the gallerymanager build
    private static final int maxLoopCount = "qq".equals("gallerymanager") ? 10 : Integer.MAX_VALUE;

    @Override
    public int getFragImplId() {
        return 1;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission = activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                if (activity != null) {
                    activity.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 111);
                }
            }
        }
        Reporter.report(398505);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = MainPageView.create(activity, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WifiSDKUIApi.getFragImplManager().finishFragImpl(RaltaRaMainFragImpl.this);
            }
        });
        mainView.onCreate();
        return mainView.getView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key yields 0, which is still passed to setEntrance here, unlike
            // onNewIntent, which ignores 0.
            final int sceneId = bundle.getInt("uiapi_k101", 0);
            EntranceTracker.getInstance().setEntrance(sceneId);
        }
        wifiManager = TMSDKWifiManager.getInstance();
        // The list listener is registered for both list updates and Wi-Fi events, alongside the
        // separate event listener.
        wifiManager.registerListUpdateListener(mainView.getWifiListListener());
        wifiManager.registerWifiEventListener(mainView.getWifiListListener());
        wifiManager.registerWifiEventListener(mainView.getWifiEventListener());
    }

    @Override
    public void onNewIntent(Intent i) {
        super.onNewIntent(i);
        if (i != null) {
            final int sceneId = i.getIntExtra("uiapi_k101", 0);
            if (sceneId != 0) {
                EntranceTracker.getInstance().setEntrance(sceneId);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mainView.onResume();
        ResumeHelper.onResume(activity);
        // The loop limit is set on each resume before the task starts, so it applies to that run.
        wifiManager.setUpdateTaskMaxLoopCount(maxLoopCount);
        wifiManager.startUpdateTask(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause turns off only the foreground switch; the task itself is stopped in onDestroy.
        wifiManager.setFgUpdateTaskSwitch(false);
    }

    @Override
    public void onDestroy() {
        // The task is stopped and listeners removed before mainView is destroyed, so updates are
        // not delivered to a torn-down view.
        wifiManager.stopUpdateTask(true);
        EntranceTracker.getInstance().onDestroy();
        wifiManager.unregisterAll();
        mainView.onDestroy();
        super.onDestroy();
    }


}
