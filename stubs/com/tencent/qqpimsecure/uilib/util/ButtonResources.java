// Stand-in for the old UI library's button label factory (com.tencent.qqpimsecure.uilib.util.ButtonResources): labels in
// the app's context, styled by name when the app has the style, else by colour.
package com.tencent.qqpimsecure.uilib.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

import common.foundation.platform.app.base.context.AppContextHolder;

public class ButtonResources {
    private static TextView label(int color, float sizeSp) {
        Context context = AppContextHolder.context;
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextColor(color);
        view.setTextSize(sizeSp);
        return view;
    }

    public static TextView createTextView(String styleName) {
        TextView view = label(styleName != null && styleName.endsWith("White") ? Color.BLACK : Color.WHITE, 16);
        int style = TextStyles.getStyleId(styleName);
        if (style != -1) {
            view.setTextAppearance(style);
        }
        return view;
    }

    public static TextView createToolbarColorTextView() {
        return label(Color.WHITE, 16);
    }

    public static TextView createToolbarWhiteTextView() {
        return label(Color.BLACK, 16);
    }

    public static TextView createDisabledTextView() {
        return label(AppContextHolder.context.getResources().getColor(R.color.uilib_disable, null), 16);
    }

    public static TextView createDisabledLargeTextView() {
        return label(AppContextHolder.context.getResources().getColor(R.color.uilib_disable, null), 18);
    }
}
