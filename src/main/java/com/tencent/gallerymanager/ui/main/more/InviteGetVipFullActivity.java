/*
 * Shows an invite-friends-for-VIP event page built from an InviteFriendInitResp. The response is
 * either passed in as an intent extra or fetched on a pool thread in onCreate. A retcode of 0
 * fills in the title, subtitle and image; 3002 shows an "over" tip and finishes; any other fetch
 * result, null included, shows a failure tip and finishes. initResp is shared by the fetch worker,
 * the click handlers and showActivityInfo, so the invite and rule clicks return early until it is
 * set. Inviting first goes through a login prompt, then shares on a pool thread and posts results
 * back through the handler.
 */
package com.tencent.gallerymanager.ui.main.more;

import BELNONOR.InviteFriendInitResp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.coupon.InviteFriendApi;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.dialog.InviteGetVipLastDialog;
import com.tencent.gallerymanager.ui.dialog.InviteGetVipRuleDialog;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

public class InviteGetVipFullActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    /**
     * Stays null until it is read from the intent or returned by the fetch; it is written on a
     * pool thread in the fetch path.
     */
    private InviteFriendInitResp initResp;

    /**
     * Needs a non-null initResp; it is only called on the UI thread once retcode is 0.
     */
    private void showActivityInfo() {
        ((TextView) findViewById(R.id.main_title_tv)).setText(initResp.fullActivityTitle);
        ((TextView) findViewById(R.id.invite_get_vip_full_subTitle)).setText(initResp.fullActivitySubTitle);
        new GlideImageLoader<>(InviteGetVipFullActivity.this).displayUrlPriority((ImageView) findViewById(R.id.invite_full_desc_img), initResp.fullActivityDescImg);
    }

    /**
     * onCreate reads the response back as a serializable extra under the same key.
     * FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the task instead of
     * stacking a new one.
     */
    public static void startFullActivity(Context context, InviteFriendInitResp initResp) {
        Intent intent = new Intent(context, InviteGetVipFullActivity.class);
        intent.putExtra("INIT_INFO_EXTRA", initResp);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invite_now:
                if (initResp == null) {
                    return;
                }
                // The share is attempted whatever value success reports.
                LoginPrompt.fromActivity(this).show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean success) {
                        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                            @Override
                            public void run() {
                                // shareInvite runs on a pool thread. On success, the last dialog
                                // is shown on the handler after 1500 ms and a report item is
                                // added. On failure, an orange bottom tip is posted to the handler
                                // instead.
                                boolean shareSuccess = InviteFriendApi.shareInvite(initResp);
                                if (shareSuccess) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            InviteGetVipLastDialog.show(InviteGetVipFullActivity.this, initResp);
                                        }
                                    }, 1500);
                                    ReportFacade.addItem(82014);
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showBottomTip("分享失败！请安装微信的最新版本", ToastUtils.TipType.TYPE_ORANGE);
                                        }
                                    });
                                }

                            }
                        });
                    }
                });
                break;
            case R.id.main_title_back_btn:
                finish();
                break;
            case R.id.tv_jump_invite_rule:
                if (initResp == null) {
                    return;
                }
                // Shows the rule text from the loaded response, so it needs initResp to be set.
                InviteGetVipRuleDialog.show(InviteGetVipFullActivity.this, initResp.rule);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_get_vip_full);
        findViewById(R.id.invite_now).setOnClickListener(this);
        findViewById(R.id.tv_jump_invite_rule).setOnClickListener(this);
        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        if (getIntent().hasExtra("INIT_INFO_EXTRA")) {
            try {
                // Any failure reading or casting the extra is swallowed, leaving initResp null so
                // the fetch path below runs.
                initResp = (InviteFriendInitResp) getIntent().getSerializableExtra("INIT_INFO_EXTRA");
            } catch (Throwable th) {
            }
        }
        if (initResp == null) {
            // The loading dialog is cancelable, and cancelling it finishes the activity instead of
            // waiting for the fetch.
            showCancelableLoading(getString(R.string.please_wait), true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
            ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                @Override
                public void run() {
                    initResp = InviteFriendApi.getInviteFriendInit();
                    // Liveness is checked after the fetch returns and again inside the UI
                    // runnable, since the activity can be destroyed while the request or the
                    // posted runnable is pending.
                    if (!isActivityAlive()) {
                        return;
                    }
                    // retcode 0 means success, 3002 ends the screen with an "over" tip, and
                    // anything else, including a null response, ends it with a failure tip.
                    if (initResp != null && initResp.retcode == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isActivityAlive()) {
                                    return;
                                }
                                dismissLoadingDialog();
                                showActivityInfo();
                            }
                        });
                    } else if (initResp != null && initResp.retcode == 3002) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                ToastUtils.showBottomTip(getString(R.string.get_activity_info_over), ToastUtils.TipType.TYPE_ORANGE);
                                finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                ToastUtils.showBottomTip(getString(R.string.get_activity_info_fail), ToastUtils.TipType.TYPE_ORANGE);
                                finish();
                            }
                        });
                    }
                }
            });
        } else {
            // A response passed in is used without fetching. A retcode of 3002 ends the screen as
            // in the fetch path, and any other non-zero code leaves the page without its info
            // filled in.
            if (initResp.retcode == 0) {
                showActivityInfo();
            } else if (initResp.retcode == 3002) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        ToastUtils.showBottomTip(getString(R.string.get_activity_info_over), ToastUtils.TipType.TYPE_ORANGE);
                        finish();
                    }
                });
            }
        }
    }

}
