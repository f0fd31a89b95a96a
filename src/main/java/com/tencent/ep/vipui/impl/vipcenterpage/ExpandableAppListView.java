/*
 * Builds a collapsible section: it inflates a layout with a title, an arrow and a scroll area, and
 * a tap on the title or the arrow shows or hides that area. Every constructor calls initViews, so
 * each instance gets the same view tree and starts with the expanded flag set. toggleExpand flips
 * the state and setExpand sets it from outside. Both change the arrow drawable (up when open, down
 * when closed) and the scroll area's visibility together, so the icon and the content stay in
 * step.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.ViewIds;
import com.tencent.ep.vipui.res.VipDrawableIds;
import vip.pay.core.VipManager;

public class ExpandableAppListView extends FrameLayout
{
    private static final String TAG = "VIP-" + ExpandableAppListView.class.getSimpleName();
    /**
     * Kept so later views, such as getPlusIcon's label and its dp sizes, are built against this
     * activity.
     */
    private Activity activity;

    private ImageView arrowView;
    private TextView title;
    private View scrollView;
    /**
     * Tracks whether the scroll area is shown; toggleExpand reads it to decide which way to
     * switch.
     */
    private boolean expanded;

    public ExpandableAppListView(@NonNull Activity activity, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(activity, attrs, defStyleAttr);

        initViews(activity);
    }


    public ExpandableAppListView(@NonNull Activity activity, @Nullable AttributeSet attrs)
    {
        super(activity, attrs);

        initViews(activity);
    }

    public ExpandableAppListView(@NonNull Activity activity)
    {
        super(activity);
        initViews(activity);
    }

    /**
     * When expanded, shows the down arrow and hides the area with GONE, which also frees its
     * layout space; otherwise shows the up arrow and reveals the area. The flag is updated last in
     * each branch.
     */
    private void toggleExpand()
    {
        if (expanded)
        {
            arrowView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_arrow_down));
            scrollView.setVisibility(GONE);
            expanded = false;
        }
        else
        {
            arrowView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_arrow_up));
            scrollView.setVisibility(VISIBLE);
            expanded = true;
        }
    }

    private void initViews(Activity activity)
    {
        this.activity = activity;

        // The inflater uses whatever context VipManager resolves for this activity, so the layout
        // and its resources are looked up through that context.
        Context resolvedContext = VipManager.getInstance().resolveContext(activity);

        LayoutInflater layoutInflater = LayoutInflater.from(resolvedContext);

        // With a null parent, the root's XML layout params are not applied; addView then gives it
        // the FrameLayout defaults.
        View view = layoutInflater.inflate(LayoutIds.epvip_vipplus_app_list_view, null);

        addView(view);

        title = (TextView) view.findViewById(ViewIds.app_list_title);

        // The title and the arrow share toggleExpand, so a tap on either one changes the same
        // state.
        title.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleExpand();
            }
        });

        LinearLayout layout = (LinearLayout) view.findViewById(ViewIds.app_list_container);

        scrollView = view.findViewById(ViewIds.scroll);

        arrowView = (ImageView) view.findViewById(ViewIds.app_list_arrow);
        arrowView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleExpand();
            }
        });

        new ArrayList<>();

        // Only the flag is set here, so the first tap collapses the area; the arrow image and the
        // visibility stay as the layout defines them.
        expanded = true;

    }

    /**
     * Builds a bold, centred "+" label with 10 dp of top and bottom padding, converted to pixels
     * for the activity, and a fixed text colour.
     */
    private TextView getPlusIcon()
    {
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setText("+");
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setPadding(0, DisplayUtils.dp2px(activity, 10.0F), 0, DisplayUtils.dp2px(activity, 10.0F));
        view.setTextColor(Color.parseColor("#80141414"));
        return view;
    }

    /**
     * Sets the state instead of flipping it, so a repeated call with the same value leaves the
     * view as it is; it applies the same drawable and visibility pair as toggleExpand.
     */
    public void setExpand(boolean expand)
    {
        expanded = expand;

        if(!expand)
        {
            arrowView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_arrow_down));
            scrollView.setVisibility(GONE);
        }
        else
        {
            arrowView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_arrow_up));
            scrollView.setVisibility(VISIBLE);
        }
    }
}
