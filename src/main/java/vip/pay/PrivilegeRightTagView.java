/*
 * A horizontal tag row showing a 20 by 20 icon followed by a single-line, end-ellipsized caption
 * at text size 10. bind copies a PrivilegeRight's title into the caption and loads its icon
 * through the ImageLoader service. It skips the load when the icon URL equals the last one
 * requested.
 */
package vip.pay;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.service.ServiceManager;
import app.sdk.core.common.service.contract.image.ImageLoader;
import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;

/**
 * 权益标签点
 */
public class PrivilegeRightTagView extends LinearLayout {

    private static final String TAG = "VIP-" + PrivilegeRightTagView.class.getSimpleName();

    private Context context;

    private ImageView iconView;

    private TextView textView;

    /**
     * URL of the last icon load started; bind compares against it so binding the same right again
     * does not reload the image.
     */
    private String lastIconUrl;

    public PrivilegeRightTagView(Context context) {
        super(context);
        initViews(context);
    }

    public PrivilegeRightTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PrivilegeRightTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtils.dpToPx(this.context, 4);
        setPadding(0, padding, 0, padding);

        iconView = new ImageView(context);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                DisplayUtils.dpToPx(this.context, 20),
                DisplayUtils.dpToPx(this.context, 20)
                );
        lp1.rightMargin = DisplayUtils.dpToPx(this.context, 4);
        addView(iconView, lp1);

        textView = new TextView(context);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(10);
        textView.setTextColor(Color.parseColor("#FFFFE6A6"));
        addView(textView);
    }

    /**
     * right must be non-null. An empty title or icon URL leaves the previous caption or icon in
     * place, which shows through when the view is reused.
     */
    public void bind(PrivilegeRight right) {
        if (!TextUtils.isEmpty(right.title)) {
            textView.setText(right.title);
        }

        if (!TextUtils.isEmpty(right.iconUrl)) {
            if (TextUtils.isEmpty(lastIconUrl) || !lastIconUrl.equals(right.iconUrl)) {
                // 图标地址变化时才重新加载
                ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(right.iconUrl))
                        .resize(-1, -1)
                        .intoImageView(iconView);
                // Recorded as soon as the load is started, so a later bind with the same URL skips
                // the load whatever its outcome.
                lastIconUrl = right.iconUrl;
            }
        }
    }
}
