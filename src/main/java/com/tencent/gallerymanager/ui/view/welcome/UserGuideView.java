package com.tencent.gallerymanager.ui.view.welcome;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 引导页的一页：一张图、一行标题和一行副标题。
 */
public class UserGuideView extends LinearLayout {
    public UserGuideView(Context context, String tag, int imageRes, int titleRes, int subTitleRes) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        ImageView image = new ImageView(context);
        image.setImageResource(imageRes);
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        title.setText(titleRes);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setGravity(Gravity.CENTER);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView subTitle = new TextView(context);
        subTitle.setText(subTitleRes);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        subTitle.setGravity(Gravity.CENTER);
        addView(subTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
