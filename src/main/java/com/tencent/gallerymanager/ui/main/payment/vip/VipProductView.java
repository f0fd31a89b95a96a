/*
 * Draws one product card for the VIP SDK's product list. initViews inflates and adds both layouts
 * and caches each layout's views. loadProducts then picks a layout from length, sets the card's
 * width, height and margins from screenWidth and index, and hands the chosen layout's views to
 * bindProduct. bindProduct fills the label, name, prices and selected look from the ProductInfo
 * and the optional ProductConfig, so the same binding code serves both layouts.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.text.DecimalFormat;

/**
 * Card for one product. It holds both a single-product and a multi-product layout, and the length
 * passed to loadProducts() decides which one is visible.
 */
public class VipProductView extends LinearLayout implements com.tencent.ep.vipui.api.view.ProductLoader {
    private View singleProductView;  // 单产品界面
    private View multiProductView;   // 多产品界面
    private Context context;

    //多产品界面
    private RelativeLayout wrapperLayout;
    private RelativeLayout contentLayout;
    private TextView labelView;
    private TextView titleView;
    private TextView priceView;
    private TextView oldPriceView;
    private TextView priceUnitView;
    private ImageView selectIconView;

    //单产品界面
    private RelativeLayout oneWrapperLayout;
    private RelativeLayout oneContentLayout;
    private TextView oneLabelView;
    private TextView oneTitleView;
    private TextView onePriceView;
    private TextView oneOldPriceView;
    private TextView onePriceUnitView;
    private ImageView oneSelectIconView;

    public VipProductView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Runs once, from the constructor, before any loadProducts call. Every view field is set here,
     * and loadProducts uses them without null checks.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Both layouts are inflated once here, and loadProducts() switches between them only by visibility.
        multiProductView = inflater.inflate(R.layout.epvip_layout_product_view, null);
        singleProductView = inflater.inflate(R.layout.epvip_layout_one_product_view, null);
        addView(multiProductView);
        addView(singleProductView);

        //多产品-初始话
        contentLayout = multiProductView.findViewById(R.id.content);
        wrapperLayout = multiProductView.findViewById(R.id.wrapper);
        labelView = multiProductView.findViewById(R.id.label);
        titleView = multiProductView.findViewById(R.id.title);
        priceView = multiProductView.findViewById(R.id.price);
        oldPriceView = multiProductView.findViewById(R.id.old_price);
        // setFlags replaces all of the paint's flags, so anti-aliasing is set again together with
        // the strike-through on the old price.
        oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        priceUnitView = multiProductView.findViewById(R.id.price_unit);
        selectIconView = multiProductView.findViewById(R.id.select_icon);


        //单产品-初始话
        oneContentLayout = singleProductView.findViewById(R.id.one_content);
        oneWrapperLayout = singleProductView.findViewById(R.id.one_wrapper);
        oneLabelView = singleProductView.findViewById(R.id.one_label);
        oneTitleView = singleProductView.findViewById(R.id.one_title);
        onePriceView = singleProductView.findViewById(R.id.one_price);
        oneOldPriceView = singleProductView.findViewById(R.id.one_old_price);
        oneOldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        onePriceUnitView = singleProductView.findViewById(R.id.one_price_unit);
        oneSelectIconView = singleProductView.findViewById(R.id.one_select_icon);
    }

    /**
     * Formats with at most two decimals and no trailing zeros: 19.9 gives "19.9", 30.0 gives "30",
     * and 9.999 rounds to "10". The decimal separator follows the default locale.
     */
    public static String formatPrice(double price) {
        DecimalFormat df = new DecimalFormat("#.##");
        String result = df.format(price);
        if (result.endsWith(".00")) {
            result = result.substring(0, result.length() - 3);
        }
        return result;
    }

    /**
     * Fills one layout's views. The caller passes either the single or the multi views, so this
     * method never touches the fields directly. A null productInfo binds nothing and leaves
     * whatever the views showed before.
     */
    private void bindProduct(app.product.ProductInfo productInfo, int length, int index, int lastPosition, com.tencent.ep.vipui.api.view.ProductConfig productConfig,
                             TextView labelView, TextView titleView, TextView priceView, TextView oldPriceView, TextView priceUnitView, RelativeLayout contentLayout, ImageView selectIconView) {
        if (productInfo != null) {

            //标签设置
            if (TextUtils.isEmpty(productInfo.label) || "null".equals(productInfo.label)) {
                // Empty, null, or the literal text "null" all count as no label. INVISIBLE rather
                // than GONE keeps the label's space.
                labelView.setVisibility(View.INVISIBLE);
            } else {
                labelView.setVisibility(View.VISIBLE);
                labelView.setText(productInfo.label);
                if (productConfig != null) {
                    // The label style depends on whether the config's button background (getPageNum) is the svip
                    // select background. With a null config, the label keeps its layout colours.
                    if (productConfig.getPageNum() == R.drawable.epvip_svip_btn_bg_select) {
                        labelView.setBackgroundResource(R.drawable.bg_vip_cost_svip);
                        labelView.setTextColor(Color.parseColor("#FFE6A6"));
                    } else {
                        labelView.setBackgroundResource(R.drawable.bg_vip_cost_vip);
                        labelView.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                }
            }

            //标题
            titleView.setText(productInfo.name);

            //价格
            priceView.setText(formatPrice(productInfo.price));

            //原价
            oldPriceView.setText("¥" + formatPrice(productInfo.oldPrice));

            //选中状态区分
            if (index == lastPosition || length == 1) {
                // Reached when the card is at lastPosition or is the only product; for example,
                // index 1 with lastPosition 1. A positive getOffset is used as the drawable
                // resource id for the background, and a positive getTotalCount below as the tick
                // icon's id. Otherwise the default select background is used and the icon keeps
                // its layout drawable.
                if (productConfig != null && productConfig.getOffset() > 0) {
                    contentLayout.setBackground(vip.pay.core.VipManager.getInstance().getAppContext().getResources().getDrawable(productConfig.getOffset()));
                } else {
                    contentLayout.setBackgroundResource(R.drawable.epvip_product_select_bg);
                }
                selectIconView.setVisibility(View.VISIBLE);
                if (productConfig != null && productConfig.getTotalCount() > 0) {
                    selectIconView.setImageDrawable(vip.pay.core.VipManager.getInstance().getAppContext().getResources().getDrawable(productConfig.getTotalCount()));
                }
            } else {
                // Unselected cards always get the unselect background, whatever the config says.
                contentLayout.setBackgroundResource(R.drawable.epvip_plus_vip_unselect_bg);
                selectIconView.setVisibility(View.INVISIBLE);
            }


            // A non-empty getTitle() must be a colour string that Color.parseColor accepts. Otherwise the
            // call throws.
            if (productConfig != null && !TextUtils.isEmpty(productConfig.getTitle())) {
                priceView.setTextColor(Color.parseColor(productConfig.getTitle()));
                priceUnitView.setTextColor(Color.parseColor(productConfig.getTitle()));
            }

            // When actDesc is non-empty, actTitle and actPrice overwrite the title and price set above. This has to
            // stay after those calls. The label and old price keep their regular values.
            if (!TextUtils.isEmpty(productInfo.actDesc)) {
                titleView.setText(productInfo.actTitle);
                priceView.setText(formatPrice(productInfo.actPrice));
            }
        }
    }

    /**
     * Each call rebinds this card for the product at index out of length. Both branches reset
     * visibility, size and margins, so the same view can be reused for another product.
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
    @Override
    public void loadProducts(app.product.ProductInfo productInfo, int length, int index, int lastPosition,
                  com.tencent.ep.vipui.api.view.ProductConfig productConfig, app.privilege.manager.PrivilegePresenter privilegePresenter, int screenWidth) {

        // A length of 1 picks the single layout; any other value, including 0, goes to the multi
        // layout.
        if (length == 1) {

            //单产品样式界面
            singleProductView.setVisibility(VISIBLE);
            multiProductView.setVisibility(GONE);

            //设置宽度
            LinearLayout.LayoutParams oneWrapperLayoutParams = ((LinearLayout.LayoutParams) oneWrapperLayout.getLayoutParams());
            // Width is screenWidth minus twice DisplayUtils.dip2px(…,10f) minus DisplayUtils.dip2px(…,3f). The 10f values
            // match the side margins below. If those calls give 30 and 9 on a 1080 screen, the
            // width is 1080 − 60 − 9 = 1011.
            oneWrapperLayoutParams.width = screenWidth - DisplayUtils.dip2px(getContext(), 10f) * 2 - DisplayUtils.dip2px(getContext(), 3f);
            // Height is fixed at 125 dp in both layouts.
            oneWrapperLayoutParams.height = GalleryActionUtils.dpToPxNoActivity(125f);
            oneWrapperLayoutParams.setMargins(DisplayUtils.dip2px(context, 10f), 0,
                    DisplayUtils.dip2px(context, 10f), 0);
            oneWrapperLayout.setLayoutParams(oneWrapperLayoutParams);
            // requestLayout follows setLayoutParams so the new width takes effect on the next
            // layout pass.
            oneWrapperLayout.requestLayout();

            //绑定商品
            bindProduct(productInfo, length, index, lastPosition, productConfig, oneLabelView, oneTitleView, onePriceView,
                    oneOldPriceView, onePriceUnitView, oneContentLayout, oneSelectIconView);

        } else {

            //多产品样式界面
            singleProductView.setVisibility(GONE);
            multiProductView.setVisibility(VISIBLE);

            //设置宽度
            ScreenUtils.refresh();
            // Half the single-layout width. With the same 1080, 30 and 9 as above, (1080 − 60 − 9)
            // / 2 = 505 after integer division, and padWidth = 505 − 505 / 6 = 505 − 84 = 421.
            int wrapperWidth = (screenWidth - DisplayUtils.dip2px(getContext(), 10f) * 2 - DisplayUtils.dip2px(getContext(), 3f)) / 2;
            int padWidth = wrapperWidth - wrapperWidth / 6;
            // Edits the wrapper's existing params, which must be LinearLayout.LayoutParams or the
            // cast throws.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) wrapperLayout.getLayoutParams();
            // With three or more products each card uses the narrower padWidth; with two, both
            // cards take the full half width.
            if (length > 2) {
                layoutParams.width = padWidth;
            } else {
                layoutParams.width = wrapperWidth;
            }
            layoutParams.height = GalleryActionUtils.dpToPxNoActivity(125f);
            // Only the first card gets a left margin and only the last card a right one, so the
            // outer edges match the 10 dp margins of the single layout.
            if (index == 0) {
                layoutParams.setMargins(DisplayUtils.dip2px(context, 10f), 0,
                        0, 0);
            } else if (index == length - 1) {
                layoutParams.setMargins(0, 0,
                        DisplayUtils.dip2px(context, 10f), 0);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }

            wrapperLayout.setLayoutParams(layoutParams);
            wrapperLayout.requestLayout();

            //绑定商品
            bindProduct(productInfo, length, index, lastPosition, productConfig, labelView, titleView, priceView,
                    oldPriceView, priceUnitView, contentLayout, selectIconView);
        }
    }
}
