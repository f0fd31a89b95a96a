/*
 * Shows the signed-in user's paid-storage purchase history together with their plan summary: VIP
 * days left, capacity, usage percentage and avatar. onCreate binds the views and a RecyclerView
 * adapter, registers with EventBus, and then fills the screen through refreshPayLog and
 * refreshCapacityInfo. refreshPayLog also starts a background storage-info request whose auto-pay
 * notice comes back on the UI thread through updateAutoPay. The history list and that notice
 * together decide whether the list or the empty placeholder is visible. EventBus events re-run the
 * same refresh methods.
 */
package com.tencent.gallerymanager.ui.main.more;

import BELVELIA.AutoPayNotify;
import BELVELIA.GetStorageInfoResp;
import BELVELIA.UserProfile;

import BELNONOR.VipBuyHistoryItem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.cloud.cache.StorageInfoFetcher2;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.more.event.HistoryChangedEvent;
import com.tencent.gallerymanager.ui.main.more.manager.VipBuyHistoryManager;
import com.tencent.gallerymanager.ui.main.more.paylog.PaymentAdapter;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.ui.main.payment.vip.VipPaymentCallback;
import com.tencent.gallerymanager.ui.main.payment.vip.VipPlusManager;
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceKeep;
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceManager;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.MobileInfoFactory;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import app.privilege.manager.PrivilegeReporter;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 点击进入付费信息记录界面
 */
public class PaymentLogActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    /**
     * Replaced on every refreshPayLog call with the manager's current history, and may be null or
     * empty.
     */
    private ArrayList<VipBuyHistoryItem> payLogRecords; // 支付记录
    private View emptyView;
    private PaymentAdapter logAdapter;
    private View topBarView;
    private RecyclerView recyclerView;
    private LinearLayout logLayout;
    private TextView remainDaysText; // 剩余天数
    private TextView usagePercentText; // 已占用数据
    private TextView sizeLabelText; // 无共享空间的提示
    private TextView usageLabelText; // 无共享空间的提示
    private VipPaymentCallback vipHelper;
    private TextView sizeText; // 容量
    private View remainLayout; // 剩余时间布局
    private CircleImageView avatarView; // 用户头像
    /**
     * Holds the most recent auto-pay notice from loadAutoPayInfo, or null until that request
     * returns or when the profile has none. refreshPayLog and the item decoration both read it.
     */
    private AutoPayNotify autoPayNotify;
    private View autoPayView;
    private View cancelQuestionView; // 取消自动续费的按钮

    /**
     * Any exception from startActivity is caught and printed, so a failed launch does not crash
     * the caller.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, PaymentLogActivity.class);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the storage-info request on the common thread pool because it must not block the UI
     * thread, then posts the result back to the UI thread.
     */
    private void loadAutoPayInfo() {
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {

            @Override
            public void run() {
                GetStorageInfoResp resp = StorageInfoFetcher2.requestStorageInfo(MobileInfoFactory.buildAccountMobileInfo
                                (AccountProvider.getAccount()));
                // The request can finish after the screen has closed, so the result is only posted
                // while the activity is still alive.
                if (isActivityAlive()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null response, a null profile, and isAutoPayNotify being false all
                            // end in updateAutoPay(null).
                            if (resp != null && resp.profile != null) {
                                UserProfile profile = resp.profile;
                                if (profile.isAutoPayNotify) {
                                    updateAutoPay(profile.autoPayNotify);
                                } else {
                                    updateAutoPay(null);
                                }
                            } else {
                                updateAutoPay(null);
                            }
                        }
                    });
                }
            }
        }, "updateAutoPayInfo");
    }

    /**
     * Shows the purchase list when the manager returns at least one record. Otherwise it reports
     * an exposure event. Either way it then re-queries the auto-pay notice.
     */
    private void refreshPayLog() {
        payLogRecords = VipBuyHistoryManager.getInstance().getHistory();
        if (payLogRecords != null && payLogRecords.size() > 0) {
            emptyView.setVisibility(View.GONE);
            logLayout.setVisibility(View.VISIBLE);
            logAdapter.setHistoryItems(payLogRecords);
        } else {
            // An auto-pay notice is itself shown in the list area, so the empty hint only appears
            // when no notice is known. On the first call the field is still null, and a notice
            // that arrives later hides the hint again in updateAutoPay.
            if (autoPayNotify == null) {
                // 显示空提示
                emptyView.setVisibility(View.VISIBLE);
            }
            BeaconReporter.reportPayAction("Exposure_PayLog");
        }
        loadAutoPayInfo();
    }

    /**
     * Returns without touching any view when the user is not logged in, so the layout keeps its
     * default texts.
     */
    private void refreshCapacityInfo() {
        AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
        if (!accountInfoManager.isLoggedIn()) {
            return;
        }
        long sizeInBytes = accountInfoManager.getLastSpaceTime();
        long usageInBytes = accountInfoManager.getSpaceUsed();
        // The refresh time is treated as seconds, and integer division drops any partial day:
        // 200000 / 60 / 60 / 24 = 2, so the text reads "2天".
        int remainDaysInt = accountInfoManager.getRefreshTime() / 60 / 60 / 24;

        // When a share space exists, its total and used sizes replace the account values and the
        // labels switch to the share-space strings. Remaining days still come from the account.
        ShareSpaceKeep shareSpace = ShareSpaceManager.INSTANCE.getSpace();
        if (shareSpace != null) {
            sizeLabelText.setText(R.string.tab_me_cloud_home_capacity);
            usageLabelText.setText(R.string.tab_me_cloud_home_cap_use);
            sizeInBytes = shareSpace.getTotal();
            usageInBytes = shareSpace.getUsed();
        }

        String remainDaysString = String.valueOf(remainDaysInt) + "天";
        remainDaysText.setText(remainDaysString);
        // The remaining-days row is only visible to VIP users, although its text is set either
        // way.
        if (accountInfoManager.isVip()) {
            remainLayout.setVisibility(View.VISIBLE);
        } else {
            remainLayout.setVisibility(View.GONE);
        }
        sizeText.setText(FileSizeUtil.formatSize(sizeInBytes));
        // The percent format multiplies the fraction by 100, keeps at most two decimals and at
        // most three integer digits.
        NumberFormat format = NumberFormat.getPercentInstance();
        format.setMaximumIntegerDigits(3);
        format.setMaximumFractionDigits(2);

        // For example, 1525 bytes used of 10000 gives 0.1525, which is formatted as "15.25%".
        double usagePercent = (double) usageInBytes / sizeInBytes;
        String usageString = format.format(usagePercent);
        usagePercentText.setText(usageString);

        // 设置头像
        GalleryActionUtils.loadAccountAvatar(avatarView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back_btn:
                finish();
                break;
            case R.id.tv_pay:
                PaymentManager.getInstance().startPay(this, "space");
                BeaconReporter.reportPayAction("EnterPay_PayLog");
                break;
            case R.id.cancel_question:
                // The cancel-auto-renew entry hands the VipPaymentCallback created in onCreate to
                // the reporter.
                PrivilegeReporter.report(vipHelper);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_log);

        // Created before the views are bound, because the cancel_question click handler passes it
        // on.
        vipHelper = new VipPaymentCallback(this);
        final VipPlusManager vipPlusManager = VipPlusManager.Companion.getInstance();
        vipPlusManager.requestWxAccessToken(this);
        emptyView = findViewById(R.id.rl_pay_log_empty);
        topBarView = findViewById(R.id.layout_paylog_topbar);
        recyclerView = (RecyclerView) findViewById(R.id.rv_pay_log_list);
        logLayout = (LinearLayout) findViewById(R.id.ll_paylog);
        autoPayView = findViewById(R.id.auto_pay);
        findViewById(R.id.topbar_back_btn).setOnClickListener(this);
        findViewById(R.id.tv_pay).setOnClickListener(this);
        remainDaysText = (TextView) findViewById(R.id.tv_remain);
        remainLayout = findViewById(R.id.rl_vip_remain);
        sizeText = (TextView) findViewById(R.id.tv_size);
        usagePercentText = (TextView) findViewById(R.id.tv_usage);
        // 无共享空间的提示
        sizeLabelText = (TextView) findViewById(R.id.tv_size_label);
        usageLabelText = (TextView) findViewById(R.id.tv_usage_label);
        avatarView = (CircleImageView) findViewById(R.id.civ_avatar);
        cancelQuestionView = findViewById(R.id.cancel_question);
        cancelQuestionView.setOnClickListener(this);

        logAdapter = new PaymentAdapter();
        NCLinearLayoutManager linearLayoutManager = new NCLinearLayoutManager(this);
        linearLayoutManager.setModuleName("payment_log");
        recyclerView.setLayoutManager(linearLayoutManager);
        // The first row gets 16dp above it, plus 16dp below it while an auto-pay notice is
        // present. All other rows get no spacing. The notice is read each time layout runs, so a
        // change takes effect on the next layout pass.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildLayoutPosition(view);
                if (position == 0) {
                    outRect.top = GalleryActionUtils.dpToPxNoActivity(16.0F);
                    if (autoPayNotify != null) {
                        outRect.bottom = GalleryActionUtils.dpToPxNoActivity(16.0F);
                    } else {
                        outRect.bottom = 0;
                    }
                } else {
                    outRect.top = 0;
                    outRect.bottom = 0;
                }
            }
        });
        recyclerView.setAdapter(logAdapter);

        // EventBus throws if the same subscriber registers twice, hence the isRegistered check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Fills the list first, which also starts the async auto-pay request, and then the
        // capacity header.
        refreshPayLog();
        refreshCapacityInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to, and holding on to, a destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, so views can be updated directly. Only eventId 10 with a
     * successful result refreshes both the list and the capacity header. Anything else is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent event) {
        switch (event.eventId) {
            case 10:
                if (event.isSuccess()) {
                    refreshPayLog();
                    refreshCapacityInfo();
                    return;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the cloud manager to sync each time the screen resumes, but only for logged-in
        // users.
        if (AccountInfoManager.getInstance().isLoggedIn()) {
            CloudImageManager.getInstance().syncCloudData();
        }
    }

    /**
     * Purchase-history changes refresh only the list and auto-pay notice, not the capacity header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HistoryChangedEvent historyChangedEvent) {
        refreshPayLog();
    }

    /**
     * Stores the notice for refreshPayLog and the item decoration, and forwards it to the adapter
     * when the adapter exists.
     */
    private void updateAutoPay(AutoPayNotify autoPayNotify) {
        this.autoPayNotify = autoPayNotify;
        if (logAdapter != null) {
            logAdapter.setAutoPayNotify(autoPayNotify);
        }
        // A null notice leaves visibility unchanged, so an empty placeholder or list already shown
        // stays as it is.
        if (autoPayNotify != null) {
            logLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

    }

}
