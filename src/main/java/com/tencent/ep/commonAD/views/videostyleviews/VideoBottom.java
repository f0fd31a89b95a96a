/*
 * Fills an existing bottom bar. bindData finds the title, description, icon and button children by
 * their ViewIds ids, sets the two texts, loads the thumbnail into the icon with rounded corners
 * and center crop, and passes the call-to-action text to the ADBtn. The constructors only call
 * super, so these children must already exist, for example from an inflated layout. Otherwise
 * findViewById returns null and the first use throws.
 */
package com.tencent.ep.commonAD.views.videostyleviews;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ad.common.ViewIds;
import com.tencent.ad.base.service.ServiceCenter;
import com.tencent.ad.base.service.api.image.ImageLoader;
import com.tencent.ep.commonAD.views.ADBtn;

public class VideoBottom extends RelativeLayout {

    private ADBtn button;

    public VideoBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoBottom(Context context) {
        super(context);
    }

    public void bindData(String thumbImageUrl, String title, String desc, String cta) {
        TextView titleview = (TextView) findViewById(ViewIds.title);
        TextView descview = (TextView) findViewById(ViewIds.desc);
        titleview.setText(title);
        descview.setText(desc);
        ImageLoader imageLoader = ServiceCenter.get(ImageLoader.class);
        ImageView appIcon = (ImageView) findViewById(ViewIds.img_icon);
        imageLoader.load(Uri.parse(thumbImageUrl))
                .resize(-1, -1)
                .roundCorner()
                .centerCrop()
                .into(appIcon);
        button = (ADBtn) findViewById(ViewIds.btn_common);
        button.setCta(cta);
    }

}
