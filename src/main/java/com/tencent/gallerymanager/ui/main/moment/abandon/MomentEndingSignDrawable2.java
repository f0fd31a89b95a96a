/*
 * Draws the closing logo or signature of a moment video as an inflated view that fades in. The
 * constructor records the options and sets the target size to the SD rectangle of the size level.
 * inflateLayout builds either the plain logo layout or the sign layout carrying the label.
 * onFrameSelected then sets the root's alpha from the frame's time progress.
 */
package com.tencent.gallerymanager.ui.main.moment.abandon;

import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.moment.VideoSizes;
import com.tencent.gallerymanager.ui.main.moment.drawable.ViewDrawable;
import com.tencent.gallerymanager.ui.main.moment.view.FixTextView;

@Deprecated
public class MomentEndingSignDrawable2 extends ViewDrawable {

    private View logoRoot;
    private FixTextView signText;
    private int sizeLevel;
    private int logoType;
    private String signLabel;


    public MomentEndingSignDrawable2(Context context, int sizeLevel, String signLabel, int logoType) {
        // The unit rectangle passed up is only a starting position; the target size is replaced
        // right after with the SD rectangle.
        super(context, new RectF(0, 0, 1, 1), sizeLevel);
        this.sizeLevel = sizeLevel;
        this.logoType = logoType;
        this.signLabel = signLabel;
        RectF sd = new RectF(VideoSizes.getSdRect(sizeLevel));
        setTargetSize(new RectF(sd));
    }


    @Override
    protected void inflateLayout() {
        if (logoType != 1 ) {
            LayoutInflater.from(playerConfig.context).inflate(R.layout.moment_ending_logo, this);
            logoRoot = findViewById(R.id.moment_ending_log_root);
        } else {
            LayoutInflater.from(playerConfig.context).inflate(R.layout.moment_ending_sign, this);
            logoRoot = findViewById(R.id.moment_ending_log_root);
            signText = (FixTextView) findViewById(R.id.tv_sign);
            signText.setText(signLabel);
            if (sizeLevel == 0) {
                signText.setTextSize(18f);
            } else {
                signText.setTextSize(22f);
            }
            // Text width is padded by 20 pixels only for labels of six characters or fewer. For
            // example, a 4-character label measuring 80 gets width 100, while an 8-character label
            // measuring 160 stays 160. signLabel must be non-null here, since its length is read.
            int extraW = 20;
            int textW = (int) signText.getPaint().measureText(signLabel);
            if (signLabel.length() > 6) {
                extraW = 0;
            }
            signText.getLayoutParams().width = textW + extraW;
            signText.layoutChars();
        }
    }


    @Override
    protected void onFrameSelected(int frameCount) {
        float logoVisibility;
        float timeProgress = getTimeProgress(frameCount);
        // 前40% 渐显
        if (timeProgress < 0.4) {
            // Scaling by 2.5 maps progress 0 to 0.4 onto alpha 0 to 1; for example, 0.2 gives 0.5,
            // so there is no jump where the else branch takes over.
            logoVisibility = timeProgress * 2.5f;
        } else {
            logoVisibility = 1;
        }
        logoRoot.setAlpha(logoVisibility);
    }


}
