// Stand-in for the old UI library's resource access (com.tencent.qqpimsecure.uilib.frame.ResourceHelper): the app's resources.
package com.tencent.qqpimsecure.uilib.frame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;
import android.widget.TextView;

public class ResourceHelper {
    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id, context.getTheme());
    }

    public static Drawable getDrawableById(Context context, int id) {
        return getDrawable(context, id);
    }

    public static Drawable loadDrawable(Context context, int id) {
        return getDrawable(context, id);
    }

    public static Drawable getResourceDrawable(Context context, int id) {
        return getDrawable(context, id);
    }

    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id, context.getTheme());
    }

    public static int getColorById(Context context, int id) {
        return getColor(context, id);
    }

    public static int getResourceColor(Context context, int id) {
        return getColor(context, id);
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    public static CharSequence getText(Context context, int id) {
        return context.getText(id);
    }

    public static void setButtonDrawable(CompoundButton button, int id) {
        button.setButtonDrawable(getDrawable(button.getContext(), id));
    }

    public static void applyTextStyle(Context context, TextView view, int styleId) {
        view.setTextAppearance(styleId);
    }
}
