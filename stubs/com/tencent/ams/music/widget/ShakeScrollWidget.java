// Stand-in for the AMS music widget library's shake-to-scroll ad widget (com.tencent.ams.music.widget.ShakeScrollWidget, shrunk members): a container with its button (k) and inner layout (l); no sensor is read here.
package com.tencent.ams.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShakeScrollWidget extends RelativeLayout {
    /** The button, the layout inside it, the guide view, the text, the button size and the id texts are placed left of. */
    protected RelativeLayout k;
    protected RelativeLayout l;
    protected AutoGuideShakeScrollView d;
    protected TextView h;
    protected int y;
    protected int s = View.NO_ID;
    private final ShakeScrollConfig config;

    public ShakeScrollWidget(Context context) {
        this(context, (ShakeScrollConfig) null);
    }

    public ShakeScrollWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShakeScrollWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        config = new ShakeScrollConfig();
        setupViews(context);
    }

    public ShakeScrollWidget(Context context, ShakeScrollConfig config) {
        super(context);
        this.config = config == null ? new ShakeScrollConfig() : config;
        setupViews(context);
    }

    public ShakeScrollConfig getConfig() {
        return config;
    }

    /** Adds view to parent with params. */
    protected void v(ViewGroup parent, View view, ViewGroup.LayoutParams params) {
        if (parent != null && view != null && view.getParent() == null) {
            parent.addView(view, params);
        }
    }

    /** Creates the button and its inner layout. */
    protected void o(Context context) {
        RelativeLayout button = new RelativeLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, y);
        params.addRule(ALIGN_PARENT_BOTTOM);
        v(this, button, params);
        k = button;
        l = button;
    }

    /** Adds the shake icon; none without a sensor. */
    protected void s(Context context) {
    }

    /** Adds the guide without the dashed circle. */
    protected void n(Context context, ViewGroup parent) {
    }

    /** Adds the title text. */
    protected void r(Context context, ViewGroup parent) {
    }

    protected int getTextMarginLeft() {
        return 0;
    }

    protected void hideCircleView() {
    }

    protected void addAutoGuideView(Context context) {
    }

    protected void addTextView(Context context, ViewGroup parent) {
    }

    protected void setupViews(Context context) {
        o(context);
    }

    public void release() {
    }
}
