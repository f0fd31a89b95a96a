/*
 * Builds a scrolling VIP purchase screen with a background image, either one header card or a
 * two-card ViewPager, a product selection view and a buy bar pinned to the bottom. bindPageInfo
 * picks the layout and the selected card, decides whether productSelect is visible, and registers
 * or unregisters it with payHelper. Every lifecycle callback this view receives is forwarded
 * through payHelper. onScroll shows the bottom bar once a target view leaves the visible scroll
 * area, and reports its exposure. setReverseOrder, setShowMode and lockPay must be called before
 * bindPageInfo to affect it, and onScroll does nothing until a model is bound.
 */
package vip.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.tencent.ep.vipui.api.page.VIPCenterPage;
import com.tencent.ep.vipui.api.view.ImageCallback;
import com.tencent.ep.vipui.api.view.ProductConfig;
import com.tencent.ep.vipui.api.view.ProductItem;
import com.tencent.ep.vipui.api.view.ProductSelectView;
import com.tencent.ep.vipui.impl.vipcenterpage.CardPagerAdapter;
import com.tencent.ep.vipui.impl.vipcenterpage.HeaderCardView;
import com.tencent.ep.vipui.impl.vipcenterpage.VipCenterTabModel;

import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import app.service.ServiceManager;
import app.service.contract.ThreadManager;
import app.framework.core.ui.page.UiThreadRunner;
import app.lifecycle.LifecycleDispatcher;
import app.lifecycle.LifecycleListener;
import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.ViewIds;
import vip.pay.core.StatHelper;
import vip.pay.core.VipManager;
import app.privilege.manager.PrivilegePresenter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.DoraemonComposition;

/*
 * VIP center content: a header card or a card pager, the product selection and a bottom buy bar.
 */
public class VipCenterView extends RelativeLayout implements LifecycleListener, VIPCenterPage.VIPTabScrollListener {

    static {
        String tag = "VIP-" + VipCenterView.class.getSimpleName();
    }

    protected Activity activity;
    protected LinearLayout contentLayout;
    protected InterceptScrollView scrollView;
    protected ViewPager viewPager;
    protected ProductSelectView productSelect;
    protected View bottomView;
    protected View buyButton;
    protected TextView openText;
    protected View divider;
    protected CardPagerAdapter pagerAdapter;
    /**
     * Receives every lifecycle call of this view; productSelect is added to it or removed from it
     * as the product selection is shown or hidden.
     */
    protected LifecycleDispatcher payHelper;
    /**
     * Presenter of the selected card; its title and privilege count feed the exposure and click
     * stats, so it must be set (by bindPageInfo) before the bar can be shown.
     */
    protected PrivilegePresenter payListener;
    protected View leftArrow;
    protected View rightArrow;
    private VIPCenterPage.VIPTabScrollListener scrollListener;
    /**
     * Last bound model; stays null until bindPageInfo, and onScroll returns early while it is
     * null.
     */
    protected VipCenterTabModel pageInfo;
    /**
     * The two cards in pager order, or null when the model has no secondary item.
     */
    protected List<ProductItem> pageList;
    /**
     * Bit flags read only by bindPageInfo; with the default 0x0006, (6 >> 3) & 0x2 is 0, so no
     * card is preselected.
     */
    protected int showMode = 0x0006;
    /**
     * Index last reported by onPageSelected, starting at 0; bindPageInfo uses it to pick the
     * selected card.
     */
    protected int currentPage = 0;
    private ProductItem selectedItem;
    /**
     * When true, product selection is hidden unless payLocked, and onScroll never updates the
     * bottom bar.
     */
    protected boolean forceHidePay;
    protected ProductConfig payConfig;
    /**
     * Guards the exposure stats so they are sent once per showing of the bar; cleared when the bar
     * hides or another card is selected.
     */
    private boolean statsReported = false;
    /**
     * Set by lockPay; keeps productSelect visible in every case where it would otherwise be
     * hidden.
     */
    protected boolean payLocked;
    private DoraemonAnimationView gjxAnimView;
    private DoraemonAnimationView btnBgAnimView;
    private DoraemonComposition gjxComposition;
    private DoraemonComposition btnBgComposition;
    private ImageCallback headerView;
    private ImageView bgImage;
    /**
     * Set when playback is requested before any composition has loaded; the loader retries
     * playback when it sees it.
     */
    private boolean animationPending = false;
    /**
     * Set by the delayed start; afterwards updateBottomBar no longer starts playback and
     * setPayShowConfig no longer loads compositions.
     */
    private boolean animationStarted = false;
    /**
     * Ensures the layout changes and the delayed start in playBottomAnimation happen only once.
     */
    private boolean animationPosted = false;
    /**
     * When true, the secondary card comes first in the pager; it is read only when bindPageInfo
     * builds pageList.
     */
    private boolean reverseOrder = false;

    /**
     * Each constructor passes its Activity on to initViews, which builds the whole view tree.
     */
    public VipCenterView(@NonNull Activity activity) {
        super(activity);
        initViews(activity);
    }

    public VipCenterView(@NonNull Activity activity, @Nullable AttributeSet attrs) {
        super(activity, attrs);
        initViews(activity);
    }

    public VipCenterView(@NonNull Activity activity, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(activity, attrs, defStyleAttr);
        initViews(activity);
    }

    private void initViews(final Activity activity) {
        this.activity = activity;
        // Created first so lifecycle calls dispatched before any binding have a target.
        payHelper = new LifecycleDispatcher();
        setBackgroundColor(Color.parseColor("#fafafa"));
        // Added first, so it sits behind the scroll view and the bottom bar in z-order.
        bgImage = new ImageView(activity);
        bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        bgImage.setAdjustViewBounds(true);
        LayoutParams rlLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(bgImage, rlLp);

        scrollView = new InterceptScrollView(activity);
        rlLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The scroll content starts 56dp down; bindPageInfo adds info.order pixels to this margin.
        rlLp.topMargin = DisplayUtils.dip2px(activity, 56);
        addView(scrollView, rlLp);
        // Scroll positions arrive at this.onScroll, which forwards them and re-evaluates the
        // bottom bar.
        scrollView.setOnScrollListener(this);
        scrollView.setVerticalFadingEdgeEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        LinearLayout totalLayout = new LinearLayout(activity);
        totalLayout.setOrientation(LinearLayout.VERTICAL);
        // Leaves room so the end of the content can scroll clear of the bottom bar, which overlays
        // the bottom of this layout.
        int bottomPadding = DisplayUtils.dip2px(activity, 75.2f);
        totalLayout.setPadding(0, 0, 0, bottomPadding);
        rlLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollView.addView(totalLayout, rlLp);

        RelativeLayout headerLayout = new RelativeLayout(activity);
        totalLayout.addView(headerLayout);

        // A 25dp strip at the header bottom; bindPageInfo hides it when info.loaded is set and
        // recolours it from info.subtitle.
        divider = new View(activity);
        divider.setBackgroundColor(Color.parseColor("#fafafa"));
        RelativeLayout.LayoutParams dLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 25));
        dLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        headerLayout.addView(divider, dLp);

        // A factory-made header is used when available; it is cast to View when added, so it must
        // be a View.
        if (VipManager.getInstance().uiProvider.getHeaderViewFactory() != null) {
            headerView = VipManager.getInstance().uiProvider.getHeaderViewFactory().createHeaderView(activity);

        }
        if (headerView == null) {
            headerView = new HeaderCardView(activity);
            // Example: with a 1080px screen and density 3, margin is 18px, width 1044px and height
            // 1044 * 160 / 348 = 480px.
            int margin = DisplayUtils.dip2px(activity, 6);
            int width = ScreenUtils.getScreenWidth() - margin * 2;
            RelativeLayout.LayoutParams tLp = new RelativeLayout.LayoutParams(width, (int) (width * 160 / 348.0));
            tLp.rightMargin = margin;
            tLp.leftMargin = margin;
            headerLayout.addView((View) headerView, tLp);
        } else {
            headerLayout.addView((View) headerView);
        }
        headerLayout.setClipChildren(false);

        viewPager = new ViewPager(activity);
        // With clipping off here and on headerLayout, pager children may draw outside the pager
        // bounds.
        viewPager.setClipChildren(false);
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new CardPagerAdapter(activity);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setVisibility(View.GONE);
        int margin = DisplayUtils.dip2px(activity, 32.5f);
        int width = ScreenUtils.getScreenWidth() - margin * 2;
        // Example: with a 1080px screen and density 2, margin is 65px, width 950px and height 950
        // * 473 / 960 = 468px after integer division.
        int height = width * 473 / 960;
        rlLp = new RelativeLayout.LayoutParams(width, height);
        rlLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        headerLayout.addView(viewPager, rlLp);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only the two-card mode reconfigures purchase UI; with a single card, pageList is
                // null and this branch is skipped.
                currentPage = i;
                if (pageInfo.secondaryItem != null) {
                    selectedItem = pageList.get(i);
                    // Product selection hides for an index-1 card that is checked, an index-3 card
                    // that is visible, or forceHidePay, but payLocked overrides the hide.
                    if ((selectedItem.checked && selectedItem.index == 1) ||
                            (selectedItem.visible && selectedItem.index == 3) ||
                            forceHidePay) {
                        if (!payLocked) {
                            productSelect.setVisibility(GONE);
                            payHelper.removeListener(productSelect);
                        } else {
                            productSelect.setVisibility(VISIBLE);
                            if (!payHelper.hasListener(productSelect)) {
                                payHelper.addListener(productSelect);
                            }
                        }
                    } else {
                        productSelect.setVisibility(VISIBLE);
                        if (!payHelper.hasListener(productSelect)) {
                            payHelper.addListener(productSelect);
                            // onResume(false) is called only on first registration, so a newly
                            // registered view catches up on the resumed state.
                            productSelect.onResume(false);
                        }
                    }
                    payListener = selectedItem.payListener;
                    productSelect.setPayListener(payListener);
                    // A card without its own product keeps the current payConfig instead of
                    // clearing it.
                    setPayShowConfig(selectedItem.product == null ? payConfig : selectedItem.product);
                    productSelect.loadData();
                }
                // Lets the next showing of the bar report exposure again for the newly selected
                // card.
                statsReported = false;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Invisible tap zones, each as wide as the pager margin and as tall as the pager, on the
        // left and right edges of the header.
        leftArrow = new View(activity);
        leftArrow.setVisibility(GONE);
        rlLp = new RelativeLayout.LayoutParams(margin, height);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        headerLayout.addView(leftArrow, rlLp);
        leftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored in single-card mode, where the pager is gone.
                if (viewPager.getVisibility() != VISIBLE) {
                    return;
                }
                int currentIndex = viewPager.getCurrentItem();
                if (currentIndex != 0) {
                    viewPager.setCurrentItem(--currentIndex);
                }
            }
        });
        rightArrow = new View(activity);
        rightArrow.setVisibility(GONE);
        rlLp = new RelativeLayout.LayoutParams(margin, height);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        headerLayout.addView(rightArrow, rlLp);
        rightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getVisibility() != VISIBLE) {
                    return;
                }
                int currentIndex = viewPager.getCurrentItem();
                // Moves forward one card unless the current index equals the pager's child count
                // minus one.
                if (currentIndex != viewPager.getChildCount() - 1) {
                    viewPager.setCurrentItem(++currentIndex);
                }
            }
        });

        contentLayout = new LinearLayout(activity);
        contentLayout.setBackgroundColor(Color.parseColor("#fafafa"));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(0, 0, 0, 0);
        rlLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        totalLayout.addView(contentLayout, rlLp);

        // Starts hidden; bindPageInfo and onPageSelected decide its visibility and its payHelper
        // registration.
        productSelect = new ProductSelectView(activity);
        productSelect.setVisibility(GONE);

        // Inflated with the context from resolveContext and pinned to the bottom of this layout,
        // so it stays fixed while the content scrolls; hidden until onScroll decides to show it.
        bottomView = LayoutInflater.from(VipManager.getInstance().resolveContext(activity)).inflate(LayoutIds.epvip_vip_center_page_bottom, null);
        LayoutParams btnLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        btnLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(bottomView, btnLp);
        bottomView.setVisibility(View.GONE);
        buyButton = bottomView.findViewById(ViewIds.bottom_buy);
        openText = bottomView.findViewById(ViewIds.product_open);
        // The two animation views and the buy button are restyled by setPayShowConfig and
        // playBottomAnimation.
        btnBgAnimView = bottomView.findViewById(ViewIds.btn_bg);
        gjxAnimView = bottomView.findViewById(ViewIds.gjx);
    }

    private void playBottomAnimation() {
        // If neither composition has loaded yet, the request is remembered and the loader's UI
        // post calls back here.
        if (gjxComposition == null && btnBgComposition == null) {
            animationPending = true;
            return;
        }
        if (animationPosted) {
            return;
        }
        animationPosted = true;
        gjxAnimView.setVisibility(VISIBLE);
        btnBgAnimView.setVisibility(VISIBLE);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, the background animation is clipped to a rectangle with 2dp
            // rounded corners; older versions skip the clipping.
            btnBgAnimView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DisplayUtils.dip2px(activity, 2));
                }
            });
            btnBgAnimView.setClipToOutline(true);
        }
        LayoutParams rlLp = (LayoutParams) buyButton.getLayoutParams();
        // Uses 61dp height and 11dp paddings, which replace the 59dp and 9dp set by
        // setPayShowConfig for animated configs.
        rlLp.height = DisplayUtils.dip2px(activity, 61);
        bottomView.findViewById(ViewIds.app_vip_logo).setVisibility(GONE);
        bottomView.findViewById(ViewIds.btn_content).setPadding(0, DisplayUtils.dip2px(activity, 11), 0, 0);
        bottomView.findViewById(ViewIds.btn_container).setPadding(0, 0, 0, DisplayUtils.dip2px(activity, 11));

        // Playback starts 500ms later and only for compositions that loaded; animationStarted is
        // set even if neither plays.
        UiThreadRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gjxComposition != null) {
                    gjxAnimView.playAnimation();
                }
                if (btnBgComposition != null) {
                    btnBgAnimView.playAnimation();
                }
                animationStarted = true;
            }
        }, 500);
    }

    /**
     * The argument is whether the target view is exposed, so false shows the bar and true hides
     * it.
     */
    private void updateBottomBar(boolean targetVisible) {
        if (!targetVisible) {
            bottomView.setVisibility(VISIBLE);
            // The bar's first showing with an animated config is what starts the button animation.
            if (!animationStarted && payConfig != null && payConfig.getImageSource() != null && payConfig.getImageSource().isAnimated()) {
                playBottomAnimation();
            }
            // report the exposure once per showing of the bar
            if (!statsReported) {
                // Stats carry the presenter title and the page tag; the event id depends on the
                // privilege count, and counts other than 1 to 3 report nothing but still mark the
                // bar as reported.
                ArrayList<String> params = new ArrayList<>();
                params.add(payListener.getTitle());
                params.add(VIPCenterPage.TAG);
                if (payListener.getPrivilegeCount() == 2) {
                    StatHelper.reportParams(276295, params);
                } else if (payListener.getPrivilegeCount() == 1) {
                    // This is the same test that picks the renewal wording in bindPageInfo; it
                    // splits count 1 into two event ids.
                    if ((pageInfo.primaryItem.checked && !pageInfo.isSecondary) ||
                            pageInfo.primaryItem.enabled && pageInfo.isSecondary ||
                            pageInfo.primaryItem.timestamp > 0) {
                        StatHelper.reportParams(275552, params);
                    } else {
                        StatHelper.reportParams(275554, params);
                    }
                    StatHelper.reportExposure(84708);
                } else if (payListener.getPrivilegeCount() == 3) {
                    StatHelper.reportExposure(84695);
                }
                statsReported = true;
            }
        } else {
            bottomView.setVisibility(GONE);
            statsReported = false;
        }
    }

    @Override
    public void onScroll(int y) {
        // The external listener receives every position, even before a model is bound.
        if (scrollListener != null) {
            scrollListener.onScroll(y);
        }
        if (pageInfo == null) return;
        if (pageInfo.primaryItem == null) return;
        if (forceHidePay) return;
        // The header is the target by default; the bar appears once the chosen target scrolls out
        // of the visible scroll area.
        View target = (View) headerView;
        if (pageInfo.secondaryItem != null) {
            // In pager mode, an index-1 card that is unchecked or an index-3 card that is not
            // visible tracks productSelect; otherwise the pager is tracked.
            if ((pageList.get(viewPager.getCurrentItem()).index == 1 && !pageList.get(viewPager.getCurrentItem()).checked) ||
                    (pageList.get(viewPager.getCurrentItem()).index == 3 && !pageList.get(viewPager.getCurrentItem()).visible)) {
                target = productSelect;
            } else {
                target = viewPager;
            }
        } else {
            // This is true unless the primary item is checked and not secondary, or enabled and
            // secondary; payLocked always selects productSelect.
            if ((!pageInfo.primaryItem.checked || pageInfo.isSecondary) &&
                    (!pageInfo.primaryItem.enabled || !pageInfo.isSecondary) ||
                    payLocked) {
                target = productSelect;
            }
        }
        // the bottom bar is shown while the target view is scrolled out of sight
        updateBottomBar(ViewUtils.isExposed(target, scrollView));
    }

    @Override
    public void doResumeRunnable() {
        // Runs whatever the dispatcher has queued for resume.
        payHelper.postResumeRunnables();
    }

    public void lockPay() {
        // Only read later, by bindPageInfo, onPageSelected and onScroll; it does not change
        // current visibility by itself.
        payLocked = true;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        // The same bitmap goes to the single header and, in pager mode, to the cards.
        headerView.onImage(bitmap);
        if (pagerAdapter != null) {
            pagerAdapter.setFace(bitmap);
        }
    }

    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public void bindPageInfo(final VipCenterTabModel info, boolean loaded) {
        // A null model is ignored and the previous binding stays in place.
        if (info == null) {
            return;
        }
        pageInfo = info;
        // A positive value of this field is loaded as a drawable resource id for the background
        // image.
        if (info.level > 0) {
            bgImage.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(info.level));
        }

        if (info.loaded) {
            divider.setVisibility(GONE);
        } else {
            divider.setVisibility(VISIBLE);
        }
        // A non-empty subtitle is parsed as a colour string; Color.parseColor throws
        // IllegalArgumentException if it cannot be parsed.
        if (!TextUtils.isEmpty(info.subtitle)) {
            setBackgroundColor(Color.parseColor(info.subtitle));
            divider.setBackgroundColor(Color.parseColor(info.subtitle));
            contentLayout.setBackgroundColor(Color.parseColor(info.subtitle));
        }
        LayoutParams scrollLayp = (LayoutParams) scrollView.getLayoutParams();
        // info.order is added in raw pixels, not dp, to the 56dp base margin.
        scrollLayp.topMargin = info.order + DisplayUtils.dip2px(activity, 56);
        scrollView.setLayoutParams(scrollLayp);
        if (info.secondaryItem != null) {
            viewPager.setVisibility(VISIBLE);
            ((View) headerView).setVisibility(GONE);
            rightArrow.setVisibility(VISIBLE);
            leftArrow.setVisibility(VISIBLE);
            pageList = new ArrayList<>();
            if (reverseOrder) {
                pageList.add(info.secondaryItem);
                pageList.add(info.primaryItem);
            } else {
                pageList.add(info.primaryItem);
                pageList.add(info.secondaryItem);
            }
            pagerAdapter.setCardDataList(pageList);
            // Both bit 1 and bit 4 must be set. Example: 0x12 gives (18 >> 3) & 2 = 2 and 18 & 2 =
            // 2, so the secondary card is shown first, at index 1 normally or index 0 when
            // reversed.
            if (((showMode >> 3) & 0x2) > 0 && (showMode & 0x2) > 0) {
                if (reverseOrder) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
            // Picks the card at the last recorded page index.
            selectedItem = pageList.get(currentPage);
        } else {
            viewPager.setVisibility(GONE);
            rightArrow.setVisibility(GONE);
            leftArrow.setVisibility(GONE);
            pageList = null;
            ((View) headerView).setVisibility(VISIBLE);
            // In single-card mode, the header shows the primary item and that item drives the
            // purchase UI.
            headerView.onItemSelected(info.primaryItem);
            selectedItem = info.primaryItem;
        }
        payListener = selectedItem.payListener;
        productSelect.setPayListener(payListener);
        // Unlike onPageSelected, a card without a product passes null here, which leaves the buy
        // button styling as it was.
        setPayShowConfig(selectedItem.product);
        // The same hide rule as onPageSelected, plus a primary item that is enabled while
        // isSecondary is set; payLocked again forces it visible.
        if ((selectedItem.checked && selectedItem.index == 1) ||
                (selectedItem.visible && selectedItem.index == 3) ||
                (info.primaryItem.enabled && info.isSecondary) ||
                forceHidePay) {
            if (!payLocked) {
                productSelect.setVisibility(GONE);
                payHelper.removeListener(productSelect);
            } else {
                productSelect.setVisibility(VISIBLE);
                if (!payHelper.hasListener(productSelect)) {
                    payHelper.addListener(productSelect);
                    productSelect.onResume(false);
                }
            }
        } else {
            productSelect.setVisibility(VISIBLE);
            if (!payHelper.hasListener(productSelect)) {
                payHelper.addListener(productSelect);
                productSelect.onResume(false);
            }
        }

        // A nonzero value of this field is loaded as a drawable resource id for the bar logo.
        if (info.primaryItem.type != 0) {
            ImageView view = bottomView.findViewById(ViewIds.app_vip_logo);
            view.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(info.primaryItem.type));
        }
        // Replaced on each bind. It calls the click listener of whichever card is selected at tap
        // time, then reports click stats using the same branching as the exposure stats, but with
        // different ids.
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItem.negativeClickListener.onClick(v);
                ArrayList<String> params = new ArrayList<>();
                params.add(payListener.getTitle());
                params.add(VIPCenterPage.TAG);
                if (payListener.getPrivilegeCount() == 2) {
                    StatHelper.reportParams(276297, params);
                } else if (payListener.getPrivilegeCount() == 1) {
                    if ((info.primaryItem.checked && !info.isSecondary) ||
                            info.primaryItem.enabled && info.isSecondary ||
                            pageInfo.primaryItem.timestamp > 0) {
                        StatHelper.reportParams(275553, params);
                    } else {
                        StatHelper.reportParams(275555, params);
                    }
                    StatHelper.reportExposure(84709);
                } else if (payListener.getPrivilegeCount() == 3) {
                    StatHelper.reportExposure(84696);
                }
            }
        });
        // Renewal wording is shown when the primary item is checked and not secondary, enabled and
        // secondary, or has a positive timestamp; otherwise activation wording is shown.
        if ((info.primaryItem.checked && !info.isSecondary) ||
                info.primaryItem.enabled && info.isSecondary ||
                info.primaryItem.timestamp > 0) {
            openText.setText("点我立即续费");
        } else {
            openText.setText("点我立即开通");
        }
    }

    public void setPageTitle(String title) {
        headerView.onTitle(title);
        if (pagerAdapter != null) {
            // The title is also shown as the nickname on the pager cards.
            pagerAdapter.setNickname(title);
        }
    }

    public void setReverseOrder(boolean isReverse) {
        // Takes effect only at the next bindPageInfo call.
        reverseOrder = isReverse;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each lifecycle callback below is forwarded unchanged to payHelper, which passes it on to
        // registered listeners such as productSelect.
        payHelper.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        payHelper.dispatchCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        payHelper.dispatchDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        payHelper.dispatchNewIntent(intent);
    }

    @Override
    public void onPause() {
        payHelper.dispatchPause();
    }

    @Override
    public void onResume(boolean fromStack) {
        // fromStack is not passed on; listeners get a plain resume.
        payHelper.dispatchResume();
    }

    @Override
    public void onStart() {
        payHelper.dispatchStart();
    }

    @Override
    public void onStop() {
        payHelper.dispatchStop();
    }

    public void setOnScrollListener(VIPCenterPage.VIPTabScrollListener scrollListener) {
        // Called before any other work in onScroll.
        this.scrollListener = scrollListener;
    }

    public void setPayShowConfig(ProductConfig config) {
        // A null config reaches productSelect but leaves the button styling and animations
        // untouched.
        payConfig = config;
        productSelect.setShowConfig(config);
        if (payConfig != null) {
            // An animated source clears the button background, shows both animation views and uses
            // a 59dp button in an 89dp container.
            if (payConfig.getImageSource() != null && payConfig.getImageSource().isAnimated()) {
                buyButton.setBackgroundDrawable(null);
                gjxAnimView.setVisibility(VISIBLE);
                btnBgAnimView.setVisibility(VISIBLE);
                LayoutParams rlLp = (LayoutParams) buyButton.getLayoutParams();
                rlLp.height = DisplayUtils.dip2px(activity, 59);
                bottomView.findViewById(ViewIds.app_vip_logo).setVisibility(GONE);
                bottomView.findViewById(ViewIds.btn_content).setPadding(0, DisplayUtils.dip2px(activity, 9), 0, 0);
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) bottomView.findViewById(ViewIds.btn_container).getLayoutParams();
                llp.height = DisplayUtils.dip2px(activity, 89);
            } else if (payConfig.getPageNum() > 0) {
                buyButton.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(payConfig.getPageNum()));
                gjxAnimView.setVisibility(GONE);
                btnBgAnimView.setVisibility(GONE);
                LayoutParams rlLp = (LayoutParams) buyButton.getLayoutParams();
                rlLp.height = DisplayUtils.dip2px(activity, 50);
                bottomView.findViewById(ViewIds.app_vip_logo).setVisibility(GONE);
                bottomView.findViewById(ViewIds.btn_content).setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) bottomView.findViewById(ViewIds.btn_container).getLayoutParams();
                llp.height = DisplayUtils.dip2px(activity, 80);
            }
            if (!TextUtils.isEmpty(payConfig.getDescription())) {
                // A non-empty description is parsed as the colour of the button label.
                openText.setTextColor(Color.parseColor(payConfig.getDescription()));
            }
        }
        // Compositions load only for animated configs, and only until playback has started; each
        // such call queues another load, and the latest load to finish overwrites the fields.
        if (payConfig != null && payConfig.getImageSource() != null && payConfig.getImageSource().isAnimated() && !animationStarted) {
            // The config is captured so that a later setPayShowConfig call does not change which
            // streams this task reads.
            final ProductConfig loadConfig = payConfig;
            ServiceManager.getService(ThreadManager.class).addUrgentTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream btnBgStream = loadConfig.getImageSource().getBtnBgStream();
                        InputStream gjxStream = loadConfig.getImageSource().getGjxStream();
                        if (btnBgStream != null) {
                            // Parsed on the worker thread; each stream is closed after it is
                            // parsed.
                            btnBgComposition = DoraemonComposition.Factory.fromInputStream(
                                    VipManager.getInstance().getAppContext().getResources(), btnBgStream);
                            btnBgStream.close();
                        }
                        if (gjxStream != null) {
                            gjxComposition = DoraemonComposition.Factory.fromInputStream(
                                    VipManager.getInstance().getAppContext().getResources(), gjxStream);
                            gjxStream.close();
                        }
                        // Compositions are attached on the UI thread, and a playback request
                        // deferred by playBottomAnimation is retried here.
                        UiThreadRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                if (gjxComposition != null) {
                                    gjxAnimView.setComposition(gjxComposition);
                                }
                                if (btnBgComposition != null) {
                                    btnBgAnimView.setComposition(btnBgComposition);
                                }
                                if (animationPending) {
                                    playBottomAnimation();
                                }
                            }
                        });
                    } catch (IOException e) {
                        // On an IOException, nothing is posted, so a deferred playback stays
                        // pending.
                        e.printStackTrace();
                    }
                }
            }, "clickBtn");
        }
    }

    public void setShowMode(int showMode) {
        // Read only when bindPageInfo builds the pager, so it must be set before binding.
        this.showMode = showMode;
    }
}
