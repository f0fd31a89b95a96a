/*
 * Shows a postcard in a dimmed overlay window pinned to the top of the screen, with buttons that
 * open the detail or settings activities or close the window. show() inflates the layout, wires
 * the click handlers, adds the view to WindowManager and then sizes and toggles the views, so it
 * must run before bindContent, which fills in the text, image and sender from a PostCardItem.
 * While the preference "I_P_P_C_F_S" is true (its default), the card starts in guide mode: a
 * Lottie animation plays with the content hidden until a delayed detail icon is tapped. Closing
 * the window clears that preference, and four of the five click handlers post their action to a
 * Handler, while the close handler runs directly.
 */
package com.tencent.gallerymanager.ui.main.postcard.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardItem;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.postcard.PostCardPrefs;
import com.tencent.gallerymanager.ui.main.postcard.PostCardUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

/**
 * 明信片弹窗类。
 */
public class PostCardPushWindow {
    // 根视图
    private View rootView;
    // 窗口管理器
    private WindowManager windowManager;
    /**
     * Used to inflate the layout, fetch the window service and start the detail and settings
     * activities; the worker passes the application context.
     */
    private Context context;
    private ImageView contentImage;
    private ImageView closeImage;
    private TextView contentText;
    private ImageView seeDetailImage;
    private ImageView likeDetailImage;
    private ImageView detailImage;
    private RelativeLayout topContentLayout;
    private RelativeLayout stampFromLayout;
    private ImageView settingImage;
    private TextView fromText;
    private GlideImageLoader imageLoader;
    private int tickCount = 0; // 定时器计数（用于延迟显示 detailImage）
    private boolean isAnimating = false; // 引导动画播放中
    private LottieAnimationView headSharpAnimation;

    /**
     * Only stores collaborators; every view field stays null until show() inflates the layout, so
     * show() must run before bindContent or any other view access.
     */
    public PostCardPushWindow(Context context, GlideImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    private void closeAfterAnimation(){
        dismiss();
    }

    /**
     * 应用可见性状态：根据偏好决定动画或常规视图
     */
    private void applyVisibilityState() {
        // 防御性检查
        if (headSharpAnimation == null) {
            return;
        }

        // 是否首次显示
        boolean isShowGuide = PrefStore.getInstance().getBoolean("I_P_P_C_F_S", true);

        // The guide branch keeps the content and the settings icon hidden until the detail icon is
        // tapped; only onCloseClick clears the preference, so the guide returns on every show
        // until the first close.
        if (isShowGuide) {
            // 显示引导动画
            isAnimating = true;
            headSharpAnimation.setVisibility(View.VISIBLE);
            detailImage.setVisibility(View.INVISIBLE);

            // 设置动画高度（屏幕高度的 0.65）
            int screenHeight = ScreenUtils.getScreenHeight();
            RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) headSharpAnimation.getLayoutParams();
            // The cast truncates: on a 2000-pixel-high screen the animation gets a height of 1300.
            headParams.height = (int) (screenHeight * 0.65);
            headSharpAnimation.setLayoutParams(headParams);

            startDetailBlink();
        } else {
            // 隐藏引导动画
            isAnimating = false;
            headSharpAnimation.setVisibility(View.GONE);
            detailImage.setVisibility(View.GONE);
            settingImage.setVisibility(View.VISIBLE);
        }

        // 同步更新内容视图显示状态
        topContentLayout.setVisibility(isShowGuide ? View.INVISIBLE : View.VISIBLE);
        stampFromLayout.setVisibility(isShowGuide ? View.INVISIBLE : View.VISIBLE);
        contentImage.setVisibility(isShowGuide ? View.INVISIBLE : View.VISIBLE);
        contentText.setVisibility(isShowGuide ? View.INVISIBLE : View.VISIBLE);
        seeDetailImage.setVisibility(isShowGuide ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 显示全部视图
     */
    private void showAllViews() {
        headSharpAnimation.setVisibility(View.GONE);
        detailImage.setVisibility(View.GONE);
        // show() starts the settings icon INVISIBLE. This method and the no-guide branch of
        // applyVisibilityState make it visible.
        settingImage.setVisibility(View.VISIBLE);
        topContentLayout.setVisibility(View.VISIBLE);
        stampFromLayout.setVisibility(View.VISIBLE);
        contentImage.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.VISIBLE);
        seeDetailImage.setVisibility(View.VISIBLE);
    }

    /**
     * 定时延迟显示详情按钮
     */
    private void startDetailBlink() {
        // The no-argument Handler binds to the calling thread's Looper; when the worker drives
        // show(), that is the main thread.
        Handler handler = new Handler();
        // tickCount starts at 0. The first run, at 3 s, only re-posts and raises it to 1; the
        // second run, at 6 s, shows the detail icon and ends the guide, so the icon appears about
        // six seconds after show().
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (tickCount == 1) {
                    detailImage.setVisibility(View.VISIBLE);
                    isAnimating = false;
                    handler.removeCallbacks(this);
                    return;
                }
                handler.postDelayed(this, 3 * 1000);
                tickCount++;
            }
        };
        handler.postDelayed(runnable, 3 * 1000);
    }

    /**
     * 动态调整内部布局尺寸。
     */
    private void adjustLayout() {
        // Sizes are fixed fractions of the screen, cast down to int; on a 1080 by 2340 screen the
        // content image becomes 785 wide and 561 high, with a top margin of 332.
        int screenDpWidth = ScreenUtils.getScreenWidth();
        int screenHeightDp = ScreenUtils.getScreenHeight();
        // 调整内容图片宽高比例
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) contentImage.getLayoutParams();
        imageParams.height = (int) (0.24 * screenHeightDp);
        imageParams.width = (int) (0.727 * screenDpWidth);
        imageParams.topMargin = (int) (0.142 * screenHeightDp);
        imageParams.leftMargin = (int) (0.136 * screenDpWidth);
        imageParams.rightMargin = (int) (0.14 * screenDpWidth);
        contentImage.setLayoutParams(imageParams);

        // 调整顶部内容区域高度
        RelativeLayout.LayoutParams rlTopParams = (RelativeLayout.LayoutParams) topContentLayout.getLayoutParams();
        // Takes about 64 percent of the height, for example 1502 on a 2340-high screen.
        rlTopParams.height = (int) (0.6422 * screenHeightDp);
        topContentLayout.setLayoutParams(rlTopParams);

        // 调整详情按钮顶部边距
        RelativeLayout.LayoutParams seeDetailParams = (RelativeLayout.LayoutParams) seeDetailImage.getLayoutParams();
        seeDetailParams.topMargin = (int) (screenHeightDp * 0.025);
        seeDetailImage.setLayoutParams(seeDetailParams);

        // 调整文案左边距
        RelativeLayout.LayoutParams contentTextParams = (RelativeLayout.LayoutParams) contentText.getLayoutParams();
        contentTextParams.leftMargin = (int) (screenDpWidth * 0.17222);
        contentText.setLayoutParams(contentTextParams);
    }

    // ====================== 按钮点击处理 ======================

    /**
     * 点击“查看详情”按钮
     */
    private void onSeeDetailClick(View v) {
        // Posting runs the action after the current click has finished dispatching, not inside
        // onClick itself.
        new Handler().post(() -> {
            openDetailPage();
        });
    }

    /**
     * 点击“喜欢详情”按钮
     */
    private void onLikeDetailClick(View v) {
        new Handler().post(() -> {
            openDetailPageWithFlag();
        });
    }

    /**
     * 点击详情图标
     */
    private void onDetailClick(View v) {
        // The detail tap is the way out of guide mode without closing; it shows all content views
        // but leaves the stored guide preference untouched.
        new Handler().post(() -> {
            revealViews();
        });
    }

    /**
     * 点击设置图标
     */
    private void onSettingClick(View v) {
        new Handler().post(() -> {
            openSettings();
        });
    }

    /**
     * 点击关闭按钮
     */
    private void onCloseClick(View v) {
        // 添加点击关闭上报
        if (PostCardPrefs.getTopPushPosition() == 6) {
            // 弹窗中点击关闭
            ReportFacade.addItem(82949);
        }
        // 更新偏好
        boolean isFirst = PrefStore.getInstance().getBoolean("I_P_P_C_F_S", true);
        // The flag is read before it is cleared, so this close still knows it is the first one;
        // every later close takes the else branch.
        PrefStore.getInstance().putBoolean("I_P_P_C_F_S", false);
        if (isFirst) {
            // On the first close the window stays up until the subscribe dialog calls back, and
            // event 82698 is not reported on this path.
            PostCardUtils.showSubscribeDialogWithCallback(AppContextHolder.appContext,()->{
                closeAfterAnimation();
            });
        } else {
            ReportFacade.addItem(82698);
            dismiss();
        }
    }

    /**
     * 跳转到详情页（点击“查看详情”）
     */
    private void openDetailPage() {
        // Each navigation action removes the overlay before it starts its activity.
        dismiss();
        ReportFacade.addItem(82700);
        // The false flag here and the true flag in openDetailPageWithFlag, plus the 82700 report,
        // are the only differences between the two detail paths.
        PostCardDetailActivity.startWithLike(context, false);
    }

    /**
     * 跳转到详情页（点击“喜欢详情”）
     */
    private void openDetailPageWithFlag() {
        dismiss();
        PostCardDetailActivity.startWithLike(context, true);
    }

    /**
     * 显示隐藏的 UI 视图（点击详情图标时）
     */
    private void revealViews() {
        showAllViews();
    }

    /**
     * 跳转到设置界面
     */
    private void openSettings() {
        dismiss();
        ReportFacade.addItem(82941);
        if (isAnimating) {
            // 引导动画期间点击设置
            ReportFacade.addItem(82945);
        }
        PostCardSettingActivity.startFromWindow(context);
    }

    // ====================== 公开方法 ======================

    /**
     * 绑定明信片内容数据到弹窗上。
     */
    public void bindContent(PostCardItem postCardBean) {
        // A null card or loader returns before any view is touched, leaving the layout's own text
        // and image in place.
        if (null == postCardBean || null == imageLoader) {
            return;
        }
        contentText.setText(postCardBean.mContent);
        imageLoader.displayUrl(contentImage, postCardBean.mImageUrl);
        fromText.setText(postCardBean.mCardFrom);
    }

    /**
     * 显示弹窗：创建视图、绑定事件、计算布局。
     */
    public void show() {
        // 获取窗口管理器
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // 构建布局参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.RGBA_8888;
        params.dimAmount = 0.6f; // 背景变暗程度
        // FLAG_DIM_BEHIND applies dimAmount 0.6 to whatever lies behind the window;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window's bounds reach the windows behind
        // it.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.TOP;
        // The overlay window type comes from PostCardUtils; adding such a window requires the
        // draw-over-apps permission, which the worker checks before it calls show().
        params.type = PostCardUtils.getOverlayWindowType();

        // 加载布局
        rootView = LayoutInflater.from(context).inflate(R.layout.window_push_layout, null);
        contentImage = rootView.findViewById(R.id.iv_push_content);
        closeImage = rootView.findViewById(R.id.iv_push_close);
        contentText = rootView.findViewById(R.id.tv_push_text);
        seeDetailImage = rootView.findViewById(R.id.iv_push_see_detail);
        likeDetailImage = rootView.findViewById(R.id.iv_push_like_detail);
        stampFromLayout = rootView.findViewById(R.id.rl_stamp_from);
        fromText = rootView.findViewById(R.id.tv_post_from_text);
        topContentLayout = rootView.findViewById(R.id.rl_top_content);
        settingImage = rootView.findViewById(R.id.iv_push_setting);
        ImageView itemDivider = rootView.findViewById(R.id.iv_divider);
        detailImage = rootView.findViewById(R.id.iv_push_detail);

        // 初始隐藏
        detailImage.setVisibility(View.INVISIBLE);
        settingImage.setVisibility(View.INVISIBLE);

        // 获取动画
        headSharpAnimation = rootView.findViewById(R.id.head_sharp_image);

        // ==== 绑定点击事件 ====
        seeDetailImage.setOnClickListener(this::onSeeDetailClick);
        likeDetailImage.setOnClickListener(this::onLikeDetailClick);
        detailImage.setOnClickListener(this::onDetailClick);
        settingImage.setOnClickListener(this::onSettingClick);
        closeImage.setOnClickListener(this::onCloseClick);

        // 添加视图
        if (windowManager != null) {
            windowManager.addView(rootView, params);
        }

        // 初始化布局和显示状态
        adjustLayout();
        applyVisibilityState();
    }

    /**
     * 关闭弹窗：安全移除视图。
     */
    public void dismiss() {
        // removeView throws when the view is not attached, so a repeated dismiss is caught here
        // and only logged.
        try {
            if (windowManager != null) {
                windowManager.removeView(rootView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
