/*
 * A deprecated two-line subtitle view inflated from a layout, whose setters apply one typeface or
 * one color to both lines at once. Both text views are looked up once in the constructor, so the
 * layout must define tv1 and tv2.
 */
package com.tencent.gallerymanager.ui.main.moment.abandon;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

@Deprecated
public class SubTitleView extends LinearLayout {
    private TextView tv1, tv2;

    public SubTitleView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.moment_cloud_sub_title_ly, this);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
    }

    public void setTextType(Typeface typeface) {
        tv1.setTypeface(typeface);
        tv2.setTypeface(typeface);
    }

    public void setTextColor(int color) {
        tv1.setTextColor(color);
        tv2.setTextColor(color);
    }
}
