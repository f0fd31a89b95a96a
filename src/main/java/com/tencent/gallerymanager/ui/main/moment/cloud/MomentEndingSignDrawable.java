/*
 * Builds the closing overlay of a moment video, sized to the full screen rectangle for the given
 * rotation. initView inflates either a signature layout with a sized text line (style 1) or a
 * logo-only layout, and onFrame then fades the shared logo root in during the first part of the
 * element's progress.
 */
package com.tencent.gallerymanager.ui.main.moment.cloud;

import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.moment.MomentScreenUtil;
import com.tencent.gallerymanager.ui.main.moment.drawable.ViewElement;
import com.tencent.gallerymanager.ui.main.moment.view.FixTextView;

public class MomentEndingSignDrawable extends ViewElement {
    private int rotation;
    private int signStyle;
    private View logoRootView;//成片标签 logo
    private String sign;
    private FixTextView signTextView;// 签名


    public MomentEndingSignDrawable(Context context, int rotation, String sign, int signStyle) {
        super(context);
        this.rotation = rotation;
        this.signStyle = signStyle;
        this.sign = sign;


        // Position and target size get separate RectF copies of the screen rectangle, so changing
        // one never moves the other.
        RectF r = MomentScreenUtil.getScreenRect(rotation);
        RectF dst = new RectF(r);

        setPosition(dst);
        setTargetSize(new RectF(dst));
    }


    @Override
    protected void initView() {
        switch (signStyle) {
            case 1:
                LayoutInflater.from(elementConfig.context).inflate(R.layout.moment_ending_sign, this);
                logoRootView = findViewById(R.id.moment_ending_log_root);
                signTextView = (FixTextView) findViewById(R.id.tv_sign);
                signTextView.setText(sign);
                // Text size is set before the width is measured below, so the width matches the
                // size in use: 18 for rotation 0, 22 for every other rotation.
                if (rotation == 0) {
                    signTextView.setTextSize(18);
                } else {
                    signTextView.setTextSize(22);
                }
                int width = (int) signTextView.getPaint().measureText(sign);
                // Signs of six characters or fewer get 20 extra pixels of width; a seven-character
                // sign gets exactly its measured width.
                width += sign.length() > 6 ? 0 : 20;
                signTextView.getLayoutParams().width = width;
                signTextView.updateLayout();
                break;
            default:
                LayoutInflater.from(elementConfig.context).inflate(R.layout.moment_ending_logo, this);
                logoRootView = findViewById(R.id.moment_ending_log_root);
                break;
        }
    }

    @Override
    protected void onFrame(int frame) {
        float percent = getProgress(frame);
        // Alpha ramps linearly to full over the first 40% of progress: 0.2 gives 0.5, and 0.4 or
        // later gives 1.0.
        if (percent < 0.4f) {
            percent *= 2.5f;
        } else {
            percent = 1.0f;
        }

        logoRootView.setAlpha(percent);

    }

}
