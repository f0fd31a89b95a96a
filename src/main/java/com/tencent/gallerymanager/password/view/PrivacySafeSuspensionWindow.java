/*
 * Shows a full-width bar near the top of the app window through WindowManager, holding a message
 * text and a close button. Callers queue show and hide requests with postShow and postHide, and
 * mHandler carries them out in order on its own thread. The view, its layout params and the
 * showing flag are shared by showSuspensionView and removeSuspensionView. Pressing close asks for
 * the password first and only reports onClose to the listener once that check is confirmed.
 */
package com.tencent.gallerymanager.password.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.password.util.PasswordUtil;
import com.tencent.gallerymanager.service.ChangeListener;
import com.tencent.gallerymanager.service.StatisticsReporter;
import com.tencent.gallerymanager.util.DensityUtil;

/**
 * 实现隐私空间的悬浮窗效果，有引导文案等
 */
public class PrivacySafeSuspensionWindow {

    private final String TAG = PrivacySafeSuspensionWindow.class.getSimpleName();
    private Context mContext;
    private WindowManager windowManager;
    private WindowManager.LayoutParams suspensionParams;

    private final int MSG_SHOW = 1;
    private final int MSG_HIDE = 2;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this window, so
     * construction must happen on a looper thread, and every addView and removeView then runs on
     * that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW:
                    // arg1 and arg2 carry count and bigPicCount exactly as postShow packed them.
                    showSuspensionView(msg.arg1, msg.arg2);
                    break;
                case MSG_HIDE:
                    removeSuspensionView();
                    break;
                default:
                    break;
            }
        }
    };

    private SuspensionListener listener;

    /**
     * Created lazily on show and set back to null on hide, so a show that follows a hide inflates
     * a fresh view.
     */
    private PrivacySafeSuspensionView suspensionView = null;

    /**
     * 悬浮窗是否正在显示
     */
    private boolean showing = false;

    public PrivacySafeSuspensionWindow(Context context) {
        this.mContext = context;
        this.windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Queues the request instead of touching the window, so it is safe to call from a thread other
     * than the handler's; a call while the bar is visible only refreshes the text visibility.
     */
    public void postShow(int count, int bigPicCount) {
        Message msg = mHandler.obtainMessage(MSG_SHOW, count, bigPicCount);
        mHandler.sendMessage(msg);
    }

    public void postHide() {
        mHandler.sendEmptyMessage(MSG_HIDE);
    }

    private void showSuspensionView(int count, int bigPicCount) {
        if (suspensionView == null) {
            suspensionView = new PrivacySafeSuspensionView(mContext);
        }

        //更新一下文字的显示状态
        suspensionView.updateTextVisibility(count, bigPicCount);
        // The params do not depend on the counts, so they are built once and kept across hides.
        if (suspensionParams == null) {
            suspensionParams = createLayoutParams();
        }
        // The flag stops the same view from being added twice, which WindowManager rejects with an
        // exception.
        if (!showing) {
            windowManager.addView(suspensionView, suspensionParams);
            showing = true;
        }
    }

    private void removeSuspensionView() {
        // The null check makes hide a no-op when nothing is shown, for example on two postHide
        // calls in a row.
        if (suspensionView != null) {
            windowManager.removeView(suspensionView);
            suspensionView = null;
            showing = false;
        }
    }

    public boolean isShow() {
        return showing;
    }

    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams statusParams = new WindowManager.LayoutParams();
        statusParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        statusParams.y = DensityUtil.dip2px(mContext, 48.0F);
        // An application-level window attaches to an activity's window token, so mContext needs to
        // be an activity for addView to succeed.
        statusParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        statusParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the window below and touches outside the bar pass
        // through to it.
        statusParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        statusParams.width = WindowManager.LayoutParams.FILL_PARENT;
        statusParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        // The final params are a copy of the built ones with alpha forced fully opaque.
        windowParams.copyFrom(statusParams);
        windowParams.alpha = 1.0F;

        return windowParams;
    }


    /**
     * 隐私空间悬浮窗布局
     */
    public class PrivacySafeSuspensionView extends LinearLayout {

        private Context mContext;
        private RelativeLayout contentLayout;
        private TextView messageText;
        private Button closeButton;

        public PrivacySafeSuspensionView(Context context) {
            super(context);
            mContext = context;

            setClickable(true);
            setEnabled(true);
            setFocusable(true);
            setFocusableInTouchMode(true);

            // Inflated with no parent, so the root's own layout params are dropped; addView below
            // gives it match-parent width and wrap-content height.
            contentLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.safeqq_toast, null);
            messageText = (TextView) contentLayout.findViewById(R.id.toastText);
            closeButton = (Button) contentLayout.findViewById(R.id.toastClose);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsReporter.report(80076);
                    // Closing is gated by a password check: only onConfirm tells the listener, and
                    // this view never removes itself, so hiding is left to the listener.
                    PasswordUtil.checkPassword(mContext, 3, new ChangeListener() {
                        @Override
                        public void onCancel() {
                            if (listener != null) {
                                SuspensionListener current = listener;
                            }
                        }

                        @Override
                        public void onConfirm() {
                            if (listener != null) {
                                listener.onClose();
                            }
                        }
                    });
                }
            });
            addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Only bigPicCount decides the outcome: zero or less sets the text to GONE, which shrinks
         * the wrap-content bar.
         */
        private void updateTextVisibility(int count, int bigPicCount) {
            //标题是否显示
            if (bigPicCount <= 0) {
                messageText.setVisibility(View.GONE);
            } else {
                messageText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The listener is read at click time, so it can be set before or after the bar is shown.
     */
    public void setListener(SuspensionListener listener) {
        this.listener = listener;

    }

    public interface SuspensionListener {

        void onClose();
    }
}
