/*
 * Shows an account card. The card layout is inflated into this frame, references to its text, face
 * and logo views are kept, and the views are filled through the setters or all at once through
 * bindAccount. bindAccount picks the membership text and logo from the account's flags and type.
 * It writes name and face only for a logged-out account and wires the click listeners. A later
 * setNickname or setFace therefore replaces the logged-out placeholders.
 */
package com.tencent.ep.vipui.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ep.vipui.res.VipDrawableIds;
import com.tencent.ep.vipui.res.ViewIds;
import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.api.SkinManager;

import java.util.HashSet;
import java.util.Set;

public class MineAccountView extends FrameLayout {
    private static final String TAG = "VIP-" + MineAccountView.class.getSimpleName();

    private TextView vipInfoView;
    private TextView nicknameView;
    private TextView featureView;
    private CircleImageView faceView;
    private ImageView vipLogoView;
    private View accountAreaView;

    private Set<Object> loginListeners = new HashSet<>();

    public MineAccountView(Context context) {
        super(context);
        initView(context);
    }

    public MineAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public MineAccountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflates with a null parent and then adds the view, so the frame's default layout parameters
     * apply to the card, not those on the layout's root. Inflation goes through the context that
     * SkinManager's wrapContext returns.
     */
    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(SkinManager.getInstance().wrapContext(context));
        View view = layoutInflater.inflate(LayoutIds.my_epvip_account_card_view, null);

        addView(view);

        vipInfoView = view.findViewById(ViewIds.header_card_vip_info);
        nicknameView = view.findViewById(ViewIds.header_card_nickname);
        featureView = view.findViewById(ViewIds.header_card_feature);
        faceView = view.findViewById(ViewIds.header_card_face);
        vipLogoView = view.findViewById(ViewIds.header_card_vip_logo);

        accountAreaView = view.findViewById(ViewIds.header_card_account_area);
    }

    /**
     * A null bitmap is ignored and the current face stays.
     */
    public void setFace(Bitmap face) {
        if (face != null) {
            faceView.setImageBitmap(face);
        }
    }

    /**
     * Null shows as empty text.
     */
    public void setNickname(String nickname) {
        nicknameView.setText(TextUtils.isEmpty(nickname) ? "" : nickname);
    }

    /**
     * Theme 0 gives black text with partial alpha, the feature line fainter than the name. Any
     * other value gives a white name and translucent white feature text. Only these two text
     * colours change.
     */
    public void setTheme(int theme) {
        if (theme == 0) {
            nicknameView.setTextColor(Color.parseColor("#CC000000"));
            featureView.setTextColor(Color.parseColor("#66000000"));

        } else {

            nicknameView.setTextColor(Color.parseColor("#FFFFFF"));
            featureView.setTextColor(Color.parseColor("#66FFFFFF"));
        }
    }

    /**
     * 绑定账号信息到各UI元素绑定交互事件
     *
     * @param account 账号信息
     */
    public void bindAccount(AccountInfo account, int theme) {
        if (account == null)
            return;

        // A flag only counts with its matching type: isVip needs vipType 1, isSvip needs 3,
        // isImaxSvip needs 2. For example, isSvip with vipType 1 falls to the last branch, which
        // hides the logo, shows the upsell text and reveals vipInfoView.
        if (account.isVip && account.vipType == 1) {
            // A logo resource id of 0 hides the logo instead of loading it.
            if (account.style.getVipLogoRes() != 0) {
                vipLogoView.setImageDrawable(getContext().getResources().getDrawable(account.style.getVipLogoRes()));
                vipLogoView.setVisibility(VISIBLE);
            } else {
                vipLogoView.setVisibility(GONE);
            }
            // vipInfoText is appended directly after the membership label.
            featureView.setText("VIP会员" + account.vipInfoText);
            vipInfoView.setVisibility(GONE);
        } else if ((account.isSvip && account.vipType == 3) || (account.isImaxSvip && account.vipType == 2)) {
            if (account.style.getVipLogoRes() != 0) {
                vipLogoView.setImageDrawable(getContext().getResources().getDrawable(account.style.getVipLogoRes()));
                vipLogoView.setVisibility(VISIBLE);
            } else {
                vipLogoView.setVisibility(GONE);
            }
            featureView.setText("SVIP会员" + account.vipInfoText);
            vipInfoView.setVisibility(GONE);
        } else {
            vipLogoView.setVisibility(GONE);
            featureView.setText("开通会员享受10+项权益服务");
            vipInfoView.setVisibility(VISIBLE);
        }

        // 未登录状态设置内容
        if (!account.isLogin) {
            // Only the logged-out case writes name and face; when logged in, whatever setNickname
            // and setFace left stays.
            nicknameView.setText("点击登录");
            faceView.setImageDrawable(getContext().getResources().getDrawable(VipDrawableIds.epvip_unlogin_default_face));
        }

        // Logged in, a face tap goes to the style's listener; logged out, it goes to the login
        // listener. The account area gets the login listener in both states.
        faceView.setOnClickListener(account.isLogin ? account.style.getFaceClickListener() : account.loginClickListener);

        accountAreaView.setOnClickListener(account.loginClickListener);
    }

}
