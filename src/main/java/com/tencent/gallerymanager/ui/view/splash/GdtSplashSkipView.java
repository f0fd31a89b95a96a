/*
 * A splash-screen skip control with two looks: a single skip text, or a layout with a skip
 * countdown and an extra info text. showWithInfo switches to the second look. setSkipTime writes
 * to whichever look is current, and clicks are routed to the optional SkipListener.
 */
package com.tencent.gallerymanager.ui.view.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

public class GdtSplashSkipView extends FrameLayout implements View.OnClickListener {

    private TextView normalSkipText;

    private LinearLayout withInfoLayout;

    private TextView skipTimeText;

    private TextView otherInfoText;

    // 0: normal skip style, 1: skip style with extra info
    private int style;

    private TextView adInfoText;

    private SkipListener skipListener;

    public interface SkipListener {
        void onOtherInfoClick();

        void onSkip();
    }

    public GdtSplashSkipView(Context context) {
        // Delegates to the two-argument constructor, which sets style 0 and inflates the layout.
        this(context, null);
    }

    private void init(Context context) {
        // attachToRoot is true, so the returned view is this frame and the lookups search its
        // children.
        View inflate = LayoutInflater.from(context).inflate(R.layout.splash_skip_view, this, true);
        this.normalSkipText = (TextView) inflate.findViewById(R.id.skip_style_normal);
        this.withInfoLayout = (LinearLayout) inflate.findViewById(R.id.skip_style_with_info);
        this.skipTimeText = (TextView) inflate.findViewById(R.id.skip_time_change_tv);
        this.otherInfoText = (TextView) inflate.findViewById(R.id.skip_other_info_tv);
        this.adInfoText = (TextView) inflate.findViewById(R.id.tv_ad_info);
        this.otherInfoText.setOnClickListener(this);
        this.skipTimeText.setOnClickListener(this);
        this.adInfoText.setOnClickListener(this);
        this.normalSkipText.setOnClickListener(this);
    }

    public GdtSplashSkipView setSkipListener(SkipListener skipListener) {
        this.skipListener = skipListener;
        return this;
    }

    /**
     * Writes the text only into the view for the current style. Call showWithInfo first, or the
     * countdown goes into the hidden normal text; style values other than 0 and 1 change nothing.
     */
    public void setSkipTime(String skipTime) {
        int currentStyle = this.style;
        if (currentStyle == 0) {
            this.normalSkipText.setText("跳过 " + skipTime);
            return;
        }
        if (currentStyle == 1) {
            this.skipTimeText.setText("跳过 " + skipTime);
        }
    }

    /**
     * Sets style to 1 and swaps the visible view, so later setSkipTime calls update skipTimeText.
     */
    public GdtSplashSkipView showWithInfo(String otherInfo) {
        this.style = 1;
        this.normalSkipText.setVisibility(View.GONE);
        this.withInfoLayout.setVisibility(View.VISIBLE);
        this.otherInfoText.setText(otherInfo);
        return this;
    }

    public GdtSplashSkipView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.style = 0;
        init(context);
    }

    @Override
    public void onClick(View view) {
        SkipListener skipListener;
        int id = view.getId();
        // Both skip views call onSkip. The other-info text calls onOtherInfoClick, and any other
        // id, including the ad info text, triggers no callback. A null listener makes every click
        // a no-op.
        if (id == R.id.skip_style_normal || id == R.id.skip_time_change_tv) {
            SkipListener skipListener2 = this.skipListener;
            if (skipListener2 != null) {
                skipListener2.onSkip();
                return;
            }
            return;
        }
        if (id == R.id.skip_other_info_tv && (skipListener = this.skipListener) != null) {
            skipListener.onOtherInfoClick();
        }
    }

    public void setAdInfo(String adInfo) {
        // Besides setting the text, this also makes the ad info view visible.
        this.adInfoText.setText(adInfo);
        this.adInfoText.setVisibility(View.VISIBLE);
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfoText.setText(otherInfo);
    }
}
