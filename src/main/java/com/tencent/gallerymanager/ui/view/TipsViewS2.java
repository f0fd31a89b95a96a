/*
 * Renders one TipInfo in a second banner layout with an optional network image, a left status
 * icon, a title, a progress bar and a right text button. showTipsItem picks background and text
 * colours from two inputs: whether the account has privilege 2 in AccountInfoManager, and whether
 * the item's type equals 268435456. The item's flags then decide which children show. Images load
 * through a GlideImageLoader created once in initViews. Taps on the icon, title, right text and
 * root all go to this view as listener.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TipsDisplayListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class TipsViewS2 extends AbsTipsView {
    private TipsDisplayListener tipsPushBridge;
    private GlideImageLoader glideLoader;

    private ImageView leftImage;
    private TextView mainText;
    private TextView rightText;
    private ImageView mainImage;
    private View rootLayout;
    private View leftLayout;
    private ProgressBar progressBar;

    /**
     * 4 dp in pixels, passed twice to the image loader for the main image.
     */
    private int imageMargin;

    private TipInfo currentTipsItem;

    public TipsViewS2(Context context) {
        super(context);
        initViews();
    }

    public TipsViewS2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TipsViewS2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    protected void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Created before inflating, and reused by every later showTipsItem call.
        glideLoader = new GlideImageLoader<>(getContext());
        inflater.inflate(R.layout.new_tips_view_type_2, this, true);
        imageMargin = GalleryActionUtils.dpToPxNoActivity(4.0F);
        leftLayout = findViewById(R.id.left_rl);
        leftImage = (ImageView) this.findViewById(R.id.new_tips_loading_left_iv);
        mainText = (TextView) this.findViewById(R.id.new_tips_loading_main_tv);
        rightText = (TextView) this.findViewById(R.id.new_tips_right_tv);
        progressBar = (ProgressBar) this.findViewById(R.id.new_tips_progress_bar);
        rootLayout = this.findViewById(R.id.root_layout);
        mainImage = (ImageView) this.findViewById(R.id.new_tips_image_iv);

        leftImage.setOnClickListener(this);
        mainText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
    }

    /**
     * Ignores its argument; this layout keeps no temporary-visible state.
     */
    public void setTempVisibleState(boolean isVisible) {
        //this view not support
    }

    /**
     * Uses the same colour codes as TipsView: 1 gives green, 2 orange, 3 red, and any other code
     * keeps the drawable. showTipsItem here only ever passes 1.
     */
    private void updateProgress(int progress, int color) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            switch (color) {
                case 3:
                    progressBar.setProgressDrawable(getContext().getResources().getDrawable
                            (R.drawable.progress_drawable_red));
                    break;
                case 2:
                    progressBar.setProgressDrawable(getContext().getResources().getDrawable
                            (R.drawable.progress_drawable_orange));
                    break;
                case 1:
                    progressBar.setProgressDrawable(getContext().getResources().getDrawable
                            (R.drawable.progress_drawable_green));
                    break;
            }
        }
    }

    public void showTipsItem(TipInfo tipInfo) {
        if (tipInfo == null) {
            return;
        }

        currentTipsItem = tipInfo;
        // Read once per call, so a privilege change appears only at the next showTipsItem.
        boolean isVip = AccountInfoManager.getInstance().hasPrivilege(2);

        // Both conditions are needed for the tint. SRC_IN keeps the drawable's shape and paints it
        // in vip_tips_bg; otherwise the same drawable is set without a tint.
        if (isVip && tipInfo.type == 268435456l) {
            Drawable vipBg = GalleryActionUtils.getDrawableRes(R.drawable.new_tips_view_bg_s3);
            vipBg.setColorFilter(GalleryActionUtils.getColorCompat(R.color.vip_tips_bg), PorterDuff.Mode.SRC_IN);
            setBackgroundDrawable(vipBg);
        } else {
            setBackgroundDrawable(GalleryActionUtils.getDrawableRes(R.drawable.new_tips_view_bg_s3));
        }

        // 显示图片
        if (currentTipsItem.imageInfo == null || !tipInfo.hasFlag(4096)) {
            // Showing the image needs both image data and flag 4096. INVISIBLE keeps the image's
            // space, so the rest of the row does not shift.
            mainImage.setVisibility(View.INVISIBLE);
        } else {
            mainImage.setVisibility(View.VISIBLE);
            // Requests a 61 dp square, with the 4 dp value in two positions and zero in the other
            // two.
            glideLoader.displayTransformedImage(mainImage,
                    currentTipsItem.imageInfo,
                    GalleryActionUtils.dpToPxNoActivity(61.0F),
                    GalleryActionUtils.dpToPxNoActivity(61.0F),
                    false,
                    imageMargin,
                    imageMargin,
                    0,
                    0);
        }

        // 显示左侧的图标
        if (tipInfo.hasFlag(4)) {
            leftImage.setVisibility(View.VISIBLE);
            leftImage.setImageResource(tipInfo.status);
        } else {
            leftImage.setVisibility(View.INVISIBLE);
        }


        // 显示主标题栏
        if (tipInfo.hasFlag(8)) {
            mainText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(tipInfo.title)) {
                mainText.setText(Html.fromHtml(tipInfo.title));
            }

            // New layout params on each call replace the XML ones, so vertical centring and the
            // right-of rule must be added again here. Type 268435456 gets a top margin of 0, and
            // white text when the account has privilege 2. Every other type gets a 10 dp top
            // margin and the standard colour.
            int color = R.color.standard_font_color;
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (tipInfo.type == 268435456l) {
                rlp.topMargin = 0;
                if (isVip) {
                    color = R.color.standard_white;
                }
            } else {
                rlp.topMargin = GalleryActionUtils.dpToPxNoActivity(10.0F);
            }
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            rlp.addRule(RelativeLayout.RIGHT_OF, R.id.left_rl);
            mainText.setLayoutParams(rlp);
            mainText.setTextColor(GalleryActionUtils.getColorCompat(color));
        } else {
            mainText.setVisibility(View.GONE);
        }

        // 右侧的下载进度栏
        if (tipInfo.hasFlag(512)) {
            // Always uses the green drawable in this layout, whatever the type.
            updateProgress(tipInfo.getPercent(), 1);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }

        // 右侧按钮
        if (tipInfo.hasFlag(16)) {
            // The label comes from actionUrl.
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(tipInfo.actionUrl);

            int color = R.color.moment_blue_gradient_start;

            // Type 268435456 gets a transparent background, with vip_text_color when privileged
            // and the cloud face colour otherwise. Other types get the backup button drawable and
            // the blue default colour.
            if (tipInfo.type == 268435456l) {
                rightText.setBackgroundColor(GalleryActionUtils.getColorCompat(R.color.transparent));
                if (isVip) {
                    color = R.color.vip_text_color;
                } else {
                    color = R.color.cloud_face_cluster_progress_value_color;
                }
            } else {
                rightText.setBackgroundResource(R.drawable.btn_story_card_view_backup);
            }
            rightText.setTextColor(GalleryActionUtils.getColorCompat(color));
        }else{
            // Without flag 16 the button is removed with GONE, unlike the INVISIBLE views above.
            rightText.setVisibility(View.GONE);
        }

    }

    @Override
    public TipInfo getCurrentTipsItem() {
        return currentTipsItem;
    }

    @Override
    public TipsDisplayListener getTipsPushBridge() {
        return tipsPushBridge;
    }

    @Override
    public void setTipsPushBridge(TipsDisplayListener bridge) {
        this.tipsPushBridge = bridge;
    }

}
