/*
 * Renders one product tile for a product list through the ProductLoader interface, with its layout
 * inflated once. Each loadProducts call makes the tile visible and rebinds the title, price,
 * label, description and background from a ProductInfo. The tile counts as selected when productId
 * equals pos or when skuIndex is 1. A non-empty groupId switches the tile to the promotional title
 * and price, with the regular price struck through beside it.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ep.vipui.api.SkinManager;
import app.privilege.manager.PrivilegePresenter;
import app.product.ProductInfo;
import com.tencent.ep.vipui.api.view.ProductConfig;
import com.tencent.ep.vipui.api.view.ProductLoader;
import com.tencent.gallerymanager.R;

import java.text.DecimalFormat;

public class VipNewProductView extends LinearLayout implements ProductLoader {
    private Context context;
    private View contentRoot;
    private View contentBg;
    private TextView titleText;
    private TextView priceText;
    private TextView oldPriceText;
    private TextView descText;
    private TextView recommendText;

    public VipNewProductView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public boolean isCustomStyle() {
        return true;
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
    @Override
    public void loadProducts(ProductInfo item, int skuIndex, int productId, int pos, ProductConfig productUI, PrivilegePresenter buttonUI,
                  int productNum) {
        contentRoot.setVisibility(VISIBLE);
        bindItem(item, skuIndex, productId, pos, productUI, titleText, priceText, oldPriceText);
    }

    /**
     * Keeps at most two decimals, drops trailing zeros and adds the currency sign. For example
     * 12.5 gives "￥12.5", 30.0 gives "￥30", and 9.999 rounds to "￥10". The decimal separator
     * follows the default locale.
     */
    public static String formatPrice(double price) {
        DecimalFormat priceFormat = new DecimalFormat("#.##");
        String p = priceFormat.format(price);
        if (p.endsWith(".00")) {
            p = p.substring(0, p.length() - 3);
        }
        return "￥" + p;
    }

    private void initViews() {
        contentRoot = LayoutInflater.from(context).inflate(R.layout.epvip_layout_new_product_view, null);
        addView(contentRoot);
        contentBg = contentRoot.findViewById(R.id.content);
        titleText = (TextView) contentRoot.findViewById(R.id.title);
        priceText = (TextView) contentRoot.findViewById(R.id.price);
        oldPriceText = (TextView) contentRoot.findViewById(R.id.old_price);
        descText = (TextView) contentRoot.findViewById(R.id.desc);
        // setFlags replaces every existing paint flag with just strike-through and anti-aliasing.
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        recommendText = (TextView) contentRoot.findViewById(R.id.tv_recommend);
    }

    private void bindItem(ProductInfo item, int skuIndex, int productId, int position, ProductConfig productUI,
                          TextView titleId, TextView priceId, TextView oldPriceId) {
        // A null item leaves the tile showing its previous product.
        if (item == null)
            return;

        // A literal "null" label counts as empty. INVISIBLE keeps the label's space in the layout,
        // unlike the GONE used for the description.
        if (TextUtils.isEmpty(item.label) || "null".equals(item.label)) {
            recommendText.setVisibility(View.INVISIBLE);
        } else {
            recommendText.setVisibility(View.VISIBLE);
            recommendText.setText(item.label);
        }

        if (!TextUtils.isEmpty(item.desc)) {
            descText.setVisibility(View.VISIBLE);
            descText.setText(item.desc);
        } else {
            descText.setText("");
            descText.setVisibility(View.GONE);
        }

        titleId.setText(item.name);
        // The formatted regular price is kept so it can be reused as the struck-through price when
        // a promotion applies.
        String product_id_text = formatPrice(item.price);
        priceId.setText(product_id_text);
        // Example: productId 2 at pos 2 is drawn selected, and so is any item whose skuIndex is 1.
        if (productId == position || skuIndex == 1) {
            if (productUI != null && productUI.getOffset() > 0) {
                // A positive getOffset value is used as a drawable id looked up in the skin
                // context's resources, not the app's own.
                contentBg.setBackground(SkinManager.getInstance().getContext().getResources().getDrawable(productUI.getOffset()));
            } else {
                contentBg.setBackgroundResource(R.drawable.epvip_plus_vip_product_select_back);
            }
        } else {
            contentBg.setBackgroundResource(R.drawable.epvip_plus_vip_unselect_back);
        }
        if (productUI != null && !TextUtils.isEmpty(productUI.getTitle())) {
            // The config's title string is parsed as a color for the price text.
            priceId.setTextColor(Color.parseColor(productUI.getTitle()));
        }

        // A promotion replaces the regular title and price.
        if (!TextUtils.isEmpty(item.groupId)) {
            titleId.setText(item.actTitle);
            priceId.setText(formatPrice(item.actPrice));
            oldPriceId.setText(product_id_text);
            oldPriceId.setVisibility(View.VISIBLE);
        } else {
            oldPriceId.setText("");
        }
    }
}
