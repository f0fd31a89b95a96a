/*
 * Shows a bottom-anchored payment dialog that titles itself from the account's current membership
 * and hosts a ProductSelectView fed with the PayConfig product group chosen by VIP type. The
 * dialog owns a LifecycleDispatcher and relays every host lifecycle callback, activity result and
 * new intent to it. The product view is registered with that dispatcher only in onCreate, so
 * callbacks that arrive earlier reach no product view. Payment callbacks from the view pass
 * through a wrapping PrivilegePresenter on their way to the caller's presenter, which lets the
 * dialog close itself on a given state. Dismissing the dialog brings the host activity back to the
 * front.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.ep.vipui.api.SkinManager;
import app.privilege.manager.PrivilegePresenter;
import app.privilege.manager.PrivilegeState;
import app.lifecycle.LifecycleListener;
import app.lifecycle.LifecycleDispatcher;
import com.tencent.ep.vipui.api.page.PayConfig;
import com.tencent.ep.vipui.api.view.ProductSelectView;
import com.tencent.ep.vipui.impl.view.EpBaseDialog;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;

public class ProductSelectDialog extends EpBaseDialog implements LifecycleListener {

    /**
     * Also handed to the product view as its view location in onCreate.
     */
    public static final String TAG = "VIP-" + ProductSelectDialog.class.getSimpleName();
    /**
     * The host activity; it builds the product view and is relaunched to the front on dismissal.
     */
    protected Activity mContext;
    private ProductSelectView mProductSelectView;
    private PrivilegePresenter mPayListener;
    private PayConfig mPayConfig;

    /**
     * 1, 2 and 3 select the first, second and third PayConfig group; only 1 and 3 also change the
     * title texts.
     */
    private int mVipType;
    private TextView mDialogTitle;
    private TextView mDialogTitleDesc;
    private FrameLayout mBannerView;
    /**
     * Created in the constructor, so lifecycle calls are safe before onCreate, though nothing is
     * registered with it until then.
     */
    private LifecycleDispatcher mLifeCycleManager;
    private LinearLayout mDialogView;
    private View mClose;

    public ProductSelectDialog(Activity activity, int vipType, PrivilegePresenter payListener,
            PayConfig payConfig) {
        super(activity);
        this.mContext = activity;
        this.mVipType = vipType;
        this.mPayListener = payListener;
        this.mPayConfig = payConfig;
        mLifeCycleManager = new LifecycleDispatcher();
        // Inflates through the skin context from SkinManager rather than the activity, so layout
        // resources resolve against the current skin.
        View dialogView = LayoutInflater.from(SkinManager.getInstance().getSkinContext(activity))
                .inflate(R.layout.epvip_layout_product_new_select_dialog, null);
        super.setContentView(dialogView);
        mDialogView = dialogView.findViewById(R.id.product_select_dialog_view);
        mBannerView = dialogView.findViewById(R.id.dialog_banner);
        mClose = dialogView.findViewById(R.id.product_select_close_btn);
        mDialogTitle = dialogView.findViewById(R.id.dialog_title);
        mDialogTitleDesc = dialogView.findViewById(R.id.dialog_title_desc);
        // Must run after the title views are looked up above, since it writes into them.
        initTitleView();
    }

    public FrameLayout getBannerView() {
        return mBannerView;
    }

    public View getClose() {
        return mClose;
    }

    public TextView getTitleView() {
        return mDialogTitle;
    }

    @Override
    public void doResumeRunnable() {
        mLifeCycleManager.postResumeRunnables();
    }

    void initTitleView() {
        if (mVipType == 1) {
            if (AccountManager.getInstance().isVip()) {
                // A VIP who is also SVIP falls through with no text set, so the layout's default
                // title stays; any type other than 1 or 3 likewise leaves the defaults.
                if (!AccountManager.getInstance().isSvip()) {
                    mDialogTitle.setText("续费VIP会员");
                    mDialogTitleDesc.setText("云空间将保持为100G");
                }
            } else {
                mDialogTitle.setText("开通VIP会员");
                mDialogTitleDesc.setText("云空间将升级为100G");
            }

        } else if (mVipType == 3) {
            if (AccountManager.getInstance().isSvip()) {
                mDialogTitle.setText("续费SVIP超级会员");
                mDialogTitleDesc.setText("云空间将保持为4T");
            } else {
                mDialogTitle.setText("开通SVIP超级会员");
                mDialogTitleDesc.setText("云空间将升级为4T");
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLifeCycleManager.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        android.view.Window w = getWindow();
        // Window.setGravity rewrites the attribute gravity, so the window ends up anchored at the
        // bottom.
        w.setGravity(Gravity.BOTTOM);
        DensityUtil.dip2px(mContext, 12f);
        w.getDecorView().setPadding(0, 0, 0, 0);

        w.getDecorView().setBackgroundColor(Color.TRANSPARENT);

        // Full width, height fitted to content.
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the close button or a dismiss from bindState closes the dialog.
        setCanceledOnTouchOutside(false);

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductSelectDialog.this.dismiss();
            }
        });

        // Built here rather than in the constructor, so it exists only once the dialog is first
        // created.
        mProductSelectView = new ProductSelectView(mContext);
        mProductSelectView.setViewLocation(TAG);
        mProductSelectView.setPayListener(mSelfPayListener);
        // With any other type no show config is set on the view.
        if (mVipType == 2) {
            mProductSelectView.setShowConfig(mPayConfig.getSecondGroup());
        } else if (mVipType == 1) {
            mProductSelectView.setShowConfig(mPayConfig.getFirstGroup());

        } else if (mVipType == 3) {
            mProductSelectView.setShowConfig(mPayConfig.getThirdGroup());

        }
        // Registered before the create and resume dispatches below so that the view receives both.
        mLifeCycleManager.addListener(mProductSelectView);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mDialogView.addView(mProductSelectView, lp1);
        // The dialog's onCreate runs when it is first shown, so create and resume are sent
        // together at that point.
        mLifeCycleManager.dispatchCreate(savedInstanceState);
        mLifeCycleManager.dispatchResume();

    }

    /**
     * Forwards everything to the caller's listener, except that getMessage always returns null,
     * onDialogShow is dropped, and bindState may close the dialog.
     */
    private PrivilegePresenter mSelfPayListener = new PrivilegePresenter() {
        @Override
        public void addListener(PrivilegePresenter.Listener cb) {
            mPayListener.addListener(cb);
        }

        @Override
        public int getPrivilegeCount() {
            return mPayListener.getPrivilegeCount();
        }

        @Override
        public void refresh() {
            mPayListener.refresh();
        }

        @Override
        public boolean isLoading() {
            return mPayListener.isLoading();
        }

        @Override
        public String getMessage() {
            return null;
        }

        @Override
        public int getErrorCode() {
            return mPayListener.getErrorCode();
        }

        @Override
        public String getTitle() {
            return mPayListener.getTitle();
        }

        @Override
        public void onCancel() {
            mPayListener.onCancel();

        }

        @Override
        public void onSuccess() {
            mPayListener.onSuccess();
        }

        @Override
        public void bindState(PrivilegeState payResult) {
            // A result code of 0 closes the dialog
            if (payResult.currentIndex == 0) {
                // When currentIndex is 0, the dialog is dismissed before the state is forwarded,
                // so the caller's presenter receives it after onDismiss has already relaunched the
                // host.
                dismiss();
            }
            mPayListener.bindState(payResult);
        }

        public void onDialogShow() {
        }

        @Override
        public void onFail() {
            mPayListener.onFail();

        }
    };

    @Override
    public void onDestroy() {
        mLifeCycleManager.dispatchDestroy();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Bring the host activity back to the front
        Intent intent = new Intent(mContext, mContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        mLifeCycleManager.dispatchNewIntent(intent);
    }

    @Override
    public void onPause() {
        mLifeCycleManager.dispatchPause();
    }

    @Override
    public void onResume(boolean isOnResume) {
        // The flag is ignored; every call dispatches a resume.
        mLifeCycleManager.dispatchResume();
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    public void onStart() {
        mLifeCycleManager.dispatchStart();
    }

    @Override
    public void onStop() {
        mLifeCycleManager.dispatchStop();
    }
}
