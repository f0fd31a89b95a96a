/*
 * Shows a dialog, sliding in from the bottom, that lists eleven VIP benefits as tabs over a
 * ViewPager, with two buttons that hand off to a BottomBuyVipDialog. init inflates the view, fills
 * three parallel lists (titles, page views, tab views), wires listeners, then binds the pager and
 * tabs. That order matters because the adapter and custom tabs read those lists. mCurrentBenefit
 * follows the selected tab and is sent with each purchase report.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.tencent.ep.vipui.api.SkinManager;
import com.tencent.ep.vipui.api.page.PayConfig;
import com.tencent.ep.vipui.impl.view.EpBaseDialog;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;

import java.util.ArrayList;
import java.util.List;

public class BenefitDetailPage extends EpBaseDialog {

  private Activity mContext;

  private LinearLayout backView;

  private ImageView benefitPageClose;

  private TabLayout mBenefitPageTabLayout;

  private AutoHeightViewPager mBenefitPageViewPager;

  /**
   * Index i of mTitleList, mViewList and mTitleViewList describes the same benefit, so the three
   * lists must stay the same length.
   */
  private List<String> mTitleList = new ArrayList<>();

  private List<View> mViewList = new ArrayList<>();

  private List<View> mTitleViewList = new ArrayList<>();

  /**
   * Title of the benefit last selected, or last requested through getPageTitle; null until either
   * happens.
   */
  private String mCurrentBenefit;

  private TextView buyVipButton;

  private TextView buySVipButton;

  private BottomBuyVipDialog mVipDialog;

  private BottomBuyVipDialog mSVipDialog;

  private OnOpenButtonClickListener mOnOpenButtonClickListener;

  /**
   * Read by both buy buttons when tapped, so setPayConfig must be called before a purchase button
   * is used.
   */
  private PayConfig mPayConfig;

  public BenefitDetailPage(@NonNull Activity context) {
    super(context);
    init(context);
  }

  private void init(Activity context) {
    mContext = context;
    // Inflates through the context SkinManager returns for the activity, so the layout resolves
    // resources from the current skin.
    View mRootView = LayoutInflater.from(SkinManager.getInstance().getSkinContext(context))
        .inflate(R.layout.my_epvip_center_benefit_detail_view, null);
    setContentView(mRootView);
    backView = mRootView.findViewById(R.id.benefit_detail_background);
    benefitPageClose = mRootView.findViewById(R.id.benefit_page_close);
    mBenefitPageTabLayout = mRootView.findViewById(R.id.benefit_page_tab_layout);
    mBenefitPageViewPager = mRootView.findViewById(R.id.benefit_page_viewpager);
    buyVipButton = mRootView.findViewById(R.id.buy_vip_button);
    buySVipButton = mRootView.findViewById(R.id.buy_svip_button);

    addBenefitDetailPageItem();
    addEventListener();
    initView();
  }

  private void initView() {

    mBenefitPageTabLayout.setupWithViewPager(mBenefitPageViewPager);

    mBenefitPageViewPager.setAdapter(new PagerAdapter() {

      @Override
      public int getCount() {
        return mViewList.size();
      }

      @Override
      public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
      }

      @NonNull
      @Override
      public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Pages are the prebuilt views from mViewList, added and removed rather than recreated;
        // the view itself is the key that isViewFromObject compares.
        View view = mViewList.get(position);
        container.addView(view);
        return view;
      }

      @Override
      public void destroyItem(@NonNull ViewGroup container, int position,
          @NonNull Object object) {
        container.removeView((View) object);
      }

      @Nullable
      @Override
      public CharSequence getPageTitle(int position) {
        // Asking for a title also records it as current, so the value can follow whichever title
        // the tab layout last read.
        mCurrentBenefit = mTitleList.get(position);
        return mTitleList.get(position);
      }

    });

    // Replaces tab labels with the matching BenefitTitleListItem views; a missing tab ends
    // initView here, before the selection listener below is added.
    for (int i = 0; i < mTitleViewList.size(); i++) {
      TabLayout.Tab tab = mBenefitPageTabLayout.getTabAt(i);
      if (tab == null)
        return;
      tab.setCustomView(mTitleViewList.get(i));
    }

    mBenefitPageTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        BenefitTitleListItem titleListItem = (BenefitTitleListItem) tab.getCustomView();
        if (titleListItem != null)
          titleListItem.setIndicatorVisibility(true);
        // Keeps the pager and mCurrentBenefit in step with a tapped tab; the item's indicator is
        // switched on here and off in onTabUnselected.
        mBenefitPageViewPager.setCurrentItem(tab.getPosition());
        mCurrentBenefit = mTitleList.get(tab.getPosition());
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        BenefitTitleListItem titleListItem = (BenefitTitleListItem) tab.getCustomView();
        if (titleListItem != null)
          titleListItem.setIndicatorVisibility(false);
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        BenefitTitleListItem titleListItem = (BenefitTitleListItem) tab.getCustomView();
        if (titleListItem != null)
          titleListItem.setIndicatorVisibility(true);
      }
    });

  }

  private void addBenefitDetailPageItem() {
    mTitleList.add("云空间");
    mTitleList.add("空间共享");
    mTitleList.add("视频原画质");
    mTitleList.add("共享相册");
    mTitleList.add("云端回收站");
    mTitleList.add("AI写真");
    mTitleList.add("会员模板");
    mTitleList.add("去广告");
    mTitleList.add("会员皮肤");
    mTitleList.add("自动备份");
    mTitleList.add("安全云");

    // Each title gets one page view and one tab view built from the same string, which keeps the
    // three lists aligned.
    for (int i = 0; i < mTitleList.size(); i++) {
      String benefit = mTitleList.get(i);
      BenefitDetailPageItem item = new BenefitDetailPageItem(mContext, benefit);
      mViewList.add(item);
      BenefitTitleListItem titleItem = new BenefitTitleListItem(mContext, benefit);
      mTitleViewList.add(titleItem);
    }

  }

  private void addEventListener() {

    backView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    benefitPageClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    buyVipButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // The listener runs before this page is dismissed and before the purchase dialog is built.
        if (mOnOpenButtonClickListener != null)
          mOnOpenButtonClickListener.onClick();
        dismiss();

        ReportFacade.reportWithParam(85221, mCurrentBenefit);

        // Passes 0 with the primary product; the SVIP button below passes 1 with the extra
        // product.
        mVipDialog = new BottomBuyVipDialog(mContext, 0, mPayConfig.getPrimaryProduct());
        // Closing the purchase dialog shows this page again, then calls stopDoraemon on the
        // purchase dialog.
        mVipDialog.setOnDismissListener(new OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            show();
            mVipDialog.dismiss();
            mVipDialog.stopDoraemon();
          }
        });
        mVipDialog.updateProductList();
        mVipDialog.show();
      }
    });

    buySVipButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        if (mOnOpenButtonClickListener != null)
          mOnOpenButtonClickListener.onClick();
        dismiss();

        ReportFacade.reportWithParam(85219, mCurrentBenefit);

        mSVipDialog = new BottomBuyVipDialog(mContext, 1, mPayConfig.getExtraProduct());
        mSVipDialog.setOnDismissListener(new OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            show();
            mSVipDialog.dismiss();
            mSVipDialog.stopDoraemon();
          }
        });
        mSVipDialog.updateProductList();
        mSVipDialog.show();
      }
    });

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // With no window, the slide-from-bottom animation is skipped and the dialog is otherwise
    // unchanged.
    Window window = this.getWindow();
    if (window == null)
      return;
    window.setWindowAnimations(R.style.dialog_animation_from_bottom);
  }

  /**
   * Matches the exact title text. Example: "去广告" is at index 7, so tab 7 is selected and
   * onTabSelected moves the pager there. No match leaves the current tab unchanged.
   */
  public void setDefaultBenefit(String benefit) {
    for (int i = 0; i < mTitleList.size(); i++) {
      if (mTitleList.get(i).equals(benefit)) {
        if (mBenefitPageTabLayout.getTabAt(i) != null) {
          mBenefitPageTabLayout.getTabAt(i).select();
        }
      }
    }
  }

  public void setOnOpenButtonClickListener(OnOpenButtonClickListener listener) {
    mOnOpenButtonClickListener = listener;
  }

  public void setPayConfig(PayConfig payConfig) {
    mPayConfig = payConfig;
  }

  interface OnOpenButtonClickListener {

    void onClick();
  }

}
