/*
 * Supplies banner views whose images load through the image-loading service and which send
 * statistics reports the first time each banner becomes fully visible. createImageView wraps a new
 * ImageView in an exposure-detecting container and attaches a listener to it. displayImage later
 * finds that ImageView as the container's first child and loads the banner's image URL into it.
 * reportedKeys is shared by every view this instance creates, so each banner is reported at most
 * once per loader instance.
 */
package vip.pay;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.service.ServiceManager;
import app.sdk.core.common.service.contract.image.ImageLoader;
import com.tencent.ep.vipui.impl.view.exposure.ExposureDetectView;
import com.tencent.gallerymanager.util.ScreenUtils;
import vip.banner.BannerModel;
import vip.pay.core.StatHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ExposureImageLoader implements com.tencent.ep.vipui.impl.banner.loader.ImageLoader {

    public static String LOADER_NAME = "PicassoImageLoader";

    /**
     * Holds the toString value of each banner already reported; it only grows, so banners whose
     * toString values are equal count as one.
     */
    private Set<String> reportedKeys = new HashSet<>();

    @Override
    public void displayImage(Context context, Object model, View imageContainerView) {
        BannerModel bannerModel = (BannerModel) model;
        // Requires a FrameLayout container whose first child is the ImageView; createImageView adds the
        // ImageView first.
        ImageView imageView = (ImageView) ((FrameLayout) imageContainerView).getChildAt(0);
        ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(bannerModel.imageUrl))
                .resize(-1, -1).intoImageView(imageView);
    }

    @Override
    public View createImageView(Context context, final Object model) {
        final ImageView imageView = new ImageView(context);
        imageView.setMaxHeight(ScreenUtils.getScreenHeight());
        imageView.setMaxWidth(ScreenUtils.getScreenWidth());
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ExposureDetectView exposureDetectView = new ExposureDetectView(context);
        exposureDetectView.addView(imageView);
        // Listener reads the model captured at creation, so the reported banner is always the one
        // passed to createImageView.
        exposureDetectView.startDetection(new ExposureDetectView.ExposureListener() {
            @Override
            public void onFullVisible() {
                BannerModel bannerModel = (BannerModel) model;
                // Example: bannerId 12, vip true, actType 2 first reports ["12","1"] under 275780,
                // then appends "2" and reports ["12","1","2"] under 278758. An actType other than
                // 1 or 2 sends only the second report.
                if (!reportedKeys.contains(bannerModel.toString()) ) {
                    reportedKeys.add(bannerModel.toString());
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(String.valueOf(bannerModel.bannerId));
                    list.add(bannerModel.vip ? "1" : "0");
                    if (bannerModel.actType == 1) {
                        StatHelper.reportParams(275778, list);
                    } else if (bannerModel.actType == 2 ) {
                        StatHelper.reportParams(275780, list);
                    }
                    list.add(String.valueOf(bannerModel.actType));
                    StatHelper.reportParams(278758, list);
                }
            }

            @Override
            public void onPartialVisible() {

            }
        }, 200);
        return exposureDetectView;
    }
}
