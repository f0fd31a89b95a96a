/*
 * Opens a phone maker's auto-start or floating-window settings page, waits for the user to come
 * back, and hands the current vendor result to a callback registered under a request id. onCreate
 * reads the id and request type, requestVendorPermission picks a page by manufacturer and SDK
 * level and sets state, and onResume moves state forward and finally delivers the result and
 * closes. A statistics event is recorded at creation, on activity result and on completion, tagged
 * 0, 1 and 2 in the compact key.
 */
package com.tencent.gallerymanager.permission.pim.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.storage.DeviceInfo2;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.autostart.AutoStartPermissionManager;
import com.tencent.gallerymanager.autostart2.GioneeAutoStart;
import com.tencent.gallerymanager.autostart2.HuaweiAutoStart;
import com.tencent.gallerymanager.autostart2.MiuiAutoStart;
import com.tencent.gallerymanager.autostart2.OemPermissionLauncher;
import com.tencent.gallerymanager.autostart2.VivoAutoStart;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;

import pelmelix.common.module.pgsdk.RequestCallback;

public class PimPermissionProxyActivity extends BaseFragmentTintBarActivity {

    private int requestId;
    /**
     * Request kind: 3 only marks waiting, 4 opens an auto-start page, 5 opens a floating-window
     * page for one maker only; any other value leaves state at 0.
     */
    private int type = 4;
    // 0: 无需等待, 1: 等待从设置页返回, 2: 已返回, 回调结果
    private int state = 0;

    private void requestVendorPermission() {
        int sdkVersion = Build.VERSION.SDK_INT;
        String manufacturer = DeviceInfo2.getManufacturer();
        // Manufacturer names are compared ignoring case, and some branches also need a minimum SDK
        // level. A device matching no branch keeps state 0, so onResume closes the screen at once
        // without calling back.
        switch (type) {
            case 3:
                // 只标记等待返回, 不跳转页面
                if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("xiaomi") && sdkVersion >= Build.VERSION_CODES.KITKAT) {
                    state = 1;
                } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("vivo")) {
                    state = 1;
                } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("huawei") && sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    state = 1;
                } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("oppo") && sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    state = 1;
                } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("gionee")) {
                    state = 1;
                }
                break;

            case 4:
                if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("xiaomi") && sdkVersion >= Build.VERSION_CODES.KITKAT) {
                    // 跳转到小米自启动页面
                    state = 1;
                    // Request code 10003 here is the same one onActivityResult filters on.
                    MiuiAutoStart.startMiuiAutoStart(this, 10003);
                } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("vivo")) {
                    // 跳转到vivo自启动页面
                    state = 1;
                    VivoAutoStart.startVivoAutoStart(this, 10003);
                } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("huawei") && sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    // 跳转到华为自启动页面
                    state = 1;
                    HuaweiAutoStart.openAutoStartPage(this, 10003);
                } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("oppo") && sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    // 跳转到oppo自启动页面
                    state = 1;
                    OemPermissionLauncher.openAutoStartPermission(this, 10003);
                } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("gionee")) {
                    // 跳转到金立自启动页面
                    state = 1;
                    GioneeAutoStart.openAutoStartPage(this, 10003);
                }
                break;
            case 5:
                // oppo 允许桌面弹窗
                if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("oppo") && sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    state = 1;
                    OemPermissionLauncher.openFloatWindowPermission(this, 10003);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10003) {
            // Only records resultCode for the statistics event; the result handed to the callback
            // is read later in onResume.
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(28, 1, ReportKeys.buildCompactKey(type, 1, "resultCode = " + resultCode)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pim_permission_proxy);
        // Runs before the intent is read, so it carries the field's initial type 4 rather than the
        // requested one.
        ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(28, 1, ReportKeys.buildCompactKey(type, 0, "")));
        try {
            Intent intent = getIntent();
            if (intent != null) {
                requestId = intent.getIntExtra("c_id", 0);
                // A missing extra yields 0, which matches no case in requestVendorPermission; a
                // null intent or an exception keeps requestId 0 and type 4.
                type = intent.getIntExtra("type", 0);
            }
        } catch (Throwable e) {
        }
        requestVendorPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after onCreate finds state 1 and only advances it to 2, so the result
        // is taken on the following resume. State 0 means nothing was opened, so the screen closes
        // straight away.
        if (state == 0) {
            finish();
        } else if (state == 1) {
            state = 2;
        } else {
            int res = AutoStartPermissionManager.getVendorCode();
            RequestCallback callback = AutoStartPermissionManager.getCallback(requestId);
            if (callback != null) {
                // Reports permission id 4 with the vendor code, then removes the callback so it
                // fires once per requestId; without a registered callback the screen still closes.
                callback.onCallback(new int[]{4}, new int[]{res});
                AutoStartPermissionManager.removeCallback(requestId);
            }
            finish();
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(28, 1, ReportKeys.buildCompactKey(type, 2, "result = " + res)));
        }
    }
}
