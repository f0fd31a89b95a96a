/*
 * A privilege-set row whose right area lays out three item views in a horizontal line, separated
 * by two "+" text views. getRightAreaView builds the row and keeps the item and plus views in
 * fields; bind then configures them, so bind must run after the row is built. Sets with fewer than
 * three rights hide the row, and any rights past the third are not shown. Each item view passes
 * the set and its own right to the listener on click.
 */
package com.tencent.ep.vipui.api.privilegenew;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.util.DisplayUtils;

import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;

import vip.pay.PrivilegeSetItemView;
import vip.pay.PrivilegeItemView;

/**
 * 特权集映射--3个水平模式
 */

public class CompareHorizontalThreeSetView extends PrivilegeSetItemView {

    private static final String TAG = "VIP-" + CompareHorizontalThreeSetView.class.getSimpleName();

    public CompareHorizontalThreeSetView(Context context) {
        super(context);
        init(context);
    }

    public CompareHorizontalThreeSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CompareHorizontalThreeSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

    }

    private PrivilegeItemView firstView;
    private PrivilegeItemView secondView;
    private PrivilegeItemView thirdView;
    private TextView plusView1, plusView2;

    @Override
    protected View getRightAreaView() {
        LinearLayout linearLayout = new LinearLayout(context2);
        //设置右侧距离16dp
        linearLayout.setPadding(0, 0, DisplayUtils.dp2px(context2, 16), 0);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        firstView = new PrivilegeItemView(context2);
        linearLayout.addView(firstView);

        plusView1 = new TextView(context2);
        plusView1.setText("+");
        plusView1.setTextSize(16);
        plusView1.setGravity(Gravity.CENTER);
        // The item views wrap their content while each plus view has zero width and weight 1, so
        // the leftover width is split evenly between the two plus signs, pushing the items apart:
        // with 60 px to spare, each plus view gets 30.
        LinearLayout.LayoutParams lpPlus1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpPlus1.weight = 1;
        linearLayout.addView(plusView1, lpPlus1);

        secondView = new PrivilegeItemView(context2);
        linearLayout.addView(secondView);

        //均分剩下的宽度
        plusView2 = new TextView(context2);
        plusView2.setText("+");
        plusView2.setTextSize(16);
        plusView2.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lpPlus2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpPlus2.weight = 1;
        linearLayout.addView(plusView2, lpPlus2);

        thirdView = new PrivilegeItemView(context2);
        linearLayout.addView(thirdView);

        return linearLayout;
    }

    @Override
    public void bind(final PrivilegeSet privilegeSet, final PrivilegeActionListener listener) {
        super.bind(privilegeSet, listener);
        // A null list or fewer than three rights hides the row; a set with five rights shows only
        // indices 0 to 2.
        if (privilegeSet.rights == null || privilegeSet.rights.size() < 3) {
            setVisibility(View.GONE);
            return;
        }

        // One config object is shared by all three item views, so the same size, bottom margin,
        // text style and the set's imageUrl apply to each.
        PrivilegeItemView.ViewConfig itemViewConfig = new PrivilegeItemView.ViewConfig();
        //文字+4
        itemViewConfig.bottomMargin = DisplayUtils.dp2px(context2, 4);
        itemViewConfig.size = DisplayUtils.dp2px(context2, 30);
        //字体颜色
        itemViewConfig.textColor = "#FFFFE6A6";
        //字体大小10
        itemViewConfig.textSize = 10;
        itemViewConfig.imageUrl = privilegeSet.imageUrl;

        //配置+号颜色
        plusView2.setTextColor(Color.parseColor("#FFFFE6A6"));
        plusView1.setTextColor(Color.parseColor(itemViewConfig.textColor));

        firstView.setViewConfig(itemViewConfig);
        // Each view uses one fixed index both for the right it displays and in its click listener,
        // so what is shown and what is reported on click always match.
        firstView.setRight(privilegeSet.rights.get(0));
        firstView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightClick(privilegeSet, privilegeSet.rights.get(0));
            }
        });

        secondView.setViewConfig(itemViewConfig);
        secondView.setRight(privilegeSet.rights.get(1));
        secondView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightClick(privilegeSet, privilegeSet.rights.get(1));
            }
        });

        thirdView.setViewConfig(itemViewConfig);
        thirdView.setRight(privilegeSet.rights.get(2));
        thirdView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightClick(privilegeSet, privilegeSet.rights.get(2));
            }
        });
    }
}
