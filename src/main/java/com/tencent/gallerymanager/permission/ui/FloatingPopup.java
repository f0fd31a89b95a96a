/*
 * Shows two overlay windows, a content panel and a small circle, and animates between them.
 * Collapse shrinks the panel toward the circle's centre and then fades the circle in; expand grows
 * the panel back from that point and hides the circle. The constructor measures both views, places
 * them near the bottom-right of the screen with a shared offset, and makes the circle draggable
 * with the panel following it. show adds the windows, expand and collapse read their on-screen
 * locations, and hide removes whichever windows are attached.
 */
package com.tencent.gallerymanager.permission.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.tencent.gallerymanager.util.GalleryActionUtils;

public class FloatingPopup {
    private static final String TAG = "c";
    private Context context;

    private WindowManager windowManager;

    private WindowManager.LayoutParams circleParams;
    private WindowManager.LayoutParams contentParams;

    private View circleView;
    private View contentView;

    /**
     * When true, the circle window is added and both windows are non-focusable; when false, only
     * the panel is added, it is focusable, and any key or touch on it dismisses the guide.
     */
    private boolean touchable;

    private int windowType;

    private Point screenSize;
    private Point circleSize;
    private Point contentSize;
    /**
     * Circle position minus panel position, fixed at setup and used to keep the panel in step
     * while the circle is dragged.
     */
    private Point offset = new Point();

    /**
     * Guard flags that turn repeated expand or collapse calls into no-ops until the running
     * animation ends.
     */
    private boolean expanding;// 正在展开
    private boolean collapsing;// 正在折叠


    public FloatingPopup(Context context, View contentView, View circleView, int windowType, boolean touchable) {
        this.context = context;
        this.contentView = contentView;
        this.circleView = circleView;
        this.windowType = windowType;
        this.touchable = touchable;

        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        this.screenSize = getScreenSize(context);
        this.contentSize = measureSize(contentView);
        this.circleSize = measureSize(circleView);

        initLayoutParams(context);

        initDragListener();
    }


    /**
     * Both windows wrap their content and use a translucent pixel format, so transparent parts of
     * the views show what is behind them.
     */
    private WindowManager.LayoutParams createLayoutParams(int type, int flags) {
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        param.flags = flags;
        param.type = type;
        param.format = PixelFormat.TRANSLUCENT;
        param.gravity = Gravity.TOP | Gravity.LEFT;
        // 这里注意一下，由于我们的弹窗和悬浮小球各自都有自己的width和height, 而弹窗又可能充满全屏，所以这里设置对齐方式为LEFT|TOP,
        // 方便我们对弹窗的位置和悬浮小球的位置进行cx和cy的计算。
        return param;
    }

    private void initLayoutParams(Context context) {
        int flags = touchable ? WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE : 0;
        contentParams = createLayoutParams(windowType, flags);
        // Each window is right-aligned 15 dp from the screen edge and sits 60 dp above the bottom,
        // using its own measured size; e.g. on a 1080-wide screen with 45 px per 15 dp, a 900-wide
        // panel gets x 135 and a 150-wide circle gets x 885.
        contentParams.x = screenSize.x - contentSize.x - GalleryActionUtils.dpToPxNoActivity(15.0F);
        contentParams.y = (screenSize.y - contentSize.y - GalleryActionUtils.dpToPxNoActivity(60.0F));

        flags = touchable ? WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE : 0;
        circleParams = createLayoutParams(windowType, flags);
        circleParams.x = screenSize.x - circleSize.x - GalleryActionUtils.dpToPxNoActivity(15.0F);
        circleParams.y = (screenSize.y - circleSize.y - GalleryActionUtils.dpToPxNoActivity(60.0F));
        // Because both windows share the same margins, the offset equals their size difference; in
        // the example above offset.x is 885 - 135 = 750.
        offset.x = circleParams.x - contentParams.x;
        offset.y = circleParams.y - contentParams.y;

    }

    private void initDragListener() {
        circleView.setOnTouchListener(new DragTouchListener(context, circleView, windowManager, circleParams, new DragTouchListener.PositionListener() {
            @Override
            public void onPositionChanged(final int x, final int y) {
                // The panel keeps the fixed offset from the circle but is clamped at zero; e.g. a
                // circle dragged to x 600 with offset 750 gives panel x 0 rather than -150.
                contentParams.x = Math.max(x - offset.x, 0);
                contentParams.y = Math.max(y - offset.y, 0);

                windowManager.updateViewLayout(contentView, contentParams);
            }
        }));
    }

    private Point getScreenSize(Context context) {
        Point point = new Point();
        // The right and bottom of the real screen rect serve as width and height.
        Rect rectAsUser = GalleryActionUtils.getRealScreenSize(context);
        point.x = rectAsUser.right;
        point.y = rectAsUser.bottom;
        return point;
    }

    private Point measureSize(View view) {
        Point point = new Point();
        // UNSPECIFIED specs let each view report its natural size before it is attached to any
        // window; these sizes drive placement and the animation pivots.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        point.x = view.getMeasuredWidth();
        point.y = view.getMeasuredHeight();
        return point;
    }

    /**
     * 隐藏
     */
    public void hide() {
        // A view with a parent is attached to the window manager, so only attached views are
        // removed and a second call to hide does nothing.
        if (contentView != null && contentView.getParent() != null) {
            windowManager.removeView(contentView);
        }

        if (circleView != null && circleView.getParent() != null) {
            windowManager.removeView(circleView);
        }
    }

    public void collapse() {
        if (collapsing) {
            return;
        }
        collapsing = true;
        int[] contentLoc = new int[2];// 0:x, 1:y
        int[] circleLoc = new int[2];
        contentView.getLocationOnScreen(contentLoc);
        circleView.getLocationOnScreen(circleLoc);

        // The pivot is the circle's centre in the panel's own coordinates; e.g. a panel at x 135
        // and a 150-wide circle at x 885 give pivotX 885 - 135 + 75 = 825.
        float pivotX = circleLoc[0] - contentLoc[0] + (circleSize.x / 2);
        float pivotY = circleLoc[1] - contentLoc[1] + (circleSize.y / 2);

        contentView.setPivotX(pivotX / contentSize.x * contentSize.x);
        contentView.setPivotY((pivotY / contentSize.y) * contentSize.y);
        // The panel fades out and shrinks to a tenth of its size over 500 ms, with a brief wind-up
        // before shrinking.
        contentView
                .animate()
                .alpha(0.0f)
                .scaleX(0.1f)
                .scaleY(0.1f)
                .setInterpolator(new AnticipateInterpolator(1.0f))
                .setDuration(500)
                .setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The panel is set to GONE and the circle faded in from
                                // transparent only after the panel animation ends, so the circle
                                // appears once the panel has vanished.
                                collapsing = false;
                                contentView.setVisibility(View.GONE);
                                circleView.setAlpha(0f);
                                circleView.setVisibility(View.VISIBLE);
                                circleView.animate().alpha(1.0f).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
                            }
                        })
                .start();
    }

    public void show() {
        // The circle starts hidden, so a freshly shown popup displays the panel first.
        circleView.setVisibility(View.GONE);
        if (touchable && circleView != null && circleView.getParent() == null) {
            windowManager.addView(circleView, circleParams);
        }
        if (contentView != null && contentView.getParent() == null) {
            if (!touchable) {
                // Focusable in touch mode lets the panel receive key events. Any key or touch then
                // dismisses the whole guide, and returning false leaves the event for other
                // handlers.
                contentView.setFocusableInTouchMode(true);
                contentView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        GuideWindow.getInstance().dismiss(context);
                        return false;
                    }
                });
                contentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        GuideWindow.getInstance().dismiss(context);
                        return false;
                    }
                });
            }
            windowManager.addView(contentView, contentParams);
        }

    }

    public void expand() {
        if (expanding) {
            return;
        }
        expanding = true;
        int[] contentLoc = new int[2];
        int[] circleLoc = new int[2];
        contentView.getLocationOnScreen(contentLoc);
        circleView.getLocationOnScreen(circleLoc);

        // The pivot is kept as a fraction of panel size and scaled back to pixels below; e.g.
        // circle x 885, contentParams.x 135, a 150-wide circle and a 900-wide panel give (885 -
        // 135 + 75) / 900 ≈ 0.917, which is 825 px.
        float pivotX = (float) ((circleLoc[0] - contentParams.x) + (circleSize.x / 2)) / contentSize.x;
        float pivotY = (float) ((circleLoc[1] - contentParams.y) + (circleSize.y / 2)) / contentSize.y;

        // The panel is made visible before animating so the alpha and scale change can be seen; it
        // grows back to full size over 400 ms with an overshoot.
        contentView.setVisibility(View.VISIBLE);
        contentView.setPivotX(pivotX * contentSize.x);
        contentView.setPivotY(pivotY * contentSize.y);
        contentView
                .animate()
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setInterpolator(new OvershootInterpolator(1.5f))
                .setDuration(400)
                .setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                expanding = false;
                            }
                        })
                .start();
        // The circle is hidden at once, while the panel is still growing.
        circleView.setVisibility(View.GONE);
    }
}
