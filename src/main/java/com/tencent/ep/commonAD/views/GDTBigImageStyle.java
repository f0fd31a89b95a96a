/*
 * Fills a big-image ad layout from arguments or a NativeUnifiedADData, setting two text fields,
 * loading the icon, and loading the large image once the first layout pass has measured it. Unlike
 * BigImageStyle, the close control is the layout's own ad_close view, and closing only notifies
 * the listener.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.tg.nativ.NativeUnifiedADData;
import com.tencent.ad.common.ViewIds;
import com.tencent.ad.common.SensorType;
import com.tencent.base.ad.view.SubCommonAD;
import com.tencent.ad.base.service.ServiceCenter;
import com.tencent.ad.base.service.api.image.ImageLoader;

public class GDTBigImageStyle extends LinearLayout implements SubCommonAD {
    private ImageView bigImageView;

    public GDTBigImageStyle(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    public GDTBigImageStyle(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public GDTBigImageStyle(Context context) {
        super(context);
    }

    @Override
    public void refreshAd() {
        // The layout must contain btn_common; refreshing only updates that button's state.
        ADBtn adBtn = findViewById(ViewIds.btn_common);
        adBtn.updateState();
    }

    public void bindAdContent(String iconUrl, final String bigUrl, String text1, String text2, final int picW,
            final int picH, String cta) {
        TextView title = (TextView) findViewById(ViewIds.title);
        title.setText(text1);
        TextView desc = (TextView) findViewById(ViewIds.desc);
        desc.setText(text2);

        final ImageLoader builder = ServiceCenter.get(ImageLoader.class);
        ImageView icon = (ImageView) findViewById(ViewIds.img_icon);
        // 加载图标
        builder.load(Uri.parse(iconUrl)).resize(-1, -1).centerCrop().build().into(icon);
        bigImageView = (ImageView) findViewById(ViewIds.img_big);
        // Loading waits for global layout because the measured width is 0 until then. The listener
        // unregisters itself so that later relayouts do not reload the image.
        bigImageView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        bigImageView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        // This keeps the picture's aspect ratio at the measured width; for
                        // example, 720 wide with picW 1280 and picH 720 gives 720*720/1280 = 405.
                        // When picW is 0, both values become -1, which skips the division.
                        int w = picW != 0 ? bigImageView.getMeasuredWidth() : -1;
                        int h = picW != 0 ? (w * picH) / picW : -1;
                        builder.load(Uri.parse(bigUrl)).resize(w, h).centerCrop().build().into(bigImageView);
                    }
                });

        ADBtn adBtn = findViewById(ViewIds.btn_common);
        adBtn.setCta(cta);
    }

    /**
     * The ad data is handed to the button before updateState, so the button reflects this ad.
     * Nothing is stored on this view for later use.
     */
    public void setData(NativeUnifiedADData adData) {
        bindAdContent(adData.getIconUrl(), adData.getImgUrl(),
                adData.getDesc(),
                adData.getTitle(), adData.getPictureWidth(), adData.getPictureHeight(), adData.getCTAText());
        ADBtn adBtn = findViewById(ViewIds.btn_common);
        adBtn.setNativeUnifiedADData(adData);
        adBtn.updateState();
    }

    public void setMixADEventListener(final SensorType listener) {
        // The close handler is attached to ad_close from this view's own layout. A null listener
        // is accepted, and a click then does nothing.
        final View closeView = findViewById(ViewIds.ad_close);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClose(closeView);
                }
            }
        });
    }

}
