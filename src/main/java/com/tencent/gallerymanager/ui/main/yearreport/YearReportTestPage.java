/*
 * Defines a YearPage whose isShareEnabled and createPageView throw AbstractMethodError. Its inner
 * TestPageView inflates the year-report layout and fills its two image views with images drawn
 * from the timeline list held by ImageManager. The first image loads through Glide with a
 * 1024-square preview key; the second is decoded directly in the constructor.
 */
package com.tencent.gallerymanager.ui.main.yearreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.util.ImageUtils;

import java.util.ArrayList;

public class YearReportTestPage extends YearPage {
    @Override
    protected boolean isShareEnabled() {
        throw new AbstractMethodError();
    }

    @Override
    protected PageView createPageView(Context context, boolean enableShare) {
        throw new AbstractMethodError();
    }

    /**
     * Each index is (int)(random*10+5), so 5 to 14 inclusive, wrapped to the list size when the
     * timeline has fewer images. Both picks may be the same image.
     */
    class TestPageView extends PageView {
        public TestPageView(@NonNull Context context, boolean enableShare) {
            super(context);
            ArrayList<ImageInfo> images = ImageManager.getInstance().getTimelineImages();
            LayoutInflater.from(context).inflate(R.layout.page_year_report, this);
            ImageView img1 = findViewById(R.id.iv_page_year_report_1);
            ImageView img2 = findViewById(R.id.iv_page_year_report_2);
            // An empty timeline leaves both image views blank. Returning here also avoids the
            // modulo by zero in the index math below.
            if (images.isEmpty()) {
                return;
            }
            ImageInfo image1 = images.get((int) (Math.random() * 10 + 5) % images.size());
            AbsImageInfo image2 = images.get((int) (Math.random() * 10 + 5) % images.size());
            Glide.with(this).asBitmap().load(new ImageLoadKey(image1.getGlideKey(), image1.getLocalPath(), 1024, 1024,
                    image1.getDisplayName(), PhotoSignSet.PhotoSize.PREVIEW, CosDMConfig.getSignType(image1))).into(img1);
            // Unlike img1, this decode runs synchronously on whatever thread constructs the view.
            img2.setImageBitmap(ImageUtils.decodeFileSampled(image2.path, 1024, 1024, true));
        }

        /**
         * Adds no behaviour beyond the superclass call.
         */
        @Override
        public void setShareMode(boolean entered) {
            super.setShareMode(entered);
        }
    }
}
