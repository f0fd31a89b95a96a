// Stand-in for the splash SDK's ad call-to-action button (com.tencent.ep.splashAD.adpublic.AdButtonView), root of ad_button_view.
package com.tencent.ep.splashAD.adpublic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ep.splashAD.R;

public class AdButtonView extends LinearLayout {
    public AdButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        ((TextView) findViewById(R.id.button_text)).setText(text);
    }
}
