/*
 * Panel of configurable titles, four icon-and-text rows, a guide line and three buttons (cancel,
 * select and close) that forward to one DetentionListener. initViews inflates the layout and wires
 * the buttons. bind then copies each non-empty DetentionConfig field into its view and loads icons
 * through the ImageLoader service. The listener can be set by bind, by setSelectListener or
 * through the public field, and clicks do nothing while it is null.
 */
package com.tencent.ep.vipui.api.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.service.ServiceManager;
import app.sdk.core.common.service.contract.image.ImageLoader;

import com.tencent.gallerymanager.util.DisplayUtils;

import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.ViewIds;

import com.tencent.ep.vipui.impl.view.RoundImageView;

import vip.detention.DetentionConfig;
import vip.pay.core.VipManager;

public class DetentionView extends LinearLayout {
    private RoundImageView roundBgView;
    /**
     * The caller's own context, not the resolved one. It is used to turn dp into pixels in
     * initViews and bind.
     */
    private Context context;
    private Button cancelButton;
    private Button selectButton;

    private TextView title1View;
    private TextView title2View;
    private ImageView image1View;
    private TextView message1View;
    private ImageView image2View;
    private TextView message2View;
    private ImageView image3View;
    private TextView message3View;
    private ImageView image4View;
    private TextView message4View;
    private TextView guideView;

    public DetentionListener listener;


    public DetentionView(Context context) {
        super(context);
        initViews(context);

    }

    private void initViews(Context context) {
        VipManager vipManager = VipManager.getInstance();
        View view = LayoutInflater.from(vipManager.resolveContext(context)).inflate(LayoutIds.epvip_layout_detention, null);
        addView(view);
        roundBgView = (RoundImageView) view.findViewById(ViewIds.round_bg);
        // Rounds only the top corners of the background image, by 2 dp.
        roundBgView.setRoundCorner(DisplayUtils.dipToPx(context, 2), RoundImageView.CornerPosition.TOP);
        this.context = context;
        cancelButton = view.findViewById(ViewIds.cancel);
        // Each button reads listener at click time, so taps before bind or setSelectListener are
        // ignored instead of throwing.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        selectButton = view.findViewById(ViewIds.select);
        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect();
                }
            }
        });
        View closeButton = view.findViewById(ViewIds.close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.close();
                }
            }
        });
        // These lookups search this view's own tree. They find the inflated children only because
        // addView has already run; placed above it, they would return null.
        title1View = (TextView) findViewById(ViewIds.title1);
        title2View = (TextView) findViewById(ViewIds.title2);
        image1View = (ImageView) findViewById(ViewIds.img1);
        message1View = (TextView) findViewById(ViewIds.msg1);
        image2View = (ImageView) findViewById(ViewIds.img2);
        message2View = (TextView) findViewById(ViewIds.msg2);
        image3View = (ImageView) findViewById(ViewIds.img3);
        message3View = (TextView) findViewById(ViewIds.msg3);
        image4View = (ImageView) findViewById(ViewIds.img4);
        message4View = (TextView) findViewById(ViewIds.msg4);
        guideView = (TextView) findViewById(ViewIds.guide);
    }

    /**
     * A null config or listener returns before anything changes, so the old listener and texts
     * stay in place.
     */
    public void bind(DetentionConfig config, DetentionListener listener) {
        if (config == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        this.listener = listener;
        // Each text is written only when its config value is non-empty. An empty or null field
        // keeps the layout's default text, or whatever an earlier bind set.
        if (!TextUtils.isEmpty(config.detentionTitle)) {
            title1View.setText(config.detentionTitle);
        }
        if (!TextUtils.isEmpty(config.detentionSubTitle)) {
            title2View.setText(config.detentionSubTitle);
        }
        if (!TextUtils.isEmpty(config.detentionDoc1)) {
            message1View.setText(config.detentionDoc1);
        }
        if (!TextUtils.isEmpty(config.detentionDoc2)) {
            message2View.setText(config.detentionDoc2);
        }
        if (!TextUtils.isEmpty(config.detentionDoc3)) {
            message3View.setText(config.detentionDoc3);
        }
        if (!TextUtils.isEmpty(config.detentionDoc4)) {
            message4View.setText(config.detentionDoc4);
        }
        if (!TextUtils.isEmpty(config.detentionGuide)) {
            guideView.setText(config.detentionGuide);
        }
        if (!TextUtils.isEmpty(config.rejectBtn)) {
            cancelButton.setText(config.rejectBtn);
        }
        if (!TextUtils.isEmpty(config.payBtn)) {
            selectButton.setText(config.payBtn);
        }

        // Icons are loaded by URI and resized to 40 by 40 dp. An empty icon field leaves that
        // image view untouched.
        if (!TextUtils.isEmpty(config.detentionIcon1)) {
            ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(config.detentionIcon1)).resize(DisplayUtils.dipToPx(context, 40), DisplayUtils.dipToPx(context, 40)).intoImageView(image1View);
        }
        if (!TextUtils.isEmpty(config.detentionIcon2)) {
            ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(config.detentionIcon2)).resize(DisplayUtils.dipToPx(context, 40), DisplayUtils.dipToPx(context, 40)).intoImageView(image2View);
        }
        if (!TextUtils.isEmpty(config.detentionIcon3)) {
            ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(config.detentionIcon3)).resize(DisplayUtils.dipToPx(context, 40), DisplayUtils.dipToPx(context, 40)).intoImageView(image3View);
        }
        if (!TextUtils.isEmpty(config.detentionIcon4)) {
            ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(config.detentionIcon4)).resize(DisplayUtils.dipToPx(context, 40), DisplayUtils.dipToPx(context, 40)).intoImageView(image4View);
        }

    }

    /**
     * Replaces the listener without touching any text. Passing null turns all three buttons into
     * no-ops.
     */
    public void setSelectListener(DetentionListener selectListener) {
        listener = selectListener;
    }


    /**
     * Each method matches one button: cancel, select and the close view.
     */
    public interface DetentionListener {
        void cancel();

        void onSelect();

        void close();
    }

    /**
     * Both constructors run initViews, so every view field is set before bind is called.
     */
    public DetentionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
}
