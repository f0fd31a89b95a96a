/*
 * Gets an H5 token from the backend for the logged-in account and reports the result through
 * EventBus as an AuthResultEvent. Tapping the auth button shows a loading dialog and sends an
 * async request. The callback moves to the UI thread, closes the dialog and, on success, finishes
 * the screen and posts code 0 with the account id and token. Both the back key and the title back
 * button post code 2 with nulls. Callers pass a source tag and type through static fields that
 * start() sets before launching.
 */
package com.tencent.gallerymanager.ui.main.auth;

import BELNONOR.GetGMH5TokenReq;
import BELNONOR.GetGMH5TokenResp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class GMAuthActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    /**
     * Static fields shared by every instance, set by start() instead of intent extras, so each
     * launch overwrites the previous caller's values.
     */
    public static String sourceTag;
    public static int sourceType;

    private void requestAuthToken() {
        final GetGMH5TokenReq request = new GetGMH5TokenReq();
        // A getTopPage() value of 1 sends account type 0 with getHeadUrl() as the id; any other
        // value sends type 1 with the getWxOpenId() value.
        if (AccountInfoManager.getInstance().getTopPage() == 1) {
            request.accountType = 0;
            request.accountId = AccountInfoManager.getInstance().getHeadUrl();
        } else {
            request.accountType = 1;
            request.accountId = AccountInfoManager.getInstance().getWxOpenId();
        }
        request.imei = DeviceInfo2.getImei(this);
        request.loginkey = AccountInfoManager.getInstance().getCurrentToken();
        request.UIN = Long.valueOf(AccountInfoManager.getInstance().getLoginAccount());

        SharkSender.sendDataAsync(7617, request, new GetGMH5TokenResp(), new ResponseCallback() {
            @Override
            public void onFinish(int cmd, int seqno, final int retCode, final int sysCode, final JceStruct response) {
                // If the activity is no longer alive, all UI work is skipped, and the loading
                // dialog is left for onDestroy to close.
                if (isActivityAlive()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GMAuthActivity.this.dismissLoadingDialog();
                            // Success needs zero retCode and sysCode, a non-null response and a
                            // zero retcode in the response itself. Any other result keeps the
                            // screen open with an error tip, so the user can tap again.
                            if (retCode == 0 && sysCode == 0
                                    && response != null) {
                                GetGMH5TokenResp resp = (GetGMH5TokenResp) response;

                                if (resp.retcode == 0) {
                                    GMAuthActivity.this.finish();
                                    //登录成功回调
                                    EventBus.getDefault().post(new AuthResultEvent(0,request.accountId, resp.h5Token));
                                    ToastUtils.showBottomTip(GMAuthActivity.this.getString(R.string.auth_login_success), ToastUtils.TipType.TYPE_GREEN);
                                } else {
                                    ToastUtils.showBottomTip(GMAuthActivity.this.getString(R.string.auth_login_error), ToastUtils.TipType.TYPE_ORANGE);
                                }
                            } else {
                                ToastUtils.showBottomTip(GMAuthActivity.this.getString(R.string.auth_login_error), ToastUtils.TipType.TYPE_ORANGE);
                            }


                        }
                    });

                }
            }
        });
    }

    private void cancelAuth() {
        finish();
        // Code 2 marks a cancel, so no account id or token is sent.
        EventBus.getDefault().post(new AuthResultEvent(2, null, null));
    }

    private void bindClickListeners() {
        findViewById(R.id.btn_auth).setOnClickListener(this);
        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
    }

    public static void start(Activity activity, String sourceTag, int sourceType) {
        Intent intent = new Intent(activity, GMAuthActivity.class);
        GMAuthActivity.sourceTag = sourceTag;
        GMAuthActivity.sourceType = sourceType;
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        cancelAuth();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_auth) {
            // The dialog shown here is closed by the response callback or, if the screen dies
            // first, by onDestroy.
            showLoading(getString(R.string.auth_logining));
            requestAuthToken();
        } else if (id == R.id.main_title_back_btn) {
            cancelAuth();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gmauth);
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing when the screen is destroyed while a request is
        // pending.
        dismissLoadingDialog();
    }
}
