/*
 * An ad container that forwards refreshAd to the SubCommonAD passed to setSubCommonAD, so the
 * parent can refresh whichever child style it wraps.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.e.tg.nativ.widget.NativeAdContainer;
import com.tencent.base.ad.view.SubCommonAD;

public class APIADParentView extends NativeAdContainer implements SubCommonAD {

    private SubCommonAD subCommonAD;

    public APIADParentView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    public APIADParentView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public APIADParentView(Context context) {
        super(context);
    }

    @Override
    public void refreshAd() {
        // Until setSubCommonAD has been called, a refresh does nothing instead of failing.
        if (subCommonAD != null) {
            subCommonAD.refreshAd();
        }
    }

    public void setSubCommonAD(SubCommonAD subCommonAD) {
        this.subCommonAD = subCommonAD;
    }
}
