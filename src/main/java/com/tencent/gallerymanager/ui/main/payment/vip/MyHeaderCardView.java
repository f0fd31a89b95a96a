/*
 * Renders the VIP centre's account header card from an AccountInfo: background and title images,
 * VIP info text, nickname colour, avatar frame, member logo and a buy button. setAccountInfo does
 * all the styling in one pass, and later steps overwrite earlier ones, so the check that can hide
 * the buy button has to stay last. For members it starts exposure detection on the button and
 * reports statistics once the button is fully visible. Some of those event ids are reported only
 * once, tracked in exposedPositions, which lasts as long as the view does. setNickname and
 * setFaceBitmap update only the name text and the face image.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.framework.core.common.util.PushLogger;
import com.tencent.ep.vipui.BuildConfig;
import com.tencent.ep.vipui.api.SkinManager;
import vip.pay.core.StatHelper;
import com.tencent.ep.vipui.api.page.VIPCenterPage;
import com.tencent.ep.vipui.api.view.AccountInfo;
import com.tencent.ep.vipui.api.view.HeaderCard;
import com.tencent.ep.vipui.impl.view.exposure.ExposureDetectView;
import com.tencent.ep.vipui.impl.vipcenterpage.HexagonImageView;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MyHeaderCardView extends FrameLayout implements HeaderCard {

    public static final String TAG = "VIP-" + MyHeaderCardView.class.getSimpleName();

    private ImageView bgView;

    private ImageView titleView;

    private TextView vipInfoText;

    private TextView nicknameText;

    private ImageView faceAvatorView;

    private HexagonImageView faceView;

    private ImageView vipLogoView;

    private Button buyButton;

    private ExposureDetectView exposureDetectView;

    private View accountArea;

    /**
     * This holds the latest AccountInfo. The exposure listener reads this field rather than its
     * captured argument, so it reports for the most recent account state.
     */
    private AccountInfo cardData;

    // 已经上报过曝光的事件ID集合
    private Set<Integer> exposedPositions = new HashSet<>();

    public MyHeaderCardView(Activity context) {
        super(context);
        initView(context);
    }

    public MyHeaderCardView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyHeaderCardView(Activity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor runs this, so all view fields are set before setAccountInfo can be called.
     */
    private void initView(Activity context) {
        LayoutInflater inflater = LayoutInflater.from(SkinManager.getInstance().getSkinContext(context));
        View rootview = inflater.inflate(R.layout.my_epvip_header_card_view, null);
        addView(rootview);

        bgView = rootview.findViewById(R.id.header_card_bg);
        titleView = rootview.findViewById(R.id.header_card_title);
        vipInfoText = rootview.findViewById(R.id.header_card_vip_info);
        nicknameText = rootview.findViewById(R.id.header_card_nickname);
        faceView = rootview.findViewById(R.id.header_card_face);
        faceAvatorView = rootview.findViewById(R.id.header_card_face_avator);
        vipLogoView = rootview.findViewById(R.id.header_card_vip_logo);
        buyButton = rootview.findViewById(R.id.header_card_buy_btn);
        exposureDetectView = rootview.findViewById(R.id.header_card_buy_btn_exposure);
        accountArea = rootview.findViewById(R.id.header_card_account_area);
    }

    @Override
    public void setAccountInfo(final AccountInfo accountInfo) {
        // A null argument leaves both the card and cardData as they were.
        if (accountInfo == null) {
            return;
        }

        this.cardData = accountInfo;

        // A resource id of 0 or less skips the image and keeps whatever the layout or an earlier
        // call set.
        if (accountInfo.style.getBackgroundRes() > 0) {
            bgView.setImageDrawable(getContext().getResources().getDrawable(accountInfo.style.getBackgroundRes()));
        }
        if (accountInfo.style.getTitleRes() > 0) {
            titleView.setImageDrawable(getContext().getResources().getDrawable(accountInfo.style.getTitleRes()));
        }

        vipInfoText.setText(accountInfo.vipInfoText);

        String nikcnameColor, infoColor;
        // An empty style colour falls back to a default. The member nickname colour defaults to
        // white for vipType 1 and to #FFFFE6A6 for any other type, and the plain colour defaults
        // to white.
        if (TextUtils.isEmpty(accountInfo.style.getVipNicknameColor())) {
            nikcnameColor = accountInfo.vipType == 1?"#ffffff":"#FFFFE6A6";
        } else {
            nikcnameColor = accountInfo.style.getVipNicknameColor();
        }
        if (TextUtils.isEmpty(accountInfo.style.getNicknameColor())) {
            infoColor = "#ffffff";
        } else {
            infoColor = accountInfo.style.getNicknameColor();
        }

        // Each flag counts only for its own tier: isVip for vipType 1, isImaxSvip for 2 and isSvip
        // for 3. For example, isSvip true with vipType 1 is not a member, so the logo and buy
        // button are hidden.
        boolean isMember = (accountInfo.isVip && accountInfo.vipType == 1)
                || (accountInfo.isImaxSvip && accountInfo.vipType == 2)
                || (accountInfo.isSvip && accountInfo.vipType == 3);
        if (isMember) {
            if (accountInfo.style.getVipLogoRes() != 0) {
                vipLogoView.setImageDrawable(getContext().getResources().getDrawable(accountInfo.style.getVipLogoRes()));
                vipLogoView.setVisibility(View.VISIBLE);
            } else {
                vipLogoView.setVisibility(View.GONE);
            }
            buyButton.setVisibility(View.VISIBLE);

            exposureDetectView.startDetection(new ExposureDetectView.ExposureListener() {
                @Override
                public void onFullVisible() {

                    if (cardData != null) {
                        if (cardData.vipType == 3) {
                            // Types 3 and 1 are reported once per view: after the first report
                            // their id is added to exposedPositions, so later full-visible
                            // callbacks skip it.
                            if (!exposedPositions.contains(84692)) {
                                StatHelper.reportExposure(84692);
                                exposedPositions.add(84692);
                                PushLogger.log(TAG, "曝光：" + cardData.vipType);
                            }
                        } else if (cardData.vipType == 1) {
                            if (!exposedPositions.contains(84705)) {
                                StatHelper.reportExposure(84705);
                                exposedPositions.add(84705);
                                PushLogger.log(TAG, "曝光：" + cardData.vipType);
                            }
                        } else if (cardData.vipType == 2) {
                            // vipType 2 has no such set check, so its parameter reports are sent
                            // on every full-visible callback. 276293 is always sent, preceded by
                            // 276291 or 276292 depending on isImaxSvip.
                            ArrayList<String> data = new ArrayList<>();
                            data.add(cardData.extraInfo.getReportValue());
                            if (cardData.isImaxSvip) {
                                StatHelper.reportParams(276291, data);
                            } else {
                                StatHelper.reportParams(276292, data);
                            }
                            StatHelper.reportParams(276293, data);
                            if (cardData.isImaxSvip) {
                                ArrayList<String> data2 = new ArrayList<>();
                                data2.add(cardData.extraInfo.getReportValue());
                                data2.add(VIPCenterPage.TAG);
                                StatHelper.reportParams(276296, data2);
                                if (BuildConfig.DEBUG) {
                                    PushLogger.log(TAG, "EMID_Secure_PremiumCenter_VipPlus_PaySubunit_RenewButton_Show:" + data2.toString());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPartialVisible() {

                }
            }, 200);

            // Members get the member nickname colour. Non-members get the plain colour and the
            // default avatar frame.
            this.nicknameText.setTextColor(Color.parseColor(nikcnameColor));
        } else {
            vipLogoView.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            this.nicknameText.setTextColor(Color.parseColor(infoColor));
            // 非会员状态下使用默认头像框
            faceAvatorView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.epvip_face_avator));
        }
        // For members the login type picks the avatar frame: 1 uses the _qq frame, 2 the _wx frame,
        // anything else the plain vip frame. Non-members keep the default frame set above.
        if (isMember) {
            if (accountInfo.loginType == 1) {
                faceAvatorView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.epvip_face_avator_vip_qq));
            } else if (accountInfo.loginType == 2) {
                faceAvatorView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.epvip_face_avator_vip_wx));
            } else {
                faceAvatorView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.epvip_face_avator_vip));
            }
        }

        // When the user is not logged in, the nickname and face are overwritten with a fixed
        // prompt and the default face, whatever membership set earlier.
        if (!accountInfo.isLogin) {
            this.nicknameText.setText("点击登录");
            faceView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.epvip_unlogin_default_face));
        }

        // A logged-in user tapping the face gets the style's face listener, and anyone else gets
        // the login listener. The account area always uses the login listener.
        faceView.setOnClickListener(accountInfo.isLogin ? accountInfo.style.getFaceClickListener() : accountInfo.loginClickListener);
        accountArea.setOnClickListener(accountInfo.loginClickListener);

        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's buy listener runs first, and then the click is reported per tier.
                // For vipType 2 the report carries the extra info value and the page tag.
                accountInfo.buyClickListener.onClick(v);

                PushLogger.log(TAG, "点击：" + cardData.vipType);
                if (accountInfo.vipType == 1) {
                    StatHelper.reportExposure(84706);
                } else if (accountInfo.vipType == 3) {
                    StatHelper.reportExposure(84693);
                } else if (accountInfo.vipType == 2) {
                    ArrayList<String> data = new ArrayList<>();
                    data.add(accountInfo.extraInfo.getReportValue());
                    data.add(VIPCenterPage.TAG);
                    StatHelper.reportParams(276298, data);
                    if (BuildConfig.DEBUG) {
                        PushLogger.log(TAG, "EMID_Secure_PremiumCenter_VipPlus_PaySubunit_RenewButton_Click:" + data.toString());
                    }
                }
            }
        });

        // Button background, button text colour and info text colour are applied only when the
        // style sets them; otherwise the current look stays.
        if (accountInfo.style.getButtonBackgroundRes() > 0) {
            buyButton.setBackgroundDrawable(getContext().getResources().getDrawable(accountInfo.style.getButtonBackgroundRes()));
        }
        if (!TextUtils.isEmpty(accountInfo.style.getButtonTextColor())) {
            buyButton.setTextColor(Color.parseColor(accountInfo.style.getButtonTextColor()));
        }

        if (!TextUtils.isEmpty(accountInfo.style.getVipInfoTextColor())) {
            vipInfoText.setTextColor(Color.parseColor(accountInfo.style.getVipInfoTextColor()));
        }

        // This runs after members' buttons were made visible, so for vipType 1 it hides the button
        // whenever the account manager asks, regardless of membership.
        if(accountInfo.vipType == 1 && AccountManager.getInstance().shouldHideVipRenew()){
            buyButton.setVisibility(View.GONE);
        }
    }

    @Override
    public HeaderCard.Size getHeaderCardSize() {
        return null;
    }

    @Override
    public void setNickname(String nickname) {
        // A null or empty nickname clears the text instead of leaving the old name.
        this.nicknameText.setText(TextUtils.isEmpty(nickname) ? "" : nickname);
    }

    @Override
    public void setFaceBitmap(Bitmap faceBitmap) {
        // A null bitmap keeps the current face, such as the default face set for a logged-out
        // user.
        if (faceBitmap != null) {
            faceView.setImageBitmap(faceBitmap);
        }
    }
}
