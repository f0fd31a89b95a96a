/*
 * Builds a vertical item view: a RelativeLayout that stacks a large background image under an
 * icon, followed by a one-line gray caption. setRight fills the caption and icon from a
 * PrivilegeRight, and setViewConfig resizes the images and restyles the caption. Both work on the
 * views created in initViews, which every constructor calls.
 */
package vip.pay;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.service.ServiceManager;
import app.sdk.core.common.service.contract.image.ImageLoader;
import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;

public class PrivilegeItemView extends LinearLayout{
    private final static String TAG = "VIP-"+PrivilegeItemView.class.getSimpleName();
    
    private Context            context;
    private ImageView bigImage;
    private ImageView          iconImage;
    private TextView titleText;
    private RelativeLayout container;

    public PrivilegeItemView(Context context) {
        super(context);

        initViews(context);
    }

    public PrivilegeItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        
        initViews(context);
    }

    public PrivilegeItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        initViews(context);
    }

    /**
     * 初始化界面
     */
    private void initViews(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        
        container = new RelativeLayout(this.context);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Adds 8dp above and below the image area; setViewConfig may replace the bottom value.
        params.setMargins(0, DisplayUtils.dpToPx(this.context, 8), 0, DisplayUtils.dpToPx(this.context, 8));
        addView(container, params);
        
        bigImage = new ImageView(context);
        container.addView(bigImage);
        
        iconImage = new ImageView(context);
        // 40dp is only the starting icon size; setViewConfig overwrites both width and height.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(this.context, 40), DisplayUtils.dpToPx(this.context, 40));
        rlp.addRule(RelativeLayout.END_OF);
        container.addView(iconImage, rlp);
        
        titleText = new TextView(context);
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTextSize(12);
        // The color string is black with alpha 0x80, about half transparent.
        titleText.setTextColor(Color.parseColor("#80000000"));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(titleText, params);
    }

    /**
     * An empty title or icon URL leaves the previous text or image in place.
     */
    public void setRight(PrivilegeRight right) {
        if(!TextUtils.isEmpty(right.title)) {
            titleText.setText(right.title);
        }
        if(!TextUtils.isEmpty(right.iconUrl)) {
            ServiceManager.getService(ImageLoader.class)
            .loadUri(Uri.parse(right.iconUrl))
            .resize(-1, -1)
            .intoImageView(iconImage);
        }
    }

    /**
     * size and bottomMargin go straight into layout params, so they are pixels, while textSize
     * goes through setTextSize and is in sp.
     */
    public void setViewConfig(ViewConfig viewConfig) {
        int iconSize = 0;
        if(!TextUtils.isEmpty(viewConfig.imageUrl)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
            params.height = params.width = viewConfig.size;
            if(viewConfig.bottomMargin != 0) {
                params.bottomMargin = viewConfig.bottomMargin;
            }
            container.setLayoutParams(params);
            bigImage.setVisibility(View.VISIBLE);
            ServiceManager.getService(ImageLoader.class)
            .loadUri(Uri.parse(viewConfig.imageUrl))
            .resize(viewConfig.size, viewConfig.size)
            .intoImageView(bigImage);
            // Example: size 120px on a 3x-density screen gives an icon of 120 - 30 = 90px, smaller
            // than the big image behind it.
            iconSize = viewConfig.size - DisplayUtils.dpToPx(this.context, 10); // 图标尺寸小点
        }
        
        // Also reached with an image URL when size equals exactly 10dp: the subtraction gives 0,
        // the big image is hidden and the icon takes the full size.
        if(iconSize == 0) {
            bigImage.setVisibility(View.GONE);
            iconSize = viewConfig.size;
        }
        
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) iconImage.getLayoutParams();
        params2.width = params2.height = iconSize;
        // Centers the icon over the big image within the container.
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconImage.setLayoutParams(params2);
        
        if(viewConfig.textSize > 0) {
            titleText.setTextSize(viewConfig.textSize);
        }
        if(!TextUtils.isEmpty(viewConfig.textColor)) {
            // parseColor throws IllegalArgumentException for a string it cannot read.
            titleText.setTextColor(Color.parseColor(viewConfig.textColor));
        }
    }

    /**
     * Styling for setViewConfig; zero or empty fields keep the defaults, except size, which is
     * always applied to the icon.
     */
    public static class ViewConfig {
        public String imageUrl;
        public int size;
        public int textSize;
        public String textColor;
        public int bottomMargin;
    }
}
