/*
 * Bottom-anchored dialog that hosts a product selection view for one VIP type and relays the host
 * activity's lifecycle to it. The constructor inflates the layout and finds the banner, title,
 * close and container views. onCreate then sizes the window, builds the ProductSelectView, picks
 * its product group from the VIP type and registers it with a LifecycleDispatcher before
 * dispatching create and resume. Pay callbacks pass through an inner wrapper around the caller's
 * presenter, so a state with index 0 closes the dialog. On dismissal the host activity is brought
 * back to the front.
 */
package com.tencent.ep.vipui.api.view;

import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import app.lifecycle.LifecycleDispatcher;
import app.lifecycle.LifecycleListener;
import app.privilege.manager.PrivilegePresenter;
import app.privilege.manager.PrivilegeState;
import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.ViewIds;
import com.tencent.ep.vipui.api.page.PayConfig;
import com.tencent.ep.vipui.impl.view.EpBaseDialog;
import vip.info.VIPInfo;
import vip.info.VipInfoProvider;
import vip.pay.core.VipManager;

public class ProductSelectDialog extends EpBaseDialog implements LifecycleListener {
    /**
     * Evaluates to "VIP-ProductSelectDialog", because getSimpleName drops the package; the same
     * value is passed to the product view as its location.
     */
    public static final String TAG = "VIP-" + ProductSelectDialog.class.getSimpleName();
    /**
     * Host activity: it inflates the product view, serves for dp conversion and is relaunched to
     * the front on dismiss.
     */
    protected Activity mContext;
    private PayConfig  mPayConfig;
    /**
     * Chooses the product group in onCreate: 1 picks the first group, 2 the second and 3 the
     * third; any other value sets no show config.
     */
    private int mVipType;
    private View mClose;
    private TextView mDialogTitle;
    private FrameLayout mBannerView;
    private LinearLayout mDialogView;
    private LifecycleDispatcher mLifeCycleManager;
    private ProductSelectView mProductSelectView;

    /**
     * Caller's presenter; it must be non-null, because every wrapper method dereferences it and
     * would throw a NullPointerException.
     */
    private PrivilegePresenter mPayListener;
    // Forwards to the caller's listener, closing the dialog when the state value is 0
    private PrivilegePresenter mSelfPayListener = new PrivilegePresenter() {
        @Override
        public int getPrivilegeCount() {
            return mPayListener.getPrivilegeCount();
        }

        @Override
        public String getTitle() {
            return mPayListener.getTitle();
        }

        @Override
        public String getMessage() {
            // Returns a fixed string instead of delegating to the caller.
            return "111";
        }

        @Override
        public void addListener(Listener listener) {
            mPayListener.addListener(listener);
        }

        @Override
        public void bindState(PrivilegeState privilegeState) {
            // dismiss runs before forwarding, so the caller receives the index-0 state after the
            // dialog has already been told to close.
            if(privilegeState.currentIndex == 0) {
                dismiss();
            }
            mPayListener.bindState(privilegeState);
        }

        @Override
        public boolean isLoading() {
            return mPayListener.isLoading();
        }

        @Override
        public int getErrorCode() {
            return mPayListener.getErrorCode();
        }

        @Override
        public void onSuccess() {
            mPayListener.onSuccess();
        }

        @Override
        public void onFail() {
            mPayListener.onFail();
        }

        @Override
        public void refresh() {
            mPayListener.refresh();
        }

        @Override
        public void onCancel() {
            mPayListener.onCancel();
        }
    };

    public ProductSelectDialog(Activity context, int vipType, PrivilegePresenter payListener,
            PayConfig payConfig) {
        super(context);
        mContext = context;
        mVipType = vipType;
        mPayListener = payListener;
        mPayConfig = payConfig;
        mLifeCycleManager = new LifecycleDispatcher();
        // Inflation uses the context that VipManager resolves for the activity rather than the
        // activity itself, so the layout is inflated with that context's resources.
        Context dialogContext = VipManager.getInstance().resolveContext(context);
        LayoutInflater inflater = LayoutInflater.from(dialogContext);
        View view = inflater.inflate(LayoutIds.epvip_layout_product_select_dialog, null);
        super.setContentView(view);
        // Views are looked up once here, and onCreate depends on mDialogView and mClose being
        // found in the layout.
        mDialogView = (LinearLayout) view.findViewById(ViewIds.product_select_dialog_view);
        mBannerView = (FrameLayout) view.findViewById(ViewIds.dialog_banner);
        mClose = view.findViewById(ViewIds.product_select_close_btn);
        mDialogTitle = (TextView) view.findViewById(ViewIds.dialog_title);
    }

    @Override
    public void doResumeRunnable() {
        mLifeCycleManager.postResumeRunnables();
    }

    public FrameLayout getBannerView() {
        return mBannerView;
    }

    /**
     * Any click listener set on this view before onCreate is replaced by the one that onCreate
     * installs.
     */
    public View getClose() {
        return mClose;
    }

    public TextView getTitleView() {
        return mDialogTitle;
    }

    /** LifeCycle **/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each lifecycle callback forwards unchanged to the dispatcher, whose listeners include
        // the product view once onCreate has added it.
        mLifeCycleManager.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        mLifeCycleManager.dispatchStart();
    }

    @Override
    public void onResume(boolean isFirstResume) {
        // isFirstResume is ignored, so each call dispatches resume again.
        mLifeCycleManager.dispatchResume();
    }

    @Override
    public void onStop() {
        mLifeCycleManager.dispatchStop();
    }

    @Override
    public void onPause() {
        mLifeCycleManager.dispatchPause();
    }

    @Override
    public void onDestroy() {
        mLifeCycleManager.dispatchDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        mLifeCycleManager.dispatchNewIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The CENTER gravity set here is overridden by setGravity(BOTTOM) below, so the dialog
        // ends up at the bottom of the screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        // 12 dp of padding on the left, right and bottom of a transparent decor view leaves a
        // visible gap between the dialog and the screen edges.
        int px = DisplayUtils.dpToPx(mContext, 12.0F);
        win.getDecorView().setPadding(px, 0, px, px);
        win.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside the window do not close the dialog; the close button, a dismiss call or
        // an index-0 pay state do.
        setCanceledOnTouchOutside(false);

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mProductSelectView = new ProductSelectView(mContext);
        mProductSelectView.setViewLocation(TAG);
        // The view gets the wrapper rather than the caller's presenter, so pay states it binds can
        // close this dialog.
        mProductSelectView.setPayListener(mSelfPayListener);
        if(mVipType == 2) {
            mProductSelectView.setShowConfig(mPayConfig.getSecondGroup());
        } else if(mVipType == 1) {
            mProductSelectView.setShowConfig(mPayConfig.getFirstGroup());
        } else if(mVipType == 3) {
            mProductSelectView.setShowConfig(mPayConfig.getThirdGroup());
        }
        // The view must be registered before dispatchCreate and dispatchResume below, or it would
        // miss both events.
        mLifeCycleManager.addListener(mProductSelectView);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mDialogView.addView(mProductSelectView, param);
        mLifeCycleManager.dispatchCreate(savedInstanceState);
        // Resume is dispatched right after create, so the view starts resumed without waiting for
        // the activity's next onResume.
        mLifeCycleManager.dispatchResume();
        VIPInfo vipInfo = VipInfoProvider.getVipInfo();
        // A null VIPInfo counts as non-VIP; for a VIP user the title keeps the layout's text.
        if(vipInfo == null || !vipInfo.isVip()) {
            mDialogTitle.setText("请确定开通套餐");
        }
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Starting the activity's own class with FLAG_ACTIVITY_REORDER_TO_FRONT moves an existing
        // instance of it in the task to the front instead of stacking a duplicate.
        Class<?> aClass = mContext.getClass();
        Intent intent = new Intent(mContext, aClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

}
