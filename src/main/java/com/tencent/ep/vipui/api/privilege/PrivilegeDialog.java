/*
 * Shows a centered dialog with a ViewPager of an AppModel's privileges, opened at a given
 * position, with a row of dot indicators beneath it. The constructor only stores its arguments and
 * sizes the dots; onCreate builds the window, pager, adapter and close button. Each time a page
 * becomes selected, the dialog reports the config title and that privilege's id under a report ID
 * chosen by the model type, then redraws the dots. The adapter gets a DismissListener so its pages
 * can close the dialog.
 */
package com.tencent.ep.vipui.api.privilege;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.VipDrawableIds;
import com.tencent.ep.vipui.res.ViewIds;
import com.tencent.gallerymanager.util.DisplayUtils;

import app.privilege.config.AppModel;
import com.tencent.ep.vipui.api.page.VIPCenterConfig;
import com.tencent.ep.vipui.impl.view.EpBaseDialog;

import vip.pay.PrivilegePagerAdapter;
import vip.pay.core.StatHelper;
import vip.pay.core.VipManager;

import java.util.ArrayList;

/**
 * 特权弹窗
 */
public class PrivilegeDialog extends EpBaseDialog {
    public static final String TAG = "VIP-" + PrivilegeDialog.class.getSimpleName();
    protected Activity mContext;
    private int mIndicatorMargin;
    private int mIndicatorWidth;
    private int mIndicatorHeight;
    private int mIndicatorSelectedHeight;
    private int mIndicatorSelectedWidth;
    private ViewPager mViewPager;
    private LinearLayout mIndicatorLayout;
    private int mPosition;
    private AppModel mAppModel;
    private PrivilegePagerAdapter mAdapter;
    private VIPCenterConfig.DownloadService mDownloadService;

    private PrivilegeConfig mConfig;

    /**
     * position must be a valid index into model.privileges, because onCreate calls
     * privileges.get(position) and throws otherwise.
     */
    public PrivilegeDialog(Activity context, int position, AppModel model, PrivilegeConfig config) {
        super(context);
        mContext = context;
        mPosition = position;
        mAppModel = model;
        mConfig = config;
        // All dot sizes derive from one 6 dp value: if dp2px gives 12 px, the margin is 6, an
        // unselected dot is 12 by 12 and the selected dot is 24 by 12.
        int indicatorWidth = DisplayUtils.dp2px(context, 6);
        mIndicatorMargin = indicatorWidth / 2;
        mIndicatorWidth = indicatorWidth;
        mIndicatorHeight = mIndicatorWidth;
        mIndicatorSelectedWidth = mIndicatorHeight * 2;
        mIndicatorSelectedHeight = mIndicatorHeight;
    }

    /**
     * Removes and recreates every dot rather than updating them, so it must only run once
     * mIndicatorLayout has been found.
     */
    private void showIndicator(int position) {
        mIndicatorLayout.removeAllViews();

        LinearLayout.LayoutParams lpSelect = new LinearLayout.LayoutParams(
                mIndicatorSelectedWidth, mIndicatorSelectedHeight);
        lpSelect.setMargins(mIndicatorMargin, 0, mIndicatorMargin, 0);
        LinearLayout.LayoutParams lpUnSelect = new LinearLayout.LayoutParams(mIndicatorWidth,
                mIndicatorHeight);
        lpUnSelect.setMargins(mIndicatorMargin, 0, mIndicatorMargin, 0);
        // Creates one dot per privilege, so an empty list leaves the row empty; only the dot at
        // position gets the wider params and the other drawable.
        for (int i = 0; i < mAppModel.privileges.size(); i++) {
            ImageView indicator = new ImageView(mContext);
            if (i == position) {
                indicator.setImageResource(VipDrawableIds.epvip_gray_radius);
                mIndicatorLayout.addView(indicator, lpSelect);
            } else {
                indicator.setImageResource(VipDrawableIds.epvip_white_radius);
                mIndicatorLayout.addView(indicator, lpUnSelect);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window is centered, spans the full width with no horizontal decor padding, has a
        // fully transparent decor background, and wraps its content height.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        int hPadding = DisplayUtils.dp2px(mContext, 0);
        dialogWindow.getDecorView().setPadding(hPadding, 0, hPadding, 0);
        dialogWindow.getDecorView().setBackgroundColor(0x00000000);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        View rootView = LayoutInflater.from(VipManager.getInstance()
                .resolveContext(mContext)).inflate(LayoutIds.epvip_layout_privilege_dialog, null);

        mViewPager = rootView.findViewById(ViewIds.viewpager);
        mAdapter = new PrivilegePagerAdapter(mContext, mAppModel, new PrivilegeConfig.DismissListener() {
            @Override
            public void dismiss() {
                PrivilegeDialog.this.dismiss();
            }
        }, mConfig);

        // Keeps up to three pages on each side of the current one alive, so nearby pages are not
        // rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mAdapter);
        // The page is set before the change listener is added, so this first selection fires no
        // onPageSelected; the report below is made by hand for it instead.
        mViewPager.setCurrentItem(mPosition);
        // The cast needs the pager's parent in the inflated layout to be a LinearLayout. The
        // height is written before setContentView, so the first layout already uses it: 430 dp
        // with a title, 382 dp without.
        LinearLayout.LayoutParams vpParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
        if (mConfig.showTitle) {
            vpParams.height = DisplayUtils.dp2px(mContext, 430);
        } else {
            vpParams.height = DisplayUtils.dp2px(mContext, 382);
        }

        ArrayList<String> extra1 = new ArrayList<>();
        extra1.add(mConfig.title);
        extra1.add(String.valueOf(mAppModel.privileges.get(mPosition).id));
        // 按类型选择上报ID
        int pageID1 = 0;
        // Types 3, 30 and 1 each map to one ID; any other type leaves 0 and nothing is reported.
        // onPageSelected repeats the same mapping, so the two must change together.
        if (mAppModel.type == 3) {
            pageID1 = 276325;
        } else if (mAppModel.type == 30) {
            pageID1 = 276334;
        } else if (mAppModel.type == 1) {
            pageID1 = 276316;
        }
        if (pageID1 > 0) {
            StatHelper.reportParams(pageID1, extra1);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ArrayList<String> extra = new ArrayList<>();
                extra.add(mConfig.title);
                extra.add(String.valueOf(mAppModel.privileges.get(position).id));
                int pageID = 0;
                if (mAppModel.type == 3) {
                    pageID = 276325;
                } else if (mAppModel.type == 30) {
                    pageID = 276334;
                } else if (mAppModel.type == 1) {
                    pageID = 276316;
                }
                if (pageID > 0) {
                    StatHelper.reportParams(pageID, extra);
                }

                // Only a position inside the privileges list redraws the dots.
                if (position >= 0 && position < mAppModel.privileges.size()) {
                    showIndicator(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Must be found before showIndicator runs just below and before any swipe reaches
        // onPageSelected, since both draw into it.
        mIndicatorLayout = rootView.findViewById(ViewIds.indicator_layout);
        showIndicator(mPosition);
        rootView.findViewById(ViewIds.close_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivilegeDialog.this.dismiss();
            }
        });

        // Touches outside do not close the dialog; the dialog's own dismiss calls come from the
        // close icon and from the adapter's DismissListener.
        setCanceledOnTouchOutside(false);
        super.setContentView(rootView);
    }


}
