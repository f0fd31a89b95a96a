/*
 * Shows a guide panel, an animation above a title, as a floating window. It builds a Toast and
 * drives the Toast's internal TN object through reflection, so the window stays up until it is
 * hidden rather than timing out. show() replaces any current instance as the static singleton, and
 * showWithDelay() then posts showTask after 800 ms and hideTask after 8000 ms on the main looper.
 * While up, the panel can shrink to a 48 dp circle and expand again; each switch rebinds the TN
 * window to the new view and reuses the circle's last dragged position. A CLOSE_SYSTEM_DIALOGS
 * receiver dismisses everything when Home or Recents is pressed.
 */
package com.tencent.gallerymanager.autostart2;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.sharpP.SharpPImageView;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GuideOverlayToast {
    /**
     * Current overlay: show() replaces it, dismissGuide() clears it, and hideTask dismisses
     * whichever instance is stored when it runs.
     */
    private static volatile GuideOverlayToast instance;
    /**
     * Pixels a finger must travel on the circle before the gesture counts as a drag rather than a
     * click.
     */
    private static final int touchSlop = dpToPx(10.0f);
    private SharpPImageView animationView;
    private Context context;
    private View guideView;
    private Handler handler;
    private Handler mainHandler;
    private int screenWidth;
    private int screenHeight;
    private int circleWidth;
    private int circleHeight;
    private WindowManager.LayoutParams dragParams;
    private WindowManager.LayoutParams defaultParams;
    private boolean shown;
    /**
     * True once showTask has registered closeDialogReceiver; dismissGuide uses it to choose
     * between hiding and unregistering, or cancelling a show that may still be pending.
     */
    private boolean receiverRegistered;
    /**
     * Makes the teardown in dismissGuide run only once, even if dismissal is posted several times.
     */
    private boolean dismissed;
    private View circleView;
    private Toast toast;
    /**
     * Resolved by bindToastWindow to TN.show, or to Toast.show when TN has no such method.
     */
    private Method showMethod;
    private Method hideMethod;
    private WindowManager.LayoutParams layoutParams;
    private Object tnObject;
    private WindowManager windowManager;
    /**
     * Last dragged window position in raw screen pixels. A lastY of exactly 0 is read as "never
     * dragged", so minimizeToCircle and expandToGuide fall back to the default corner.
     */
    private float lastY;
    private float lastX;
    /**
     * Seconds before autoHideTask hides the window; 0 turns auto-hide off, and show() always sets
     * 0.
     */
    private int durationSeconds = 0;
    /**
     * -1 leaves the window animation that TN's params already carry.
     */
    private int windowAnimation = -1;
    /**
     * Set after the show call in showTask and cleared by hideToast; it keeps hideToast from hiding
     * twice and makes showWithDelay do nothing while the window is up.
     */
    private boolean visible = false;

    /**
     * Needs a bundle with RAW_ID (animation resource) and TITLE; a missing RAW_ID reads as 0. Must
     * run on a thread with a Looper, because new Handler() binds to the calling thread and
     * autoHideTask is posted there.
     */
    private GuideOverlayToast(Context context, Bundle bundle) {
        this.handler = new Handler();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.context = context;
        // Always null at this point; show() swaps this Toast for one made by Toast.makeText right
        // after construction.
        if (this.toast == null) {
            this.toast = new Toast(this.context);
        }
        this.guideView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_operation_guide_image_animation, null);
        this.animationView = this.guideView.findViewById(R.id.guide_animation);
        this.animationView.showImageRes(bundle.getInt("RAW_ID"), 320, -1);
        ((TextView) this.guideView.findViewById(R.id.guide_title)).setText(bundle.getString("TITLE"));
        // Uses the real display size, which includes system bars, so the drag window's start
        // offsets are measured from the physical edges.
        Rect screenRect = getScreenSize(this.context);
        this.screenWidth = screenRect.right;
        this.screenHeight = screenRect.bottom;
        this.circleWidth = dpToPx(48.0f);
        this.circleHeight = dpToPx(48.0f);
        // WRAP_CONTENT size, TYPE_TOAST window, not focusable and not touch modal, translucent format.
        this.dragParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        // Example: with a 1080 x 1920 screen and 3 px per dp, the 48 dp circle is 144 px, so x =
        // 1080 - 144 - 45 = 891 and y = 1920 - 144 - 270 = 1506.
        this.dragParams.x = (this.screenWidth - this.circleWidth) - dpToPx(15.0f);
        this.dragParams.y = (this.screenHeight - this.circleHeight) - dpToPx(90.0f);
        // With TOP|LEFT gravity, x and y are absolute offsets from the top-left corner,
        // matching the raw coordinates used while dragging.
        this.dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        this.defaultParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST, 0, PixelFormat.TRANSLUCENT);
        this.defaultParams.x = dpToPx(15.0f);
        this.defaultParams.y = dpToPx(60.0f);
        // With BOTTOM|RIGHT gravity, these offsets are measured from the bottom-right corner.
        this.defaultParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Inflated with the application context, so the circle does not hold on to the Activity
        // that opened the guide.
        this.circleView = LayoutInflater.from(AppContextHolder.context).inflate(R.layout.layout_guide_window_circle, null);
        this.circleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GuideOverlayToast.this.expandToGuide();
            }
        });
        this.circleView.setOnTouchListener(new View.OnTouchListener() {
            private boolean dragging;

            private float downX;

            private float downY;

            // Returning true once a drag has started consumes the rest of the gesture, so lifting
            // the finger after a drag does not also fire the click that expands the guide. Before
            // the slop is crossed, false lets the click through.
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.dragging = false;
                        // getX/getY are relative to the circle. Subtracting them from the raw
                        // coordinates later keeps the spot the finger grabbed under the finger.
                        this.downX = motionEvent.getX();
                        this.downY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging the circle is only handled on older Xiaomi systems
                        String manufacturer = Build.MANUFACTURER;
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N && !TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().equals("xiaomi")) {
                            int dx = (int) Math.abs(motionEvent.getX() - this.downX);
                            int dy = (int) Math.abs(motionEvent.getY() - this.downY);
                            // dragging is only reset on ACTION_DOWN, so once the slop is crossed
                            // every later move in the same gesture repositions the window.
                            if (this.dragging || dx > GuideOverlayToast.touchSlop || dy > GuideOverlayToast.touchSlop) {
                                if (!this.dragging) {
                                    this.dragging = true;
                                }
                                GuideOverlayToast.this.dragParams.x = ((int) motionEvent.getRawX()) - ((int) this.downX);
                                GuideOverlayToast.this.dragParams.y = ((int) motionEvent.getRawY()) - ((int) this.downY);
                                GuideOverlayToast.this.lastX = (float) GuideOverlayToast.this.dragParams.x;
                                // Same value as dragParams.y, kept so the next view switch reopens
                                // at the dragged spot.
                                GuideOverlayToast.this.lastY = (float) (((int) motionEvent.getRawY()) - ((int) this.downY));
                                try {
                                    // Moves the live toast window; a failure is only printed and
                                    // the next move tries again.
                                    GuideOverlayToast.this.windowManager.updateViewLayout(GuideOverlayToast.this.toast.getView(), GuideOverlayToast.this.dragParams);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                return this.dragging;
            }
        });
        this.guideView.findViewById(R.id.guide_hide).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GuideOverlayToast.this.minimizeToCircle();
            }
        });
    }

    /**
     * Both "homekey" and "recentapps" reasons dismiss the guide. Dismissal is posted to the main
     * looper because it touches views and windows.
     */
    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                if (TextUtils.equals("homekey", reason) || TextUtils.equals("recentapps", reason)) {
                    GuideOverlayToast.this.mainHandler.post(new Runnable() {
                        public void run() {
                            GuideOverlayToast.this.dismissGuide();
                        }
                    });
                }
            }
        }
    };
    /**
     * Runs 8000 ms after showWithDelay and dismisses the instance that is current at that moment.
     */
    private Runnable hideTask = new Runnable() {
        public void run() {
            GuideOverlayToast.hideCurrent();
        }
    };
    /**
     * Order matters: setView must come before bindToastWindow, because binding copies
     * toast.getView() into TN's mNextView, which TN.show displays. If the call on TN throws, the
     * same Method is invoked on the Toast itself.
     */
    private Runnable showTask = new Runnable() {
        public void run() {
            try {
                GuideOverlayToast.this.toast.setView(GuideOverlayToast.this.guideView);
                GuideOverlayToast.this.bindToastWindow();
                GuideOverlayToast.this.toast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, GuideOverlayToast.dpToPx(15.0f), GuideOverlayToast.dpToPx(60.0f));
                try {
                    GuideOverlayToast.this.showMethod.invoke(GuideOverlayToast.this.tnObject, new Object[0]);
                } catch (Exception e) {
                    GuideOverlayToast.this.showMethod.invoke(GuideOverlayToast.this.toast, new Object[0]);
                }
                GuideOverlayToast.this.visible = true;
                // Skipped while durationSeconds is 0, which is the only value show() sets.
                if (GuideOverlayToast.this.durationSeconds > 0) {
                    GuideOverlayToast.this.handler.postDelayed(GuideOverlayToast.this.autoHideTask, GuideOverlayToast.this.durationSeconds * 1000L);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Reached even when the show attempt threw, so the receiver is registered and later
            // unregistered by dismissGuide either way.
            GuideOverlayToast.this.receiverRegistered = true;
            GuideOverlayToast.this.shown = true;
            GuideOverlayToast.this.context.registerReceiver(GuideOverlayToast.this.closeDialogReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        }
    };
    /**
     * Hides the window without unregistering the receiver or clearing the singleton.
     */
    private Runnable autoHideTask = new Runnable() {
        public void run() {
            GuideOverlayToast.this.hideToast();
        }
    };

    /**
     * Clears the singleton at once so a following show() starts fresh. It drops a pending
     * hideTask, then does the real teardown on the main looper.
     */
    private void dismissGuide() {
        instance = null;
        this.mainHandler.removeCallbacks(this.hideTask);
        this.mainHandler.post(new Runnable() {
            public void run() {
                if (!GuideOverlayToast.this.dismissed) {
                    GuideOverlayToast.this.dismissed = true;
                    // Already shown: hide the window and unregister. Not shown yet: showTask may
                    // still be queued, so remove it so it cannot register a receiver after
                    // teardown.
                    if (GuideOverlayToast.this.receiverRegistered) {
                        GuideOverlayToast.this.receiverRegistered = false;
                        GuideOverlayToast.this.hideToast();
                        GuideOverlayToast.this.context.unregisterReceiver(GuideOverlayToast.this.closeDialogReceiver);
                    } else {
                        GuideOverlayToast.this.mainHandler.removeCallbacks(GuideOverlayToast.this.showTask);
                    }
                    // The animation is stopped and released last; any error there is ignored
                    // because the window is already gone.
                    if (GuideOverlayToast.this.animationView != null) {
                        try {
                            GuideOverlayToast.this.animationView.stop();
                            GuideOverlayToast.this.animationView.clear();
                        } catch (Throwable e) {
                        }
                    }
                }
            }
        });
    }

    public static int dpToPx(float dp) {
        return GalleryActionUtils.dpToPxNoActivity(dp);
    }

    /**
     * Chooses the size source by SDK: 14 to 16 call getRawHeight/getRawWidth reflectively, 17 and
     * up use getRealSize, older ones use getHeight/getWidth. Any exception falls back to display
     * metrics, which give 0 if they fail too.
     */
    public static Rect getScreenSize(Context context) {
        Rect rect = new Rect();
        try {
            Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int sdk = Build.VERSION.SDK_INT;
            int height;
            int width;
            if (sdk >= 14 && sdk < 17) {
                height = ((Integer) Display.class.getMethod("getRawHeight", new Class[0]).invoke(defaultDisplay, new Object[0])).intValue();
                width = ((Integer) Display.class.getMethod("getRawWidth", new Class[0]).invoke(defaultDisplay, new Object[0])).intValue();
            } else if (sdk >= 17) {
                Point point = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(defaultDisplay, point);
                height = point.y;
                width = point.x;
            } else {
                height = defaultDisplay.getHeight();
                width = defaultDisplay.getWidth();
            }
            rect.set(0, 0, width, height);
        } catch (Exception e) {
            rect.set(0, 0, getScreenWidth(context), getScreenHeight(context));
        }
        return rect;
    }

    /**
     * Returns 0 when the metrics cannot be read, so callers get a zero-sized rect rather than an
     * exception.
     */
    public static int getScreenHeight(Context context) {
        try {
            return context.getResources().getDisplayMetrics().heightPixels;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getScreenWidth(Context context) {
        try {
            return context.getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Hides the panel, puts the circle into the toast, and rebinds TN so its next show displays
     * the circle. It uses TOP|LEFT at the last dragged spot if there is one, and otherwise the
     * default bottom-right offsets of 15 dp and 60 dp.
     */
    @TargetApi(14)
    private void minimizeToCircle() {
        this.guideView.setVisibility(View.GONE);
        this.toast.setView(this.circleView);
        bindToastWindow();
        if (this.lastY != 0.0f) {
            this.toast.setGravity(Gravity.TOP | Gravity.LEFT, (int) this.lastX, (int) this.lastY);
        } else {
            this.toast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, dpToPx(15.0f), dpToPx(60.0f));
        }
        try {
            // A failed show is only printed; the circle is still made visible.
            this.showMethod.invoke(this.tnObject, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.circleView.setVisibility(View.VISIBLE);
    }

    // Reaches into the Toast's internal TN object so it can be shown and hidden as a persistent overlay
    private void bindToastWindow() {
        // Must follow toast.setView, since it hands toast.getView() to TN. A reflective failure is
        // printed, and fields set before it keep their values.
        try {
            Field declaredField = this.toast.getClass().getDeclaredField("mTN");
            declaredField.setAccessible(true);
            this.tnObject = declaredField.get(this.toast);
            try {
                this.showMethod = this.tnObject.getClass().getMethod("show", new Class[0]);
            } catch (Exception e) {
                this.showMethod = this.toast.getClass().getMethod("show", new Class[0]);
            }
            this.hideMethod = this.tnObject.getClass().getMethod("hide", new Class[0]);
            Field declaredField2 = this.tnObject.getClass().getDeclaredField("mParams");
            declaredField2.setAccessible(true);
            // TN's own window params, edited in place so the next TN show uses these flags,
            // gravity and animation.
            this.layoutParams = (WindowManager.LayoutParams) declaredField2.get(this.tnObject);
            WindowManager.LayoutParams params = this.layoutParams;
            // Not focusable and not touch modal, so touches outside the overlay go
            // to the app underneath.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            this.layoutParams.x = 600;
            this.layoutParams.y = 800;
            if (this.windowAnimation != -1) {
                this.layoutParams.windowAnimations = this.windowAnimation;
            }
            Field declaredField3 = this.tnObject.getClass().getDeclaredField("mNextView");
            declaredField3.setAccessible(true);
            declaredField3.set(this.tnObject, this.toast.getView());
            // Application-context window manager, used by the drag handler to move the live
            // window.
            this.windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The returned instance is not visible yet; callers follow up with showWithDelay(). The
     * previous overlay is dismissed first, so at most one guide is the current one.
     */
    public static GuideOverlayToast show(Context context, Bundle bundle) {
        if (instance != null) {
            instance.dismissGuide();
        }
        Toast newToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        instance = new GuideOverlayToast(context, bundle);
        instance.toast = newToast;
        instance.durationSeconds = 0;
        return instance;
    }

    /**
     * Does nothing when no overlay is current.
     */
    public static void hideCurrent() {
        if (instance != null) {
            instance.dismissGuide();
        }
    }

    /**
     * Mirror of minimizeToCircle: shows the panel in the toast window at the same position rules
     * and hides the circle.
     */
    @TargetApi(11)
    private void expandToGuide() {
        this.guideView.setVisibility(View.VISIBLE);
        this.toast.setView(this.guideView);
        bindToastWindow();
        if (this.lastY != 0.0f) {
            this.toast.setGravity(Gravity.TOP | Gravity.LEFT, (int) this.lastX, (int) this.lastY);
        } else {
            this.toast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, dpToPx(15.0f), dpToPx(60.0f));
        }
        try {
            this.showMethod.invoke(this.tnObject, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.circleView.setVisibility(View.GONE);
    }

    /**
     * visible is cleared even if the hide call threw, so a later showWithDelay can post again.
     */
    public void hideToast() {
        if (this.visible) {
            try {
                this.hideMethod.invoke(this.tnObject, new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.visible = false;
        }
    }

    /**
     * The hideTask posted here dismisses the guide 8 s after this call, so it stays up for about
     * 7.2 s unless it is dismissed sooner.
     */
    public void showWithDelay() {
        if (!this.visible) {
            this.mainHandler.postDelayed(this.showTask, 800);
            this.mainHandler.postDelayed(this.hideTask, 8000);
        }
    }
}
