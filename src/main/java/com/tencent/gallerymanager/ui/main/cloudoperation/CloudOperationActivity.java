/*
 * Shows the signed-in account's cloud operation log in a list and offers two actions from it:
 * changing the password in a web page, and a one-key logout that invalidates the login key on the
 * server. onCreate builds the views, registers with EventBus and the tips manager, and asks
 * CloudOperationLogger to schedule a report for the current account. Loaded entries arrive as a
 * LoadEvent and are queued into the adapter under the tag "option_init". The adapter's
 * task-complete callback then hides the spinner and reports which kinds of entries were seen. The
 * logout flow posts EventMessages that this class also receives, and the registrations made in
 * onCreate are undone in onDestroy.
 */
package com.tencent.gallerymanager.ui.main.cloudoperation;

import BELNONOR.InvalidateLoginKeyReq;
import BELNONOR.InvalidateLoginKeyResp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.cloud.cache.ImageStateHelper;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.event2.LoadEvent;
import com.tencent.gallerymanager.model.CloudOperationLog;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.cloudlog.CloudOperationLogger;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.CloudOperationAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.AlbumDetailActivity;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TipsDisplayListener;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;
import com.tencent.gallerymanager.ui.view.TipsView;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudOperationActivity extends BaseFragmentTintBarActivity
        implements View.OnClickListener, ViewClickCallback, BaseTaskAdapter.TaskCallbacks {

    private View topBarView;

    private View backView;

    private View shadowView;

    private RecyclerView recyclerView;

    private CloudOperationAdapter operationAdapter;

    private CustomLoadingView loadingView;

    private TipsView tipsView;

    /**
     * Bridges TransmitTipsManager to this screen. Every callback first checks that the tip's
     * imageId carries the flag returned by getDelay(), then acts only when imageId equals that
     * same value exactly, so tips with other or combined flags are ignored.
     */
    private TipsDisplayListener tipsListener = new TipsDisplayListener() {
        // tip type flag for the phone number prompt
        @Override
        public long getDelay() {
            return 8192L;
        }


        @Override
        public String getTag() {
            return "CloudOperationActivity";
        }

        @Override
        public void showWithMode(TipInfo info, ShowMode showMode) {
            // The tips view is made visible for any tip carrying the flag, but only an exact match
            // is handed to showTipsItem.
            if (info != null && TransmitTipsManager.hasFlag(getDelay(), info.imageId)) {
                if (tipsView.getVisibility() != View.VISIBLE) {
                    tipsView.setVisibility(View.VISIBLE);
                }
                if (info.imageId == 8192L) {
                    tipsView.showTipsItem(info);
                }
            }
        }

        @Override
        public void showTip(int showMode, TipInfo tipInfo) {
            // Tapping the tip opens the phone number screen instead of showing inline content. The
            // task is then removed so the manager does not offer the same tip again.
            if (tipInfo != null && TransmitTipsManager.hasFlag(getDelay(), tipInfo.imageId)) {
                if (tipInfo.imageId == 8192L) {
                    // Static flag read by PhoneNumberActivity; it is set before the launcher is
                    // built so it is already in place when that screen starts.
                    PhoneNumberActivity.returnToAlbum = true;
                    PhoneNumberActivity.Launcher launcher = PhoneNumberActivity.builder(CloudOperationActivity.this);
                    launcher.setCallback(new LogoutPhoneNumberHandler());
                    launcher.launch();
                    TransmitTipsManager.getInstance().removeTask(tipInfo);
                }
            }
        }

        @Override
        public void hideTip(TipInfo tipInfo) {
            if (tipInfo != null && TransmitTipsManager.hasFlag(getDelay(), tipInfo.imageId)) {
                // Hides the view only if it is currently showing and the tip is the exact match,
                // so hiding an unrelated tip leaves a visible one alone.
                if (tipsView.getVisibility() == View.VISIBLE && tipInfo.imageId == 8192L) {
                    tipsView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Static nested class, so the callback keeps no reference to this activity. It finishes
     * whichever activity is passed to onConfirm, not necessarily this one.
     */
    private static class LogoutPhoneNumberHandler extends PhoneNumberActivity.Callback2 {
        @Override
        public void onConfirm(Activity activity, String phoneNumber, String countryCode) {
            activity.finish();
        }
    }

    /**
     * Delivered on the main thread, so finish() and the scheduling call need no thread switch. Id
     * 505 is also posted by this class's own logout flow, so a successful logout closes this
     * screen as well as any other subscriber.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        if (message.getId() == 505) {
            finish();
        } else if (message.getId() == 200) {
            // The account is re-read at event time rather than cached, so the report is scheduled
            // for whoever is logged in when the event arrives.
            String account = AccountInfoManager.getInstance().getLoginAccount();
            CloudOperationLogger.getInstance().scheduleReportNow(this, account);
        }
    }

    /**
     * Makes one pass over the entries and raises three independent flags, so each report item is
     * added at most once per call however many entries match. Example: three entries of type
     * 200001 plus one entry from a different imei add 81187 once and 81186 once, but not 81188.
     */
    private void reportOperationEvents(ArrayList<CloudOperationLog> items) {
        if (items != null && items.size() > 0) {
            String imei = DeviceInfo2.getImei(this);
            boolean reportLoginChangedPwdItem = false;
            boolean reportLoginChangedDeviceItem = false;
            boolean reportLoginChangedNumberItem = false;
            for (CloudOperationLog log : items) {
                if (log != null) {
                    int eventType = log.eventType;
                    if (eventType == 200001) {
                        reportLoginChangedPwdItem = true;
                    }
                    if (eventType == 200002) {
                        reportLoginChangedNumberItem = true;
                    }
                    // an entry from another device than this one
                    if (imei != null && log.imei != null && !imei.equals(log.imei)) {
                        reportLoginChangedDeviceItem = true;
                    }
                }
            }
            if (reportLoginChangedPwdItem) {
                ReportFacade.addItem(81187);
            }
            if (reportLoginChangedDeviceItem) {
                ReportFacade.addItem(81186);
            }
            if (reportLoginChangedNumberItem) {
                ReportFacade.addItem(81188);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadEvent loadEvent) {
        if (loadEvent != null) {
            // Results are applied only for eventId 1, with an adapter present, a live activity and
            // a non-null payload. Events that fail these checks are dropped silently.
            if (1 == loadEvent.eventId && operationAdapter != null
                    && isActivityAlive() && loadEvent.eventTuples != null) {
                // Stops any fling before the adapter's data is replaced, so the list does not keep
                // scrolling over items that are about to change.
                recyclerView.stopScroll();
                String logined = AccountInfoManager.getInstance().getLoginAccount();
                // Results tagged for a different account, or arriving while logged out, are
                // discarded. This keeps entries loaded before an account switch off the list. In
                // this case the loading view is not hidden here.
                if (TextUtils.isEmpty(logined) || !logined.equals(loadEvent.tag)) {
                } else {
                    // The "option_init" tag is what onTaskComplete checks to decide whether to
                    // report the loaded entries.
                    ItemTag itemTag =
                            new ItemTag("option_init");
                    itemTag.tag = loadEvent.eventTuples;
                    operationAdapter.enqueue(itemTag);
                }
            } else if (2 == loadEvent.eventId) {
                ToastUtils.showTopTipByRes(R.string.str_cloud_get_operations_error, ToastUtils.TipType.TYPE_ORANGE);
                // On a load error the spinner is hidden here, because no adapter task will run to
                // hide it in onTaskComplete.
                loadingView.hide();
            }
        }
    }

    private void showOneKeyLogoutDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
                CloudOperationActivity.this, AlbumDetailActivity.class);
        builder.setTitle(
                getString(R.string.str_cloud_operation_one_key_logout_title));
        builder.setMessage(
                getString(R.string.str_cloud_operation_one_key_logout_content));
        // The buttons are wired crosswise: the positive slot carries the cancel label and does
        // nothing, while the negative slot carries the confirm label and runs the logout.
        builder.setPositiveButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setNegativeButton(getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading(getString(R.string.please_wait));
                        // The request is sent synchronously by SharkSender.sendData, so it runs on
                        // a pool thread. Only the response handling returns to the main thread.
                        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                            @Override
                            public void run() {
                                InvalidateLoginKeyReq req = new InvalidateLoginKeyReq();
                                // The device info sent with the request is built from the network
                                // manager's guid.
                                req.mobileInfo = DeviceInfoUtil.getMobileInfo(
                                        SharkNetworkManager.getInstance().getGuid());

                                // A null result is handled further down: no branch runs, and only
                                // the loading dialog is dismissed.
                                final InvalidateLoginKeyResp response = (InvalidateLoginKeyResp) SharkSender
                                        .sendData(7560, req, new InvalidateLoginKeyResp());
                                CloudOperationActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (response != null) {
                                            if (response.retCode == 0) { // 一键注销成功
                                                // This block already runs on the main thread, so
                                                // Activity.runOnUiThread executes these nested
                                                // runnables immediately instead of queueing them.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.showTopTipByRes(R.string.str_cloud_operation_one_key_logout_success,
                                                                ToastUtils.TipType.TYPE_GREEN);
                                                        showLoading(getString(R.string.waiting_please));
                                                    }
                                                });
                                                // The completion callback may run off the main
                                                // thread, which is why its UI work is wrapped in
                                                // runOnUiThread while the EventBus posts are not.
                                                AccountInfoManager.getInstance().logout(new ImageStateHelper.CompletionCallback() {
                                                    @Override
                                                    public void onComplete() {
                                                        ReportFacade.addParamValues(80154,
                                                                ReportKeys.buildVersionKey(23, 1));
                                                        // Posting 505 makes this activity's own onEvent call
                                                        // finish(). The login prompt below is still built
                                                        // from this activity.
                                                        EventBus.getDefault().post(new EventMessage(201));
                                                        EventBus.getDefault().post(new EventMessage(505));
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dismissLoadingDialog();
                                                                LoginPrompt.fromActivity(CloudOperationActivity.this).show();
                                                            }
                                                        });
                                                    }
                                                });
                                            } else if (response.retCode == 2) { // loginkey过期
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showLoading(getString(R.string.waiting_please));
                                                        ToastUtils.showTopTipByRes(R.string.str_cloud_operation_one_key_logout_expire,
                                                                ToastUtils.TipType.TYPE_ORANGE);

                                                    }
                                                });
                                                // Follows the same logout sequence as the success
                                                // branch, but reports a different sub-key and
                                                // finishes this activity explicitly before showing
                                                // the login prompt.
                                                AccountInfoManager.getInstance().logout(new ImageStateHelper.CompletionCallback() {
                                                    @Override
                                                    public void onComplete() {
                                                        ReportFacade.addParamValues(80154,
                                                                ReportKeys.buildVersionKey(23, 3));
                                                        EventBus.getDefault().post(new EventMessage(201));
                                                        EventBus.getDefault().post(new EventMessage(505));
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dismissLoadingDialog();
                                                                finish();
                                                                LoginPrompt.fromActivity(CloudOperationActivity.this).show();
                                                            }
                                                        });
                                                    }
                                                });

                                            } else { // 其他的返回值
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.showTopTipByRes(R.string.str_cloud_operation_one_key_logout_fail,
                                                                ToastUtils.TipType.TYPE_ORANGE);
                                                    }
                                                });
                                            }
                                        }
                                        // Runs for every outcome, including a null response. It
                                        // runs right after any branch above has started a logout,
                                        // not after that logout completes.
                                        dismissLoadingDialog();
                                    }
                                });
                            }
                        });
                    }
                });
        // The dialog is built with this activity and AlbumDetailActivity.class, and shown right
        // away.
        builder.createDialog(2).show();
    }

    @Override
    public void onItemClick(View itemView, int holderType) {
        if (itemView == null) {
            return;
        }
        if (operationAdapter.getItem(holderType) == null) {
            return;
        }
        switch (itemView.getId()) {
            case R.id.modify_pass_tv:
                String accountUin = AccountInfoManager.getInstance().getLoginAccount();
                // The login jump URL is formatted with the account as clientuin, an empty
                // clientkey and a fixed return URL as u1. A null account is formatted as the text
                // "null".
                String pUrl = String.format(
                        "https://ssl.ptlogin2.qq.com/jump?keyindex=19&clientuin=%1$s&clientkey=%2$s&u1=%3$s",
                        accountUin, "", "https://aq.qq.com/gm?source_id=2949");
                SecureWebViewActivity.startBasic(this, 0,
                        getResources().getString(
                                R.string.str_cloud_operation_modify_password),
                        pUrl);
                ReportFacade.addItem(81190);
                break;
            case R.id.one_key_logout_center:
                showOneKeyLogoutDialog();
                break;
        }
    }


    /**
     * The adapter's callbacks must be set before data is enqueued so that onTaskComplete fires.
     * The loading view is shown here and is hidden only by onTaskComplete or by a load error
     * event.
     */
    private void initViews() {
        operationAdapter = new CloudOperationAdapter(this);
        operationAdapter.setCallbacks(this);
        shadowView = findViewById(R.id.iv_top_bar_shadow);
        tipsView = (TipsView) findViewById(R.id.tips_view);
        tipsView.setTipsPushBridge(tipsListener);
        loadingView = (CustomLoadingView) findViewById(R.id.clv_loading_view);

        topBarView = findViewById(R.id.top_bar);
        backView = findViewById(R.id.iv_top_back);
        recyclerView = (RecyclerView) findViewById(R.id.rv_recycler_view);
        NCLinearLayoutManager layoutManager = new NCLinearLayoutManager(this);
        layoutManager.setModuleName("cloud_operation");
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(operationAdapter);

        backView.setOnClickListener(this);
        operationAdapter.setClickListener(this);
        loadingView.show();

        setShadowAnimate(shadowView);

        // Shows the top-bar shadow whenever the list is scrolled away from the very top.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                setShadowVisible(computeScrollOffset() != 0);
            }
        });
    }

    /**
     * A logged-out user only gets the login prompt, so no entries are requested. Otherwise the
     * entries arrive later as a LoadEvent tagged with this account.
     */
    private void handleLoginState() {
        String account = AccountInfoManager.getInstance().getLoginAccount();
        if (TextUtils.isEmpty(account)) {
            LoginPrompt.fromActivity(this).show();
        } else {
            CloudOperationLogger.getInstance().scheduleReportNow(this, account);
        }
    }


    /**
     * forConfirm is stored as the "is_confirm" extra, which onCreate reads to decide whether to
     * send pending events first. The transition animation is applied on the calling activity
     * before startActivity.
     */
    public static void start(Activity activity, boolean forConfirm) {
        Intent intent = new Intent(activity, CloudOperationActivity.class);
        intent.putExtra("is_confirm", forConfirm);
        activity.overridePendingTransition(R.anim.activity_open_enter_anim, R.anim.activity_open_exit_anim);
        activity.startActivity(intent);
    }


    /**
     * Estimates how far the list has scrolled by assuming every row has the height of the first
     * visible child. Example: rows 100 px tall, first visible position 2, decorated bottom 40
     * gives (2+1)*100-40 = 260. At the top, position 0 with its bottom equal to its height gives
     * 0.
     */
    private int computeScrollOffset() {
        if (recyclerView != null && recyclerView.getLayoutManager() != null
                && operationAdapter != null
                && operationAdapter.getItemCount() > 0) {
            // The cast relies on the layout manager set in initViews being a LinearLayoutManager
            // subclass.
            LinearLayoutManager gridLayoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            View firstView = recyclerView.getChildAt(0);
            // With items in the adapter but none laid out yet, the list counts as unscrolled.
            if (firstView == null) {
                return 0;
            }
            int firstItemHeight = firstView.getHeight();
            int firstItemPostion =
                    gridLayoutManager.findFirstVisibleItemPosition();
            int firstItemBottom =
                    gridLayoutManager.getDecoratedBottom(firstView);
            return (firstItemPostion + 1) * firstItemHeight - firstItemBottom;
        }
        return 0;
    }

    @Override
    public void onTaskStart(String tag) {

    }

    @Override
    public void onTaskRunning(String tag) {

    }

    /**
     * Hides the spinner whatever the tag is, but reports entry kinds only for the initial load
     * enqueued by the LoadEvent handler.
     */
    @Override
    public void onTaskComplete(String tag) {
        loadingView.hide();
        if ("option_init".equals(tag)) {
            if (operationAdapter != null) {
                ArrayList<CloudOperationLog> items = operationAdapter.getItems();
                if (items != null) {
                    reportOperationEvents(items);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_operation);

        // Views and the adapter are created before EventBus registration, so any event delivered
        // afterwards finds tipsView, loadingView and the adapter non-null.
        initViews();

        // The guard avoids the exception EventBus throws when a subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ReportFacade.addItem(81185);
        TransmitTipsManager.getInstance().registerCallback(tipsListener);
        // Any failure while reading the intent or sending pending events is swallowed, so the
        // screen still opens and login handling still runs.
        try {
            if (getIntent() != null) {
                boolean forConfirm = getIntent().getBooleanExtra("is_confirm", false);
                if (forConfirm) {
                    String account = AccountInfoManager.getInstance().getLoginAccount();
                    CloudOperationLogger.getInstance().sendPendingEvents(this, account);
                }
            }
        } catch (Throwable ignore) {
        }

        // Runs last, after subscribers are registered, so the load and error events it leads to
        // can be received.
        handleLoginState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onCreate so that neither the tips manager nor EventBus
        // keeps calling into a destroyed activity.
        TransmitTipsManager.getInstance().unregisterCallback(tipsListener);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
