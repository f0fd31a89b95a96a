/*
 * Runs an image carousel on a ViewPager whose page list holds two extra copies: page 0 repeats the
 * last image, page n+1 repeats the first, and pages 1 to n are the real ones. setImages stores the
 * images and calls reload, which sets indicator visibility, builds the pages and attaches or
 * refreshes the adapter. A handler-posted task advances the page, touch pauses and resumes it, and
 * the scroll-state callback jumps silently from a copy to its real page so the loop looks endless.
 * Dots, number text and titles follow the selected page, and external listeners get positions
 * mapped to 0..n-1.
 */
package com.tencent.ep.vipui.impl.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.ep.vipui.res.VipDrawableIds;
import com.tencent.ep.vipui.res.ViewIds;
import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.api.SkinManager;
import com.tencent.ep.vipui.impl.banner.listener.OnBannerItemClickListener;
import com.tencent.ep.vipui.impl.banner.listener.OnBannerPositionClickListener;
import com.tencent.ep.vipui.impl.banner.loader.ImageLoader;
import com.tencent.gallerymanager.ui.view.ControlScrollViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {

    public String tag = "epvip_banner";

    /**
     * Default 1 is INDICATOR_CIRCLE. The value picks which indicator views setupIndicators,
     * updateIndicatorVisibility and onPageSelected touch.
     */
    private int indicatorStyle = 1;
    private int titleHeight;
    private int titleBgColor;
    private int titleTextColor;
    private int titleTextSize;

    /**
     * Delay in ms between auto-play steps; scrollDuration is the length in ms of one smooth
     * scroll, handed to the injected scroller.
     */
    private int intervalMillis = 2000;
    private int scrollDuration = 800;

    private boolean autoPlay = true;
    private boolean scrollable = true;

    private int selectedIndicatorRes = VipDrawableIds.epvip_gray_radius;
    private int normalIndicatorRes = VipDrawableIds.epvip_white_radius;

    /**
     * -1 leaves the circle indicator layout's gravity as inflated; setIndicatorGravity replaces
     * it.
     */
    private int indicatorGravity = -1;
    private int layoutRes = LayoutIds.epvip_banner;
    /**
     * Index into the switch in setScaleType; 3 means FIT_CENTER.
     */
    private int scaleType = 3;

    private ViewPagerScroller scroller;
    private OnBannerPositionClickListener positionClickListener;
    private OnBannerItemClickListener itemClickListener;

    private int dotSize;
    private int dotMargin;
    private int normalWidth;
    private int normalHeight;
    private int selectedWidth;
    private int selectedHeight;
    /**
     * Padded page to open on. 0, or any value not below images.size(), falls back to page 1.
     */
    private int startPosition;
    private int currentPosition;
    /**
     * Padded position of the highlighted dot. Starting at 1 matches buildIndicators highlighting
     * dot 0.
     */
    private int lastSelected = 1;

    private int defaultImageRes;

    /**
     * Pages in pager order, imageCount + 2 entries once images are set, read by the adapter.
     */
    private List<View> views;
    private List<String> titles;
    private List images;
    private List<ImageView> indicatorViews;

    /**
     * Number of real images, set in setImages.
     */
    private int imageCount;
    private Context context;
    private ImageView defaultImageView;

    private TextView titleText;
    private TextView numIndicator;
    private TextView insideNumIndicator;

    private LinearLayout titleLayout;
    private LinearLayout circleIndicatorLayout;
    private LinearLayout insideIndicatorLayout;
    private ImageLoader imageLoader;
    private ControlScrollViewPager viewPager;
    private BannerPagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private AutoPlayHandler autoPlayHandler = new AutoPlayHandler();

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * build one indicator dot per image, the first one selected
     */
    private void buildIndicators() {
        indicatorViews.clear();
        circleIndicatorLayout.removeAllViews();
        insideIndicatorLayout.removeAllViews();

        // Dot 0 gets the selected size, twice as wide as the others, so its layout params differ
        // from the rest.
        for (int i = 0; i < imageCount; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            LinearLayout.LayoutParams layoutParams;

            if (i == 0) {
                layoutParams = new LinearLayout.LayoutParams(selectedWidth, selectedHeight);
                imageView.setImageResource(selectedIndicatorRes);
            } else {
                layoutParams = new LinearLayout.LayoutParams(normalWidth, normalHeight);
                imageView.setImageResource(normalIndicatorRes);
            }

            layoutParams.leftMargin = layoutParams.rightMargin = dotMargin;
            indicatorViews.add(imageView);

            // Every dot is kept in indicatorViews. CIRCLE and NORMAL place it in the outer row,
            // and INSIDE places it in the inner one.
            switch (indicatorStyle) {
                case INDICATOR_CIRCLE:
                case INDICATOR_NORMAL:
                    circleIndicatorLayout.addView(imageView, layoutParams);
                    break;
                case INDICATOR_INSIDE:
                    insideIndicatorLayout.addView(imageView, layoutParams);
                    break;
                default:
                    break;
            }
        }
    }

    private void setupIndicators() {
        // Pages are cleared here, before setImageList rebuilds them.
        views.clear();

        switch (indicatorStyle) {
            case INDICATOR_CIRCLE:
            case INDICATOR_NORMAL:
            case INDICATOR_INSIDE:
                buildIndicators();
                break;
            case INDICATOR_NUMBER_INSIDE:
                // Number styles start at 1/n to match the initial page.
                insideNumIndicator.setText("1/" + imageCount);
                break;
            case INDICATOR_NUMBER:
                numIndicator.setText("1/" + imageCount);
                break;
            default:
                break;
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        views.clear();

        LayoutInflater layoutInflater = LayoutInflater.from(SkinManager.getInstance().wrapContext(context));
        // Inflating with this as root attaches the layout directly to the banner.
        View view = layoutInflater.inflate(layoutRes, this);

        defaultImageView = view.findViewById(ViewIds.bannerDefaultImage);

        viewPager = view.findViewById(ViewIds.bannerViewPager);
        titleLayout = view.findViewById(ViewIds.titleView);

        circleIndicatorLayout = view.findViewById(ViewIds.circleIndicator);
        insideIndicatorLayout = view.findViewById(ViewIds.indicatorInside);

        titleText = view.findViewById(ViewIds.bannerTitle);
        numIndicator = view.findViewById(ViewIds.numIndicator);
        insideNumIndicator = view.findViewById(ViewIds.numIndicatorInside);

        defaultImageView.setImageResource(defaultImageRes);

        // Must follow the lookup of viewPager, since the scroller is built from its context and
        // set on it.
        injectScroller();
    }

    /**
     * set ViewPager scrolling duration
     */
    private void injectScroller() {
        try {
            // Reflection swaps ViewPager's private mScroller so smooth scrolls last scrollDuration
            // ms. If the field is missing or inaccessible, the exception is swallowed and the
            // pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new ViewPagerScroller(viewPager.getContext());
            scroller.setScrollDuration(scrollDuration);
            field.set(viewPager, scroller);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void updateIndicatorVisibility() {
        // Indicators show only with more than one image.
        int visibility = imageCount > 1 ? VISIBLE : GONE;

        switch (indicatorStyle) {
            case INDICATOR_CIRCLE:
                circleIndicatorLayout.setVisibility(visibility);
                break;
            // NORMAL, INSIDE and NUMBER_INSIDE also apply the title. updateTitle throws unless
            // titles and images have equal size, so setBannerTitles must precede reload for these
            // styles.
            case INDICATOR_NORMAL:
                circleIndicatorLayout.setVisibility(visibility);
                updateTitle();
                break;
            case INDICATOR_INSIDE:
                insideIndicatorLayout.setVisibility(visibility);
                updateTitle();
                break;
            case INDICATOR_NUMBER_INSIDE:
                insideNumIndicator.setVisibility(visibility);
                updateTitle();
                break;
            case INDICATOR_NUMBER:
                numIndicator.setVisibility(visibility);
                break;
            default:
                break;
        }
    }

    private void setupViewPager() {
        // For example, startPosition 0 gives page 1, and startPosition 2 with three images gives
        // page 2.
        currentPosition = startPosition != 0 && images.size() > startPosition ? startPosition : 1;

        // The first call registers this banner as page listener and attaches the adapter. Later
        // calls only notify it, and POSITION_NONE in the adapter makes every page rebuild.
        if (pagerAdapter == null) {
            pagerAdapter = new BannerPagerAdapter();
            viewPager.addOnPageChangeListener(this);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }

        viewPager.setFocusable(true);

        viewPager.setCurrentItem(currentPosition);

        if (indicatorGravity != -1) {
            circleIndicatorLayout.setGravity(indicatorGravity);
        }

        // Swiping stays off with a single image, matching the hidden indicators.
        if (scrollable && imageCount > 1) {
            viewPager.setScrollable(true);
        } else {
            viewPager.setScrollable(false);
        }

        if (autoPlay) {
            startAutoPlay();
        }
    }

    private void setImageList(List<?> imagesUrl) {
        // Null or empty input only shows the default image; views stays empty from setImages, so
        // the adapter count is 0.
        if (imagesUrl == null || imagesUrl.size() <= 0) {
            defaultImageView.setVisibility(View.VISIBLE);
            return;
        }

        defaultImageView.setVisibility(GONE);

        setupIndicators();

        // Builds imageCount + 2 pages. With 3 images: i=0 takes image 2, i=1..3 take images 0..2,
        // and i=4 takes image 0.
        for (int i = 0; i <= imageCount + 1; i++) {
            Object url = null;
            if (i == 0) {
                url = imagesUrl.get(imageCount - 1);
            } else if (i == imageCount + 1) {
                url = imagesUrl.get(0);
            } else {
                url = imagesUrl.get(i - 1);
            }

            View imageView = null;
            // A loader may supply its own view for a url. If there is no loader or it returns
            // null, a plain ImageView with the configured scale type is used.
            if (imageLoader != null) {
                imageView = imageLoader.createImageView(context, url);
            }

            if (imageView == null) {
                imageView = new ImageView(context);
                setScaleType(imageView);
            }

            views.add(imageView);

            // Every page, fallback or not, goes through displayImage, so the two edge copies load
            // their image too.
            if (imageLoader != null) {
                imageLoader.displayImage(context, url, imageView);
            }
        }
    }

    private void setScaleType(View imageView) {
        if (imageView instanceof ImageView) {
            ImageView view = (ImageView) imageView;

            // Values outside 0..7 leave the view's scale type unchanged; views that are not
            // ImageViews are skipped above.
            switch (scaleType) {
                case 0:
                    view.setScaleType(ImageView.ScaleType.CENTER);
                    break;
                case 1:
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 2:
                    view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    break;
                case 3:
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case 4:
                    view.setScaleType(ImageView.ScaleType.FIT_END);
                    break;
                case 5:
                    view.setScaleType(ImageView.ScaleType.FIT_START);
                    break;
                case 7:
                    view.setScaleType(ImageView.ScaleType.MATRIX);
                    break;
                case 6:
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
                default:
                    break;
            }
        }
    }

    private void updateTitle() {
        // Throws for a null list or a size mismatch before touching any view.
        if (titles == null || images == null
                || titles.size() != images.size()) {
            throw new RuntimeException(
                    "[Banner] --> The number of titles and images is different");
        }

        // Each style value is applied only when it is not -1.
        if (titleBgColor != -1) {
            titleLayout.setBackgroundColor(titleBgColor);
        }

        if (titleHeight != -1) {
            titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleHeight));
        }

        if (titleTextColor != -1) {
            titleText.setTextColor(titleTextColor);
        }

        if (titleTextSize != -1) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }

        // Shows the first title, matching the initial page 1.
        if (titles != null && titles.size() > 0) {
            titleText.setText(titles.get(0));
            titleText.setVisibility(VISIBLE);
            titleLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * auto play
     */
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (imageCount > 1 && autoPlay) {
                // Advances in padded positions. With 3 images, 1 to 2 to 3 to 4 animate. From 4, 4
                // % 4 + 1 = 1 is a silent jump to the real first page, which shows the same image.
                // The task is then reposted without delay, because the interval on that image has
                // already passed.
                currentPosition = currentPosition % (imageCount + 1) + 1;

                if (currentPosition == 1) {
                    viewPager.setCurrentItem(currentPosition, false);
                    autoPlayHandler.postTask(autoPlayTask);
                } else {
                    viewPager.setCurrentItem(currentPosition);
                    autoPlayHandler.postTaskDelayed(autoPlayTask, intervalMillis);
                }
            }
        }
    };

    public void stopAutoPlay() {
        autoPlayHandler.removeTask(autoPlayTask);
    }

    /**
     * Maps a padded position to 0..n-1 as (p - 1) % n, raised by n when negative. With n=3: 0
     * gives 2, 1 gives 0, 3 gives 2 and 4 gives 0. With no images it returns 0.
     */
    public int toRealPosition(int position) {
        int realPosition = 0;

        if (imageCount != 0) {
            realPosition = (position - 1) % imageCount;
        }

        if (realPosition < 0) {
            realPosition += imageCount;
        }

        return realPosition;
    }

    public void setImages(List<?> imagesUrl) {
        // Old pages and dots are dropped before the new list is copied. imageCount must be set
        // before reload, which reads it throughout.
        this.images.clear();
        this.views.clear();
        this.indicatorViews.clear();

        this.images.addAll(imagesUrl);
        this.imageCount = images.size();

        reload();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While auto-play is on, a press pauses it, and release, cancel or outside restarts the
        // full interval. The event is always passed on.
        if (autoPlay) {
            int action = ev.getAction();

            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {
                startAutoPlay();
            } else if (action == MotionEvent.ACTION_DOWN) {
                stopAutoPlay();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The external listener gets the raw state before the wrap jumps below.
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }

        switch (state) {
            // When scrolling stops on a copy, this jumps without animation to the real page with
            // the same image: 0 to n, and n+1 to 1.
            case ViewPager.SCROLL_STATE_IDLE:
                if (currentPosition == 0) {
                    viewPager.setCurrentItem(imageCount, false);
                } else if (currentPosition == imageCount + 1) {
                    viewPager.setCurrentItem(1, false);
                }

                break;
            // The same jumps at drag start let the user keep swiping past either end.
            case ViewPager.SCROLL_STATE_DRAGGING:
                if (currentPosition == imageCount + 1) {
                    viewPager.setCurrentItem(1, false);
                } else if (currentPosition == 0) {
                    viewPager.setCurrentItem(imageCount, false);
                }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            // Positions passed out are real indexes from toRealPosition.
            pageChangeListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored as the padded position, which autoPlayTask and the scroll-state jumps read.
        currentPosition = position;

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(toRealPosition(position));
        }

        switch (indicatorStyle) {
            case INDICATOR_CIRCLE:
            case INDICATOR_NORMAL:
            case INDICATOR_INSIDE:
                LinearLayout.LayoutParams selectedParams;
                selectedParams = new LinearLayout.LayoutParams(selectedWidth, selectedHeight);
                selectedParams.leftMargin = selectedParams.rightMargin = dotMargin;

                LinearLayout.LayoutParams unSelectedParams;
                unSelectedParams = new LinearLayout.LayoutParams(normalWidth, normalHeight);
                unSelectedParams.leftMargin = unSelectedParams.rightMargin = dotMargin;

                // (p - 1 + n) % n turns a padded position into a dot index; with n=3, page 0 gives
                // dot 2 and page 4 gives dot 0. The old dot is reset to normal size and image
                // before the new one is enlarged.
                indicatorViews.get((lastSelected - 1 + imageCount) % imageCount)
                        .setImageResource(normalIndicatorRes);
                indicatorViews.get((lastSelected - 1 + imageCount) % imageCount)
                        .setLayoutParams(unSelectedParams);
                indicatorViews.get((position - 1 + imageCount) % imageCount)
                        .setImageResource(selectedIndicatorRes);
                indicatorViews.get((position - 1 + imageCount) % imageCount)
                        .setLayoutParams(selectedParams);

                // Saved so the next selection knows which dot to shrink.
                lastSelected = position;
                break;
            default:
                break;
        }

        // 1-based real index: page 0 maps to n and page n+1 to 1. With n=3, page 4 shows 1/3 and
        // title index 0.
        int realPosition = position == 0 ? imageCount : position;

        realPosition = realPosition > imageCount ? 1 : realPosition;

        switch (indicatorStyle) {
            case INDICATOR_NORMAL:
            case INDICATOR_INSIDE:
                // titles must hold imageCount entries here; updateTitle checks this during reload.
                titleText.setText(titles.get(realPosition - 1));
                break;
            case INDICATOR_NUMBER_INSIDE:
                insideNumIndicator.setText(realPosition + "/" + imageCount);
                titleText.setText(titles.get(realPosition - 1));
                break;
            case INDICATOR_NUMBER:
                numIndicator.setText(realPosition + "/" + imageCount);
                break;
            default:
                break;
        }
    }

    public Banner setPageTransformerClass(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            // Needs a public no-arg constructor. Any failure leaves the transformer unchanged and
            // still returns this.
            setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
        }

        return this;
    }

    class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // The count includes the two copies, so it is n + 2 pages, or 0.
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Pages are prebuilt in views; this only attaches the one at position.
            container.addView(views.get(position), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View view = views.get(position);

            // itemClickListener receives the padded position.
            if (itemClickListener != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(position);
                    }
                });
            }

            // Set after the item listener, so when both exist this one replaces it; it receives
            // the real index.
            if (positionClickListener != null) {

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positionClickListener.onPositionClick(toRealPosition(position));
                    }
                });
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Takes effect on the next reload.
     */
    public Banner setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
        return this;
    }

    /**
     * set dot positions
     *
     * @return this
     */
    public Banner setIndicatorGravity(int type) {
        // LEFT, CENTER and RIGHT map to gravity flags; other values keep the previous setting. The
        // value reaches the layout in setupViewPager.
        switch (type) {
            case CENTER:
                this.indicatorGravity = Gravity.CENTER;
                break;
            case LEFT:
                this.indicatorGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case RIGHT:
                this.indicatorGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            default:
                break;
        }

        return this;
    }

    /**
     * set ViewPager page change listener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.pageChangeListener = onPageChangeListener;
    }

    /**
     * 设置单机ViewPager item的位置点击事件
     *
     * @param positionClickListener OnBannerPositionClickListener item的位置
     * @return this
     */
    public Banner setPositionClickListener(
            OnBannerPositionClickListener positionClickListener) {
        this.positionClickListener = positionClickListener;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /**
     * Copies into the banner's own list, so later changes to the argument list have no effect.
     */
    public Banner setBannerTitles(List<String> titles) {
        this.titles.clear();
        this.titles.addAll(titles);
        return this;
    }

    /**
     * 设置ViewPager的动画
     *
     * @param reverseDrawingOrder reverseDrawingOrder
     * @param transformer transformer
     * @return this
     */
    public Banner setPageTransformer(boolean reverseDrawingOrder,
            ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(reverseDrawingOrder, transformer);
        return this;
    }

    public Banner reload() {
        // Visibility runs first and may throw in updateTitle before any page is built.
        updateIndicatorVisibility();

        setImageList(images);

        setupViewPager();

        return this;
    }

    public void startAutoPlay() {
        // Removing first restarts the interval and keeps repeated calls, such as one per touch
        // release, from stacking tasks.
        autoPlayHandler.removeTask(autoPlayTask);
        autoPlayHandler.postTaskDelayed(autoPlayTask, intervalMillis);
    }

    /**
     * Indicator styles; LEFT, CENTER and RIGHT are a separate set of values for
     * setIndicatorGravity.
     */
    public static final int INDICATOR_CIRCLE = 1;

    public static final int INDICATOR_NUMBER = 2;
    public static final int INDICATOR_NUMBER_INSIDE = 3;
    public static final int INDICATOR_NORMAL = 4;
    public static final int INDICATOR_INSIDE = 5;
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // The lists are created before initView, which clears views.
        titles = new ArrayList<>();
        images = new ArrayList<>();
        views = new ArrayList<>();
        indicatorViews = new ArrayList<>();

        context.getResources().getDisplayMetrics();

        // Dot sizes in px from 6 dp. At density 2 that is 12, which gives 6 px margins, 12x12
        // normal dots and 24x12 selected dots.
        dotSize = DensityUtil.dip2px(context, 6.0F);
        dotMargin = dotSize / 2;
        normalWidth = dotSize;
        normalHeight = normalWidth;
        selectedWidth = normalHeight * 2;
        selectedHeight = normalHeight;

        initView(context, attrs);
    }
}
