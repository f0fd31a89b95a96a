/*
 * Two stacked subtitle lines that always receive the same shadow, color and typeface, each with
 * its own text, plus a frame window for when the subtitle is shown.
 */
package com.tencent.gallerymanager.ui.main.moment.cloud;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

public class SubTitleView extends LinearLayout {
    private TextView textView1;
    private TextView textView2;
    /**
     * Frame window filled by setTime; duration is derived from the two ends rather than set on its
     * own.
     */
    protected int startFrame;
    protected int endFrame;
    protected int duration;

    public SubTitleView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.moment_cloud_sub_title_ly, this);
        textView1 = (TextView) findViewById(R.id.tv1);
        textView2 = (TextView) findViewById(R.id.tv2);
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        textView1.setShadowLayer(radius, dx, dy, color);
        textView2.setShadowLayer(radius, dx, dy, color);

    }

    public void setTextColor(int color) {
        textView1.setTextColor(color);
        textView2.setTextColor(color);
    }

    public void setTextType(Typeface typeface) {
        textView1.setTypeface(typeface);
        textView2.setTypeface(typeface);
    }

    public void setText(String msg1, String msg2) {
        textView1.setText(msg1);
        textView2.setText(msg2);
    }

    public void setTime(int startFrame, int endFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        // Duration is the frame count between the two ends, e.g. start 30 and end 90 give 60;
        // nothing keeps end after start, so a reversed pair gives a negative value.
        duration = this.endFrame - this.startFrame;

    }

}
