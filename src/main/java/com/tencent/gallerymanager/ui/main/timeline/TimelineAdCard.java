/*
 * Holds the timeline's ad views and shows one ad in one of two layouts. loadAd creates the
 * AdLoader and hands it a TopAdCallback. When an ad arrives, the callback posts a LoadImageTask on
 * the handler, and its ImageLoadTarget calls showTopAd or showImageAd. Each show method inflates
 * its ViewStub, fills the view, wires the close and click listeners, and reports the show through
 * adManager. The stubs must be set and loadAd must have run before a result arrives.
 */
package com.tencent.gallerymanager.ui.main.timeline;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ad.loader.AdLoader;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdSlot;

public class TimelineAdCard {

    /**
     * Stays null until showTopAd inflates topStub.
     */
    private View topAdView = null;
    private View imageAdView = null;
    private ViewStub topStub;
    private ViewStub imageStub;
    /**
     * These flags change only through their setters; the show methods never update them.
     */
    private boolean isTopAdVisible = false;
    private boolean isImageAdVisible = false;
    Handler handler;
    Context context;
    /**
     * Created in loadAd. The show methods and their listeners read this field when they run, so
     * they depend on loadAd having been called.
     */
    AdLoader adManager;

    public TimelineAdCard(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
    }


    final void showTopAd(final AdSlot slot, final AdDisplayModel model) {
        if (model == null) return;

        // Without a stub, a view inflated earlier is reused. With neither a stub nor an earlier
        // view, the method returns below and nothing is shown.
        if (topStub != null) {
            topAdView = topStub.inflate();
        }
        if (topAdView == null) return;

        final ImageView ivIcon = (ImageView) topAdView.findViewById(R.id.iv_ad_icon);
        TextView tvTitle = (TextView) topAdView.findViewById(R.id.tv_main_title);
        TextView tvSubtitle = (TextView) topAdView.findViewById(R.id.tv_sub_title);

        tvTitle.setText(model.title);
        tvSubtitle.setText(model.subTitle);

        View btnClose = topAdView.findViewById(R.id.ad_btn_close);
        // Closing hides the view and reports the close both to the ad loader and to ReportFacade.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topAdView.setVisibility(View.GONE);
                adManager.reportClose(slot, model);
                ReportFacade.addItem(82648);
            }
        });

        // The icon is loaded again from imageUrl as a bitmap, separately from the drawable that
        // ImageLoadTarget received.
        Glide.with(context).asBitmap().load(model.imageUrl).into(ivIcon);

        // The show is reported as soon as the view is filled, before any user action.
        adManager.reportShow(slot, model);
        topAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportFacade.addItem(82647);
                adManager.reportClick(slot, model);
            }
        });
    }


    final void showImageAd(final Drawable drawable, final AdSlot slot, final AdDisplayModel model) {
        if (model == null) return;

        if (imageStub != null) {
            imageAdView = imageStub.inflate();
        }
        if (imageAdView == null) return;

        View btnClose = imageAdView.findViewById(R.id.iv_ad_close);
        ImageView ivImage = (ImageView) imageAdView.findViewById(R.id.iv_image);

        // This cast holds because ImageLoadTarget calls this method only for BitmapDrawable
        // results.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        int w = bd.getBitmap().getWidth();
        int h = bd.getBitmap().getHeight();

        // scale the image height to the screen width, keeping the aspect ratio
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivImage.getLayoutParams();
        // For example, a 1080-pixel screen and a 720x360 image give 1080 / 720 * 360 = 540. Float
        // division keeps the fraction until the final int cast truncates it.
        params.height = (int) ((float) ScreenUtils.getScreenWidth() / w * h);
        ivImage.requestLayout();

        ivImage.setImageDrawable(drawable);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageAdView.setVisibility(View.GONE);
                adManager.reportClose(slot, model);
                ReportFacade.addItem(82648);
            }
        });

        adManager.reportShow(slot, model);
        imageAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportFacade.addItem(82647);
                adManager.reportClick(slot, model);
            }
        });
    }

    public View getTopAdView() {
        return topAdView;
    }

    public View getImageAdView() {
        return imageAdView;
    }


    public boolean isTopAdVisible() {
        return isTopAdVisible;
    }

    public boolean isImageAdVisible() {
        return isImageAdVisible;
    }

    public void setTopStub(ViewStub topStub) {
        this.topStub = topStub;
    }

    public void setImageStub(ViewStub imageStub) {
        this.imageStub = imageStub;
    }

    public void setTopAdVisible(boolean topAdVisible) {
        this.isTopAdVisible = topAdVisible;
    }

    public void setImageAdVisible(boolean imageAdVisible) {
        this.isImageAdVisible = imageAdVisible;
    }

    /**
     * Each call replaces adManager, and later show, click and close calls use the new loader.
     */
    public void loadAd() {
        adManager = new AdLoader();
        adManager.loadExitAd(new TopAdCallback(this));
    }
}
