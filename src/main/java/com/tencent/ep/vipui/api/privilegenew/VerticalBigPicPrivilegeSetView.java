/*
 * Shows every right of a set as a PrivilegeRightView in a horizontally scrolling row with no
 * scroll bar. init places a horizontal LinearLayout inside a HorizontalScrollView added to the
 * inherited contentLayout. bind appends one view per right, spaces them, and gives each its own
 * click handler that notifies the listener and reports the tap.
 */
package com.tencent.ep.vipui.api.privilegenew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.util.DisplayUtils;

import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;

import vip.pay.PrivilegeRightView;
import vip.pay.PrivilegeSetView;
import vip.pay.core.StatHelper;

import java.util.ArrayList;
import java.util.List;

public class VerticalBigPicPrivilegeSetView extends PrivilegeSetView {

    private static final String TAG = "VIP-" + VerticalBigPicPrivilegeSetView.class.getSimpleName();

    private Context hostContext;

    /**
     * Row inside the scroll view that bind appends the right views to.
     */
    private LinearLayout container;

    public VerticalBigPicPrivilegeSetView(Context context) {
        super(context);
        init(context);
    }

    public VerticalBigPicPrivilegeSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerticalBigPicPrivilegeSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        hostContext = context;

        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(hostContext);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);

        container = new LinearLayout(hostContext);
        container.setOrientation(LinearLayout.HORIZONTAL);
        horizontalScrollView.addView(container);

        contentLayout.addView(horizontalScrollView);

    }

    @Override
    public void bind(final PrivilegeSet set, final PrivilegeActionListener listener) {
        super.bind(set, listener);

        List<PrivilegeRight> rights = set.rights;
        // 检查一下数据的合法性
        if(rights == null || rights.size() == 0){
            // 不合法，隐藏不展示
            setVisibility(View.GONE);
            return;
        }

        // i tracks the position used to pick the edge margins: 6dp on each side between views,
        // widened to 12dp at the outer ends. With three rights the left/right margins are 12/6,
        // 6/6 and 6/12, and a lone right gets 12 on both sides.
        int i = 0;
        for (final PrivilegeRight right : set.rights) {
            PrivilegeRightView rightView = new PrivilegeRightView(hostContext);
            rightView.bind(right);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = DisplayUtils.dip2px(hostContext, 6);
            layoutParams.rightMargin = DisplayUtils.dip2px(hostContext, 6);

            if(i == 0){
                layoutParams.leftMargin = DisplayUtils.dip2px(hostContext, 12);
            }
            if(i == set.rights.size() - 1){
                layoutParams.rightMargin = DisplayUtils.dip2px(hostContext, 12);
            }

            container.addView(rightView, layoutParams);
            i++;

            // Each handler captures its own right, so the listener and the report get that right's
            // title and id whatever its position.
            rightView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRightClick(set, right);

                    ArrayList<String> params = new ArrayList<>();
                    params.add(right.title);
                    params.add(""+right.rightId);
                    StatHelper.reportParams(277969, params);
                }
            });
        }
    }
}
