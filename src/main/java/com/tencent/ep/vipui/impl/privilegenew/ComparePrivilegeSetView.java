/*
 * Extends the titled set block with a comparison banner: a background image stretched to full
 * width, overlaid by a horizontal row. The row's left column holds two small text lines, and its
 * right area holds a view supplied by the subclass. Construction runs the base layout first and
 * then this class's initLayout, which appends the banner to the inherited contentLayout below the
 * title row. bindPrivilegeSet lets the base class bind the title, exposure and click handling,
 * then loads the background and fills the two texts, enlarging every ASCII digit of the primary
 * text.
 */
package com.tencent.ep.vipui.impl.privilegenew;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.gallerymanager.util.ScreenUtils;
import app.service.ServiceManager;
import app.sdk.core.common.service.contract.image.ImageLoader;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.ep.vipui.api.privilegenew.OnPrivilegeSetClickListener;

abstract public class ComparePrivilegeSetView extends BasePrivilegeSetView {
    /**
     * A separate copy of the context, because the base class keeps its own field private; it is
     * set at the start of initLayout, before any view is built.
     */
    protected Context context2;
    private FrameLayout rightAreaLayout;
    private TextView primaryTextView;
    private TextView secondaryTextView;
    private ImageView iconView;
    private static final String TAG = "VIP-" + ComparePrivilegeSetView.class.getSimpleName();

    public ComparePrivilegeSetView(Context context) {
        super(context);
        initLayout(context);
    }

    /**
     * Runs after the base class constructor has created contentLayout, so the banner lands below
     * the title row. The 12dp horizontal padding is applied to this view itself.
     */
    private void initLayout(Context context) {
        this.context2 = context;

        this.setPadding(DensityUtil.dip2px(this.context2, 12f), 0, DensityUtil.dip2px(this.context2, 12f), 0);

        // FrameLayout stacks its children, so the image added first sits behind the text row added
        // after it.
        FrameLayout frameLayout = new FrameLayout(context2);
        contentLayout.addView(frameLayout);

        iconView = new ImageView(this.context2);
        iconView.setMaxHeight(ScreenUtils.getScreenHeight());
        iconView.setMaxWidth(ScreenUtils.getScreenWidth());
        iconView.setAdjustViewBounds(true);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Full width with wrapped height; adjustViewBounds lets the image's aspect ratio set the
        // banner height, capped at the screen size.
        FrameLayout.LayoutParams iconViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout.addView(iconView, iconViewLayoutParams);

        LinearLayout linearLayout = new LinearLayout(context2);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        frameLayout.addView(linearLayout);

        LinearLayout LeftLayout = new LinearLayout(context2);
        LeftLayout.setOrientation(LinearLayout.VERTICAL);
        LeftLayout.setGravity(Gravity.CENTER);

        primaryTextView = new TextView(context2);
        primaryTextView.setTextColor(Color.parseColor("#FF2E374D"));
        primaryTextView.setTextSize(10f);
        primaryTextView.setEllipsize(TextUtils.TruncateAt.END);
        primaryTextView.setSingleLine();
        LinearLayout.LayoutParams primaryTextViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LeftLayout.addView(primaryTextView, primaryTextViewLayoutParams);

        secondaryTextView = new TextView(context2);
        secondaryTextView.setTextColor(Color.parseColor("#FF2E374D"));
        secondaryTextView.setTextSize(10f);
        secondaryTextView.setEllipsize(TextUtils.TruncateAt.END);
        secondaryTextView.setSingleLine();
        LinearLayout.LayoutParams secondaryTextViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LeftLayout.addView(secondaryTextView, secondaryTextViewLayoutParams);

        // A width of 0 with weights 84 and 228 splits the row's width in that ratio. Of 312 parts,
        // the left column gets 84 (about 27%) and the right area gets 228 (about 73%).
        LinearLayout.LayoutParams LeftLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        LeftLayoutParams.weight = 84f;
        linearLayout.addView(LeftLayout, LeftLayoutParams);

        rightAreaLayout = new FrameLayout(context2);
        // getRightAreaView is called during construction, before the concrete subclass's own field
        // initializers and constructor body have run. Implementations must therefore build their
        // view without relying on their instance fields.
        rightAreaLayout.addView(getRightAreaView());
        // 32dp of left padding keeps the right area's content away from the text column.
        rightAreaLayout.setPadding(DensityUtil.dip2px(context2, 32f), 0, 0, 0);
        LinearLayout.LayoutParams rightAreaLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightAreaLayoutParams.weight = 228f;
        linearLayout.addView(rightAreaLayout, rightAreaLayoutParams);


    }

    /**
     * Supplies the single view placed in the right area; it is called once, from initLayout.
     */
    abstract protected View getRightAreaView();

    @Override
    public void bindPrivilegeSet(PrivilegeSet set, OnPrivilegeSetClickListener callback) {
        // The base call binds the title, exposure reporting and click handling before the banner
        // fields are applied.
        super.bindPrivilegeSet(set, callback);
        // Each field is applied only when non-empty, so a missing background, primary text or
        // secondary text leaves that view's previous content.
        if (!TextUtils.isEmpty(set.backgroundUrl)) {
            ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(set.backgroundUrl)).resize(-1, -1).intoImageView(iconView);
        }
        if (!TextUtils.isEmpty(set.primaryText)) {
            primaryTextView.setText(enlargeDigits(set.primaryText));
        }
        if (!TextUtils.isEmpty(set.secondaryText)) {
            secondaryTextView.setText(set.secondaryText);
        }
    }

    /**
     * Enlarges each ASCII digit '0'-'9' to 20dp, converted to pixels for AbsoluteSizeSpan. Other
     * characters keep the 10sp size. For "Save 30%", only '3' and '0' are enlarged. Full-width
     * digits are not matched. text must be non-null.
     */
    public SpannableStringBuilder enlargeDigits(String text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                // Each span covers exactly one character, [i, i+1). For "Save 30%", spans sit at
                // 5..6 and 6..7. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from
                // growing the span.
                ssb.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(context2, 20f)), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

    public ComparePrivilegeSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public ComparePrivilegeSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }
}
