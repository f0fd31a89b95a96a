/*
 * Builds one row of a benefit title list. It inflates the row layout through the SkinManager
 * context, shows the title text and picks an icon drawable by matching the title against a fixed
 * set of names. The caller controls the indicator through setIndicatorVisibility, which this class
 * does not call itself.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ep.vipui.api.SkinManager;
import com.tencent.gallerymanager.R;

public class BenefitTitleListItem extends LinearLayout {

    /**
     * Used only in initView to resolve the skin context for inflation.
     */
    private final Context context;
    private ImageView iconView;

    private String benefitTitle;

    private TextView nameView;
    private TextView indicatorView;

    /**
     * Inflation and binding happen immediately, and a null title throws NullPointerException at
     * the switch in bindIcon.
     */
    public BenefitTitleListItem(Context context, String benefitTitle) {
        super(context);
        this.context = context;
        this.benefitTitle = benefitTitle;
        initView();
    }

    private void initView() {
        // Because the root is null, the row layout's root layout_ attributes are ignored, and
        // addView applies this LinearLayout's default params.
        View view = (LayoutInflater.from(SkinManager.getInstance().getSkinContext(context)).inflate(R.layout.benefit_list_view_item, null));
        this.addView(view);

        LinearLayout linearLayout = view.findViewById(R.id.benefit_card);
        iconView = view.findViewById(R.id.benefit_icon);
        nameView = view.findViewById(R.id.benefit_item_name);
        indicatorView = view.findViewById(R.id.benefit_indicator);

        bindIcon();
    }

    /**
     * Matches the same eleven titles the detail item binds. The name is set before the switch, so
     * an unmatched title still shows its text but keeps whatever icon the layout declares.
     */
    private void bindIcon(){
        nameView.setText(benefitTitle);
        switch(benefitTitle) {
            case "自动备份":
                iconView.setImageResource(R.drawable.benefit_auto_backup_icon);
                break;
            case "空间共享":
                iconView.setImageResource(R.drawable.benefit_space_sharing_icon);
                break;
            case "共享相册":
                iconView.setImageResource(R.drawable.benefit_share_album_icon);
                break;
            case "云空间":
                iconView.setImageResource(R.drawable.benefit_cloud_space_icon);
                break;
            case "安全云":
                iconView.setImageResource(R.drawable.benefit_safe_cloud_icon);
                break;
            case "云端回收站":
                iconView.setImageResource(R.drawable.benefit_cloud_recycle_bin_icon);
                break;
            case "AI写真":
                iconView.setImageResource(R.drawable.benefit_ai_create_icon);
                break;
            case "视频原画质":
                iconView.setImageResource(R.drawable.benefit_video_original_patnting);
                break;
            case "会员皮肤":
                iconView.setImageResource(R.drawable.benefit_vip_skin_icon);
                break;
            case "会员模板":
                iconView.setImageResource(R.drawable.benefit_vip_template_icon);
                break;
            case "去广告":
                iconView.setImageResource(R.drawable.benefit_remove_ad_icon);
        }
    }

    /**
     * Passing true shows the indicator, and false makes it INVISIBLE rather than GONE, so the
     * indicator keeps its space and the row's layout stays the same in both states.
     */
    public void setIndicatorVisibility(boolean hideOrShow){
        // show or hide the indicator
        indicatorView.setVisibility(hideOrShow ? View.VISIBLE : View.INVISIBLE);
    }
}
