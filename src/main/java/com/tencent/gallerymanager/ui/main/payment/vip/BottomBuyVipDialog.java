/*
 * Shows a bottom-anchored purchase sheet for one VIP tier, built from a skin-themed layout. The
 * product list and the bottom pay button are linked through a listener, so loading, picking a
 * product or switching the payment type in the list is mirrored on the button. Tapping the
 * background or the close icon dismisses the sheet and stops the button's animations. Every
 * dismissal then brings the host activity back to the front.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ep.vipui.api.SkinManager;
import app.privilege.manager.PrivilegePresenter;
import app.product.ProductInfo;
import com.tencent.ep.vipui.impl.view.EpBaseDialog;
import com.tencent.gallerymanager.R;

public class BottomBuyVipDialog extends EpBaseDialog {

    private Activity mContext;

    private LinearLayout mMainBg;

    private ImageView mDialogClose;

    private TextView mDialogTitle;

    private ProductListView mProductListView;

    private BottomButtonView mBottomButtonView;

    private PrivilegePresenter mListener;

    private int mVipType = 0;

    /**
     * The tier and presenter are stored before init runs, because init passes both on to the child
     * views.
     */
    public BottomBuyVipDialog(Activity context, int vipType, PrivilegePresenter listener) {
        super(context);
        this.mVipType = vipType;
        this.mListener = listener;
        init(context);
    }

    private void addEventListener() {
        mMainBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                stopDoraemon();
            }
        });
        mDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                stopDoraemon();
            }
        });
    }

    private void init(Activity context) {
        this.mContext = context;
        // Inflating from the skin context makes the layout resolve the skin's resources rather
        // than the plain activity's.
        LayoutInflater inflater = LayoutInflater.from(SkinManager.getInstance().getSkinContext(context));
        View rootview = inflater.inflate(R.layout.my_epvip_center_bottom_buy_vip_view, null);
        super.setContentView(rootview);

        mMainBg = rootview.findViewById(R.id.main_bg);
        mDialogTitle = rootview.findViewById(R.id.buy_dialog_title);
        mDialogClose = rootview.findViewById(R.id.benefit_buy_vip_page_close);
        mBottomButtonView = (BottomButtonView) rootview.findViewById(R.id.benefit_buy_vip_button_view);
        mBottomButtonView.setVipType(mVipType);
        mBottomButtonView.setActivity(mContext);
        mBottomButtonView.setPayListener(mListener);

        // Only vipType 0 selects the first title; any other value, such as 1 or 2, gets the
        // second.
        if (mVipType == 0) {
            mDialogTitle.setText("开通VIP");
        } else {
            mDialogTitle.setText("开通SVIP");
        }

        mProductListView = (ProductListView) rootview.findViewById(R.id.product_list_view);
        mProductListView.setPayListener(mListener);
        mProductListView.setVipType(mVipType);
        mProductListView.setOnUpdateUIListener(new ProductListView.ProductUpdateListener() {
            @Override
            public void onDataLoaded() {
                // Once the data arrives, the button shows whatever product the list has
                // preselected, so it is not left without a product after a load.
                mBottomButtonView.setProductInfo(mProductListView.getSelectProductInfo());
            }

            @Override
            public void onProductSelected(ProductInfo productInfo, boolean isActiveSelect) {
                mBottomButtonView.setProductInfo(productInfo);
                // A product the user picks clears the agreement checkbox, so it must be ticked
                // again for the new product; a selection the user did not make keeps the checkbox
                // as it was.
                if (isActiveSelect) {
                    mBottomButtonView.setProtocolChecked(false);
                }
            }

            @Override
            public void onPayTypeChanged(boolean isWxPay) {
                mBottomButtonView.setSelectWx(isWxPay);
            }
        });

        addEventListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window mWindow = this.getWindow();
        if (mWindow != null) {
            mWindow.setWindowAnimations(R.style.dialog_animation_from_bottom);
        }
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // FLAG_ACTIVITY_REORDER_TO_FRONT moves an existing instance of the host activity's class
        // to the top of its task instead of stacking a new copy.
        Intent intent = new Intent(mContext, mContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    /**
     * These overrides have empty bodies and do not call super, so the base class's start and stop
     * handling does not run for this dialog.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Both close paths call this after dismiss. It is public so callers can also stop the button
     * animations.
     */
    public void stopDoraemon() {
        mBottomButtonView.stopAnimations();
    }

    /**
     * A reload fires onDataLoaded again, which refreshes the button with the list's new selection.
     */
    public void updateProductList() {
        mProductListView.loadData();
    }
}
