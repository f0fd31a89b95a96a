/*
 * Drives an account card: it binds the portrait, name, VIP badge, description and tip views from a
 * root view, fills them from AccountInfoManager, and routes taps either to the VIP pay page or to
 * the account page or a login prompt. refresh() shows the nickname and avatar and starts the
 * auto-pay red-dot check, while updateVipState() swaps the badge, animation and colors for the
 * membership type it is given. The avatar caching and the red-dot request run on ThreadPoolManager
 * threads, and the red-dot result returns through the held activity, so once release() clears it,
 * late results are dropped. Whether the red dot was dismissed is kept in PrefStore under
 * has_click_auto_pay_red_dot, which both the check and the tap handler write.
 */
package com.tencent.gallerymanager.ui.main.more.card;

import BELVELIA.GetStorageInfoResp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.storage.FileUtil;
import app.storage.BitmapLoader;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.coupon.CouponManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.more.AccountActivity;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.MobileInfoFactory;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper;
import com.tencent.gallerymanager.cloud.cache.StorageInfoFetcher2;
import com.tencent.gallerymanager.net.device.AccountProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

/**
 * Each instance holds one activity and one card's views; the card's clickable views share this
 * single listener, and onClick tells them apart by view id.
 */
public class AccountCardHolder implements View.OnClickListener {
    private Activity activity;
    private CircleImageView avatarView;
    private TextView nameView;
    private View noVipView;
    private LottieAnimationView vipAnimView;
    private TextView descView;
    private LottieAnimationView descAnimView;
    private View autoPayRedDot;
    private TextView titleTipView;
    /**
     * Last membership type applied by updateVipState; it starts at -1, so the first call with any
     * type restyles the views, and later calls with the same type skip the restyle.
     */
    private int vipState = -1;

    public AccountCardHolder(Activity activity, View root) {
        this.activity = activity;
        bindViews(root);
    }

    /**
     * root must contain all these ids, because the listeners are set without null checks; the tip
     * view is left out here and gets its own listener in showTip.
     */
    private void bindViews(View root) {
        avatarView = root.findViewById(R.id.item_protrait_cv);
        vipAnimView = root.findViewById(R.id.item_lt_name);
        noVipView = root.findViewById(R.id.item_iv_name_no_vip);
        nameView = root.findViewById(R.id.item_tv_name);
        descView = root.findViewById(R.id.item_tv_desc);
        descAnimView = root.findViewById(R.id.item_lt_desc);
        autoPayRedDot = root.findViewById(R.id.auto_pay_red_dot);
        titleTipView = root.findViewById(R.id.item_tv_title_tip);

        avatarView.setOnClickListener(this);
        vipAnimView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        descView.setOnClickListener(this);
        descAnimView.setOnClickListener(this);
        noVipView.setOnClickListener(this);
    }

    /**
     * Runs on a pool thread: loads a bitmap for the given account phone through BitmapLoader,
     * re-encodes it as a quality-100 JPEG and hands the bytes to FileUtil under the current login
     * account's name, the same name refreshAccount later decodes from the files directory. A null
     * bitmap ends the task with nothing written.
     */
    private void uploadAvatar(final String accountPhone) {
        ThreadPoolManager.getInstance().submitLegacyCommon(() -> {
            Bitmap bitmap = BitmapLoader.load(accountPhone);
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream stream = null;
            try {
                stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                FileUtil.writeInternalFile(AppContextHolder.context,
                        AccountInfoManager.getInstance().getLoginAccount(), stream.toByteArray());
                //本地缓存更新，发出通知更新账户卡片ui
                EventBus.getDefault().post(new EventMessage(300));
            } catch (Exception e) {
                // A failure while encoding or writing is only printed, so no event is posted and
                // the card keeps its current avatar.
                e.printStackTrace();
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A null crop result falls back to the uncropped bitmap; a null bitmap or a missing portrait
     * view leaves the portrait unchanged.
     */
    private void setAvatarBitmap(Bitmap bitmap) {
        if (bitmap == null || null == avatarView) {
            return;
        }
        Bitmap circleBitmap = ImageUtils.cropToCircle(bitmap);
        if (null != circleBitmap) {
            bitmap = circleBitmap;
        }
        avatarView.setImageBitmap(bitmap);
    }

    /**
     * The nickname, avatar and red-dot steps run only when the top page is 1 or 7; for any
     * logged-in state the name still falls back to the login account when the nickname is empty,
     * and when logged out only the red dot is hidden.
     */
    private void refreshAccount(AccountInfoManager accountInfoManager) {
        if (accountInfoManager.isLoggedIn()) {
            resetAccountCache();
            int topPage = accountInfoManager.getTopPage();
            if (topPage == 1 || topPage == 7) {
                nameView.setText(accountInfoManager.getNickname());
                if (activity == null) {
                    return;
                }
                // The cached avatar is the file named after the login account in the app files
                // directory, matching what uploadAvatar stores.
                String loginAccountHead = activity.getFilesDir() + File.separator + accountInfoManager.getLoginAccount();
                try {
                    // Decoded with sampling to about 35dp square; when the decode returns null,
                    // uploadAvatar builds the cache and posts its EventBus message so the card can
                    // be refreshed again.
                    Bitmap id = ImageUtils.decodeFileSampled(loginAccountHead,
                            GalleryActionUtils.dpToPxNoActivity(35.0F),
                            GalleryActionUtils.dpToPxNoActivity(35.0F), false);
                    if (id != null) {
                        setAvatarBitmap(id);
                    } else {
                        uploadAvatar(accountInfoManager.getAccountPhone());
                    }
                } catch (Throwable e) {
                    // Catching Throwable also covers errors such as OutOfMemoryError from
                    // decoding; the portrait then falls back to the default image.
                    avatarView.setImageResource(R.mipmap.account_default);
                }
                checkAutoPayRedDot();
            }
            // 部分用户未获取到昵称
            if (TextUtils.isEmpty(accountInfoManager.getNickname())) {
                String loginAccount = AccountInfoManager.getInstance().getLoginAccount();
                nameView.setText("" + loginAccount);
            }
        } else {
            if (autoPayRedDot != null) {
                autoPayRedDot.setVisibility(View.GONE);
            }
        }
    }

    private void resetAccountCache() {
        AccountInfoManager.getInstance().isInitialized();
    }

    /**
     * 检测是否展示小红点
     */
    public void checkAutoPayRedDot() {
        // The storage-info request runs on a pool thread and its response sets the dot on the UI
        // thread. The dot shows only when the profile asks for an auto-pay notice and the user has
        // not tapped it yet; when the profile stops asking, the tapped flag is reset to false so a
        // later notice shows the dot again. A null response or profile hides it.
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                GetStorageInfoResp storageInfo = StorageInfoFetcher2.requestStorageInfo(
                        MobileInfoFactory.buildAccountMobileInfo(AccountProvider.getAccount()));

                // The activity field is read only after the request returns; if release() cleared
                // it or the activity is finishing or destroyed, the result is dropped.
                final Activity host = activity;
                if (host == null || host.isFinishing() || host.isDestroyed()) {
                    return;
                }
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (autoPayRedDot == null) {
                            return;
                        }
                        if (storageInfo != null && null != storageInfo.profile) {
                            String profileLog = "profile.isAuto" + storageInfo.profile.isAutoPayNotify;
                            if (storageInfo.profile.isAutoPayNotify) {
                                boolean hasClick = PrefStore.getInstance().getBoolean(
                                        "has_click_auto_pay_red_dot", false);
                                if (hasClick) {
                                    autoPayRedDot.setVisibility(View.GONE);
                                } else {
                                    autoPayRedDot.setVisibility(View.VISIBLE);
                                }
                            } else {
                                autoPayRedDot.setVisibility(View.GONE);
                                // 重置小红点点击状态
                                PrefStore.getInstance().putBooleanValue(
                                        "has_click_auto_pay_red_dot", false);
                            }
                        } else {
                            autoPayRedDot.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }, "checkAndShowRedDot");
    }

    /**
     * Clearing the reference makes pending red-dot checks stop before touching the UI, and
     * refreshAccount then stops before the avatar step.
     */
    public void release() {
        if (activity != null) {
            activity = null;
        }
    }

    /**
     * Shows one tip line on the card (CloudSpacePresenter sends at most one at a time); a tap on
     * it runs the listener.
     */
    public void showTip(int strId, final Function1<? super View, Unit> listener) {
        if (titleTipView == null) {
            return;
        }
        // Each call replaces the earlier tip text and listener, so only the latest tip's action
        // runs; a null listener makes taps do nothing.
        titleTipView.setText(strId);
        titleTipView.setVisibility(View.VISIBLE);
        titleTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.invoke(v);
                }
            }
        });
    }

    /**
     * Hides the tip line and drops its click listener.
     */
    public void clearTip() {
        if (titleTipView == null) {
            return;
        }
        titleTipView.setOnClickListener(null);
        titleTipView.setVisibility(View.GONE);
    }

    /**
     * 刷新
     */
    public void refresh() {
        refreshAccount(AccountInfoManager.getInstance());
    }

    /**
     * getRefreshTime is turned from seconds into whole days by integer division, which truncates
     * toward zero: 172800 gives 2 and the remaining-time text, 3600 or -3600 both give 0 and the
     * ends-today text, and only -86400 or lower gives a negative count and the expired text. Type
     * 1 picks VIP strings and 2 SVIP strings; any other positive type formats an empty string, and
     * a type of 0 or below leaves the description unchanged.
     */
    public void updateVipRemainText(int type) {
        if (type > 0) {
            int remainDay = AccountInfoManager.getInstance().getRefreshTime() / 60 / 60 / 24;
            String remainLog = "type=" + type + "VipRemainTime=" + remainDay;
            String format = "";
            if (type == 1) {
                if (remainDay < 0) {
                    format = GalleryActionUtils.getStringRes(R.string.vip_remain_over_time);
                } else if (remainDay == 0) {
                    format = GalleryActionUtils.getStringRes(R.string.vip_remain_over_time_today);
                } else {
                    format = GalleryActionUtils.getStringRes(R.string.vip_remain_time);
                }
            } else if (type == 2) {
                if (remainDay < 0) {
                    format = GalleryActionUtils.getStringRes(R.string.svip_remain_over_time);
                } else if (remainDay == 0) {
                    format = GalleryActionUtils.getStringRes(R.string.svip_remain_over_time_today);
                } else {
                    format = GalleryActionUtils.getStringRes(R.string.svip_remain_time);
                }
            }
            descView.setText(String.format(format, remainDay));
        }
    }

    /**
     * The remaining-days text is refreshed on every call, but the views are restyled only when the
     * type changes or is -1. Types 1 and 2 show the badge animation from their own asset folder
     * and colors, 0 shows the no-VIP badge and the description animation, and any other value
     * resets portrait and name to defaults with a 10dp top pad on the name.
     */
    public void updateVipState(int type) {
        String typeLog = "type=" + type;
        updateVipRemainText(type);
        if (type == -1 || this.vipState != type) {
            if (type == 1) {
                vipAnimView.setVisibility(View.VISIBLE);
                noVipView.setVisibility(View.GONE);
                descView.setVisibility(View.VISIBLE);
                descAnimView.setVisibility(View.GONE);

                vipAnimView.cancelAnimation();
                vipAnimView.setImageAssetsFolder("images/vip");
                vipAnimView.setAnimation("lottie_vip_guide.json");
                vipAnimView.playAnimation();
                descView.setTextColor(GalleryActionUtils.getColorCompat(R.color.vip_desc_color));
                nameView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_color));
                nameView.setPadding(0, 0, 0, 0);
            } else if (type == 2) {
                descView.setVisibility(View.VISIBLE);
                descAnimView.setVisibility(View.GONE);
                vipAnimView.setVisibility(View.VISIBLE);
                noVipView.setVisibility(View.GONE);

                vipAnimView.cancelAnimation();
                vipAnimView.setImageAssetsFolder("images/svip");
                vipAnimView.setAnimation("lottie_svip_guide.json");
                vipAnimView.playAnimation();
                descView.setTextColor(GalleryActionUtils.getColorCompat(R.color.svip_desc_color));
                nameView.setTextColor(GalleryActionUtils.getColorCompat(R.color.svip_card_color));
                nameView.setPadding(0, 0, 0, 0);
            } else if (type == 0) {
                vipAnimView.cancelAnimation();
                noVipView.setVisibility(View.VISIBLE);
                vipAnimView.setVisibility(View.GONE);
                descView.setVisibility(View.GONE);
                descAnimView.setVisibility(View.VISIBLE);

                nameView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_color));
                nameView.setPadding(0, 0, 0, 0);
            } else {
                //注销状态头像名称描述重置为默认
                avatarView.setImageResource(R.mipmap.account_default);
                nameView.setText(R.string.slide_menu_nick_name_default);
                vipAnimView.cancelAnimation();
                noVipView.setVisibility(View.GONE);
                vipAnimView.setVisibility(View.GONE);
                descView.setVisibility(View.GONE);
                descAnimView.setVisibility(View.GONE);

                nameView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_color));
                nameView.setPadding(0, GalleryActionUtils.dpToPxNoActivity(10.0F), 0, 0);
            }
            // Recorded after restyling, so a repeat call with the same type skips this whole
            // block.
            vipState = type;
        }
    }

    @Override
    public void onClick(View view) {
        // These three report items are added on every tap on the card, before the branch on the
        // view id.
        ReportFacade.addItem(83939);
        ReportFacade.addItem(84678);
        ReportFacade.addItem(84677);
        switch (view.getId()) {
            // Badge and description taps open the VIP pay or storage page with source space,
            // whatever the login state.
            case R.id.item_iv_name_no_vip:
            case R.id.item_lt_desc:
            case R.id.item_lt_name:
            case R.id.item_tv_desc:
                GalleryActionUtils.openVipPayOrStorage(activity, "space");
                ReportFacade.addItem(80605);
                ReportFacade.addItem(83940);
                BeaconReporter.reportPayAction("EnterPay_MoreTab");
                break;
            case R.id.item_protrait_cv:
            case R.id.item_tv_name:
                if (AccountInfoManager.getInstance().isLoggedIn()) {
                    // Tapping the portrait or name while the dot shows hides it and marks it
                    // tapped, which keeps checkAutoPayRedDot from showing it again until the
                    // profile stops asking for the notice.
                    if (autoPayRedDot != null && autoPayRedDot.getVisibility() == View.VISIBLE) {
                        autoPayRedDot.setVisibility(View.GONE);
                        //  设置为已点击
                        PrefStore.getInstance().putBooleanValue(
                                "has_click_auto_pay_red_dot", true);
                    }
                    MobilePhoneHelper.syncBoundPhone();
                    //打开账号总页面
                    AccountActivity.startAccountActivity(activity);
                } else {
                    LoginPrompt loginPrompt = LoginPrompt.fromActivity(activity);
                    loginPrompt.setDisplayType(LoginPrompt.DisplayType.TYPE_FULLSCREEN);
                    loginPrompt.show(new LoginCallback() {
                        @Override
                        public void onLoginResult(boolean success) {
                            // Runs after any login result, success or not; activity must be a
                            // BaseFragmentActivity here or the cast throws.
                            CouponManager.showOfferVipLogin((BaseFragmentActivity) activity);
                        }
                    });
                    ReportFacade.addItem(80689);
                }
                break;
            default:
                break;
        }
    }
}
