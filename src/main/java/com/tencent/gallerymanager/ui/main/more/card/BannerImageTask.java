/*
 * Runs on the UI thread to show a loaded banner. It sizes the banner card to the image's aspect
 * ratio at full screen width, shows the image and sends the exposure reports. It then records the
 * ad in bannerAd, which later stops further banner loads and enables banner clicks.
 */
package com.tencent.gallerymanager.ui.main.more.card;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.moment.report.StoryReport;
import com.tencent.gallerymanager.util.ScreenUtils;

class BannerImageTask implements Runnable {
    final BannerImageTarget target;
    final Drawable drawable;

    BannerImageTask(BannerImageTarget bannerImageTarget, Drawable drawable) {
        target = bannerImageTarget;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        // Only bitmap drawables are handled; any other drawable type leaves the banner hidden and
        // bannerAd unset.
        if (drawable instanceof BitmapDrawable) {
            int width = ((BitmapDrawable) drawable).getBitmap().getWidth();
            int height = ((BitmapDrawable) drawable).getBitmap().getHeight();

            if (target.owner.bannerCard == null || target.owner.bannerImage == null) {
                return;
            }
            // The height scales the bitmap height by screen width over bitmap width, e.g. a
            // 720x240 bitmap on a 1080-wide screen gives 1080 / 720 * 240 = 360 px.
            target.owner.bannerCard.getLayoutParams().height =
                    (int) (((float) ScreenUtils.getScreenWidth() / (float) width) * ((float) height));
            target.owner.bannerCard.requestLayout();
            target.owner.bannerCard.setVisibility(View.VISIBLE);
            target.owner.bannerImage.setImageDrawable(drawable);
            StoryReport.reportOperation(45, 0, target.ad.groupId, "");

            ReportFacade.addIntParamValues(84029, target.ad.groupId);
            ReportFacade.addItem(84984);
            // Assigned last, so bannerAd is set only once the banner is actually visible with its
            // image.
            target.owner.bannerAd = target.ad;
        }
    }
}
