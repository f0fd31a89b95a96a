/*
 * A view for one privilege: a vertical column holding an image 120 wide whose height follows its
 * aspect ratio, a single-line title and a dimmer single-line subtitle. bind fills these from a
 * PrivilegeRight and starts exposure detection from the ExposureDetectView base. When the view
 * becomes fully visible it logs the title and reports stat 277966 with the title and id. A null
 * right hides the whole view.
 */
package vip.pay;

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
import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import app.service.ServiceManager;
import app.sdk.core.common.service.contract.image.ImageLoader;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vipui.impl.view.exposure.ExposureDetectView;
import vip.pay.core.StatHelper;

import java.util.ArrayList;

/**
 * 权益View
 */
public class PrivilegeRightView extends ExposureDetectView {

    public static final String TAG = "VIP-" + PrivilegeRightView.class.getSimpleName();

    private Context context;

    /**
     * Protected, so subclasses can append their own children after the three built here.
     */
    protected LinearLayout contentLayout; // 全部的View内容

    private ImageView iconView;

    private TextView titleView;

    private TextView subtitleView;

    public PrivilegeRightView(Context context) {
        super(context);
        initViews(context);
    }

    public PrivilegeRightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PrivilegeRightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        contentLayout = new LinearLayout(this.context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout);

        iconView = new ImageView(this.context);
        // With adjustViewBounds on, the height follows the image's aspect ratio within the fixed
        // width; the screen-sized maxima only cap that growth.
        iconView.setMaxHeight(ScreenUtils.getScreenHeight());
        iconView.setMaxWidth(ScreenUtils.getScreenWidth());
        iconView.setAdjustViewBounds(true);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                DisplayUtils.dpToPx(this.context, 120),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        contentLayout.addView(iconView, llp);

        titleView = new TextView(this.context);
        titleView.setSingleLine();
        titleView.setTextSize(16);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.parseColor("#FF141414"));
        titleView.setPadding(0, DisplayUtils.dpToPx(this.context, 10), 0, DisplayUtils.dpToPx(this.context, 6));
        contentLayout.addView(titleView);

        subtitleView = new TextView(this.context);
        subtitleView.setSingleLine();
        subtitleView.setTextSize(12);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextColor(Color.parseColor("#80141414"));
        contentLayout.addView(subtitleView);
    }

    /**
     * Visibility is reset to VISIBLE on each bind, so a view hidden by an earlier null bind
     * reappears when reused.
     */
    public void bind(final PrivilegeRight right) {
        if (right == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // 埋点
        startDetection(new ExposureListener() {
            @Override
            public void onFullVisible() {
                // The listener captures right, so the logged and reported title and id belong to
                // the right passed to this bind; partial visibility reports nothing.
                PushLogger.log(TAG, "曝光" + right.title);

                ArrayList<String> params = new ArrayList<>();
                params.add(right.title);
                // Appending to an empty string turns the id into text; the report list is always
                // title then id.
                params.add(right.id + "");
                StatHelper.reportParams(277966, params);
            }

            @Override
            public void onPartialVisible() {
            }
        }, 200);

        // With an empty image URL no load starts, and the image from a previous bind stays.
        if (!TextUtils.isEmpty(right.imageUrl)) {
            ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(right.imageUrl))
                    .resize(-1, -1)
                    .intoImageView(iconView);
        }

        // Unlike the image, an empty text hides its view, so no stale text remains from a previous
        // bind.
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
}
