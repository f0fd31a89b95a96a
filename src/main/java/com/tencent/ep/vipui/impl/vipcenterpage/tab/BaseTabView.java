/*
 * Builds and runs one tab of a VIP center page: a scrolling column that holds a header card, or a
 * two-page pager when a second account is present, plus a product selector and a bottom pay bar
 * pinned to the parent's bottom. initView builds the view tree once, in the constructor. bindTab
 * then loads a TabData, picks the current account, and wires that account's pay listener, show
 * config and pay click. setPayShowConfig restyles the pay bar and loads card button art and
 * optional animations on a background task, handing view work back to the UI thread. Scroll
 * callbacks decide when the bar shows, and each showing sends an exposure report and may start the
 * animation.
 */
package com.tencent.ep.vipui.impl.vipcenterpage.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.service.ServiceManager;
import com.tencent.base.service.api.modules.TaskService;
import app.sdk.core.common.service.contract.image.ImageLoader;
import com.tencent.base.ui.common.ThreadUtil;
import app.lifecycle.LifecycleListener;
import com.tencent.base.ui.common.lifecycle.LifecycleHelper;
import com.tencent.base.ui.view.helper.ViewVisibility;
import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.gallerymanager.util.ScreenUtils;
import app.framework.core.common.util.PushLogger;
import com.tencent.ep.vipui.BuildConfig;
import com.tencent.ep.vipui.res.ViewIds;
import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.api.SkinManager;
import vip.pay.core.StatHelper;
import com.tencent.base.vip.common.card.CardModel;
import com.tencent.base.vip.common.card.CardProvider;
import com.tencent.base.vip.common.pay.PayListener;
import com.tencent.ep.vipui.api.page.VIPCenterPage;
import com.tencent.ep.vipui.api.view.AccountInfo;
import com.tencent.ep.vipui.api.view.HeaderCard;
import com.tencent.ep.vipui.api.view.ProductSelectView;
import com.tencent.ep.vipui.api.view.ShowConfig;
import com.tencent.ep.vipui.impl.vipcenterpage.HeaderCardView;
import com.tencent.ep.vipui.impl.vipcenterpage.TabData;
import com.tencent.ep.vipui.impl.vipcenterpage.TabPageAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.DoraemonComposition;

/**
 * Also serves as the scroll listener of its own TabScrollView, so scroll offsets arrive through
 * onScroll and are passed on to any outer listener set with setOnScrollListener.
 */
public class BaseTabView extends RelativeLayout implements LifecycleListener, VIPCenterPage.VIPTabScrollListener {
  public static final String TAG = "VIP-" + BaseTabView.class.getSimpleName();
  protected Activity activity;
  protected TabScrollView scrollView;
  protected ViewPager viewPager;
  protected TabPageAdapter pageAdapter;
  protected View headerBottomView;
  protected LinearLayout contentLayout;

  protected TabData tabData;
  protected List<AccountInfo> accountInfos;
  protected LifecycleHelper lifecycleHelper;
  protected ProductSelectView productSelectView;
  protected PayListener payListener;
  protected ShowConfig showConfig;
  protected View bottomView, bottomBuyView;
  protected TextView productOpenText;
  protected View prevPageView, nextPageView;

  /**
   * Bit flags read only in bindTab. The default 0x6 has the bit tested by showMode >> 3 & 0x2
   * (value 0x10) clear, so by default no page is preselected.
   */
  protected int showMode = 0x6;
  /**
   * Last page index reported by the pager. bindTab reads the account at this index, so it has to
   * stay within the two-entry account list.
   */
  protected int currentPosition = 0;
  private ImageView btnSkinView, headerBgView;
  private HeaderCard headerCard;
  private AccountInfo currentAccount;
  private DoraemonComposition btnBgComposition;
  private DoraemonAnimationView btnBgView;
  private DoraemonComposition gjxComposition;
  private DoraemonAnimationView gjxView;
  private VIPCenterPage.VIPTabScrollListener scrollListener;
  /**
   * Set once the exposure report is sent, so each showing of the bar reports only once. Cleared
   * when the bar hides or the pager changes page.
   */
  private boolean bottomExposed = false;
  /**
   * Set when an animation start is requested before either composition has loaded. The UI-thread
   * callback in setPayShowConfig checks it and starts playback once the compositions are attached.
   */
  private boolean pendingDoraemonPlay = false;
  /**
   * doraemonScheduled is set when playback is requested and doraemonPlayed when the delayed start
   * runs. No code in this class clears either one, so onBottomVisibilityChanged starts the
   * animation at most once per view.
   */
  private boolean doraemonPlayed = false;
  private boolean doraemonScheduled = false;
  /**
   * Defaults to true, which makes onScroll return before any reference-view check, so the bar
   * stays in whatever state bindTab left it.
   */
  private boolean alwaysShowBottomPayButton = true;
  private boolean reverseOrder = false;
  /**
   * While payButtonLocked is set, onScroll stops toggling the bar and the product selector is
   * handled as it is for a paying account. forceShowProductSelect keeps the selector registered
   * with the lifecycle even then.
   */
  protected boolean payButtonLocked, forceShowProductSelect;

  /**
   * Every constructor builds the full view tree through initView, so the view fields exist before
   * any setter or bindTab is called.
   */
  public BaseTabView(@NonNull Activity context) {
    super(context);
    initView(context);
  }

  public BaseTabView(@NonNull Activity context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public BaseTabView(@NonNull Activity context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public void lockPayButton() {
    payButtonLocked = true;
  }

  public void setAlwaysShowBottomPayButton(boolean showBottomPayButton) {
    this.alwaysShowBottomPayButton = showBottomPayButton;
  }

  public void setOnScrollListener(VIPCenterPage.VIPTabScrollListener listener) {
    this.scrollListener = listener;
  }

  /**
   * Applies the pay bar style on the calling thread, then queues a background task named
   * "bottomBtn" that reads the pay cards and loads button images and animations. payListener must
   * already be set because the task reads it; bindTab and onPageSelected both set it before
   * calling here.
   */
  public void setPayShowConfig(ShowConfig config) {
    showConfig = config;
    productSelectView.setShowConfig(showConfig);
    if (showConfig != null) {
      // When the animation service wants to show in the bottom bar, the static background is
      // removed so the animation views show through. Otherwise a positive bottom background
      // resource replaces it. Both paths set the buy area to 50dp, hide the logo and make the
      // button container 80dp tall.
      if (showConfig != null && showConfig.getPayBtnDoraemonService() != null && showConfig.getPayBtnDoraemonService().showInBottom()) {
        bottomBuyView.setBackgroundDrawable(null);
        gjxView.setVisibility(View.VISIBLE);
        btnBgView.setVisibility(View.VISIBLE);
        LayoutParams layoutParams = (LayoutParams) bottomBuyView.getLayoutParams();
        layoutParams.height = DensityUtil.dip2px(activity, 50f);
        bottomView.findViewById(ViewIds.app_vip_logo).setVisibility(View.GONE);
        ((LinearLayout.LayoutParams) bottomView.findViewById(ViewIds.btn_container).getLayoutParams()).height = DensityUtil.dip2px(activity, 80f);
      } else if (showConfig.getBottomBgRes() > 0) {
        bottomBuyView.setBackgroundDrawable(SkinManager.get().getHostContext().getResources().getDrawable(showConfig.getBottomBgRes()));
        gjxView.setVisibility(View.GONE);
        btnBgView.setVisibility(View.GONE);
        LayoutParams layoutParams = (LayoutParams) bottomBuyView.getLayoutParams();
        layoutParams.height = DensityUtil.dip2px(activity, 50f);
        bottomView.findViewById(ViewIds.app_vip_logo).setVisibility(View.GONE);
        ((LinearLayout.LayoutParams) bottomView.findViewById(ViewIds.btn_container).getLayoutParams()).height = DensityUtil.dip2px(activity, 80f);
      }
      // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
      // config's text color has to be a valid color string.
      if (!TextUtils.isEmpty(showConfig.getTextColor())) {
        productOpenText.setTextColor(Color.parseColor(showConfig.getTextColor()));
      }
    }
    ServiceLocator.get(TaskService.class).addUrgentTask(new Runnable() {
      @Override public void run() {
        // Asks for three cards unless the listener reports a positive count; a count of zero or
        // less keeps 3.
        int cardCount = 3;
        if (payListener.getCardCount() > 0) {
          cardCount = payListener.getCardCount();
        }
        List<CardModel> cards = CardProvider.getCards(payListener.getPayType(), cardCount);
        CardModel card = null;
        // The first card marked selected wins. If no card is selected, no button image or text
        // color is applied.
        for (CardModel cm : cards) {
          if (cm.selected) {
            card = cm;
            break;
          }
        }
        boolean hasImgButton = false;
        if (card != null && !TextUtils.isEmpty(card.buttonImageUrl)) {
          hasImgButton = true;
        }
        if (hasImgButton) {
          try {
            final CardModel imageCard = card;
            // Image loading touches btnSkinView, so it is posted to the UI thread instead of
            // running on this background task.
            ThreadUtil.runOnUi(new Runnable() {
              @Override public void run() {
                if (imageCard != null) {
                  ServiceManager.getService(ImageLoader.class)
                      .loadUri(Uri.parse(imageCard.buttonImageUrl))
                      .resize(-1, -1)
                      .intoImageView(btnSkinView);
                }
              }
            });
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        if (card != null && !TextUtils.isEmpty(card.buttonTextColor)) {
          final CardModel textCard = card;
          ThreadUtil.runOnUi(new Runnable() {
            @Override public void run() {
              productOpenText.setTextColor(Color.parseColor(textCard.buttonTextColor));
            }
          });
        }
        // Animation data is parsed here on the background thread, and only when the card has no
        // image button, so an image button takes the place of the animated background.
        if (showConfig != null && showConfig.getPayBtnDoraemonService() != null && showConfig.getPayBtnDoraemonService().showInBottom() && !doraemonPlayed) {
          if (!hasImgButton) {
            try {
              // Each stream is closed right after it is parsed, and a null stream leaves its
              // composition null. An IOException skips the UI post below.
              InputStream doraemon = showConfig.getPayBtnDoraemonService().openBtnBgAnimation();
              InputStream bgDoraemon = showConfig.getPayBtnDoraemonService().openGjxAnimation();
              if (doraemon != null) {
                btnBgComposition = DoraemonComposition.Factory.fromInputStream(SkinManager.get().getHostContext().getResources(), doraemon);
                doraemon.close();
              }
              if (bgDoraemon != null) {
                gjxComposition = DoraemonComposition.Factory.fromInputStream(SkinManager.get().getHostContext().getResources(), bgDoraemon);
                bgDoraemon.close();
              }
              // Compositions are attached on the UI thread. A start that was requested before they
              // existed (pendingDoraemonPlay) is carried out here.
              ThreadUtil.runOnUi(new Runnable() {
                @Override public void run() {
                  if (gjxComposition != null) {
                    gjxView.setComposition(gjxComposition);
                  }
                  if (btnBgComposition != null) {
                    btnBgView.setComposition(btnBgComposition);
                  }
                  if (pendingDoraemonPlay) {
                    playDoraemonAnimation();
                  }
                }
              });
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }
    },"bottomBtn");
  }

  public void setShowMode(int mode) {
    this.showMode = mode;
  }

  public void setReverseOrder(boolean reverseOrder) {
    this.reverseOrder = reverseOrder;
  }

  /**
   * Inverts its argument because onBottomVisibilityChanged takes whether the reference view is on
   * screen, and the bar shows while that view is off screen. For example, setBottomVisible(true)
   * passes false, which shows the bar.
   */
  public void setBottomVisible(boolean visible) {
    onBottomVisibilityChanged(!visible);
  }

  /**
   * When the reference view is off screen, shows the bar, starts the animation if it has never
   * been scheduled, and sends one exposure report for this showing. When the view is on screen,
   * hides the bar, stops the animations and re-arms the report.
   */
  private void onBottomVisibilityChanged(boolean isOnScreen) {
    if (!isOnScreen) {
      if (BuildConfig.DEBUG) {
        PushLogger.log(TAG, "!isOnScreen");
      }
      bottomView.setVisibility(VISIBLE);
      if (!doraemonPlayed && !doraemonScheduled) {
        if (showConfig != null && showConfig.getPayBtnDoraemonService() != null && showConfig.getPayBtnDoraemonService().showInBottom()) {
          if (BuildConfig.DEBUG) {
            PushLogger.log(TAG, "mShowConfig != null && mShowConfig.getPayBtnDoraemonService() != null && mShowConfig.getPayBtnDoraemonService().showInBottom()");
          }
          playDoraemonAnimation();
        }
      }

      // The report sent depends on the pay type. Type 2 sends one params report. Type 1 chooses
      // between the IDs logged as renew and upgrade, then sends an action report. Type 3 sends
      // only an action report. Any other type sends nothing but still marks the bar as exposed.
      if (!bottomExposed) {
        ArrayList<String> list = new ArrayList<>();
        list.add(payListener.getReportParam());
        list.add(VIPCenterPage.reportSource);
        if (payListener.getPayType() == 2) {
          StatHelper.reportParams(276295, list);
          if (BuildConfig.DEBUG) {
            PushLogger.log(TAG, "EMID_Secure_PremiumCenter_VipPlus_PaySubunit_PayButton_Show:" + list.toString());
          }
        } else if (payListener.getPayType() == 1) {
          // Takes the renew branch when the main account already holds the membership that matches
          // superVipMode, or has a positive expireTime. Example: isVip true with superVipMode
          // false goes to renew. isVip true with superVipMode true, isSuperVip false and
          // expireTime 0 goes to upgrade.
          if ((tabData.mainAccount.isVip && !tabData.superVipMode) || (tabData.mainAccount.isSuperVip && tabData.superVipMode) || tabData.mainAccount.expireTime > 0) {
            StatHelper.reportParams(275552, list);
            if (BuildConfig.DEBUG) {
              PushLogger.log(TAG, "EMID_Secure_PremiumCenter_RenewButton_Show:" + list.toString());
            }
          } else {
            StatHelper.reportParams(275554, list);
            if (BuildConfig.DEBUG) {
              PushLogger.log(TAG, "EMID_Secure_PremiumCenter_UpgradeButton_Show:" + list.toString());
            }
          }
          StatHelper.reportAction(84708);
          if (BuildConfig.DEBUG) {
            PushLogger.log(TAG, "按钮曝光:" + payListener.getPayType());
          }
        } else if (payListener.getPayType() == 3) {
          StatHelper.reportAction(84695);
          if (BuildConfig.DEBUG) {
            PushLogger.log(TAG, "按钮曝光:" + payListener.getPayType());
          }
        }
        bottomExposed = true;
      }
    } else {
      if (BuildConfig.DEBUG) {
        PushLogger.log(TAG, "isOnScreen");
      }
      bottomView.setVisibility(GONE);
      // Stopping the animations leaves doraemonPlayed and doraemonScheduled set, so showing the
      // bar again does not restart them.
      stopDoraemonAnimation();
      bottomExposed = false;
    }
  }

  /**
   * Builds the tree in order: the header background at the top, then a scroll view holding the
   * card area and the content column, then the bottom bar. The bar is added last so it draws over
   * the scroll view at the parent's bottom.
   */
  private void initView(Activity activity) {
    this.activity = activity;
    lifecycleHelper = new LifecycleHelper();

    setBackgroundColor(Color.parseColor("#fafafa"));
    headerBgView = new ImageView(activity);
    headerBgView.setScaleType(ImageView.ScaleType.FIT_XY);
    headerBgView.setAdjustViewBounds(true);

    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    addView(headerBgView, layoutParams);

    scrollView = new TabScrollView(activity);

    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // This 56dp top margin is recomputed in bindTab with the tab's header offset added.
    layoutParams.topMargin = DensityUtil.dip2px(activity, 56f);
    addView(scrollView, layoutParams);
    scrollView.setOnScrollListener(this);
    scrollView.setVerticalFadingEdgeEnabled(false);
    scrollView.setOverScrollMode(ImageView.OVER_SCROLL_NEVER);
    // Blocking focus for descendants keeps child views from taking focus, so the scroll view is
    // not scrolled to bring a focused child into view.
    scrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

    LinearLayout scrollLayout = new LinearLayout(activity);
    scrollLayout.setOrientation(LinearLayout.VERTICAL);
    // Keeps 75.2dp of empty space below the content column at the end of the scrolling area.
    scrollLayout.setPadding(0, 0, 0, DensityUtil.dip2px(activity, 75.2f));

    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    scrollView.addView(scrollLayout, layoutParams);

    RelativeLayout cardLayout = new RelativeLayout(activity);
    scrollLayout.addView(cardLayout);

    // A 25dp strip aligned to the bottom of the card area, painted in the page background color.
    // bindTab hides it or recolors it.
    headerBottomView = new View(activity);
    headerBottomView.setBackgroundColor(Color.parseColor("#fafafa"));

    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 25f));
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    cardLayout.addView(headerBottomView, layoutParams);


    // A factory supplied by the skin may create the header card. Without a factory, or when it
    // returns null, the built-in HeaderCardView is used.
    if (SkinManager.get().headerCardFactory.getFactory() != null) {
      headerCard = SkinManager.get().headerCardFactory.getFactory().createHeaderCard(activity);
    }
    if (headerCard == null) {
      headerCard = new HeaderCardView(activity);

      // Built-in card size: screen width minus 6dp on each side, with height in a 160:348 ratio.
      // Example: on a 1080px screen where 6dp is 18px, the width is 1044 and the height is
      // 1044*160/348 = 480.
      int medding = DensityUtil.dip2px(activity, 6f);
      int width = ScreenUtils.getScreenWidth() - medding * 2;
      layoutParams = new LayoutParams(width, (int) (width * 160 / 348D));
      layoutParams.rightMargin = medding;
      layoutParams.leftMargin = medding;
      cardLayout.addView((View) headerCard, layoutParams);
    } else {
      // A card supplied by the skin is added without layout params from this code, which leaves
      // its sizing to the card.
      cardLayout.addView((View) headerCard);
    }

    // Turning clipping off lets children draw outside their own bounds, such as pager pages that
    // extend past the pager's width.
    cardLayout.setClipChildren(false);

    viewPager = new ViewPager(activity);
    viewPager.setClipChildren(false);
    // Keeping up to three pages on each side loaded covers both account pages, so swiping does not
    // rebuild them.
    viewPager.setOffscreenPageLimit(3);
    pageAdapter = new TabPageAdapter(activity);
    viewPager.setAdapter(pageAdapter);
    // Stays hidden until bindTab finds a second account.
    viewPager.setVisibility(GONE);

    // The pager size defaults to a 960x473 design with 32.5dp side margins, and a skin header
    // card's size replaces all three values. Example: if the margin comes to 65px on a 1080px
    // screen, the width is 950 and the height is 950*473/960 = 468 after integer division.
    int padding = DensityUtil.dip2px(activity, 32.5f);
    int size1 = 960;
    int size2 = 473;
    // The size is read from a newly created card, not from the headerCard instance added above.
    if (SkinManager.get().headerCardFactory.getFactory() != null && SkinManager.get().headerCardFactory.getFactory().createHeaderCard(activity) != null) {
     HeaderCard.Size size = SkinManager.get().headerCardFactory.getFactory().createHeaderCard(activity).getHeaderCardSize();
     if (size != null) {
       padding = size.margin;
       size1 = size.designWidth;
       size2 = size.designHeight;
     }
    }

    int width = ScreenUtils.getScreenWidth() - padding * 2;
    int height = width * size2 / size1;
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
    params.leftMargin = padding;
    params.rightMargin = padding;
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);

    cardLayout.addView(viewPager, params);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      // A page change switches the current account only in two-account mode. It then re-registers
      // or unregisters the product selector, swaps the pay listener, re-applies the show config
      // (the account's own if set, else the current one) and refreshes the selector. Every branch
      // leaves the selector GONE; the branches differ only in lifecycle registration.
      @Override public void onPageSelected(int position) {
        currentPosition = position;
        if (tabData.secondAccount != null) {
          currentAccount = accountInfos.get(position);
          // Unregisters the selector when the page's account already holds the membership its type
          // needs (type 1 with isVip, type 3 with isEpVip) or payment is locked.
          // forceShowProductSelect keeps it registered in those cases.
          if (currentAccount.isVip && currentAccount.type == 1 || currentAccount.isEpVip && currentAccount.type == 3 || payButtonLocked) {
            if (!forceShowProductSelect) {
              productSelectView.setVisibility(GONE);
              lifecycleHelper.unregister(productSelectView);
            } else {
              productSelectView.setVisibility(GONE);
              if (!lifecycleHelper.isRegistered(productSelectView)) {
                lifecycleHelper.register(productSelectView);
              }
            }
          } else {
            productSelectView.setVisibility(GONE);
            if (!lifecycleHelper.isRegistered(productSelectView)) {
              lifecycleHelper.register(productSelectView);
            }
          }
          payListener = currentAccount.payListener;
          productSelectView.setPayListener(payListener);
          setPayShowConfig(currentAccount.showConfig == null ? showConfig : currentAccount.showConfig);
          productSelectView.refreshView();
        }
        // A page change re-arms the exposure report for the next showing of the bar.
        bottomExposed = false;
      }

      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override public void onPageScrollStateChanged(int state) {
      }
    });
    // Invisible tap zones, each as wide as the pager's side margin, sit on the left and right
    // edges of the card area and step the pager by one page. They act only while the pager is
    // visible.
    prevPageView = new View(activity);
    prevPageView.setVisibility(GONE);
    params = new RelativeLayout.LayoutParams(padding, height);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    cardLayout.addView(prevPageView, params);
    prevPageView.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (viewPager.getVisibility() != View.VISIBLE) {
          return;
        }
        int position = viewPager.getCurrentItem();
        // A tap on the previous zone while on the first page does nothing.
        if (position != 0) {
          viewPager.setCurrentItem(position - 1);
        }
      }
    });
    nextPageView = new View(activity);
    nextPageView.setVisibility(GONE);
    params = new RelativeLayout.LayoutParams(padding, height);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    cardLayout.addView(nextPageView, params);
    nextPageView.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (viewPager.getVisibility() != View.VISIBLE) {
          return;
        }
        int position = viewPager.getCurrentItem();
        if (position != viewPager.getChildCount() - 1) {
          viewPager.setCurrentItem(position + 1);
        }
      }
    });
    contentLayout = new LinearLayout(activity);
    contentLayout.setBackgroundColor(Color.parseColor("#fafafa"));
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    contentLayout.setPadding(0, 0, 0, 0);
    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    scrollLayout.addView(contentLayout, layoutParams);

    // The product selector is created but not added to any parent in this method. This class only
    // drives its visibility, pay listener and lifecycle registration.
    productSelectView = new ProductSelectView(activity);
    productSelectView.setVisibility(GONE);

    // Inflated with the context that SkinManager returns for this activity. The bar stays hidden
    // until onBottomVisibilityChanged or setBottomVisible shows it.
    bottomView = LayoutInflater.from(SkinManager.get().getContext(activity)).inflate(LayoutIds.epvip_vip_center_page_bottom, null);
    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    addView(bottomView, layoutParams);
    bottomView.setVisibility(GONE);

    bottomBuyView = bottomView.findViewById(ViewIds.bottom_buy);
    productOpenText = bottomView.findViewById(ViewIds.product_open);

    // btnSkinView is looked up from this view, which by now contains bottomView. The other views
    // are looked up directly in bottomView.
    btnSkinView = findViewById(ViewIds.btn_skin);
    btnBgView = bottomView.findViewById(ViewIds.btn_bg);
    gjxView = bottomView.findViewById(ViewIds.gjx);
  }

  /**
   * If neither composition has loaded, it only records the request so the loader in
   * setPayShowConfig can start playback later. Otherwise it shows both animation views, rounds
   * btnBgView's corners, grows the buy area to 61dp with 11dp paddings, and starts playback 500ms
   * later on the UI thread.
   */
  private void playDoraemonAnimation() {
    if (BuildConfig.DEBUG) {
      PushLogger.log(TAG, "playDoraemon");
    }
    if (gjxComposition == null && btnBgComposition == null) {
      // 动画尚未加载完成，加载后再播放
      pendingDoraemonPlay = true;
      if (BuildConfig.DEBUG) {
        PushLogger.log(TAG, "playDoraemon null");
      }
      return;
    }
    gjxView.setVisibility(View.VISIBLE);
    btnBgView.setVisibility(View.VISIBLE);
    // Outline clipping exists only from Lollipop onward, so on older devices the animated
    // background keeps square corners.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      btnBgView.setOutlineProvider(new ViewOutlineProvider() {
        @Override public void getOutline(View view, Outline outline) {
          outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtil.dip2px(activity, 2f));
        }
      });
      btnBgView.setClipToOutline(true);
    }
    LayoutParams layoutParams;
    layoutParams = (LayoutParams) bottomBuyView.getLayoutParams();
    layoutParams.height = DensityUtil.dip2px(activity, 61f);
    bottomView.findViewById(ViewIds.app_vip_logo).setVisibility(View.GONE);
    bottomView.findViewById(ViewIds.btn_content).setPadding(0, DensityUtil.dip2px(activity, 11f), 0, 0);
    bottomView.findViewById(ViewIds.btn_container).setPadding(0, 0, 0, DensityUtil.dip2px(activity, 11f));
    // Marked as scheduled before the delay, so scroll events during the 500ms wait do not start a
    // second run.
    doraemonScheduled = true;
    ThreadUtil.runOnUiDelayed(new Runnable() {
      @Override public void run() {
        if (BuildConfig.DEBUG) {
          PushLogger.log(TAG, "do playDoraemon");
        }
        // Each view plays only if its composition loaded. doraemonPlayed is set either way.
        if (gjxComposition != null) {
          gjxView.playAnimation();
        }
        if (btnBgComposition != null) {
          btnBgView.playAnimation();
        }
        doraemonPlayed = true;
      }
    },500);
  }

  /**
   * Stops both animation views; their visibility and the played and scheduled flags are left
   * unchanged.
   */
  private void stopDoraemonAnimation() {
    gjxView.pauseAnimation();
    gjxView.cancelAnimation();
    btnBgView.pauseAnimation();
    btnBgView.cancelAnimation();
  }

  /**
   * Forwards the offset to the outer listener first. Unless no tab is bound, payment is locked or
   * the bar is always shown, it then picks a reference view and shows the bar only while that view
   * is off screen within the scroll view.
   */
  @Override public void onScroll(int l) {
    if (scrollListener != null) {
      scrollListener.onScroll(l);
    }
    if (tabData == null || tabData.mainAccount == null) {
      return;
    }
    if (payButtonLocked) {
      return;
    }
    if (alwaysShowBottomPayButton) {
      return;
    }
    // 参照视图滑出屏幕时显示底部支付按钮
    View reference = (View) headerCard;
    // With two accounts, the product selector is the reference when the current page's account
    // lacks the membership its type needs; otherwise the pager is. With one account, the selector
    // is the reference when the main account lacks the membership that matches superVipMode, or
    // when the selector is forced; otherwise the header card is.
    if (tabData.secondAccount != null) {
      if ((accountInfos.get(viewPager.getCurrentItem()).type == 1 && !accountInfos.get(viewPager.getCurrentItem()).isVip) || (accountInfos.get(viewPager.getCurrentItem()).type == 3 && !accountInfos.get(viewPager.getCurrentItem()).isEpVip)) {
        reference = productSelectView;
      } else {
        reference = viewPager;
      }
    } else if ((!tabData.mainAccount.isVip || tabData.superVipMode) && (!tabData.mainAccount.isSuperVip || !tabData.superVipMode) || forceShowProductSelect) {
      reference = productSelectView;
    }
    onBottomVisibilityChanged(ViewVisibility.isOnScreen(reference, scrollView));
  }

  /**
   * Each lifecycle callback goes straight to lifecycleHelper, where bindTab and onPageSelected
   * register or remove the product selector.
   */
  @Override public void doResumeRunnable() {
    lifecycleHelper.doResumeRunnable();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    lifecycleHelper.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    lifecycleHelper.onCreate(savedInstanceState);
  }

  @Override public void onDestroy() {
    lifecycleHelper.onDestroy();
  }

  @Override public void onNewIntent(Intent intent) {
    lifecycleHelper.onNewIntent(intent);
  }

  @Override public void onPause() {
    lifecycleHelper.onPause();
  }

  /**
   * The isReturnToDestroyActivity flag is dropped, because the helper's onResume takes no
   * argument.
   */
  @Override public void onResume(boolean isReturnToDestroyActivity) {
    lifecycleHelper.onResume();
  }

  @Override public void onStart() {
    lifecycleHelper.onStart();
  }

  @Override public void onStop() {
    lifecycleHelper.onStop();
  }

  /**
   * A null tab is ignored. Otherwise it applies the header background, background color and header
   * offset, chooses the one- or two-account layout, sets the current account's pay listener and
   * show config, decides selector registration and wires the pay click. onScroll does nothing
   * until this has bound a tab.
   */
  public void bindTab(TabData tab, boolean isInitData) {
    if (tab == null) {
      return;
    }
    this.tabData = tab;
    if (tabData.headerBgRes > 0) {
      headerBgView.setImageDrawable(SkinManager.get().getHostContext().getResources().getDrawable(tabData.headerBgRes));
    }
    if (tabData.hideHeaderBottom) {
      headerBottomView.setVisibility(GONE);
    } else {
      headerBottomView.setVisibility(VISIBLE);
    }
    // A non-empty bgColor recolors the page, the header strip and the content column together.
    if (!TextUtils.isEmpty(tabData.bgColor)) {
      setBackgroundColor(Color.parseColor(tabData.bgColor));
      headerBottomView.setBackgroundColor(Color.parseColor(tabData.bgColor));
      contentLayout.setBackgroundColor(Color.parseColor(tabData.bgColor));
    }
    LayoutParams layoutParams = (LayoutParams) scrollView.getLayoutParams();
    // Example: a headerTopOffset of 20 plus 56dp converted to 168px gives a top margin of 188px.
    layoutParams.topMargin = tabData.headerTopOffset + DensityUtil.dip2px(activity, 56f);
    scrollView.setLayoutParams(layoutParams);
    if (tabData.secondAccount != null) {
      viewPager.setVisibility(VISIBLE);
      ((View) headerCard).setVisibility(GONE);
      nextPageView.setVisibility(VISIBLE);
      prevPageView.setVisibility(VISIBLE);
      accountInfos = new ArrayList<>();
      // reverseOrder puts the second account on page 0 and the main account on page 1.
      if (this.reverseOrder) {
        accountInfos.add(tabData.secondAccount);
        accountInfos.add(tabData.mainAccount);
      } else {
        accountInfos.add(tabData.mainAccount);
        accountInfos.add(tabData.secondAccount);
      }
      pageAdapter.setData(accountInfos);
      // 两处模式标志位均置位时默认选中次账号所在页
      if ((showMode >> 3 & 0x2) > 0) {
        // Example: showMode 0x12 gives 0x12 >> 3 = 2, and 2 & 0x2 = 2, and 0x12 & 0x2 = 2, so the
        // second account's page is selected (index 1, or 0 when reversed). The default 0x6 fails
        // the first test and selects nothing.
        if ((showMode & 0x2) > 0) {
          if (this.reverseOrder) {
            viewPager.setCurrentItem(0);
          } else {
            viewPager.setCurrentItem(1);
          }
        }
      }
      // currentPosition is updated by onPageSelected, which ViewPager calls when setCurrentItem
      // changes the page, so after a preselect this reads the selected account.
      currentAccount = accountInfos.get(currentPosition);
    } else {
      viewPager.setVisibility(GONE);
      nextPageView.setVisibility(GONE);
      prevPageView.setVisibility(GONE);
      accountInfos = null;
      ((View) headerCard).setVisibility(VISIBLE);
      headerCard.setAccountInfo(tabData.mainAccount);
      currentAccount = tabData.mainAccount;
    }
    // currentAccount must carry a payListener at this point, because setPayShowConfig reads
    // payListener on its background task.
    payListener = currentAccount.payListener;
    productSelectView.setPayListener(payListener);
    // Unlike onPageSelected, this passes the account's show config even when it is null.
    setPayShowConfig(currentAccount.showConfig);
    // Applies the same registration rule as onPageSelected, with one addition: a super VIP main
    // account in superVipMode. A newly registered selector gets onResume(false) right away, so it
    // runs its resume step without waiting for the next lifecycle callback.
    if (currentAccount.isVip && currentAccount.type == 1 || currentAccount.isEpVip && currentAccount.type == 3 || tab.mainAccount.isSuperVip && tab.superVipMode || payButtonLocked) {
      if (!forceShowProductSelect) {
        productSelectView.setVisibility(GONE);
        lifecycleHelper.unregister(productSelectView);
      } else {
        productSelectView.setVisibility(GONE);
        if (!lifecycleHelper.isRegistered(productSelectView)) {
          lifecycleHelper.register(productSelectView);
          productSelectView.onResume(false);
        }
      }
    } else {
      productSelectView.setVisibility(GONE);
      if (!lifecycleHelper.isRegistered(productSelectView)) {
        lifecycleHelper.register(productSelectView);
        productSelectView.onResume(false);
      }
    }
    // A logoRes of zero leaves the logo from the layout in place.
    if (tab.mainAccount.logoRes != 0) {
      ((ImageView) bottomView.findViewById(ViewIds.app_vip_logo)).setImageDrawable(SkinManager.get().getHostContext().getResources().getDrawable(tab.mainAccount.logoRes));
    }
    // The listener reads currentAccount and payListener when the click happens, so after a page
    // change it pays for the selected account. The account's own click handler runs first, then
    // the pay-type reports, then one final action report that is sent on every click.
    bottomBuyView.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        currentAccount.onPayClickListener.onClick(v);
        ArrayList<String> list = new ArrayList<>();
        list.add(payListener.getReportParam());
        list.add(VIPCenterPage.reportSource);
        if (payListener.getPayType() == 2) {
          StatHelper.reportParams(276297, list);
          if (BuildConfig.DEBUG) {
            PushLogger.log(TAG, "EMID_Secure_PremiumCenter_VipPlus_PaySubunit_PayButton_Click:" + list.toString());
          }
        } else if (payListener.getPayType() == 1) {
          if ((tab.mainAccount.isVip && !tab.superVipMode) || (tab.mainAccount.isSuperVip && tab.superVipMode) || tabData.mainAccount.expireTime > 0) {
            StatHelper.reportParams(275553, list);
            if (BuildConfig.DEBUG) {
              PushLogger.log(TAG, "EMID_Secure_PremiumCenter_RenewButton_Click:" + list.toString());
            }
          } else {
            StatHelper.reportParams(275555, list);
            if (BuildConfig.DEBUG) {
              PushLogger.log(TAG, "EMID_Secure_PremiumCenter_UpgradeButton_Click:" + list.toString());
            }
          }
          StatHelper.reportAction(84709);
        } else if (payListener.getPayType() == 3) {
          StatHelper.reportAction(84696);
        }
        StatHelper.reportAction(279736);
      }
    });
    // When the bar is always shown, it is made visible now and an extra action report is sent.
    // setBottomVisible(true) also sends the exposure report if this showing has not reported yet.
    if (alwaysShowBottomPayButton) {
      setBottomVisible(true);
      StatHelper.reportAction(279735);
    }
    // Sets the button text with the same renew rule as the reports: "tap to renew now" when it
    // holds, otherwise "tap to activate now".
    if ((tab.mainAccount.isVip && !tab.superVipMode) || (tab.mainAccount.isSuperVip && tab.superVipMode) || tab.mainAccount.expireTime > 0) {
      productOpenText.setText("点我立即续费");
    } else {
      productOpenText.setText("点我立即开通");
    }
  }
}
