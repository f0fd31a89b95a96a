/*
 * Header card for one ProductItem in the VIP center pager: it inflates its layout, then shows the
 * background, title image, info text, nickname, avatar and a buy button whose look and click
 * handlers come from the item and its pageConfig. When the item's flag for its index is set
 * (checked for 1, enabled for 2, visible for 3), the VIP logo and buy button are shown, exposure
 * detection starts with a 200 ms delay, and the VIP nickname colour and avatar frame are used;
 * otherwise those are hidden and defaults are used. Exposure and click events go to StatHelper,
 * and reportedIds keeps the index 1 and 3 exposure ids from repeating on this card.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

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

import com.tencent.ep.vipui.api.page.VIPCenterPage;
import com.tencent.ep.vipui.api.view.ImageCallback;
import com.tencent.ep.vipui.api.view.ProductItem;
import com.tencent.ep.vipui.impl.view.exposure.ExposureDetectView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.framework.core.common.util.PushLogger;
import com.tencent.ep.vipui.res.VipDrawableIds;
import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.ViewIds;
import vip.pay.core.StatHelper;
import vip.pay.core.VipManager;

public class HeaderCardView extends FrameLayout implements ImageCallback {

    public static final String TAG = "VIP-" + HeaderCardView.class.getSimpleName();

    private ImageView backgroundView;
    private ImageView titleView;
    private TextView vipInfoView;
    private TextView nicknameView;
    private HexagonImageView faceView;
    private ImageView vipLogoView;
    private Button buyButton;
    private ExposureDetectView exposureView;
    private View accountArea;
    private ImageView avatarView;
    private ProductItem cardData;

    /**
     * Ids already sent through reportExposure from onFullVisible; the set belongs to this card, so
     * a newly created card can report them again.
     */
    private Set<Integer> reportedIds = new HashSet<>();

    public HeaderCardView(Activity context) {
        this(context, null);
    }

    public HeaderCardView(Activity context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderCardView(Activity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(final Activity context) {
        // Inflated with the context VipManager resolves, with a null root so the inflated view is
        // attached only by the following addView.
        View view = LayoutInflater.from(VipManager.getInstance().resolveContext(context)).inflate(LayoutIds.epvip_header_card_view, null);
        addView(view);

        backgroundView = view.findViewById(ViewIds.header_card_bg);
        titleView = view.findViewById(ViewIds.header_card_title);
        vipInfoView = view.findViewById(ViewIds.header_card_vip_info);
        nicknameView = view.findViewById(ViewIds.header_card_nickname);
        faceView = view.findViewById(ViewIds.header_card_face);
        avatarView = view.findViewById(ViewIds.header_card_face_avator);
        vipLogoView = view.findViewById(ViewIds.header_card_vip_logo);
        buyButton = view.findViewById(ViewIds.header_card_buy_btn);
        exposureView = view.findViewById(ViewIds.header_card_buy_btn_exposure);
        accountArea = view.findViewById(ViewIds.header_card_account_area);
    }


    @Override
    public void onTitle(String nickname) {
        // Null or empty input shows an empty nickname.
        if (TextUtils.isEmpty(nickname)) {
            nickname = "";
        }
        nicknameView.setText(nickname);
    }

    @Override
    public void onImage(Bitmap face) {
        // A null bitmap is ignored and the previous face stays.
        if (face != null) {
            faceView.setImageBitmap(face);
        }
    }

    @Override
    public void onItemSelected(ProductItem item) {
        // A null item leaves the card as it was.
        if (item == null) {
            return;
        }
        this.cardData = item;

        // A resource id of 0 or less leaves the current background unchanged; the title image
        // follows the same rule.
        if (item.pageConfig.getBackgroundRes() > 0) {
            backgroundView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(item.pageConfig.getBackgroundRes()));
        }

        if (item.pageConfig.getTitleRes() > 0) {
            titleView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(item.pageConfig.getTitleRes()));
        }

        vipInfoView.setText(item.text);

        // Uses pageConfig's VIP nickname colour when set, else "#ffffff" for index 1 and
        // "#FFFFE6A6" for any other index; it is applied only in the vipExpired branch.
        String nicknameColor = !TextUtils.isEmpty(item.pageConfig.getVipNicknameColor()) ? item.pageConfig.getVipNicknameColor() : (item.index == 1 ? "#ffffff" : "#FFFFE6A6");
        String defaultColor = "#ffffff";
        // Color.parseColor, used on these configured strings below, throws
        // IllegalArgumentException for a string it cannot parse.
        if (!TextUtils.isEmpty(item.pageConfig.getNicknameColor())) {
            defaultColor = item.pageConfig.getNicknameColor();
        }
        // Example: index 2 with enabled true gives true; index 2 with only checked true gives
        // false.
        boolean vipExpired = (item.checked && item.index == 1) || (item.enabled && item.index == 2) || (item.visible && item.index == 3);
        if (vipExpired) {
            if (item.pageConfig.getVipLogoRes() != 0) {
                vipLogoView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(item.pageConfig.getVipLogoRes()));
                vipLogoView.setVisibility(View.VISIBLE);
            } else {
                vipLogoView.setVisibility(View.GONE);
            }
            buyButton.setVisibility(View.VISIBLE);
            // startDetection clears the view's reported flags, so rebinding lets onFullVisible
            // fire again, while reportedIds still stops repeats of the index 1 and 3 ids. The 200
            // ms delay replaces the view's default of 1000.
            exposureView.startDetection(new ExposureDetectView.ExposureListener() {

                @Override
                public void onPartialVisible() {

                }

                @Override
                public void onFullVisible() {
                    // cardData is read when the callback runs, so it reflects the most recently
                    // bound item.
                    if (cardData != null) {
                        if (cardData.index == 3) {
                            if (reportedIds.contains(84692) == false) {
                                StatHelper.reportExposure(84692);
                                reportedIds.add(84692);
                                PushLogger.log(TAG, "曝光：" + cardData.index);
                            }
                        } else if (cardData.index == 1) {
                            if (reportedIds.contains(84705) == false) {
                                StatHelper.reportExposure(84705);
                                reportedIds.add(84705);
                                PushLogger.log(TAG, "曝光：" + cardData.index);
                            }

                        } else if (cardData.index == 2) {
                            // Index 2 reports with the payListener title: one of two ids depending
                            // on enabled, then a third in both cases, plus a fourth that also
                            // carries the page TAG when enabled. These are not recorded in
                            // reportedIds, so every onFullVisible call for index 2 reports again.
                            ArrayList<String> params = new ArrayList<>();
                            params.add(cardData.payListener.getTitle());
                            if (cardData.enabled) {
                                StatHelper.reportParams(276291, params);
                            } else {
                                StatHelper.reportParams(276292, params);
                            }
                            StatHelper.reportParams(276293, params);

                            if (cardData.enabled) {
                                params = new ArrayList<>();
                                params.add(cardData.payListener.getTitle());
                                params.add(VIPCenterPage.TAG);

                                StatHelper.reportParams(276296, params);
                            }
                        }
                    }
                }
            }, 200);
            nicknameView.setTextColor(Color.parseColor(nicknameColor));
        } else {
            vipLogoView.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            nicknameView.setTextColor(Color.parseColor(defaultColor));
            // Items that are not in the vipExpired state get the plain avatar frame.
            avatarView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_face_avator));
        }

        // 加载头像 (members only; non-members keep the default frame set above)
        if (vipExpired) {
            // iconRes 1 and 2 pick their own VIP frame; any other value uses the general VIP
            // frame.
            if (item.iconRes == 1) {
                avatarView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_face_avator_vip_qq));
            } else if (item.iconRes == 2) {
                avatarView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_face_avator_vip_wx));
            } else {
                avatarView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_face_avator_vip));
            }
        }
        // highlighted false replaces the nickname with fixed text and the face with the default
        // face; CardPagerAdapter's onTitle and onImage calls after binding overwrite these when it
        // holds a nickname or face.
        if (item.highlighted == false) {
            nicknameView.setText("点击登录");
            faceView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_unlogin_default_face));
        }

        // The face opens pageConfig's face listener when highlighted, and otherwise the same
        // positiveClickListener as the account area.
        faceView.setOnClickListener(item.highlighted ? item.pageConfig.getFaceClickListener() : item.positiveClickListener);
        accountArea.setOnClickListener(item.positiveClickListener);
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item's negative listener runs before logging and reporting, which use the
                // captured item except for the log line, which reads cardData.
                item.negativeClickListener.onClick(view);
                PushLogger.log(TAG, "点击：" + cardData.index);
                if (item.index == 1) {
                    StatHelper.reportExposure(84706);
                } else if (item.index == 3) {
                    StatHelper.reportExposure(84693);
                } else if (item.index == 2) {
                    ArrayList<String> params = new ArrayList<>();
                    params.add(item.payListener.getTitle());
                    params.add(VIPCenterPage.TAG);
                    StatHelper.reportParams(276298, params);
                }
            }
        });
        // Button and text styles are applied only when configured, so rebinding to an item without
        // them keeps the earlier style.
        if (item.pageConfig.getButtonBackgroundRes() > 0) {
            buyButton.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(item.pageConfig.getButtonBackgroundRes()));
        }
        if (!TextUtils.isEmpty(item.pageConfig.getButtonTextColor())) {
            buyButton.setTextColor(Color.parseColor(item.pageConfig.getButtonTextColor()));
        }
        if (!TextUtils.isEmpty(item.pageConfig.getVipInfoTextColor())) {
            vipInfoView.setTextColor(Color.parseColor(item.pageConfig.getVipInfoTextColor()));
        }
    }
}
