/*
 * Builds one benefit card for a VIP benefit detail page from a single title string given at
 * construction. The constructor stores the activity and the title, then initView inflates the
 * layout, finds the child views, fills them in bindContent and wires the experience button in
 * setupClickListener. All three steps are keyed by the same title. bindContent decides which
 * titles show the button, and the click handler decides where each visible one navigates, so the
 * two switches must be kept in step when a benefit is added or renamed. Every click, whether or
 * not its title has a destination, ends with an analytics report carrying the title.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ep.vipui.api.SkinManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event2.FaceClusterEvent;
import com.tencent.gallerymanager.recentdelete.ui.RecentDeleteActivity;
import com.tencent.gallerymanager.ui.main.FrameActivityLauncher;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.ShareMainActivity;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity;
import com.tencent.gallerymanager.analytics.report.ReportFacade;

import org.greenrobot.eventbus.EventBus;

public class BenefitDetailPageItem extends LinearLayout {

    /**
     * Serves both as the key for the skin context lookup and as the launching context for every
     * destination in the click handler.
     */
    private Activity activity;

    /**
     * Selects the content and the navigation target and must be non-null, because a switch on a
     * null String throws NullPointerException; a title that matches no case leaves the images and
     * the feature text unset.
     */
    private String benefitTitle;
    private ImageView benefitImage;
    private TextView benefitNameView;
    private TextView benefitFeatureView;
    private TextView experienceButton;

    /**
     * Larger illustration shown below the header; only bindContent sets it.
     */
    private ImageView detailImage;

    /**
     * Inflation and binding happen here and nothing sets the title again, so showing a different
     * benefit needs a new item.
     */
    public BenefitDetailPageItem(Activity activityIn, String benefitTitleIn) {
        super(activityIn);
        activity = activityIn;
        benefitTitle = benefitTitleIn;
        initView();
    }

    /**
     * Must run after initView has found experienceButton. For example, with 云空间 a click opens
     * CloudSpaceMainActivity and then reports event 85359 with 云空间.
     */
    private void setupClickListener(){
        experienceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (benefitTitle) {
                    case "会员模板":
                        // Launches the frame tab at index 5 and then posts the event on the
                        // default bus, so only subscribers already registered at that moment
                        // receive it.
                        FrameActivityLauncher.startFrameTab(activity, 5);
                        EventBus.getDefault().post(new FaceClusterEvent(9));
                        break;
                    case "共享相册":
                        ShareMainActivity.launch(activity);
                        break;
                    case "云空间":
                        CloudSpaceMainActivity.start(activity);
                        break;
                    case "云端回收站":
                        RecentDeleteActivity.start(activity, "cloud_space");
                        break;
                    case "AI写真":
                        FrameActivityLauncher.startFrameTab(activity, 8);
                        break;
                    // A title without a destination falls through to the report below, so clicks
                    // on it are still counted.
                    default:
                        break;
                }
                // report the experience button click for this benefit
                ReportFacade.reportEvent(85359, benefitTitle);
            }
        });
    }

    /**
     * Order matters here: the views must be found before bindContent and setupClickListener
     * dereference them.
     */
    private void initView() {
        // Asks for full parent width and content height; a parent that adds this view with its own
        // params replaces these.
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflates through the context SkinManager returns for the activity and passes a null
        // root. The layout root's own layout_ attributes are therefore dropped, and addView gives
        // the root this LinearLayout's default params.
        View view = (LayoutInflater.from(SkinManager.getInstance().getSkinContext(activity)).inflate(R.layout.my_epvip_center_benefit_detail_item, null));
        this.addView(view);

        benefitImage = view.findViewById(R.id.benefit_image);
        benefitNameView = view.findViewById(R.id.benefit_name);
        benefitFeatureView = view.findViewById(R.id.benefit_feature);
        experienceButton = view.findViewById(R.id.go_to_experience);

        detailImage = view.findViewById(R.id.benefit_detail);

        bindContent();
        setupClickListener();
    }

    /**
     * Sets the name from the title, then for each known title picks the header and detail
     * drawables, a fixed feature line and the button's visibility. Five titles show the button
     * (共享相册, 云空间, 云端回收站, AI写真, 会员模板), and these are exactly the titles that have navigation cases.
     * An unlisted title keeps the layout defaults for everything but the name, including the
     * button's default visibility.
     */
    private void bindContent(){
        benefitNameView.setText(benefitTitle);
        switch (benefitTitle) {
            case "自动备份":
                benefitImage.setImageResource(R.drawable.benefit_auto_backup_image);
                detailImage.setImageResource(R.drawable.benefit_auto_backup_detail);
                benefitFeatureView.setText("省心存，照片视频自动上传云端");
                experienceButton.setVisibility(GONE);
                break;
            case "空间共享":
                benefitImage.setImageResource(R.drawable.banefit_space_sharing_image);
                detailImage.setImageResource(R.drawable.banefit_space_sharing_detail);
                benefitFeatureView.setText("容量成员共享，各自照片隐私互相保密");
                experienceButton.setVisibility(GONE);
                break;
            case "共享相册":
                benefitImage.setImageResource(R.drawable.benefit_share_album_image);
                detailImage.setImageResource(R.drawable.benefit_share_album_detail);
                benefitFeatureView.setText("可与家人、爱人一起记录生活，创建共享相册");
                experienceButton.setVisibility(VISIBLE);
                break;
            case "云空间":
                benefitImage.setImageResource(R.drawable.benefit_cloud_space_image);
                detailImage.setImageResource(R.drawable.benefit_cloud_space_detail);
                benefitFeatureView.setText("扩大云空间，保存更多美好瞬间");
                experienceButton.setVisibility(VISIBLE);
                break;
            case "安全云":
                benefitImage.setImageResource(R.drawable.benefit_safe_cloud_image);
                detailImage.setImageResource(R.drawable.benefit_safe_cloud_detail);
                benefitFeatureView.setText("三重加密存储：自研独立式存储，网络传输通道加密，多重用户身份验证，星河安全团队倾力打造");
                experienceButton.setVisibility(GONE);
                break;
            case "云端回收站":
                benefitImage.setImageResource(R.drawable.benefit_cloud_recycle_bin_image);
                detailImage.setImageResource(R.drawable.benefit_cloud_recycle_bin_detail);
                benefitFeatureView.setText("删除后的照片保存时间延长至30天");
                experienceButton.setVisibility(VISIBLE);
                break;
            case "AI写真":
                benefitImage.setImageResource(R.drawable.benefit_ai_create_image);
                detailImage.setImageResource(R.drawable.benefit_ai_create_detail);
                benefitFeatureView.setText("上传照片即可生成写真，每月自动发放权益");
                experienceButton.setVisibility(VISIBLE);
                break;
            case "视频原画质":
                benefitImage.setImageResource(R.drawable.benefit_video_original_patnting_iamge);
                detailImage.setImageResource(R.drawable.benefit_video_original_patnting_detail);
                benefitFeatureView.setText("原画质备份视频");
                experienceButton.setVisibility(GONE);
                break;
            case "会员皮肤":
                benefitImage.setImageResource(R.drawable.benefit_vip_skin_image);
                detailImage.setImageResource(R.drawable.benefit_vip_skin_detail);
                benefitFeatureView.setText("会员专属皮肤");
                experienceButton.setVisibility(GONE);
                break;
            case "会员模板":
                benefitImage.setImageResource(R.drawable.benefit_space_sharing_image);
                detailImage.setImageResource(R.drawable.benefit_vip_template_detail);
                benefitFeatureView.setText("尊享会员专属视频模版");
                experienceButton.setVisibility(VISIBLE);
                break;
            case "去广告":
                benefitImage.setImageResource(R.drawable.benefit_remove_ad_image);
                detailImage.setImageResource(R.drawable.benefit_remove_ad_detail);
                benefitFeatureView.setText("会员去广告，沉浸浏览照片，不再观看广告");
                experienceButton.setVisibility(GONE);
                break;
        }
    }
}
