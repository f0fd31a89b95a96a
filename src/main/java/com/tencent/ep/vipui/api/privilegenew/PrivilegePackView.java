/*
 * Builds the card for a privilege pack: a header row with title, subtitle and a fixed details
 * button, followed by one PrivilegeSetView per set. The constructor lays out the header inside
 * contentLayout. bindPack fills in the text, appends set views made by PrivilegeSetViewFactory,
 * starts exposure detection and makes the whole card clickable. Subclasses add their own views to
 * contentLayout in their constructors, after this class's initView has run, so those views sit
 * between the header and the set views added by bindPack.
 */
package com.tencent.ep.vipui.api.privilegenew;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.framework.core.common.util.PushLogger;
import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.ep.vipui.res.VipDrawableIds;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.ep.vipui.impl.view.exposure.ExposureDetectView;

import vip.pay.PrivilegeSetView;
import vip.pay.core.StatHelper;
import vip.pay.core.VipManager;

import java.util.ArrayList;

public class PrivilegePackView extends ExposureDetectView {

    public static final String TAG = "VIP-" + PrivilegePackView.class.getSimpleName();

    private Context context;

    private TextView titleView;

    private TextView subtitleView;


    /**
     * Protected so subclasses can reach it; GiftGridNPrivilegePackView hides it in bindPack.
     */
    protected TextView rightButton;

    /**
     * Vertical column that holds the header first, then whatever subclasses and bindPack append.
     */
    protected LinearLayout contentLayout;

    public PrivilegePackView(Context context) {
        super(context);
        initView(context);
    }

    public PrivilegePackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        contentLayout = new LinearLayout(this.context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout);

        setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_card_common_bg));
        setPadding(DisplayUtils.dip2px(this.context, 6),0, DisplayUtils.dip2px(this.context, 6), DisplayUtils.dip2px(this.context, 33));

        LinearLayout topLayout = new LinearLayout(this.context);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLayout.setPadding(DisplayUtils.dip2px(this.context, 12), DisplayUtils.dip2px(this.context, 12), DisplayUtils.dip2px(this.context, 12), DisplayUtils.dip2px(this.context, 5));
        topLayout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout textLayout = new LinearLayout(this.context);
        textLayout.setOrientation(LinearLayout.VERTICAL);

        // Zero width with weight 1 lets the text column take all the width left after the 72dp
        // button, so long titles ellipsize instead of pushing the button out.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        topLayout.addView(textLayout,layoutParams);

        titleView = new TextView(this.context);
        titleView.setSingleLine();
        titleView.setTextSize(16);
        // If the medium sans-serif face cannot be created, the error is swallowed and the title
        // keeps the default typeface.
        try {
            Typeface fontFaceBold = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            titleView.setTypeface(fontFaceBold);
        } catch (Throwable ignored){
        }
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.parseColor("#FF151515"));
        titleView.setPadding(0, DisplayUtils.dip2px(this.context, 3),0,0);

        LinearLayout.LayoutParams layoutParamsTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsTitle.bottomMargin = DisplayUtils.dip2px(this.context, 6);
        layoutParamsTitle.topMargin = DisplayUtils.dip2px(this.context, 8);
        textLayout.addView(titleView, layoutParamsTitle);

        subtitleView = new TextView(this.context);
        subtitleView.setSingleLine();
        subtitleView.setTextSize(12);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextColor(Color.parseColor("#80151515"));

        textLayout.addView(subtitleView);

        rightButton = new TextView(this.context);
        rightButton.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_right_text_bg));
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setTextColor(Color.parseColor("#FF8A4508"));
        rightButton.setText("权益详情");
        rightButton.setTextSize(14);
        FrameLayout.LayoutParams rightButtonParams = new FrameLayout.LayoutParams(DisplayUtils.dip2px(this.context, 72), DisplayUtils.dip2px(this.context, 30));
        topLayout.addView(rightButton, rightButtonParams);

        contentLayout.addView(topLayout);
    }

    public void bindPack(final PrivilegePack pack, final PrivilegeActionListener callback) {
        // pack.sets must be non-null. A null pack or an empty set list hides the card and binds
        // nothing else, including exposure and click handling.
        if(pack == null  || pack.sets.size() <= 0){
            setVisibility(GONE);
            return;
        }

        // 加曝光上报
        startDetection(new ExposureListener() {
            @Override
            public void onPartialVisible() {

            }

            @Override
            public void onFullVisible() {
                PushLogger.log(TAG, "曝光"+pack.title);

                ArrayList<String> params = new ArrayList<>();
                params.add(pack.title);
                params.add(""+pack.productId);
                StatHelper.reportParams(277964, params);
            }
        }, 200);

        // 标题
        if(!TextUtils.isEmpty(pack.title)){
            titleView.setText(pack.title);
        }
        // 副标题
        if(!TextUtils.isEmpty(pack.desc)){
            subtitleView.setText(pack.desc);
        }

        // Each set gets a new view from the factory by its style, appended below the header in the
        // order of pack.sets. When the pack has a single set, hide() is called on its view before
        // binding.
        for (PrivilegeSet privilegeSet : pack.sets) {
            PrivilegeSetView privilegeSetView = PrivilegeSetViewFactory.create(privilegeSet.style, context);
            if(pack.sets.size() <= 1){
                privilegeSetView.hide();
            }
            privilegeSetView.bind(privilegeSet, callback);
            contentLayout.addView(privilegeSetView);
        }

        // 点击事件
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPackClick(pack);

                ArrayList<String> params = new ArrayList<>();
                params.add(pack.title);
                params.add(""+pack.productId);
                StatHelper.reportParams(277967, params);
            }
        });
    }

}
