/*
 * Base layout for splash ad views that runs the display countdown. setMetaData stores the ad and
 * listener, reports onADPresent and posts the first tick. Each tick compares the elapsed time with
 * displayDuration. It either reports the remaining ms through onADTick and schedules another tick
 * 300 ms later, or calls onADDismissed and stops. stopTicking cancels pending ticks, and dismiss
 * cancels them and reports dismissal at once. The Handler is built without a looper argument, so
 * it binds to the looper of the thread that constructs the view, and ticks run there.
 */
package com.tencent.ep.splashAD.inner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.ep.splashAD.R;
import com.tencent.ep.splashAD.adpublic.LogoFloatView;
import com.tencent.ep.splashAD.adpublic.SplashADListener;
import com.tencent.qqpim.discovery.AdDisplayModel;

public abstract class ADSplashBaseView extends RelativeLayout {

    private static final int MSG_TICK = 1;

    protected AdDisplayModel adModel;
    /**
     * Set by setMetaData; the tick handler and dismiss dereference it, so neither may run before
     * it is set.
     */
    protected SplashADListener listener;

    private long displayDuration = 5000; // 默认停留5秒
    private long startTime = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TICK) {
                // Example: with displayDuration 3000 and 900 ms elapsed, the tick reports 2100 and
                // schedules another. Once 3000 ms or more have passed, it dismisses without
                // rescheduling, up to about 300 ms after the duration.
                long costTime = System.currentTimeMillis() - startTime;
                if (costTime >= displayDuration) {
                    listener.onADDismissed();
                } else {
                    listener.onADTick(displayDuration - costTime);
                    Message message = handler.obtainMessage(MSG_TICK);
                    handler.sendMessageDelayed(message, 300);
                }
            }
        }
    };

    public ADSplashBaseView(Context context) {
        super(context, null);
    }

    public ADSplashBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADSplashBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setMetaData(AdDisplayModel adModel, SplashADListener splashADListener) {
        this.listener = splashADListener;
        this.adModel = adModel;

        // displaySeconds is widened to long before multiplying. With 0, the first tick finds 0 >=
        // 0 and dismisses at once.
        displayDuration = adModel.displaySeconds * 1000L;

        splashADListener.onADPresent();

        // startTime is taken after onADPresent, so time spent in that callback does not count
        // against the display.
        startTime = System.currentTimeMillis();
        Message message = handler.obtainMessage(MSG_TICK);
        message.sendToTarget();
    }


    protected LogoFloatView createLogoView(Activity activity, View bottomView) {
        // Inflated with no parent, so the root layout params from the XML are not applied until
        // the caller adds the view to a parent.
        LogoFloatView floatView = (LogoFloatView) LayoutInflater.from(activity).inflate(R.layout.ad_float_view, null);
        floatView.setBottomView(bottomView);
        return floatView;
    }

    // 停止计时
    protected void stopTicking() {
        // Clears every pending message on this handler, so the countdown sends no later onADTick
        // or onADDismissed.
        handler.removeCallbacksAndMessages(null);
    }

    protected void dismiss() {
        handler.removeCallbacksAndMessages(null);

        listener.onADDismissed();
    }

}
