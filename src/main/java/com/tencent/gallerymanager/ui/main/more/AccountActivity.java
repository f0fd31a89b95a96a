/*
 * Shows the signed-in account's profile: nickname and account id, masked secure phone, membership
 * and VIP state, cloud backup usage, home city and a card-order item, with each row opening a
 * related screen. onCreate sets the layout, looks up views in initViews, registers on the EventBus
 * and starts cloud and purchase-history syncs. onResume refreshes phone, city, membership and
 * card-order state every time the screen returns. The auto-renew lookup and the card-order check
 * finish outside the UI flow and update views through runOnUiThread, the first only while the
 * activity is alive. Logout posts an EventMessage of type 201, which this class's own subscriber
 * also handles by finishing.
 */
package com.tencent.gallerymanager.ui.main.more;

import BELVELIA.GetStorageInfoResp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.accountsecurity.MobileBindEvent;
import com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper;
import com.tencent.gallerymanager.business.KingCard.KingCardMgr;
import com.tencent.gallerymanager.business.KingCard.KingCardWebviewActivity;
import com.tencent.gallerymanager.cloud.cache.StorageInfoFetcher2;
import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager.DialogBuilder;
import com.tencent.gallerymanager.ui.main.account.info.PersonalStorageActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;
import com.tencent.gallerymanager.ui.main.cloudoperation.CloudOperationActivity;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity;
import com.tencent.gallerymanager.ui.main.more.manager.VipBuyHistoryManager;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.ui.main.story.view.ChooseCityActivity;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.Base64Codec;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.MobileInfoFactory;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.event2.TitledCodeEvent;

import dualsim.common.OrderCheckResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    private CircleImageView personAvatar;
    private TextView accountNameText;
    private TextView accountNumberText;
    private ImageView vipIcon;
    private OneLineWithExtraView securePhoneItem;
    private OneLineWithExtraView memberItem;
    private OneLineWithExtraView homeCityItem;
    private OneLineWithExtraView kingCardItem;
    private OneLineWithExtraView txVideoItem;
    /**
     * Set by refreshMemberState from privilege 2 and read by onClick to choose between the payment
     * log and the purchase page. It stays false until the first onResume.
     */
    private boolean isPaidMember;
    private OneLineWithExtraView backupItem;

    /**
     * The result goes to onCheckOrderResult, which persists it and moves any view update onto the
     * UI thread itself.
     */
    private void checkKingCardOrder() {
        KingCardMgr.checkOrderAuto2(AccountActivity.this::onCheckOrderResult);
    }

    /**
     * Paid members get their member text filled later by updateAutoPayStatus, while non-members
     * see a blue pay-now label at once. The backup row always shows the formatted cloud used
     * space.
     */
    private void refreshMemberState() {
        isPaidMember = AccountInfoManager.getInstance().hasPrivilege(2);
        if (isPaidMember) {
            updateAutoPayStatus();
        } else {
            memberItem.setExtra(GalleryActionUtils.getStringRes(R.string.pay_now));
            memberItem.setExtraTextColor(getResources().getColor(R.color.standard_blue));
        }

        backupItem.setExtra(String.format(
                getString(R.string.person_info_backup_extra),
                FileSizeUtil.formatSize(AccountInfoManager.getInstance().getCloudUsedSpace(), false)
        ));

        int vipLv = AccountInfoManager.getInstance().getVipLevel();

        // Level 16 shows the large SVIP icon and reports an item, and 0 hides both the icon and
        // the video row. Any other level, for example 1 or 8, falls to default and shows the
        // regular VIP icon. Java matches case 0 exactly even though it is written after default.
        switch (vipLv) {
            case 16:
                vipIcon.setImageResource(R.mipmap.icon_svip_big);
                vipIcon.setVisibility(View.VISIBLE);
                txVideoItem.setVisibility(View.VISIBLE);
                txVideoItem.showSvip();
                ReportFacade.addItem(82728);
                break;

            default:
                vipIcon.setImageResource(R.mipmap.icon_vip_big);
                vipIcon.setVisibility(View.VISIBLE);
                txVideoItem.setVisibility(View.VISIBLE);
                txVideoItem.showVip();
                break;

            case 0:
                vipIcon.setVisibility(View.GONE);
                txVideoItem.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Strategy (login platform) 1 maps getTouchPppTp values 1 and 2, and strategy 4 maps
     * getVipLevel values 1, 2, 4, 8 and 16. Any other strategy or level yields an empty string.
     */
    private String getMemberTitle() {
        String memberTitle = "";

        // The same number maps to different titles depending on platform: on platform 4 a level of
        // 2 gives the gold title, while on platform 1 the value read is getTouchPppTp, where 2
        // gives the super title.
        int memberStrategy = AccountInfoManager.getInstance().getLoginPlatform();
        //qq会员
        if (memberStrategy == 1) {
            int qqVipLv = AccountInfoManager.getInstance().getTouchPppTp();
            switch (qqVipLv) {
                case 1:
                    memberTitle = GalleryActionUtils.getStringRes(R.string.qq_vip);
                    break;
                case 2:
                    memberTitle = GalleryActionUtils.getStringRes(R.string.qq_svip);
                    break;

                default:
                    break;
            }
        } else if (memberStrategy == 4) {
            int wxVipLv = AccountInfoManager.getInstance().getVipLevel();
            switch (wxVipLv) {
                case 1:
                    memberTitle = GalleryActionUtils.getStringRes(R.string.vip);
                    break;

                case 2:
                    memberTitle = GalleryActionUtils.getStringRes(R.string.gold_vip);
                    break;

                case 4:
                    memberTitle = GalleryActionUtils.getStringRes(R.string.diamond_vip);
                    break;

                case 8:
                    memberTitle = GalleryActionUtils.getStringRes(R.string.month_member);
                    break;

                case 16:
                    memberTitle = GalleryActionUtils.getStringRes(R.string.super_year_member);
                    break;

                default:
                    break;
            }

        }



        return memberTitle;
    }

    public static void startAccountActivity(Activity activity) {
        try {
            Intent intent = new Intent(activity, AccountActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing AccountActivity in the task forward and
            // removes activities above it instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            ReportFacade.addItem(81238);
        } catch (Exception e) {
            // Any exception from starting is printed and swallowed. The report item above is added
            // only when startActivity returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Closes the loading dialog opened in onLogoutConfirmed before finishing.
     */
    private void exitAccount() {
        dismissLoadingDialog();
        finish();
    }

    /**
     * Invoked as the logout callback. The type 201 event also reaches onEvent(EventMessage) here
     * and in any other subscriber. Dismissing and finishing go through runOnUiThread, which runs
     * them at once if already on the UI thread.
     */
    private void logoutAndFinish() {
        ReportFacade.addParamValues(80154, ReportKeys.buildVersionKey(23, 0));

        EventBus.getDefault().post(new EventMessage(201));
        ReportFacade.addItem(80108);
        runOnUiThread(() -> exitAccount());
    }

    /**
     * Runs on the UI thread. Visibility is re-read from the stored flag that onCheckOrderResult
     * has just written, so the row matches the persisted state.
     */
    private void onKingCardChecked(OrderCheckResult result) {
        refreshKingCardVisibility();
        if (result.isKingCard) {
            ReportFacade.addItem(82571);
        }
    }

    /**
     * Shows a blocking loading dialog until logoutAndFinish dismisses it.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        showLoading(getString(R.string.waiting_please));
        AccountInfoManager.getInstance().logout(() -> logoutAndFinish());
    }

    private void onCheckOrderResult(OrderCheckResult result) {
        //判断是否是流量卡用户
        String traceLog = "devlog:checkOrderAuto:" + result.isKingCard + ", getTraceInfo = " + result.getTraceInfo();
        if (!result.isKingCard) {
            String errorLog = "devlog:checkOrderAuto:" + result.errorCode;
            String subErrorLog = "devlog:checkOrderAuto:" + result.subErrCode;
        }

        // Only a zero errorCode persists the card flag. On any error the stored flag and the row
        // keep their previous state.
        if (result.errorCode == 0) {
            PrefStore.getInstance().putBoolean("I_K_C", result.isKingCard);
            // The view update is skipped when the activity is gone or finishing, but the flag is
            // already saved for the next refreshKingCardVisibility.
            if (isActivityAlive() && !isFinishing()) {
                runOnUiThread(() -> onKingCardChecked(result));
            }
        }
    }

    /**
     * Hidden by default until a check has succeeded and stored true.
     */
    private void refreshKingCardVisibility() {
        boolean tag = PrefStore.getInstance().getBoolean("I_K_C", false);
        kingCardItem.setVisibility(!tag ? View.GONE : View.VISIBLE);
    }

    private void refreshUserInfo() {
        // When logged out nothing is filled, so the views keep their layout defaults.
        if (!AccountInfoManager.getInstance().isLoggedIn()) {
            return;
        }

        StringBuilder label = new StringBuilder();
        // The prefix depends on the login type: one prefix for the platform checked by
        // isQqLoggedIn and an ID prefix for every other account.
        if (AccountInfoManager.getInstance().isQqLoggedIn()) {
            label.append("QQ：");
        } else {
            label.append("ID：");
        }
        label.append(AccountInfoManager.getInstance().getLoginAccount());

        accountNameText.setText(AccountInfoManager.getInstance().getNickname());
        accountNumberText.setText(label.toString());

        String phone = AccountInfoManager.getInstance().getBackupName();
        String display = MobilePhoneHelper.maskPhone(phone);
        // When the masked phone is empty, the row offers the activate-now text instead.
        if (TextUtils.isEmpty(display)) {
            display = GalleryActionUtils.getStringRes(R.string.activate_now);
        }
        securePhoneItem.setExtra(display);

        GalleryActionUtils.loadAccountAvatar(personAvatar);
    }

    /**
     * Order of preference: the user-chosen city stored in preferences, then the city cached by
     * StoryManager, then a prompt to set one.
     */
    private void refreshHomeCity() {
        String cityName = PrefStore.getInstance().getString("H_C_U_SETTING", "");
        // 优先取出用户自定义的城市
        if (!TextUtils.isEmpty(cityName)) {
            homeCityItem.setExtra(cityName);
        } else {
            // 用户没有自定义的城市展示自动识别的城市
            String autoCity = StoryManager.getInstance().getCachedCity();
            if (!TextUtils.isEmpty(autoCity)) {
                homeCityItem.setExtra(autoCity);
            } else {
                homeCityItem.setExtra(R.string.choose_home_city_set_now);
            }
        }
    }

    /**
     * Called only for paid members. The storage request runs on a pool thread, and its result is
     * applied on the UI thread only if the activity is still alive at that point.
     */
    private void updateAutoPayStatus() {
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                final GetStorageInfoResp storageInfo = StorageInfoFetcher2.requestStorageInfo(
                        MobileInfoFactory.buildAccountMobileInfo(AccountProvider.getCurrentAccount()));
                if (!isActivityAlive()) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (memberItem == null) {
                            return;
                        }

                        // An auto-renew notice in the returned profile shows the amber renew
                        // label. A null response, a null profile or no notice falls back to the
                        // blue member title from getMemberTitle, which may be empty.
                        if (storageInfo != null && storageInfo.profile != null && storageInfo.profile.isAutoPayNotify) {
                            memberItem.setExtra("即将自动续费");
                            memberItem.setExtraTextColor(Color.parseColor("#CD8D25"));
                        } else {
                            memberItem.setExtra(getMemberTitle());
                            memberItem.setExtraTextColor(getResources().getColor(R.color.standard_blue));
                        }
                    }
                });

            }
        }, "updateAutoPay");
    }

    /**
     * Called once from onCreate after setContentView. Every view field is looked up here, so the
     * refresh methods depend on it having run first.
     */
    protected void initViews() {
        personAvatar = findViewById(R.id.civ_person);
        accountNameText = (TextView) findViewById(R.id.tv_accout_name);
        accountNumberText = (TextView) findViewById(R.id.tv_accout_number);
        vipIcon = (ImageView) findViewById(R.id.iv_vip);
        securePhoneItem = (OneLineWithExtraView) findViewById(R.id.secure_phone);
        memberItem = (OneLineWithExtraView) findViewById(R.id.btn_member);
        homeCityItem = (OneLineWithExtraView) findViewById(R.id.home_city);
        kingCardItem = (OneLineWithExtraView) findViewById(R.id.btn_king_card);
        txVideoItem = (OneLineWithExtraView) findViewById(R.id.btn_tx_video);
        backupItem = (OneLineWithExtraView) findViewById(R.id.ole_backup);

        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.btn_member).setOnClickListener(this);
        findViewById(R.id.btn_coupon).setOnClickListener(this);
        findViewById(R.id.btn_king_card).setOnClickListener(this);
        findViewById(R.id.btn_tx_video).setOnClickListener(this);
        findViewById(R.id.home_city).setOnClickListener(this);
        findViewById(R.id.secure_phone).setOnClickListener(this);
        findViewById(R.id.ole_account_operation).setOnClickListener(this);
        findViewById(R.id.ole_backup).setOnClickListener(this);
        findViewById(R.id.ole_storage_query).setOnClickListener(this);
        findViewById(R.id.ole_un_backup).setOnClickListener(this);

        // Platform 1 accounts hide the secure phone row. refreshUserInfo and
        // onEvent(MobileBindEvent) still set its text, but it stays invisible.
        boolean isQqMember = AccountInfoManager.getInstance().getLoginPlatform() == 1;
        if (isQqMember) {
            findViewById(R.id.secure_phone).setVisibility(View.GONE);
        }


        refreshUserInfo();
        refreshHomeCity();
        refreshKingCardVisibility();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_btn:
                finish();
                break;

            case R.id.btn_member:
                // Paid members see their payment log; others go to the purchase flow with the
                // source tag "account" and a report item.
                if (isPaidMember) {
                    PaymentLogActivity.launch(this);
                } else {
                    GalleryActionUtils.openVipPayOrStorage(this, "account");
                    ReportFacade.addItem(81239);
                }
                break;

            case R.id.btn_tx_video:
                ReportFacade.addItem(82729);
                PaymentManager.openAccountPage(this);
                break;

            case R.id.btn_king_card:
                KingCardWebviewActivity.launch(this);
                ReportFacade.addItem(82572);
                break;

            case R.id.btn_logout: {
                DialogBuilder builder = new DialogBuilder(AccountActivity.this, AccountActivity.class);
                String title = getString(R.string.privacy_protect_will_be_invalid);
                builder.setTitle(title);

                String content = getString(R.string.privacy_protect_invalid_wording);
                builder.setMessage(content);

                // Logout sits on the negative button and cancel on the positive one, whose
                // listener does nothing beyond the dialog closing.
                builder.setNegativeButton(R.string.more_string_logout,
                        (dialog, which) -> onLogoutConfirmed(dialog, which));
                builder.setPositiveButton(R.string.cancel,
                        (dialog, which) -> {
                        });
                builder.createDialog(2).show();
            }

            break;

            case R.id.secure_phone:
                SecurePhoneActivity.start(this);
                // The report item records whether a phone was already bound when the row was
                // opened.
                if (MobilePhoneHelper.isPhoneBound()) {
                    ReportFacade.addItem(81244);
                } else {
                    ReportFacade.addItem(81243);
                }

                break;

            case R.id.home_city:
                ChooseCityActivity.start(this);
                break;

            case R.id.ole_account_operation:
                CloudOperationActivity.start(this, false);
                break;

            case R.id.ole_backup:
                CloudSpaceMainActivity.start(this);
                break;

            case R.id.ole_storage_query:
                PersonalStorageActivity.launch(this);
                break;

            case R.id.ole_un_backup:
                // Opens backup with type 84 and two true flags, whose meaning is defined by
                // startBackupWithType.
                GalleryActionUtils.startBackupWithType(this, 84, true, true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initViews();

        // EventBus throws when an already registered subscriber registers again, so the check
        // keeps a repeated call harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Both syncs start on every creation and do not wait on each other or on the views.
        CloudImageManager.getInstance().syncCloudData();

        VipBuyHistoryManager.getInstance().syncFromServer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering mirrors the guarded register, so the bus holds no reference to a destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage msg) {
        // Type 201 is what logoutAndFinish posts, so a logout started from any poster of that type
        // closes this screen.
        if (201 == msg.getType()) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same Back handling as the about screen: only the first non-repeated press is consumed
        // while not finishing.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0 && !isFinishing()) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobilePhoneHelper.syncBoundPhone();
        refreshHomeCity();
        refreshMemberState();
        checkKingCardOrder();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TitledCodeEvent event) {
        // Code 4 triggers another cloud sync, the same call that onCreate makes.
        if (event.code == 4) {
            CloudImageManager.getInstance().syncCloudData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent message) {
        // Event id 10 refreshes membership, VIP icon and backup usage through refreshMemberState.
        if (message.eventId == 10) {
            refreshMemberState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MobileBindEvent event) {
        // Only state 0 updates the row; any other state returns early and leaves it unchanged.
        if (event.state != 0) {
            return;
        }
        String phone = MobilePhoneHelper.syncBoundPhone();
        if (securePhoneItem == null) {
            return;
        }
        // The freshly synced phone is masked as in refreshUserInfo. When isNotEmpty reports false,
        // the row falls back to the activate-now text.
        if (Base64Codec.isNotEmpty(phone)) {
            securePhoneItem.setExtra(MobilePhoneHelper.maskPhone(phone));
        } else {
            securePhoneItem.setExtra(R.string.activate_now);
        }
    }
}
