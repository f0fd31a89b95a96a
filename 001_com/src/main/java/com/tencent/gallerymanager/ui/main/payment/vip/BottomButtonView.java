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
import com.tencent.sdk.account.core.VipInfo;
import com.tencent.sdk.account.core.VipInfoManager;
import com.tencent.sdk.common.service.ServiceLocator;
import com.tencent.sdk.common.service.api.ReportService;
import com.tencent.sdk.common.service.api.ThreadPoolService;
import com.tencent.sdk.framework.core.service.ServiceRegistry;
import com.tencent.sdk.report.atom.AtomReportService;
import com.tencent.sdk.ui.base.UiThread;
import com.tencent.sdk.ui.base.page.PageLifecycle;
import com.tencent.sdk.util.log.Logger;
import com.tencent.sdk.vip.DebugConfig;
import com.tencent.ep.vipui.api.SkinManager;
import com.tencent.sdk.vip.center.goods.ProductItem;
import com.tencent.sdk.vip.center.pay.OrderManager;
import com.tencent.sdk.vip.center.pay.PayListener;
import com.tencent.sdk.vip.center.pay.PayResult;
import com.tencent.sdk.vip.center.pay.VipPayListener;
import com.tencent.sdk.vip.center.product.ProductInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.DoraemonComposition;

/**
 * Bottom bar of the VIP page. It holds the protocol checkbox and links and the open button with
 * its VIP or SVIP animation, and it starts the purchase. On resume it checks whether an auto-renew
 * purchase took effect and reports the outcome. Call setActivity and setPayListener before the
 * page resumes or the button is pressed.
 */
public class BottomButtonView extends LinearLayout implements PageLifecycle {
    public static final String TAG = "VIP-" + BottomButtonView.class.getSimpleName();

    private Context context;

    //底部勾选协议控件
    private CheckBox protocolCheckBox;
    private TextView automaticRenewalProtocol;
    private TextView protocolConnect;
    private TextView memberUserProtocol;

    //开通按钮具体信息
    private RelativeLayout productOpenLayout;
    private TextView productOpen;

    //animationView
    private DoraemonComposition vipComposition;
    private DoraemonAnimationView vipAnimationView;
    private DoraemonComposition svipComposition;
    private DoraemonAnimationView svipAnimationView;

    //弹窗
    private BuyVipDialog buyVipDialog;

    private Activity activity;

    //支付管理器
    private OrderManager orderManager;
    private VipPayListener payHelper;

    //会员信息
    private VipInfo vipInfo;
    private ProductInfo productInfo;

    private Handler handler = null;
    private VipInfo pendingVipInfo = null;
    private Map<String, ProductItem> productItemMap = new HashMap<>();

    private int vipType = 0;    //0:VIP  1：SVIP
    private boolean selectWx = true;
    private String productId = null;
    //是否上报开启状态
    private boolean pendingReport = false;
    private String viewLocation = "null";

    //初始化handler
    private void initHandler() {
        orderManager = new OrderManager(activity);
        HandlerThread thread = ServiceLocator.get(ThreadPoolService.class).newFreeHandlerThread(TAG);
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        thread.start();
        // Messages are handled on this dedicated thread, so the VIP fetch and reporting in case
        // 102 run off the UI thread.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (DebugConfig.DEBUG) {
                    Logger.log(TAG, "" + msg.what + msg.obj);
                }

                switch (msg.what) {
                    // Queued from startBuy's order callback for auto-renew products only. It
                    // snapshots the current VIP info so the next resume can tell whether the
                    // purchase took effect.
                    case 101:
                        MainAccountInfo zxAccount = AccountInfoHelper.getMainAccountInfo();
                        // With no main account, or one with neither a primary nor a secondary
                        // account, nothing is armed and the next resume reports nothing.
                        if (zxAccount == null || zxAccount.primaryAccount == null && zxAccount.secondaryAccount == null) {
                            return;
                        }

                        productId = (String) msg.obj;
                        pendingVipInfo = VipInfoManager.getVipInfo();
                        pendingReport = true;
                        break;

                    // Sent on every resume. It does nothing unless a 101 armed it first, so
                    // returning to the page without paying reports nothing.
                    case 102:
                        if (pendingReport) {
                            ArrayList<String> param1 = new ArrayList<>();
                            param1.add(payHelper.getSource());
                            param1.add(productId);
                            param1.add(viewLocation);

                            PayResult payResult = new PayResult();
                            VipInfo latestInfo = VipInfoManager.fetchVipInfo(true);
                            // Counts as opened when there was no snapshot, when the expiry moved
                            // later, or when the account went from non-VIP to VIP. A null fetch
                            // always counts as a failure.
                            if (latestInfo != null && (pendingVipInfo == null
                                    || (pendingVipInfo != null && latestInfo.expireTime > pendingVipInfo.expireTime)
                                    || (pendingVipInfo != null && !pendingVipInfo.isVip && latestInfo.isVip))) {
                                // 上报开通成功
                                if (payHelper.getProductType() == 2) {
                                    ReportFacade.reportWithValue(276310, param1.toString());
                                } else if (payHelper.getProductType() == 1) {
                                    ReportFacade.reportWithValue(275621, param1.toString());
                                } else if (payHelper.getProductType() == 3) {
                                    ReportFacade.reportWithValue(84396, param1.toString());
                                }
                                if (DebugConfig.DEBUG) {
                                    Logger.log(TAG, "上报开启成功");
                                }
                                payResult.resultCode = 0;
                                payResult.payState = 0;
                            } else {
                                // 上报开通失败
                                if (payHelper.getProductType() == 2) {
                                    ReportFacade.reportWithValue(276309, param1.toString());
                                } else if (payHelper.getProductType() == 1) {
                                    ReportFacade.reportWithValue(275620, param1.toString());
                                } else if (payHelper.getProductType() == 3) {
                                    ReportFacade.reportWithValue(84395, param1.toString());
                                }
                                if (DebugConfig.DEBUG) {
                                    Logger.log(TAG, "上报开启失败");
                                }
                                payResult.resultCode = 100;
                                payResult.payState = 2;
                            }

                            payResult.product = productInfo;
                            payResult.extra = null;
                            payResult.serialId = orderManager.getSerialId();
                            payResult.source = payHelper.getSource();

                            payResult.productType = payHelper.getProductType();

                            ServiceLocator.get(ReportService.class).onEvent("VIP", "h5_pay_state", String.valueOf(payResult.payState));
                            ServiceLocator.get(ReportService.class).onEvent("VIP", "h5_pay_result", String.valueOf(payResult.resultCode));

                            HashMap<String, String> paramMap = new HashMap<>();
                            paramMap.put("serialId", String.valueOf(orderManager.getSerialId()));
                            paramMap.put("event", "h5_pay_state");
                            paramMap.put("product", productId);
                            paramMap.put("source", payResult.source);
                            paramMap.put("resultCode", String.valueOf(payResult.resultCode));
                            paramMap.put("payState", String.valueOf(payResult.payState));

                            ServiceRegistry.getService(AtomReportService.class).report(1000020, paramMap);
                            if (DebugConfig.DEBUG) {
                                Logger.log("eventReport", paramMap);
                            }

                            if (payHelper != null) {
                                payHelper.onPayResult(payResult);
                            }

                            // Clearing the snapshot and the flag makes the result report once per
                            // purchase. Later resumes fall through until the next 101.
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

        ServiceLocator.get(ReportService.class).reportVersion("VIP", "epvpu", "2.12.1");
    }

    /**
     * 加载lottie动画
     */
    private void loadAnimation() {
        if (vipType == 0) {
            if (vipComposition != null) {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        playAnimation();
                    }
                });
                return;
            }
            vipComposition = DoraemonComposition.Factory.fromAssetsFile(context, "vip_btn_animation.json");
            UiThread.post(new Runnable() {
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
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        playAnimation();
                    }
                });
                return;
            }
            svipComposition = DoraemonComposition.Factory.fromAssetsFile(context, "SVIP_btn_animation.json");
            UiThread.post(new Runnable() {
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
        // Pauses the other tier's animation first so only the visible one runs. Playback starts
        // after 500 ms and re-checks that the composition loaded.
        if (vipType == 0) {
            if (svipComposition != null) {
                svipAnimationView.pauseAnimation();
            }
            if (vipComposition == null) {
                return;
            }
            UiThread.postDelayed(new Runnable() {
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
            UiThread.postDelayed(new Runnable() {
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
        // Requires productInfo to be set. It is read once so the dialog text and the report value
        // describe the same product.
        final ProductInfo productInfo = this.productInfo;
        final String text;
        if (productInfo.autoRenew) {
            text = "请您仔细阅读并同意以下协议内容《自动续费说明》与《会员用户协议》";
        } else {
            text = "请您仔细阅读并同意以下协议内容《会员用户协议》";
        }
        String payType = selectWx ? "WX" : "QQ";

        final String value;
        if (productInfo.autoRenew) {
            // For auto-renew products the report value is the pay channel plus the price truncated
            // to an int; for example, WeChat at 15.9 gives "WX15". Otherwise it is only the price,
            // "15". The same rule is repeated wherever a value is built below.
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

                        // Ticking the box first makes the protocol check pass when startBuy runs
                        // again.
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
        ReportFacade.reportWithValue(279359, value);
    }

    /**
     * 刷新页面样式
     */
    private void refreshView() {

        // Any vipType other than 0 is styled as SVIP.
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

        // This is first reached from initView, before any product is set. Styling and animation
        // still apply, but the protocol links and button text wait for setProductInfo.
        ProductInfo productInfo = this.productInfo;
        if (productInfo == null) {
            return;
        }

        // 自动续费，会有这两个东西
        if (productInfo.autoRenew) {
            automaticRenewalProtocol.setVisibility(View.VISIBLE);
            protocolConnect.setVisibility(View.VISIBLE);
        } else {
            automaticRenewalProtocol.setVisibility(View.GONE);
            protocolConnect.setVisibility(View.GONE);
        }

        memberUserProtocol.setVisibility(View.VISIBLE);
        // The literal string "null" is treated like an empty label.
        if (!TextUtils.isEmpty(this.productInfo.buttonText) && !this.productInfo.buttonText.equals("null")) {
            productOpen.setText(this.productInfo.buttonText);
        } else {
            productOpen.setText("点我立即开通");
        }
    }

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
                if (SkinManager.getInstance().uiHost.getProtocolViewer() != null) {
                    SkinManager.getInstance().uiHost.getProtocolViewer().show("《会员用户协议》");
                }

                ReportFacade.report(279202);
            }
        });

        automaticRenewalProtocol.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SkinManager.getInstance().uiHost.getProtocolViewer() != null) {
                    SkinManager.getInstance().uiHost.getProtocolViewer().show("《自动续费说明》");
                }

                ReportFacade.report(279203);
            }
        });

        productOpenLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startBuy();
            }
        });
    }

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

    /**
     * Every constructor builds the layout immediately.
     */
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

    private void initView(Context context) {
        this.context = context;

        Context skinContext = SkinManager.getInstance().wrapContext(context);
        LayoutInflater inflater = LayoutInflater.from(skinContext);
        // Inflated without a parent, then added with explicit params so the root fills the width.
        View v = inflater.inflate(R.layout.my_epvip_center_bottom_button_view, null);
        addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        protocolCheckBox = v.findViewById(R.id.protocol_checkBox);
        automaticRenewalProtocol = v.findViewById(R.id.automatic_renewal_protocol);
        protocolConnect = v.findViewById(R.id.protocol_connect);
        memberUserProtocol = v.findViewById(R.id.member_user_protocol);

        productOpenLayout = v.findViewById(R.id.product_open_layout);
        productOpen = v.findViewById(R.id.product_open);

        // Looked up on this view, which finds them only because the inflated layout was added
        // above.
        vipAnimationView = findViewById(R.id.gjx_vip);
        svipAnimationView = findViewById(R.id.gjx_svip);

        vipAnimationView.setScale(0.75f);
        svipAnimationView.setScale(0.75f);

        setClickListeners();
        refreshView();
    }

    @Override
    public void onDestroy() {
        try {
            if (handler != null) {
                // Pending messages are dropped before the looper quits, so an armed report is
                // discarded if the page closes before the next resume.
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
        // setActivity must have run first, because sendToTarget needs the handler it creates.
        // payHelper must also be set for the source read below.
        Message.obtain(handler, 102).sendToTarget();
        ArrayList<String> param1 = new ArrayList<>();
        param1.add(payHelper.getSource());
        param1.add(viewLocation);
        ReportFacade.reportWithValue(275569, param1.toString());
    }

    public void setActivity(Activity acti) {
        activity = acti;
        initHandler();
    }

    public void setPayListener(final PayListener payListener) {
        // A null listener is ignored, and any previous wrapper stays in place.
        if (payListener == null) {
            return;
        }

        payHelper = new VipPayListener() {
            @Override
            public int getProductType() {
                return payListener.getProductType();
            }

            @Override
            public String getSource() {
                return payListener.getSource();
            }

            @Override
            public void setRetryCallback(PayListener.RetryCallback callback) {
                payListener.setRetryCallback(callback);
            }

            @Override
            public boolean isProtocolChecked() {
                // Protocol state comes from the checkbox, not from the wrapped listener.
                return protocolCheckBox.isChecked();
            }

            @Override
            public boolean isAvailable() {
                return payListener.isAvailable();
            }

            @Override
            public void onPayStart() {
                payListener.onPayStart();
            }

            @Override
            public void onProtocolRequired() {
                showProtocolDialog();
                ReportFacade.report(279359);
            }

            @Override
            public void onPayCancel() {
                payListener.onPayCancel();
            }

            @Override
            public void onPayFinish() {
                payListener.onPayFinish();
            }

            @Override
            public void onPayResult(PayResult result) {
                // The wrapped listener is notified before any reporting. payState 0 means success.
                // This also receives the result built in case 102.
                payListener.onPayResult(result);
                if (result.payState == 0) {
                    if (payHelper.getProductType() == 3) {
                        if (vipInfo != null && vipInfo.details != null
                                && vipInfo.details.size() > 0 && vipInfo.details.get(0).endTime > 0) {
                            ReportFacade.report(84697);
                        } else {
                            ReportFacade.report(84698);
                        }
                    } else if (payHelper.getProductType() == 1) {
                        if (vipInfo != null && vipInfo.isValid()) {
                            ReportFacade.report(84710);
                        } else {
                            ReportFacade.report(84711);
                        }
                    }

                    if (buyVipDialog != null) {
                        buyVipDialog.dismiss();
                    }

                    // Requires a product to be set by the time a successful result arrives.
                    ProductInfo productInfo = BottomButtonView.this.productInfo;
                    String payType = selectWx ? "WX" : "QQ";

                    String value;
                    if (productInfo.autoRenew) {
                        value = payType + "" + (int) productInfo.price;
                    } else {
                        value = (int) productInfo.price + "";
                    }

                    if (vipType == 0) {
                        ReportFacade.reportWithValue(85353, value);
                    } else {
                        ReportFacade.reportWithValue(85354, value);
                    }

                    if (DataManager_VIP.instance.getFrom().equals("ai_pay")) {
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
            public void onPayError() {
                payListener.onPayError();
            }

            @Override
            public String getExtraInfo() {
                return payListener.getExtraInfo();
            }

            @Override
            public int getScene() {
                return payListener.getScene();
            }

            @Override
            public void onChannelChangeFailed() {
                payListener.onChannelChangeFailed();

                ProductInfo productInfo = BottomButtonView.this.productInfo;
                // The wrapped listener is told first, and only the report is skipped when no
                // product is set.
                if (productInfo == null) {
                    return;
                }

                String payType = selectWx ? "WX" : "QQ";
                String value;
                if (productInfo.autoRenew) {
                    value = payType + "" + (int) productInfo.price;
                } else {
                    value = (int) productInfo.price + "";
                }

                ReportFacade.reportWithValue(278076, value);
            }
        };

    }

    public void setProductInfo(ProductInfo productItem) {
        productInfo = productItem;
        // 刷新数据
        refreshView();
    }

    public void setSelectWx(boolean isSelectWx) {
        selectWx = isSelectWx;
    }

    public void setViewLocation(String loc) {
        // Empty values keep the previous location, which is "null" by default.
        if (!TextUtils.isEmpty(loc)) {
            viewLocation = loc;
        }
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
        refreshView();
    }

    public void startBuy() {
        ServiceLocator.get(ThreadPoolService.class).addUrgentTask(new Runnable() {
            @Override
            public void run() {
                if (DebugConfig.DEBUG) {
                    Logger.log(TAG, "clickBtn");
                }
                // Read once so the whole purchase uses one product, even if setProductInfo runs in
                // the meantime.
                final ProductInfo selectProduct = productInfo;
                // The retry callback re-enters startBuy, which reads the product current at that
                // time.
                payHelper.setRetryCallback(new PayListener.RetryCallback() {
                    @Override
                    public void retry() {
                        startBuy();
                    }
                });

                if (selectProduct == null) {
                    if (DebugConfig.DEBUG) {
                        Logger.log(TAG, "selectProduct == null");
                    }
                    return;
                }

                String payType = selectWx ? "WX" : "QQ";
                String value;
                if (selectProduct.autoRenew) {
                    value = payType + "" + (int) selectProduct.price;
                } else {
                    value = (int) selectProduct.price + "";
                }

                if (vipType == 0) {
                    ReportFacade.reportWithValue(275571, value);
                } else {
                    ReportFacade.reportWithValue(84386, value);
                }

                if (DebugConfig.DEBUG) {
                    Logger.log(TAG, "选择了套餐 " + selectProduct.name);
                }

                // The click is reported above even when no order can be started here.
                if (orderManager == null || payHelper == null) {
                    return;
                }

                List<ProductItem> pitems = new ArrayList<>();
                // The item list holds at most one entry and is empty when the product has no
                // mapped item.
                ProductItem item = productItemMap.get(selectProduct.productId);
                if (item != null) {
                    pitems.add(item);
                }

                orderManager.startPay(selectWx ? "wechat" : "mqq", selectProduct, payHelper, pitems);

                orderManager.setCallback(new OrderManager.Callback() {
                    @Override
                    public void onComplete() {
                        // Only auto-renew purchases arm the resume check in case 101.
                        if (selectProduct.autoRenew) {
                            Message.obtain(handler, 101, selectProduct.productId).sendToTarget();
                        }

                        // Stored so onPayResult can tell first-time buyers from renewals in its
                        // reports.
                        vipInfo = VipInfoManager.getCurrentVipInfo();

                    }
                });

            }
        }, "clickBtn");

    }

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
