/*
 * Shows the purchase button, the protocol checkbox and the protocol links at the bottom of a
 * membership page, starts purchases and reports whether they took effect. The host calls
 * setActivity, which creates the order manager and a background handler, then setPayListener,
 * which wraps its presenter in a session, and setProductInfo and setVipType, which restyle the
 * view and its looping button animation. A tap on the button runs startBuy on a background task,
 * which reports the choice and starts the order manager. When an auto-renew order completes,
 * message 101 snapshots the current VIP info. The next onResume sends message 102, which compares
 * fresh VIP info with that snapshot and reports success or failure through the session.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import vip.info.AccountInfoHelper;
import vip.info.VIPInfo;
import vip.info.VipInfoProvider;
import app.service.ServiceManager;
import app.service.contract.EventReporter;
import app.service.contract.ThreadManager;
import app.config.ComponentManager;
import app.filter.AppModuleListener;
import app.framework.core.ui.page.UiThreadRunner;
import app.lifecycle.LifecycleListener;
import app.framework.core.common.util.PushLogger;
import com.tencent.ep.vipui.BuildConfig;
import com.tencent.ep.vipui.api.SkinManager;
import vip.coupon.CouponDiscount;
import app.privilege.manager.PrivilegeManager;
import app.privilege.manager.PrivilegePresenter;
import app.privilege.manager.PrivilegeState;
import app.privilege.manager.PrivilegeSession;
import app.product.ProductInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.DoraemonComposition;

/**
 * Implements LifecycleListener so the host can forward its lifecycle; only onResume and onDestroy
 * do any work here.
 */
public class BottomButtonView extends LinearLayout implements LifecycleListener {
    public static final String TAG = "VIP-" + BottomButtonView.class.getSimpleName();

    /**
     * Kept from initView; used to read the animation files from the app's assets.
     */
    private Context context;

    //底部勾选协议控件
    private CheckBox protocolCheckBox;
    /**
     * Shown together with protocolConnect only when the current product is auto-renew, as decided
     * in refreshView.
     */
    private TextView automaticRenewalProtocol;
    private TextView protocolConnect;
    /**
     * Made visible by refreshView once a product has been set.
     */
    private TextView memberUserProtocol;

    //开通按钮具体信息
    private RelativeLayout productOpenLayout;
    /**
     * Holds the product's btnDoc or a default label; its text colour follows vipType.
     */
    private TextView productOpen;

    //animationView
    private DoraemonComposition vipComposition;
    /**
     * Each composition is loaded on the first refresh for its tier and reused after that; the null
     * checks around it also cover a load that produced nothing.
     */
    private DoraemonAnimationView vipAnimationView;
    private DoraemonComposition svipComposition;
    private DoraemonAnimationView svipAnimationView;

    //弹窗
    private BuyVipDialog buyVipDialog;

    /**
     * Set by setActivity, which must run before anything that uses the handler or orderManager;
     * also the owner of BuyVipDialog.
     */
    private Activity activity;

    //支付管理器
    private PrivilegeManager orderManager;
    /**
     * Wrapper built in setPayListener; stays null until a non-null presenter is given.
     */
    private PrivilegeSession payHelper;

    //会员信息
    private VIPInfo vipInfo;
    /**
     * The selected product; null until setProductInfo, and read by the dialog, startBuy and
     * bindState.
     */
    private ProductInfo productInfo;

    /**
     * Runs messages 101 and 102 one at a time on its own thread, so the snapshot and the
     * comparison never overlap.
     */
    private Handler handler = null;
    /**
     * VIP info taken when an auto-renew order finishes, used as the "before" value when the result
     * is checked on resume.
     */
    private VIPInfo pendingVipInfo = null;
    /**
     * Coupons keyed by a product's mProduct; in startBuy a missing key simply leaves the coupon
     * list empty.
     */
    private Map<String, CouponDiscount> productItemMap = new HashMap<>();

    /**
     * Any nonzero value takes the SVIP branches, since every check tests only for 0.
     */
    private int vipType = 0;    //0:VIP  1：SVIP
    /**
     * Picks the pay type: the "WX"/"QQ" prefix in report values and the "wechat"/"mqq" channel
     * passed to the order manager.
     */
    private boolean selectWx = true;
    /**
     * Product id carried from message 101 to the report built for message 102.
     */
    private String productId = null;
    //是否上报开启状态
    private boolean pendingReport = false;
    /**
     * Starts as the literal "null"; setViewLocation never overwrites it with an empty value.
     */
    private String viewLocation = "null";

    //初始化handler
    private void initHandler() {
        orderManager = new PrivilegeManager(activity);
        // start() has to come before getLooper(); HandlerThread returns a null looper for a thread
        // that was never started.
        HandlerThread thread = ServiceManager.getService(ThreadManager.class).newFreeHandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (BuildConfig.DEBUG) {
                    PushLogger.log(TAG, "" + msg.what + msg.obj);
                }

                switch (msg.what) {
                    case 101:
                        // Without an account of either kind nothing is armed, so the following 102
                        // reports nothing.
                        MainAccountInfo zxAccount = AccountInfoHelper.getMainAccountInfo();
                        if (zxAccount == null || zxAccount.qqAccount == null && zxAccount.wxAccount == null) {
                            return;
                        }

                        // msg.obj is the product's mProduct string, sent from the order manager's
                        // onDone callback in startBuy.
                        productId = (String) msg.obj;
                        pendingVipInfo = VipInfoProvider.getVipInfoDeprecated();
                        pendingReport = true;
                        break;

                    // Sent by onResume; it does work only after 101 has armed pendingReport.
                    case 102:
                        if (pendingReport) {
                            // Formatted with List.toString, for example "[title, productId,
                            // location]", as the report value.
                            ArrayList<String> param1 = new ArrayList<>();
                            param1.add(payHelper.getTitle());
                            param1.add(productId);
                            param1.add(viewLocation);

                            PrivilegeState payResult = new PrivilegeState();
                            // Counts as success when fresh info exists and either no snapshot was
                            // taken, the expire time moved later, or the user went from non-VIP to
                            // VIP; for example, a snapshot expire of 1000 against a fresh 4000 is
                            // success, while an equal expire on a VIP who already had it is
                            // failure.
                            VIPInfo latestInfo = VipInfoProvider.getVipInfoByFlag(true);
                            if (latestInfo != null && (pendingVipInfo == null
                                    || (pendingVipInfo != null && latestInfo.expireTime > pendingVipInfo.expireTime)
                                    || (pendingVipInfo != null && !pendingVipInfo.isVip() && latestInfo.isVip()))) {
                                // 上报开通成功
                                if (payHelper.getPrivilegeCount() == 2) {
                                    ReportFacade.reportWithValue(276310, param1.toString());
                                } else if (payHelper.getPrivilegeCount() == 1) {
                                    ReportFacade.reportWithValue(275621, param1.toString());
                                } else if (payHelper.getPrivilegeCount() == 3) {
                                    ReportFacade.reportWithValue(84396, param1.toString());
                                }
                                if (BuildConfig.DEBUG) {
                                    PushLogger.log(TAG, "上报开启成功");
                                }
                                // Success is encoded as lastIndex 0 and currentIndex 0, failure as
                                // 100 and 2; bindState in the session treats currentIndex 0 as
                                // success.
                                payResult.lastIndex = 0;
                                payResult.currentIndex = 0;
                            } else {
                                // 上报开通失败
                                if (payHelper.getPrivilegeCount() == 2) {
                                    ReportFacade.reportWithValue(276309, param1.toString());
                                } else if (payHelper.getPrivilegeCount() == 1) {
                                    ReportFacade.reportWithValue(275620, param1.toString());
                                } else if (payHelper.getPrivilegeCount() == 3) {
                                    ReportFacade.reportWithValue(84395, param1.toString());
                                }
                                if (BuildConfig.DEBUG) {
                                    PushLogger.log(TAG, "上报开启失败");
                                }
                                payResult.lastIndex = 100;
                                payResult.currentIndex = 2;
                            }

                            payResult.product = productInfo;
                            payResult.productList = null;
                            // The order manager's cache time is used both as the timestamp here
                            // and as the serialId below, which links the two records.
                            payResult.timestamp = orderManager.getCacheTime();
                            payResult.message = payHelper.getTitle();

                            // The privilege count becomes the page index.
                            payResult.pageIndex = payHelper.getPrivilegeCount();

                            ServiceManager.getService(EventReporter.class).onEvent("VIP", "h5_pay_state", String.valueOf(payResult.currentIndex));
                            ServiceManager.getService(EventReporter.class).onEvent("VIP", "h5_pay_result", String.valueOf(payResult.lastIndex));

                            HashMap<String, String> paramMap = new HashMap<>();
                            paramMap.put("serialId", String.valueOf(orderManager.getCacheTime()));
                            paramMap.put("event", "h5_pay_state");
                            paramMap.put("product", productId);
                            paramMap.put("source", payResult.message);
                            paramMap.put("resultCode", String.valueOf(payResult.lastIndex));
                            paramMap.put("payState", String.valueOf(payResult.currentIndex));

                            // Sends the same outcome a second time as a key-value event, with the
                            // codes turned into strings.
                            ComponentManager.getService(AppModuleListener.class).report(1000020, paramMap);
                            if (BuildConfig.DEBUG) {
                                PushLogger.log("eventReport", paramMap.toString());
                            }

                            if (payHelper != null) {
                                // Besides passing the state to the presenter, the session's
                                // bindState sends the tier reports and closes the dialog on
                                // success.
                                payHelper.bindState(payResult);
                            }

                            // Clearing all three fields stops later resumes from reporting the
                            // same order again.
                            pendingVipInfo = null;
                            productId = null;
                            pendingReport = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // Reports a fixed version label once per setActivity call.
        ServiceManager.getService(EventReporter.class).reportEventWithLabel("VIP", "epvpu", "2.12.1");
    }

    /**
     * 加载lottie动画
     */
    private void loadAnimation() {
        if (vipType == 0) {
            if (vipComposition != null) {
                UiThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        playAnimation();
                    }
                });
                return;
            }
            // Loaded only once per tier, so switching back and forth between tiers does not load
            // the file again.
            vipComposition = DoraemonComposition.Factory.fromAssetsFile(context, "vip_btn_animation.json");
            UiThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    if (vipComposition != null) {
                        vipAnimationView.setComposition(vipComposition);
                    }
                    playAnimation();
                }
            });
        } else {
            if (svipComposition != null) {
                UiThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        playAnimation();
                    }
                });
                return;
            }
            svipComposition = DoraemonComposition.Factory.fromAssetsFile(context, "SVIP_btn_animation.json");
            UiThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    if (svipComposition != null) {
                        svipAnimationView.setComposition(svipComposition);
                    }
                    playAnimation();
                }
            });
        }
    }

    //开始播放lottie动画
    private void playAnimation() {
        if (vipType == 0) {
            if (svipComposition != null) {
                svipAnimationView.pauseAnimation();
            }
            if (vipComposition == null) {
                return;
            }
            // The composition is checked again inside the delayed task because the posting and the
            // running happen at different times.
            UiThreadRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (vipComposition != null) {
                        vipAnimationView.loop(true);
                        vipAnimationView.playAnimation();
                    }
                }
            }, 500);
        } else {
            if (vipComposition != null) {
                vipAnimationView.pauseAnimation();
            }
            if (svipComposition == null) {
                return;
            }
            UiThreadRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (svipComposition != null) {
                        svipAnimationView.loop(true);
                        svipAnimationView.playAnimation();
                    }
                }
            }, 500);
        }
    }

    /**
     * 协议弹窗
     */
    private void showProtocolDialog() {
        final ProductInfo productInfo = this.productInfo;
        final String text;
        if (productInfo.isAutoRenew) {
            text = "请您仔细阅读并同意以下协议内容《自动续费说明》与《会员用户协议》";
        } else {
            text = "请您仔细阅读并同意以下协议内容《会员用户协议》";
        }
        String payType = selectWx ? "WX" : "QQ";

        final String value;
        if (productInfo.isAutoRenew) {
            // Value string, for example: auto-renew at price 30.9 with WX selected gives "WX30",
            // because the int cast drops the fraction; a one-off product at 30.9 gives "30".
            value = payType + "" + (int) productInfo.price;
        } else {
            value = (int) productInfo.price + "";
        }

        buyVipDialog = new BuyVipDialog(activity,
                vipType,
                text,
                new BuyVipDialog.BuyVipDialogListener() {

                    @Override
                    public void onCancel() {//取消支付

                        ReportFacade.reportWithValue(279363, value);
                    }

                    @Override
                    public void onBuy() {

                        // The box is checked first, so the session's isShowing reports true when
                        // the purchase is started again.
                        protocolCheckBox.setChecked(true);
                        startBuy();
                        ReportFacade.reportWithValue(279362, value);
                    }
                });
        buyVipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                buyVipDialog.dismiss();
            }
        });

        buyVipDialog.show();
        // Reports that the dialog was shown, with the same value string.
        ReportFacade.reportWithValue(279359, value);
    }

    /**
     * 刷新页面样式
     */
    private void refreshView() {

        if (vipType == 0) {
            // vip
            productOpen.setTextColor(Color.parseColor("#99560F"));
            vipAnimationView.setVisibility(View.VISIBLE);
            svipAnimationView.setVisibility(View.GONE);
        } else {
            // super vip
            productOpen.setTextColor(Color.parseColor("#FFE6A6"));
            vipAnimationView.setVisibility(View.GONE);
            svipAnimationView.setVisibility(View.VISIBLE);
        }

        loadAnimation();

        ProductInfo productInfo = this.productInfo;
        if (productInfo == null) {
            return;
        }

        // 自动续费，会有这两个东西
        if (productInfo.isAutoRenew) {
            automaticRenewalProtocol.setVisibility(View.VISIBLE);
            protocolConnect.setVisibility(View.VISIBLE);
        } else {
            automaticRenewalProtocol.setVisibility(View.GONE);
            protocolConnect.setVisibility(View.GONE);
        }

        memberUserProtocol.setVisibility(View.VISIBLE);
        // An empty btnDoc, a null one, or the literal text "null" all fall back to the default
        // label.
        if (!TextUtils.isEmpty(this.productInfo.btnDoc) && !this.productInfo.btnDoc.equals("null")) {
            productOpen.setText(this.productInfo.btnDoc);
        } else {
            productOpen.setText("点我立即开通");
        }
    }

    /**
     * The checkbox reports only when it becomes checked; the protocol links hand their titles to
     * the skin's protocol callback, if one is set, and report in either case.
     */
    private void setClickListeners() {
        protocolCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (protocolCheckBox.isChecked()) {
                    ReportFacade.report(279201);
                }
            }
        });

        memberUserProtocol.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SkinManager.getInstance().callbacks.getProtocolClickListener() != null) {
                    SkinManager.getInstance().callbacks.getProtocolClickListener().onProtocolClick("《会员用户协议》");
                }

                ReportFacade.report(279202);
            }
        });

        automaticRenewalProtocol.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SkinManager.getInstance().callbacks.getProtocolClickListener() != null) {
                    SkinManager.getInstance().callbacks.getProtocolClickListener().onProtocolClick("《自动续费说明》");
                }

                ReportFacade.report(279203);
            }
        });

        // The open button calls startBuy directly and does not look at the checkbox here.
        productOpenLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startBuy();
            }
        });
    }

    /**
     * Pauses and cancels both views whatever the current tier; onDestroy calls it.
     */
    public void stopAnimations() {
        vipAnimationView.pauseAnimation();
        vipAnimationView.cancelAnimation();
        svipAnimationView.pauseAnimation();
        svipAnimationView.cancelAnimation();
    }

    public void setProtocolChecked(boolean checked) {
        if (protocolCheckBox != null) {
            protocolCheckBox.setChecked(checked);
        }
    }

    public BottomButtonView(Context context) {
        super(context);
        initView(context);
    }

    public BottomButtonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BottomButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs from every constructor; it inflates through the skin-wrapped context so the layout uses
     * skinned resources.
     */
    private void initView(Context context) {
        this.context = context;

        Context skinContext = SkinManager.getInstance().wrapContext(context);
        LayoutInflater inflater = LayoutInflater.from(skinContext);
        View v = inflater.inflate(R.layout.my_epvip_center_bottom_button_view, null);
        addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        protocolCheckBox = v.findViewById(R.id.protocol_checkBox);
        automaticRenewalProtocol = v.findViewById(R.id.automatic_renewal_protocol);
        protocolConnect = v.findViewById(R.id.protocol_connect);
        memberUserProtocol = v.findViewById(R.id.member_user_protocol);

        productOpenLayout = v.findViewById(R.id.product_open_layout);
        productOpen = v.findViewById(R.id.product_open);

        // findViewById on this container finds these views only because the inflated layout was
        // added just before.
        vipAnimationView = findViewById(R.id.gjx_vip);
        svipAnimationView = findViewById(R.id.gjx_svip);

        // Both animation views are drawn at 0.75 scale.
        vipAnimationView.setScale(0.75f);
        svipAnimationView.setScale(0.75f);

        setClickListeners();
        // productInfo is still null here, so only the tier styling and the animation apply.
        refreshView();
    }

    @Override
    public void onDestroy() {
        // Removes pending 101/102 messages and quits the looper, ending the handler thread; any
        // failure, including in stopAnimations, is only printed.
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.getLooper().quit();
            }

            stopAnimations();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void onResume(boolean fromNewIntent) {
        Message.obtain(handler, 102).sendToTarget();
        ArrayList<String> param1 = new ArrayList<>();
        param1.add(payHelper.getTitle());
        param1.add(viewLocation);
        ReportFacade.reportWithValue(275569, param1.toString());
    }

    /**
     * Each call builds a new order manager and a new handler thread.
     */
    public void setActivity(Activity acti) {
        activity = acti;
        initHandler();
    }

    /**
     * A null presenter is ignored and keeps any earlier session; the wrapper passes most calls to
     * the presenter but answers isShowing from the checkbox and turns hide into showing the
     * protocol dialog.
     */
    public void setPayListener(final PrivilegePresenter payListener) {
        if (payListener == null) {
            return;
        }

        payHelper = new PrivilegeSession() {
            @Override
            public int getPrivilegeCount() {
                return payListener.getPrivilegeCount();
            }

            @Override
            public String getTitle() {
                return payListener.getTitle();
            }

            @Override
            public void addListener(PrivilegePresenter.Listener callback) {
                payListener.addListener(callback);
            }

            @Override
            public boolean isShowing() {
                return protocolCheckBox.isChecked();
            }

            @Override
            public boolean isLoading() {
                return payListener.isLoading();
            }

            @Override
            public void onSuccess() {
                payListener.onSuccess();
            }

            @Override
            public void hide() {
                showProtocolDialog();
                ReportFacade.report(279359);
            }

            @Override
            public void onCancel() {
                payListener.onCancel();
            }

            @Override
            public void refresh() {
                payListener.refresh();
            }

            @Override
            public void bindState(PrivilegeState result) {
                payListener.bindState(result);
                // Only the success path (currentIndex 0) sends tier reports: count 3 checks
                // whether the first SVIP entry has a positive expire time, count 1 uses isVip, and
                // other counts send no tier report.
                if (result.currentIndex == 0) {
                    if (payHelper.getPrivilegeCount() == 3) {
                        if (vipInfo != null && vipInfo.sVipInfoList != null
                                && vipInfo.sVipInfoList.size() > 0 && vipInfo.sVipInfoList.get(0).expireTime > 0) {
                            ReportFacade.report(84697);
                        } else {
                            ReportFacade.report(84698);
                        }
                    } else if (payHelper.getPrivilegeCount() == 1) {
                        if (vipInfo != null && vipInfo.isVip()) {
                            ReportFacade.report(84710);
                        } else {
                            ReportFacade.report(84711);
                        }
                    }

                    // On success an open protocol dialog is closed.
                    if (buyVipDialog != null) {
                        buyVipDialog.dismiss();
                    }

                    ProductInfo productInfo = BottomButtonView.this.productInfo;
                    String payType = selectWx ? "WX" : "QQ";

                    String value;
                    if (productInfo.isAutoRenew) {
                        value = payType + "" + (int) productInfo.price;
                    } else {
                        value = (int) productInfo.price + "";
                    }

                    if (vipType == 0) {
                        ReportFacade.reportWithValue(85353, value);
                    } else {
                        ReportFacade.reportWithValue(85354, value);
                    }

                    // An extra report is sent when the payment source is "ai_pay".
                    if ("ai_pay".equals(com.tencent.gallerymanager.ui.main.payment.business.PaymentManager.getInstance().getSource())) {
                        ReportFacade.report(85418);
                    }
                } else {
                    if (vipType == 0) {
                        ReportFacade.report(85356);
                    } else {
                        ReportFacade.report(85355);
                    }
                }
            }

            @Override
            public void onFail() {
                payListener.onFail();
            }

            @Override
            public String getMessage() {
                return payListener.getMessage();
            }

            @Override
            public int getErrorCode() {
                return payListener.getErrorCode();
            }

            // Passes the failure to the presenter, then reports the value string only when a
            // product is set.
            public void onChannelChangeFailed() {
                payListener.onFail();

                ProductInfo productInfo = BottomButtonView.this.productInfo;
                if (productInfo == null) {
                    return;
                }

                String payType = selectWx ? "WX" : "QQ";
                String value;
                if (productInfo.isAutoRenew) {
                    value = payType + "" + (int) productInfo.price;
                } else {
                    value = (int) productInfo.price + "";
                }

                ReportFacade.reportWithValue(278076, value);
            }
        };

    }

    /**
     * Replaces the selected product and reapplies the styling and the label for it.
     */
    public void setProductInfo(ProductInfo productItem) {
        productInfo = productItem;
        // 刷新数据
        refreshView();
    }

    public void setSelectWx(boolean isSelectWx) {
        selectWx = isSelectWx;
    }

    public void setViewLocation(String loc) {
        if (!TextUtils.isEmpty(loc)) {
            viewLocation = loc;
        }
    }

    /**
     * Restyles and switches the animation to the new tier.
     */
    public void setVipType(int vipType) {
        this.vipType = vipType;
        refreshView();
    }

    /**
     * Runs as an urgent background task; productInfo is copied into a final local so that later
     * changes do not affect this order.
     */
    public void startBuy() {
        ServiceManager.getService(ThreadManager.class).addUrgentTask(new Runnable() {
            @Override
            public void run() {
                if (BuildConfig.DEBUG) {
                    PushLogger.log(TAG, "clickBtn");
                }
                final ProductInfo selectProduct = productInfo;
                // The update listener is added before the null-product check, so a later presenter
                // update can start the purchase again once a product exists.
                payHelper.addListener(new PrivilegePresenter.Listener() {
                    @Override
                    public void onUpdate() {
                        startBuy();
                    }
                });

                if (selectProduct == null) {
                    if (BuildConfig.DEBUG) {
                        PushLogger.log(TAG, "selectProduct == null");
                    }
                    return;
                }

                String payType = selectWx ? "WX" : "QQ";
                String value;
                if (selectProduct.isAutoRenew) {
                    value = payType + "" + (int) selectProduct.price;
                } else {
                    value = (int) selectProduct.price + "";
                }

                if (vipType == 0) {
                    ReportFacade.reportWithValue(275571, value);
                } else {
                    ReportFacade.reportWithValue(84386, value);
                }

                if (BuildConfig.DEBUG) {
                    PushLogger.log(TAG, "选择了套餐 " + selectProduct.name);
                }

                // The choice is reported even when the manager or the session is missing, in which
                // case no order starts.
                if (orderManager == null || payHelper == null) {
                    return;
                }

                List<CouponDiscount> pitems = new ArrayList<>();
                CouponDiscount item = productItemMap.get(selectProduct.mProduct);
                if (item != null) {
                    pitems.add(item);
                }

                // The coupon list holds at most one item, the entry for this product's mProduct.
                orderManager.start(selectWx ? "wechat" : "mqq", selectProduct, payHelper, pitems);

                // The done listener is added after the order starts and reuses the copied product.
                orderManager.addListener(new PrivilegeManager.Listener() {
                    @Override
                    public void onDone() {
                        if (selectProduct.isAutoRenew) {
                            // Only auto-renew orders arm the check on resume; one-off purchases
                            // just refresh vipInfo.
                            Message.obtain(handler, 101, selectProduct.mProduct).sendToTarget();
                        }

                        vipInfo = VipInfoProvider.getVipInfo();

                    }
                });

            }
        }, "clickBtn");

    }

    /**
     * These lifecycle callbacks do nothing in this view.
     */
    @Override
    public void doResumeRunnable() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onCreate(Bundle bundle) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
