/*
 * Fills a big-image ad layout: title, description, icon and call-to-action button come from the
 * arguments or from a NativeUnifiedADData. The large image is loaded only after the first layout
 * pass, so its size can follow the view's measured width. addCloseView places a
 * CommonADAndCloseView in the top area, and setMixADEventListener later wires that view's close
 * button. This means addCloseView must run before setMixADEventListener. The ad stored by setData
 * receives negative feedback when the ad is closed.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.tg.nativ.NativeUnifiedADData;
import com.tencent.base.ad.AdDebug;
import com.tencent.ad.common.ViewIds;
import com.tencent.ad.common.SensorType;
import com.tencent.base.ad.view.SubCommonAD;
import com.tencent.ad.base.service.ServiceCenter;
import com.tencent.ad.base.service.api.image.ImageLoader;
import com.tencent.gallerymanager.util.DensityUtil;

public class BigImageStyle extends FrameLayout implements SubCommonAD {

    public static String TAG = "CommonAD-BigImageStyle";

    CommonADAndCloseView adCloseView;
    private Context context;
    private ImageView bigImageView;
    RelativeLayout topArea;

    private NativeUnifiedADData adData;

    public BigImageStyle(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        setContext(context);
    }

    public BigImageStyle(Context context, AttributeSet attr) {
        super(context, attr);
        setContext(context);
    }

    public BigImageStyle(Context context) {
        super(context);
        setContext(context);
    }

    @Override
    public void refreshAd() {
        // Asks the call-to-action button to redraw its state; the layout is expected to contain
        // the btn_common view.
        ADBtn adBtn = findViewById(ViewIds.btn_common);
        adBtn.updateState();
    }

    public void addCloseView(CommonADAndCloseView adCloseView) {
        this.adCloseView = adCloseView;

        // The close view is pinned to the top-right corner of top_area, with a 5dp margin
        // converted to pixels for the current screen density.
        topArea = (RelativeLayout) findViewById(ViewIds.top_area);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int padding = DensityUtil.dip2px(context, 5);
        layoutParams.topMargin = padding;
        layoutParams.rightMargin = padding;
        topArea.addView(this.adCloseView, layoutParams);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void bindAdContent(String iconUrl, final String bigUrl, String text1, String text2, final int picW,
            final int picH, String cta) {
        TextView title = (TextView) findViewById(ViewIds.title);
        title.setText(text1);
        TextView desc = (TextView) findViewById(ViewIds.desc);
        desc.setText(text2);

        // One loader from ServiceCenter serves both the icon and the deferred big image, which is
        // why it is final and captured by the listener.
        final ImageLoader builder = ServiceCenter.get(ImageLoader.class);
        ImageView icon = (ImageView) findViewById(ViewIds.img_icon);
        // 加载图标
        builder.load(Uri.parse(iconUrl)).resize(-1, -1).centerCrop().build().into(icon);
        bigImageView = (ImageView) findViewById(ViewIds.img_big);
        if (AdDebug.enabled) {
            String iconLog = "iconUrl:" + iconUrl;
            String bigLog = "bigUrl:" + bigUrl;
            String text1Log = "text1:" + text1;
            String text2Log = "text2:" + text2;
            String picWLog = "picW:" + picW;
            String picHLog = "picH:" + picH;
            String ctaLog = "cta:" + cta;
        }

        // The measured width is 0 before layout, so the big image is loaded in a global-layout
        // callback rather than right away.
        bigImageView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, because global layout fires again on
                        // every relayout and the image should load only once.
                        bigImageView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        // Height keeps the picture's aspect ratio at the measured width. For
                        // example, width 1080 with picW 1280 and picH 720 gives h = 1080*720/1280
                        // = 607 after integer division. When picW is 0, both sides fall back to
                        // -1, the same pair the icon load uses, which also avoids dividing by
                        // zero.
                        int w = picW != 0 ? bigImageView.getMeasuredWidth() : -1;
                        int h = picW != 0 ? (w * picH) / picW : -1;
                        if (AdDebug.enabled) {
                            String hLog = "h:" + h;
                            String wLog = "w:" + w;
                        }
                        builder.load(Uri.parse(bigUrl)).resize(w, h).centerCrop().build().into(bigImageView);
                    }
                });

        ADBtn adBtn = findViewById(ViewIds.btn_common);
        adBtn.setCta(cta);
    }

    /**
     * Binds the ad's fields and then gives the button the ad data before updateState, so the
     * button's state reflects this ad.
     */
    public void setData(NativeUnifiedADData adData) {
        bindAdContent(adData.getIconUrl(), adData.getImgUrl(),
                adData.getTitle(),
                adData.getDesc(), adData.getPictureWidth(), adData.getPictureHeight(), adData.getCTAText());
        ADBtn adBtn = findViewById(ViewIds.btn_common);
        adBtn.setNativeUnifiedADData(adData);
        adBtn.updateState();
        // Kept so that the close handler can report negative feedback for this ad.
        this.adData = adData;
    }

    public void setMixADEventListener(final SensorType listener) {
        // adCloseView is set only by addCloseView, so that must already have run. On close, the
        // listener is notified first; negativeFeedback is sent only when a listener was given and
        // setData has stored an ad.
        adCloseView.setCloseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClose(v);
                    if (adData != null) {
                        adData.negativeFeedback();
                    }
                }
            }
        });
    }
}
