/*
 * A RelativeLayout whose measured height is always set to the full pixel height of the default
 * display, whatever limit its parent passes in; the width spec is passed through unchanged.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class NoCompressRelativeLayout extends RelativeLayout {
    public NoCompressRelativeLayout(Context context) {
        super(context);
    }

    public NoCompressRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public NoCompressRelativeLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * Queries the window service for the default display's metrics on every measure pass and
     * returns its height in pixels.
     */
    private int getScreenHeight() {
        WindowManager window = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * An EXACTLY spec makes RelativeLayout take the given size as its own height, so a smaller
     * AT_MOST or an UNSPECIFIED parent limit is replaced.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //If anything try to compress the height, don't allow it
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(getScreenHeight(), MeasureSpec.EXACTLY));
    }
}
