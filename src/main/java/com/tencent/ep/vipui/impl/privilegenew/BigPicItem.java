/*
 * Shows one privilege right as a card: an image 120dp wide on top, then a single-line title and a
 * fainter single-line subtitle, stacked in a vertical column. The constructors build the views
 * once through initViews. bind then fills them from a PrivilegeRight, hiding the whole card for
 * null input and hiding each text line that has no content. Binding also starts exposure
 * detection, and full visibility sends a statistics report with the right's title and id.
 */
package com.tencent.ep.vipui.impl.privilegenew;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.framework.core.common.util.PushLogger;
import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.gallerymanager.util.ScreenUtils;
import app.service.ServiceManager;
import app.sdk.core.common.service.contract.image.ImageLoader;
import com.tencent.ep.vipui.BuildConfig;
import vip.pay.core.StatHelper;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vipui.impl.view.exposure.ExposureDetectView;

import java.util.ArrayList;

public class BigPicItem extends ExposureDetectView {

    public static final String TAG = "VIP-" + BigPicItem.class.getSimpleName();
    protected LinearLayout contentLayout;
    private Context context;
    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;

    public BigPicItem(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        contentLayout = new LinearLayout(this.context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout);

        imageView = new ImageView(this.context);
        // The screen size caps the image bounds; with adjustViewBounds, the height follows the
        // loaded image's aspect ratio for the fixed 120dp width.
        imageView.setMaxHeight(ScreenUtils.getScreenHeight());
        imageView.setMaxWidth(ScreenUtils.getScreenWidth());
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 120f), ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(imageView, imageViewLayoutParams);

        titleView = new TextView(this.context);
        titleView.setSingleLine();
        titleView.setTextSize(16);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.parseColor("#FF141414"));
        // 10dp above the title and 6dp below it separate the title from the image and the
        // subtitle.
        titleView.setPadding(0, DensityUtil.dip2px(context, 10f), 0, DensityUtil.dip2px(context, 6f));
        contentLayout.addView(titleView);

        subtitleView = new TextView(context);
        subtitleView.setSingleLine();
        subtitleView.setTextSize(12);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        // Same base color as the title, but with an alpha byte of 0x80, which is about half
        // opacity.
        subtitleView.setTextColor(Color.parseColor("#80141414"));
        contentLayout.addView(subtitleView);
    }

    /**
     * A null right hides the card with GONE and returns. Any non-null right makes the card VISIBLE
     * again, so a hidden item can be bound again.
     */
    public void bind(final PrivilegeRight right) {
        if (right == null) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        // Detection restarts on each bind. On full visibility, the right's title and id are
        // reported under event 277966, the same event BasePrivilegeSetView uses for each right.
        startDetection(new ExposureDetectView.ExposureListener() {
            @Override
            public void onFullVisible() {
                PushLogger.log(TAG, "曝光" + right.title);
                ArrayList<String> arr = new ArrayList<>();
                arr.add(right.title);
                arr.add(right.id + "");
                StatHelper.reportParams(277966, arr);
                if (BuildConfig.DEBUG) {
                    PushLogger.log(TAG, "EMID_Secure_PremiumCenter_VipPlus_Privilege_Show:" + arr.toString());
                }
            }

            @Override
            public void onPartialVisible() {

            }
        }, 200);

        // The image is loaded only for a non-empty URL, so an empty one leaves the previously
        // loaded image in place.
        if (!TextUtils.isEmpty(right.imageUrl)) {
            ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(right.imageUrl)).resize(-1, -1).intoImageView(imageView);
        }
        // Each text line is either shown with its text or hidden with GONE, so a missing title or
        // subtitle takes no vertical space.
        if (!TextUtils.isEmpty(right.title)) {
            titleView.setText(right.title);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(right.subtitle)) {
            subtitleView.setText(right.subtitle);
            subtitleView.setVisibility(VISIBLE);
        } else {
            subtitleView.setVisibility(GONE);
        }
    }

    public BigPicItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BigPicItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
