/*
 * A banner that invites users to open the VIP center from a given scene. setTipsData is the entry
 * point: it stores the benefit and scene type, fills the text and button, and decides whether the
 * banner shows. The scene type is reused as the preference key that records when the user closed
 * the banner, and it picks the event ids sent by the three report methods. The button opens
 * VIPCenterActivity with extras that depend on VIP state and scene; closing hides the view and
 * stores the close time.
 */
package com.tencent.gallerymanager.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ep.vipui.api.SkinManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.dialog.ProhibitDialog;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.ui.main.payment.vip.VIPCenterActivity;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.ResourceUtils;

public class VipGuidanceTipsView extends RelativeLayout {

    private Context context;

    private ImageView tipsBackground;

    private TextView tipsText;

    private TextView tipsButton;

    private View closeView;

    /**
     * Benefit label set by setTipsData. It chooses how setTipsText renders, and it is passed as
     * the DefaultOpenBenefit extra. It is null until setTipsData gets past its VIP check.
     */
    private String defaultBenefit;

    /**
     * Scene key set by setTipsData. The report switches and the button handler read it, so they
     * throw NullPointerException if it is still null; it is also the PrefStore key for the last
     * close time.
     */
    private String tipsType;

    public VipGuidanceTipsView(Context context) {
        super(context);
        init(context);
    }

    private void initListeners() {
        this.tipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is reported before the prohibition check, so it is counted even when
                // the prohibit dialog stops navigation.
                VipGuidanceTipsView.this.reportButtonClick();
                if ((VipGuidanceTipsView.this.context instanceof Activity) && ResourceUtils.isProhibited((Activity) VipGuidanceTipsView.this.context, ProhibitDialog.Type.JOIN_VIP)) {
                    return;
                }
                Intent intent = new Intent(VipGuidanceTipsView.this.context, VIPCenterActivity.class);
                // setFlags replaces any flags on the intent rather than adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // A VIP on the recycle bin scene gets an isVipUpgrade flag (1 if upgradable, else
                // 0) instead of a default benefit. Everyone else gets DefaultOpenBenefit.
                if (AccountManager.getInstance().isVip(2) && VipGuidanceTipsView.this.tipsType.equals("CLOUD_RECYCLE_BIN_RECENT_DELETE")) {
                    if (AccountManager.getInstance().isVipUpgradable()) {
                        intent.putExtra("isVipUpgrade", 1);
                    } else {
                        intent.putExtra("isVipUpgrade", 0);
                    }
                } else {
                    intent.putExtra("DefaultOpenBenefit", VipGuidanceTipsView.this.defaultBenefit);
                }
                VipGuidanceTipsView.this.context.startActivity(intent);
            }
        });
        this.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VipGuidanceTipsView.this.setVisibility(View.GONE);
                VipGuidanceTipsView.this.reportCloseClick();
                // setTipsData compares the current time with this stored time to keep the banner
                // hidden after a close.
                PrefStore.getInstance().putLong(VipGuidanceTipsView.this.tipsType, System.currentTimeMillis());
            }
        });
    }

    private void init(Context context) {
        this.context = context;
        // The inflater uses the skin-wrapped context so that the layout picks up skin resources.
        // The listeners still use the plain context.
        View inflate = LayoutInflater.from(SkinManager.getInstance().wrapContext(context)).inflate(R.layout.vip_guidance_tips_layout, null);
        addView(inflate, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The banner starts hidden; only setTipsData makes it visible.
        setVisibility(View.GONE);
        this.tipsBackground = (ImageView) inflate.findViewById(R.id.vip_guidance_tips_bg);
        this.tipsText = (TextView) inflate.findViewById(R.id.vip_guidance_tips_text);
        this.tipsButton = (TextView) inflate.findViewById(R.id.vip_guidance_tips_button);
        this.closeView = inflate.findViewById(R.id.vip_guidance_tips_close);
        initListeners();
    }

    public int getTipsVisibility() {
        return getVisibility();
    }

    /**
     * Maps the scene to a close-click event id. Both shared-space photo scenes share one id, and
     * unknown scenes report nothing because 0 is skipped.
     */
    private void reportCloseClick() {
        int eventId = 0;
        switch (this.tipsType) {
            case "SHARED_SPACE_MINE_PHOTO_CLOUD_GAME":
            case "SHARED_SPACE_MINE_PHOTO":
                eventId = 85388;
                break;
            case "MEMBER_SKIN_MOMENT_EDIT":
                eventId = 85382;
                break;
            case "SHARED_SPACE_MEMBER_LIST":
                eventId = 85389;
                break;
            case "CLOUD_SPACE_PRIVACY_ALBUM":
                eventId = 85376;
                break;
            case "CLOUD_RECYCLE_BIN_RECENT_DELETE":
                eventId = 85379;
                break;
            default:
                break;
        }
        if (eventId != 0) {
            ReportFacade.report(eventId);
        }
    }

    private void reportButtonClick() {
        int eventId = 0;
        switch (this.tipsType) {
            case "SHARED_SPACE_MINE_PHOTO_CLOUD_GAME":
            case "SHARED_SPACE_MINE_PHOTO":
                eventId = 85386;
                break;
            case "MEMBER_SKIN_MOMENT_EDIT":
                eventId = 85383;
                break;
            case "SHARED_SPACE_MEMBER_LIST":
                eventId = 85387;
                break;
            case "CLOUD_SPACE_PRIVACY_ALBUM":
                eventId = 85377;
                break;
            case "CLOUD_RECYCLE_BIN_RECENT_DELETE":
                eventId = 85380;
                break;
            default:
                break;
        }
        if (eventId != 0) {
            ReportFacade.report(eventId);
        }
    }

    /**
     * Callers invoke this when the banner is displayed. The recycle bin scene also attaches VIP or
     * NotVIP as the report value, and the other scenes send the event id alone.
     */
    public void reportShow() {
        String value = null;
        int eventId = 0;
        switch (this.tipsType) {
            case "SHARED_SPACE_MINE_PHOTO_CLOUD_GAME":
            case "SHARED_SPACE_MINE_PHOTO":
                eventId = 85384;
                break;
            case "MEMBER_SKIN_MOMENT_EDIT":
                eventId = 85381;
                break;
            case "SHARED_SPACE_MEMBER_LIST":
                eventId = 85385;
                break;
            case "CLOUD_SPACE_PRIVACY_ALBUM":
                eventId = 85375;
                break;
            case "CLOUD_RECYCLE_BIN_RECENT_DELETE":
                eventId = 85378;
                if (AccountManager.getInstance().isVip(2)) {
                    value = "VIP";
                } else {
                    value = "NotVIP";
                }
                break;
            default:
                break;
        }
        if (eventId != 0) {
            if (value != null) {
                ReportFacade.reportWithValue(eventId, value);
            } else {
                ReportFacade.report(eventId);
            }
        }
    }

    public void setTipsBackGroundImage(int resId) {
        this.tipsBackground.setImageResource(resId);
    }

    /**
     * A null text keeps the current button text. Non-null text is parsed as HTML, so tags such as
     * font colors render.
     */
    public void setTipsButtonText(String text) {
        if (text != null) {
            this.tipsButton.setText(Html.fromHtml(text));
        }
    }

    public void setTipsText(String text) {
        // defaultBenefit must be non-null. For the first three benefits a null text keeps the
        // previous text. Unknown benefits set nothing.
        switch (this.defaultBenefit) {
            case "云端回收站":
            case "会员模板":
            case "共享相册":
                if (text != null) {
                    this.tipsText.setText(Html.fromHtml(text));
                }
                break;
            case "云空间":
                if (text != null) {
                    this.tipsText.setText(Html.fromHtml(text));
                    return;
                }
                // Without a given text, show the used percentage and remaining free space
                AccountManager accountManager = AccountManager.getInstance();
                // Integer division truncates: 3 units used of 10 gives 30, and 999 of 1000 gives
                // 99. A zero total yields 0 instead of dividing by zero, and usage beyond the
                // total is capped at 100.
                long usedPercent = accountManager.getTotalSpace() == 0 ? 0L : (accountManager.getUsedSpace() * 100) / accountManager.getTotalSpace();
                if (usedPercent > 100) {
                    usedPercent = 100;
                }
                // Negative remaining space, where used is greater than total, is shown as 0.
                long remaining = accountManager.getTotalSpace() - accountManager.getUsedSpace();
                if (remaining < 0) {
                    remaining = 0;
                }
                String percentText = usedPercent + "%";
                String remainingText = FileSizeUtil.formatSize(remaining);
                StringBuilder sb = new StringBuilder();
                sb.append("当前免费空间已使用<font color='#4966FE'>");
                sb.append(percentText);
                sb.append("</font>，剩余");
                sb.append(remainingText);
                this.tipsText.setText(Html.fromHtml(sb.toString()));
                break;
            default:
                break;
        }
    }

    public VipGuidanceTipsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public VipGuidanceTipsView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    // Hidden for VIP users except on the recycle bin, and for a while after being closed
    public void setTipsData(String benefit, String buttonText, String text, String type) {
        if (AccountManager.getInstance().isVip(2) && !type.equals("CLOUD_RECYCLE_BIN_RECENT_DELETE")) {
            setVisibility(View.GONE);
            return;
        }
        this.defaultBenefit = benefit;
        this.tipsType = type;
        setTipsText(text);
        setTipsButtonText(buttonText);
        // A value of 0 means the banner has never been closed, so it shows.
        long lastCloseTime = PrefStore.getInstance().getLong(type, 0L);
        // The banner stays hidden within 8,640,000 ms (2.4 hours) of the last close. For example,
        // a close 1 hour ago hides it, and a close 3 hours ago shows it again.
        if (System.currentTimeMillis() - lastCloseTime <= 8640000 && lastCloseTime != 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }
}
