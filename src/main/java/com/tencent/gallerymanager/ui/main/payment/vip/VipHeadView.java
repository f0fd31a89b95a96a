/*
 * Builds the header card of a membership page through the HeaderCard interface. The layout is
 * inflated once in the constructor. setAccountInfo applies the account's style, login state and
 * text colors, then starts a product query. loadVip runs ProductQuery on a pool thread, hands the
 * list to the account's product callback, and posts back to the UI thread. There bindProducts
 * picks the default product, or else the first one, and formats its price. cardData keeps the last
 * AccountInfo passed in, and the background task reads it when it runs.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.product.ProductInfo;
import app.product.ProductQuery;
import com.tencent.ep.vipui.api.view.AccountInfo;
import com.tencent.ep.vipui.api.view.HeaderCard;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.view.roundedimageview.RoundedImageView;
import com.tencent.gallerymanager.util.ResourceUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.List;
import java.util.Locale;

/**
 * Header card for the VIP page. Product id 1 shows a monthly price and product id 3 a yearly one.
 * Products are loaded off the UI thread each time setAccountInfo runs.
 */
public class VipHeadView extends FrameLayout implements HeaderCard {
    private Context context;
    private ImageView headBg;
    private TextView amountText;
    private TextView perUnitText;
    private TextView lastAmountText;
    private TextView productNameText;
    private TextView moneyDescText;
    private TextView userNickText;
    private TextView deadLineText;
    private RoundedImageView userHead;
    private ViewGroup accountArea;
    /**
     * Last non-null AccountInfo. The background task reads this field when it runs, not when it is
     * queued, so it sees whatever the latest setAccountInfo call stored.
     */
    AccountInfo cardData;

    public VipHeadView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    @Override
    public HeaderCard.Size getHeaderCardSize() {
        return new HeaderCard.Size(ResourceUtils.dip2px(30.0f), ResourceUtils.dip2px(345.0f), ResourceUtils.dip2px(215.0f));
    }

    @Override
    public void setNickname(String name) {
        if (userNickText != null) {
            // A null or empty name clears the nickname rather than keeping the previous text.
            userNickText.setText(TextUtils.isEmpty(name) ? "" : name);
        }
    }

    @Override
    public void setFaceBitmap(Bitmap bm) {
        if (userHead != null) {
            userHead.setImageBitmap(bm);
        }
    }

    @Override
    public void setAccountInfo(AccountInfo ci) {
        // A null argument is ignored, so cardData and every view keep their previous state.
        if (ci == null) {
            return;
        }
        cardData = ci;
        // A background resource id of zero or less leaves the layout's own background in place.
        if (ci.style.getBackgroundRes() > 0) {
            headBg.setImageResource(ci.style.getBackgroundRes());
        }
        // When logged out, the nickname and face are overwritten with a fixed prompt and a default
        // face. When logged in, whatever setNickname and setFaceBitmap set is kept.
        if (!ci.isLogin) {
            userNickText.setText("点击登录");
            userHead.setImageResource(R.drawable.epvip_unlogin_default_face);
        }
        // Logged in, the face uses the style's face listener, otherwise the login listener. The
        // account area always uses the login listener.
        userHead.setOnClickListener(ci.isLogin ? ci.style.getFaceClickListener() : ci.loginClickListener);
        accountArea.setOnClickListener(ci.loginClickListener);
        deadLineText.setText(ci.vipInfoText);

        // The high color is for members and the low color for everyone else. Blank values get
        // per-type defaults below.
        String highColor = ci.style.getVipNicknameColor();
        String lowColor = ci.style.getNicknameColor();
        productNameText.setText(ci.style.getTitle());
        // Color.parseColor throws on an empty or malformed string, so the theme color from
        // style must always be set.
        productNameText.setTextColor(Color.parseColor(ci.style.getVipInfoTextColor()));
        // Type 1 checks isVip and type 3 checks isSvip. Any other type leaves the nickname and
        // deadline colors unchanged. Example: type 3, isSvip false and an empty nickname color
        // give "#FFFFFF".
        if (ci.vipType == 1) {
            if (TextUtils.isEmpty(highColor)) {
                highColor = "#8B572A";
            }
            if (TextUtils.isEmpty(lowColor)) {
                lowColor = "#555555";
            }
            if (ci.isVip) {
                userNickText.setTextColor(Color.parseColor(highColor));
                deadLineText.setTextColor(Color.parseColor(highColor));
            } else {
                userNickText.setTextColor(Color.parseColor(lowColor));
                deadLineText.setTextColor(Color.parseColor(lowColor));
            }
        } else if (ci.vipType == 3){
            if (TextUtils.isEmpty(highColor)) {
                highColor = "#F2D79F";
            }
            if (TextUtils.isEmpty(lowColor)) {
                lowColor = "#FFFFFF";
            }
            if (ci.isSvip) {
                userNickText.setTextColor(Color.parseColor(highColor));
                deadLineText.setTextColor(Color.parseColor(highColor));
            } else {
                userNickText.setTextColor(Color.parseColor(lowColor));
                deadLineText.setTextColor(Color.parseColor(lowColor));
            }
        }
        amountText.setTextColor(Color.parseColor(ci.style.getVipInfoTextColor()));
        perUnitText.setTextColor(Color.parseColor(ci.style.getVipInfoTextColor()));

        lastAmountText.setTextColor(Color.WHITE);
        lastAmountText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // vipType is passed as the product id and loginType as the card type.
        loadVip(ci.vipType, ci.loginType);
    }

    // Loads the products in the background and shows them on the UI thread.
    private void loadVip(final int product_id, final int card_type) {
        // onLoadStart runs on the calling thread before the task is queued.
        cardData.callbacks.productCallback().onLoadStart();
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The result, even a null or empty list, reaches onLoaded on this worker thread,
                // not on the UI thread.
                final List<ProductInfo> list = ProductQuery.queryProducts(product_id, card_type);
                cardData.callbacks.productCallback().onLoaded(list);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty list leaves the price views showing whatever they had
                        // before.
                        if (list != null && list.size() > 0) {
                            bindProducts(product_id, list);
                        }
                    }
                });
            }
        }, "getVip" + product_id);
    }

    private void initViews() {
        // Inflated without a parent, so the root's layout_* attributes are not applied. addView
        // then attaches it with FrameLayout's default parameters.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_vip_headview, null);
        headBg = (ImageView) root.findViewById(R.id.img_head_bg);
        amountText = (TextView) root.findViewById(R.id.tv_vip_amount);
        perUnitText = (TextView) root.findViewById(R.id.tv_vip_per_unit);
        lastAmountText = (TextView) root.findViewById(R.id.tv_vip_last_amount);
        productNameText = (TextView) root.findViewById(R.id.tv_product_name);
        moneyDescText = (TextView) root.findViewById(R.id.tv_product_money_desc);

        userNickText = (TextView) root.findViewById(R.id.tv_user_nick);
        deadLineText = (TextView) root.findViewById(R.id.tv_vip_dead_line);
        userHead = (RoundedImageView) root.findViewById(R.id.image_user_head);
        accountArea = (ViewGroup) root.findViewById(R.id.ll_account_area);

        addView(root);
    }

    /**
     * Only product ids 1 and 3 change anything. The list must be non-empty, because list.get(0) is
     * the fallback.
     */
    final void bindProducts(int product_id, List<ProductInfo> list) {

        ProductInfo foundCard = null;
        if (product_id == 1) {
            // The first product flagged isDefault wins, and the first product is used if none is
            // flagged.
            for (ProductInfo card : list) {
                if (card.isDefault) {
                    foundCard = card;
                    break;
                }
            }
            if (foundCard == null) {
                foundCard = list.get(0);
            }

            double showMoney = foundCard.price;
            String money = String.valueOf(showMoney);
            // A whole price loses its ".0": 25.0 shows as "25", while 25.5 stays "25.5".
            int m = (int) showMoney;
            if (m == showMoney) {
                money = String.valueOf(m);
            }

            amountText.setText(String.format(context.getResources().getString(R.string.svip_price_money), money));
            perUnitText.setText("/月");
            // The monthly card has no struck-through price or description, so both are cleared in
            // case they were set for the yearly card.
            lastAmountText.setText("");
            moneyDescText.setText("");
        } else if (product_id == 3) {

            for (ProductInfo card : list) {
                if (card.isDefault) {
                    foundCard = card;
                    break;
                }
            }
            if (foundCard == null) {
                foundCard = list.get(0);
            }
            // The monthly equivalent is the total divided by the month count. A fractional result
            // keeps one decimal, and a whole one drops it, so 120 over 12 shows "10".
            double authPrice = foundCard.price / foundCard.month;
            String price = String.format(Locale.CHINESE, "%.1f", authPrice);
            int p = (int) authPrice;
            if (p == authPrice) {
                price = String.valueOf(p);
            }

            String money = String.valueOf(foundCard.price);
            int m = (int) foundCard.price;
            if (m == foundCard.price) {
                money = String.valueOf(m);
            }
            amountText.setText(String.format(context.getResources().getString(R.string.svip_price_money), money));
            perUnitText.setText("/年");
            // oldPrice is shown as-is with the yearly suffix and is not trimmed like the other
            // amounts.
            lastAmountText.setText(String.valueOf(foundCard.oldPrice) + "/年");
            moneyDescText.setText(String.format(context.getResources().getString(R.string.svip_discount_money_per_mon), price));
        }
    }

}
