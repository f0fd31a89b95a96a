// Stand-in for the feeds SDK's pre-laid-out text view (com.tencent.ep.feeds.ui.view.widget.statictext.StaticTextView): a plain TextView.
package com.tencent.ep.feeds.ui.view.widget.statictext;

import android.content.Context;
import android.widget.TextView;

public class StaticTextView extends TextView {
    public StaticTextView(Context context) {
        super(context);
    }
}
