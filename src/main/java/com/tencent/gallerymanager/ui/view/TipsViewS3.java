/*
 * Renders one TipInfo in a third banner layout built around pictures: a network image, a left icon
 * loaded through Glide, a title, a right text, an arrow and a close icon. showTipsItem sets each
 * child from the item's bit flags. Before the left icon loads, two tip icons are swapped for their
 * picture versions. Unlike the other banners, it stores a temporary-visible flag that is set and
 * read through setTempVisibleState and isTempVisible. Taps on the icon, title, arrow, close icon
 * and root go to this view's onClick, which passes them to AbsTipsView.
 */
package com.tencent.gallerymanager.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.glide.RoundedTransformation;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TipsDisplayListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class TipsViewS3 extends AbsTipsView {
    private TipsDisplayListener tipsPushBridge;
    private GlideImageLoader glideLoader;

    private ImageView mainImage;
    private ImageView leftImage;
    private TextView mainText;
    private ImageView rightArrow;
    private TextView rightText;
    private ImageView rightClose;
    private View rootLayout;
    private View leftLayout;

    private int imageMargin;
    private TipInfo currentTipsItem;
    /**
     * Only stored and returned here; it stays false until setTempVisibleState is called.
     */
    private boolean tempVisible = false;

    public TipsViewS3(Context context) {
        super(context);
        initViews();
    }

    public TipsViewS3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TipsViewS3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * The loader is created first, then the layout is inflated into this view before any
     * findViewById.
     */
    protected void initViews() {
        glideLoader = new GlideImageLoader<>(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.new_tips_view_type_3, this,true);
        imageMargin = GalleryActionUtils.dpToPxNoActivity(4.0F);
        rootLayout = this.findViewById(R.id.root_layout);
        mainImage = (ImageView) this.findViewById(R.id.new_tips_image_iv);
        leftLayout = findViewById(R.id.left_rl);
        leftImage = (ImageView) this.findViewById(R.id.new_tips_left_iv);
        mainText = (TextView) this.findViewById(R.id.new_tips_loading_main_tv);
        rightArrow = (ImageView) this.findViewById(R.id.new_tips_loading_right_arrow);
        rightClose = (ImageView) this.findViewById(R.id.new_tips_loading_right_close);
        rightText = (TextView) this.findViewById(R.id.new_tips_right_tv);

        // 设置点击事件
        leftImage.setOnClickListener(this);
        mainText.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        rightClose.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
    }

    public boolean isTempVisible() {
        return tempVisible;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    public void setTempVisibleState(boolean isVisible) {
        tempVisible = isVisible;
    }

    /**
     * A null item is ignored, and the previous item stays shown.
     */
    public void showTipsItem(TipInfo tipInfo) {
        if (tipInfo == null) {
            return;
        }
        this.currentTipsItem = tipInfo;


        // The left container shows when any of flags 2, 4 or 4096 is set. Flag 2 affects only this
        // container.
        if (tipInfo.hasFlag(2) || tipInfo.hasFlag(4) || tipInfo.hasFlag(4096)) {
            leftLayout.setVisibility(View.VISIBLE);
        } else {
            leftLayout.setVisibility(View.GONE);
        }


        // 显示图片
        if (currentTipsItem.imageInfo == null || !tipInfo.hasFlag(4096)) {
            // Flag 4096 without image data still shows the left container but leaves the image
            // invisible.
            mainImage.setVisibility(View.INVISIBLE);
        } else {
            mainImage.setVisibility(View.VISIBLE);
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

        // The label comes from actionUrl; unlike the other banners, no colour or background is set
        // here.
        if(tipInfo.hasFlag(16)) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(tipInfo.actionUrl);
        }else{
            rightText.setVisibility(View.GONE);
        }

        // 显示左侧的图标
        if (tipInfo.hasFlag(4)) {
            leftImage.setVisibility(View.VISIBLE);

            // 将提示图标换成对应的图片资源
            int imageIconRes = tipInfo.status;
            // status holds a drawable resource id. The error and wifi tip icons are replaced by
            // their picture versions, and any other id loads as given.
            if (imageIconRes == R.mipmap.icon_tips_error) {
                imageIconRes = R.mipmap.icon_pic_error;
            } else if (imageIconRes == R.mipmap.icon_tips_wifi) {
                imageIconRes = R.mipmap.icon_pic_wifi;
            }

            // Glide rejects a destroyed Activity, so the load is skipped only when the context is
            // an Activity, the API is 17 or later (where isDestroyed exists), and that Activity is
            // destroyed. The icon then stays visible with its previous drawable.
            if (getContext() == null || !(getContext() instanceof Activity)
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                    || !((Activity) getContext()).isDestroyed()) {
                // Loads the resource through RoundedTransformation with the same 4 dp values as
                // the main image, sized to 51 dp, and caches only the source data on disk.
                Glide.with(getContext())
                        .asDrawable()
                        .load(imageIconRes)
                        .apply(RequestOptions.bitmapTransform(new RoundedTransformation(getContext(),
                                imageMargin,
                                imageMargin,
                                0,
                                0)))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)
                                .override(GalleryActionUtils.dpToPxNoActivity(51.0F)))
                        .into(leftImage);
            }
        } else {
            leftImage.setVisibility(View.GONE);
        }

        // 显示主标题栏
        if (tipInfo.hasFlag(8)) {
            mainText.setVisibility(View.VISIBLE);
            // An empty title keeps the previous text.
            if (!TextUtils.isEmpty(tipInfo.title)) {
                mainText.setText(Html.fromHtml(tipInfo.title));
            }
        } else {
            mainText.setVisibility(View.GONE);
        }

        // 显示向右的箭头
        if (tipInfo.hasFlag(128)) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.GONE);
        }

        // 右侧的关闭按钮
        if (tipInfo.hasFlag(256)) {
            rightClose.setVisibility(View.VISIBLE);
        } else {
            rightClose.setVisibility(View.GONE);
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
