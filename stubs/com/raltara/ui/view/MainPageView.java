// Stand-in for the Wi-Fi SDK UI module's Wi-Fi list page (com.raltara.ui.view.MainPageView): the SDK's list views are not in the tree; a page with a back button.
package com.raltara.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.wifisdk.TMSDKWifiManager;

public class MainPageView {
    private final LinearLayout root;
    private final TMSDKWifiManager.WifiListListener listListener = new TMSDKWifiManager.WifiListListener() {
    };
    private final TMSDKWifiManager.WifiEventListener eventListener = new TMSDKWifiManager.WifiEventListener() {
    };

    private MainPageView(Activity activity, View.OnClickListener onBack) {
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView back = new TextView(activity);
        back.setText("<");
        back.setOnClickListener(onBack);
        root.addView(back);
    }

    public static MainPageView create(Activity activity, View.OnClickListener onBack) {
        return new MainPageView(activity, onBack);
    }

    public void onCreate() {
    }

    public View getView() {
        return root;
    }

    public TMSDKWifiManager.WifiListListener getWifiListListener() {
        return listListener;
    }

    public TMSDKWifiManager.WifiEventListener getWifiEventListener() {
        return eventListener;
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
