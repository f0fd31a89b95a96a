/*
 * A privilege-set row whose right area shows the first two rights of a set side by side, with a
 * "+" text view between them. getRightAreaView builds the row and keeps the views in fields that
 * bind later configures, so bind needs the row built first. Sets with fewer than two rights hide
 * the row. Clicking either item passes the set and that item's right to the listener.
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
 * 特权集映射--2个水平模式
 */

public class CompareHorizontalTwoSetView extends PrivilegeSetItemView {

    private static final String TAG = "VIP-" + CompareHorizontalTwoSetView.class.getSimpleName();

    public CompareHorizontalTwoSetView(Context context) {
        super(context);
        init(context);
    }

    public CompareHorizontalTwoSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CompareHorizontalTwoSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

    }
    private PrivilegeItemView firstView;
    private PrivilegeItemView secondView;
    private TextView plusView;

    @Override
    protected View getRightAreaView() {
        LinearLayout linearLayout = new LinearLayout(context2);
        //设置右侧距离16dp
        linearLayout.setPadding(0, 0, DisplayUtils.dp2px(context2, 16), 0);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        firstView = new PrivilegeItemView(context2);
        //计算一半宽度
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        linearLayout.addView(firstView, lp);

        plusView = new TextView(context2);
        plusView.setText("+");
        plusView.setTextSize(16);
        plusView.setGravity(Gravity.CENTER);
        linearLayout.addView(plusView);

        //计算一半宽度
        secondView = new PrivilegeItemView(context2);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.weight = 1;
        linearLayout.addView(secondView, lp2);

        return linearLayout;
    }

    @Override
    public void bind(final PrivilegeSet privilegeSet, final PrivilegeActionListener listener) {
        super.bind(privilegeSet, listener);
        // A null list or fewer than two rights hides the row; rights after index 1 are not shown.
        if (privilegeSet.rights == null || privilegeSet.rights.size() < 2) {
            setVisibility(View.GONE);
            return;
        }

        // Uses the same item styling as the three-item row: 30 dp size, 4 dp bottom margin,
        // size-10 text and the set's imageUrl, shared by both views.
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
        plusView.setTextColor(Color.parseColor("#FFFFE6A6"));

        // Index 0 and index 1 are each used both for the displayed right and in the matching click
        // callback.
        firstView.setViewConfig(itemViewConfig);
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
    }
}
