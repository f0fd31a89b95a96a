/*
 * Draws a cloud-album ending page that fades in, with either a logo-only layout or one that also
 * shows the user's signature. The constructor stores the size level, signature and layout type;
 * initView reads them to inflate and size the views, and onTimeUpdate sets the root's alpha.
 */
package com.tencent.gallerymanager.ui.main.moment.cloud;

import android.view.LayoutInflater;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.moment.drawable.ViewDrawable;
import com.tencent.gallerymanager.ui.main.moment.view.FixTextView;

/**
 * 用户签名云相册结尾页
 * <p>
 */
public class MomentEndingSignDrawable2 extends ViewDrawable {
    private View logoRoot;
    private FixTextView signText;
    private int textSizeLevel;
    private String sign;
    private int type = 0; //0 不带个性签名  1带个性签名

    @Override
    protected void initView() {
        // Any type other than 1 takes the logo-only layout, so signText stays null on that path.
        if (type != 1) {
            LayoutInflater.from(info.context).inflate(R.layout.moment_ending_logo, this);
            logoRoot = findViewById(R.id.moment_ending_log_root);
        } else {
            LayoutInflater.from(info.context).inflate(R.layout.moment_ending_sign, this);
            logoRoot = findViewById(R.id.moment_ending_log_root);
            signText = (FixTextView) findViewById(R.id.tv_sign);
            signText.setText(sign);
            if (0 == textSizeLevel) {
                signText.setTextSize(18);
            } else {
                signText.setTextSize(22);
            }
            int size = (int) signText.getPaint().measureText(sign);
            // Width is the measured text plus 20 for signatures of six characters or fewer; sign
            // must be non-null here.
            signText.getLayoutParams().width = size + (sign.length() > 6 ? 0 : 20);
            signText.adjustText();
        }
    }

    @Override
    protected void onTimeUpdate(int posInTime) {
        float p = getProgress(posInTime);
        // 前 40% 进度淡入
        float alpha = p < 0.4 ? p * 2.5f : 1f;
        // Traced: p = 0.2 gives 0.2 × 2.5 = 0.5, and any p of 0.4 or more gives full opacity 1.
        logoRoot.setAlpha(alpha);
    }

    protected MomentEndingSignDrawable2(int textSizeLevel, String sign, int type) {
        super(null);
        this.textSizeLevel = textSizeLevel;
        this.sign = sign;
        this.type = type;
    }
}
