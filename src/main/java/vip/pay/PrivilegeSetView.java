/*
 * The outer view of a privilege set: a vertical content column whose first child is a centred row
 * of a thin line, the title and another thin line. bind sets the title and installs a click
 * handler that forwards the set to the PrivilegeActionListener and reports stat 277968. It also
 * starts exposure detection that, once the view is fully visible, reports stat 277965 for the set
 * and 277966 for each of its rights. Subclasses add their own content to contentLayout after the
 * row.
 */
package vip.pay;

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
import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.ep.vipui.api.privilegenew.PrivilegeActionListener;
import com.tencent.ep.vipui.impl.view.exposure.ExposureDetectView;
import vip.pay.core.StatHelper;

import java.util.ArrayList;

/**
 * 布局外层View
 */
public class PrivilegeSetView extends ExposureDetectView {

    public static final String TAG = "VIP-" + PrivilegeSetView.class.getSimpleName();

    private Context context;

    /**
     * Created in this class's constructor, so it already exists when a subclass constructor body
     * runs and adds children to it.
     */
    protected LinearLayout contentLayout; // 全部的View内容

    private LinearLayout rowLayout; // 标题+装饰线统一区域

    private TextView titleView;

    public PrivilegeSetView(Context context) {
        super(context);
        init(context);
    }

    public PrivilegeSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PrivilegeSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        contentLayout = new LinearLayout(this.context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout);
        buildViews();
    }

    private void buildViews() {
        rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The row wraps its content and is centred, so the two 80-wide lines stay beside the title
        // whatever its length.
        lp1.gravity = Gravity.CENTER_HORIZONTAL;
        lp1.topMargin = DisplayUtils.dpToPx(context, 12);
        lp1.bottomMargin = DisplayUtils.dpToPx(context, 12);
        contentLayout.addView(rowLayout, lp1);

        View lineView1 = new View(context);
        lineView1.setBackgroundColor(Color.parseColor("#33000000"));
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
                DisplayUtils.dpToPx(context, 80),
                DisplayUtils.dpToPx(context, 0.67f)
        );
        rowLayout.addView(lineView1, llp1);

        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#FF151515"));
        titleView.setTextSize(14);
        // If the medium font cannot be created, the error is swallowed and the title keeps its
        // default typeface.
        try {
            Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            titleView.setTypeface(typeface);
        } catch (Throwable throwable) {
            //donothing
        }
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lllp1.leftMargin = DisplayUtils.dpToPx(context, 8);
        lllp1.rightMargin = DisplayUtils.dpToPx(context, 8);
        rowLayout.addView(titleView, lllp1);

        View lineView2 = new View(context);
        lineView2.setBackgroundColor(Color.parseColor("#33000000"));
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
                DisplayUtils.dpToPx(context, 80),
                DisplayUtils.dpToPx(context, 0.67f)
        );
        rowLayout.addView(lineView2, llp2);
    }

    /**
     * set is captured by the exposure and click handlers, and the click handler from the latest
     * bind replaces earlier ones. listener must be non-null because the click handler calls it
     * without a check.
     */
    public void bind(PrivilegeSet set, final PrivilegeActionListener listener) {
        if (set == null) {
            return;
        }

        // 埋点
        startDetection(new ExposureListener() {
            @Override
            public void onFullVisible() {
                PushLogger.log(TAG, "曝光" + set.title);

                ArrayList<String> params = new ArrayList<>();
                params.add(set.title);
                params.add(set.id + "");
                StatHelper.reportParams(277965, params);

                // Each right gets its own 277966 report when the set becomes fully visible, the
                // same stat PrivilegeRightView sends for a single right.
                if (set.hasRights()) {
                    for (PrivilegeRight right : set.rights) {
                        ArrayList<String> params1 = new ArrayList<>();
                        params1.add(right.title);
                        params1.add(right.id + "");
                        StatHelper.reportParams(277966, params1);
                    }
                }
            }

            @Override
            public void onPartialVisible() {
            }
        }, 200);

        // An empty title keeps the previous text rather than clearing it.
        if (!TextUtils.isEmpty(set.title)) {
            titleView.setText(set.title);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSetClick(set);
                ArrayList<String> params1 = new ArrayList<>();
                params1.add(set.title);
                params1.add(set.id + "");
                StatHelper.reportParams(277968, params1);
            }
        });
    }


    /**
     * Hides only the title row with its lines; content that subclasses add to contentLayout stays
     * visible.
     */
    public void hide() {
        rowLayout.setVisibility(GONE);
    }
}
