/*
 * Builds a clickable block headed by a centered title flanked by two thin divider lines, inside a
 * vertical content column that subclasses extend through the protected contentLayout. Every
 * constructor runs initLayout after the superclass constructor, which creates the column and then
 * the title row. bindPrivilegeSet fills the title, starts exposure detection inherited from
 * ExposureDetectView, and installs a click listener. When the detector reports full visibility, it
 * sends one statistics report for the set and one for each contained right; a click hands the set
 * to the caller's listener and then sends its own report.
 */
package com.tencent.ep.vipui.impl.privilegenew;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.framework.core.common.util.PushLogger;
import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.ep.vipui.BuildConfig;
import vip.pay.core.StatHelper;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.ep.vipui.api.privilegenew.OnPrivilegeSetClickListener;
import com.tencent.ep.vipui.impl.view.exposure.ExposureDetectView;

import java.util.ArrayList;

public class BasePrivilegeSetView extends ExposureDetectView {

    public static final String TAG = "VIP-" + BasePrivilegeSetView.class.getSimpleName();
    /**
     * Stored by initLayout before initRow runs, so initRow can build its child views with it.
     */
    private Context context;
    /**
     * Vertical column whose first child is the title row; subclasses append their own views below
     * it.
     */
    protected LinearLayout contentLayout;
    private LinearLayout rowLayout;
    private TextView titleView;

    public BasePrivilegeSetView(Context context) {
        super(context);
        initLayout(context);
    }

    /**
     * Must run after contentLayout exists, since the row is appended to it; it is called only from
     * initLayout. The row wraps its content and is centered horizontally, with 12dp above and
     * below.
     */
    private void initRow() {
        rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        rowLayoutParams.topMargin = DensityUtil.dip2px(context, 12f);
        rowLayoutParams.bottomMargin = DensityUtil.dip2px(context, 12f);
        contentLayout.addView(rowLayout, rowLayoutParams);

        View left = new View(context);
        left.setBackgroundColor(Color.parseColor("#33000000"));
        // Each divider is 80dp wide and 0.67dp tall, converted to pixels, giving a hairline on
        // either side of the title.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 80f), DensityUtil.dip2px(context, 0.67f));
        rowLayout.addView(left, leftParams);

        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#FF151515"));
        titleView.setTextSize(14f);
        // If the medium sans-serif typeface cannot be created, the title keeps its default
        // typeface, and only debug builds print the error.
        try {
            Typeface Bold = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            titleView.setTypeface(Bold);
        } catch (Throwable e) {
            if (BuildConfig.DEBUG) {
                e.printStackTrace();
            }
        }
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = DensityUtil.dip2px(context, 8f);
        titleParams.rightMargin = DensityUtil.dip2px(context, 8f);
        rowLayout.addView(titleView, titleParams);

        View right = new View(context);
        right.setBackgroundColor(Color.parseColor("#33000000"));
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 80f), DensityUtil.dip2px(context, 0.67f));
        rowLayout.addView(right, rightParams);
    }

    /**
     * Collapses only the title row with GONE, so the row takes no space; the view itself and
     * anything a subclass added to contentLayout stay visible.
     */
    public void hide() {
        rowLayout.setVisibility(GONE);
    }

    private void initLayout(Context context) {
        this.context = context;
        contentLayout = new LinearLayout(this.context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout);
        initRow();
    }

    /**
     * A null set returns at once, so no title, exposure detection or click listener is set up.
     * Each call with a set starts detection again and replaces the click listener.
     */
    public void bindPrivilegeSet(final PrivilegeSet set, final OnPrivilegeSetClickListener callback) {
        if (set == null) {
            return;
        }

        startDetection(new ExposureDetectView.ExposureListener() {
            @Override
            public void onFullVisible() {
                PushLogger.log(TAG, "曝光" + set.title);
                ArrayList<String> arr = new ArrayList<>();
                arr.add(set.title);
                arr.add(set.id + "");
                // Reports the set's title and then its id under event 277965; the id becomes a
                // string through concatenation.
                StatHelper.reportParams(277965, arr);
                if (BuildConfig.DEBUG) {
                    PushLogger.log(TAG, "EMID_Secure_PremiumCenter_VipPlus_PrivilegeGather_Show:" + arr.toString());
                }
                // Rights are reported only when hasRights() allows it. Each right gets its own new
                // list holding its title and id, reported under event 277966.
                if (set.hasRights()) {
                    for (PrivilegeRight privilegeRight : set.rights) {
                        arr = new ArrayList<>();
                        arr.add(privilegeRight.title);
                        arr.add(privilegeRight.id + "");
                        StatHelper.reportParams(277966, arr);
                        if (BuildConfig.DEBUG) {
                            PushLogger.log(TAG, "EMID_Secure_PremiumCenter_VipPlus_Privilege_Show:" + arr.toString());
                        }
                    }
                }
            }

            @Override
            public void onPartialVisible() {

            }
        }, 200);
        // An empty or null title leaves whatever text the title view already shows.
        if (!TextUtils.isEmpty(set.title)) {
            titleView.setText(set.title);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before the click report is sent under event 277968
                // with the set's title and id.
                callback.onPrivilegeSetClick(set);
                ArrayList<String> arr = new ArrayList<>();
                arr.add(set.title);
                arr.add(set.id + "");
                StatHelper.reportParams(277968, arr);
                if (BuildConfig.DEBUG) {
                    PushLogger.log(TAG, "EMID_Secure_PremiumCenter_VipPlus_PrivilegeGather_Click:" + arr.toString());
                }
            }
        });
    }

    public BasePrivilegeSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public BasePrivilegeSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }
}
