// Stand-in for the push core's display base (com.tencent.qqpimsecure.pushcore.ui.PushControl): one push on screen, which
// reports its steps (4 shown, 3 clicked, 2 closed, 1 dismissed, 7 failed) to the core as push events.
package com.tencent.qqpimsecure.pushcore.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qqpimsecure.pushcore.api.handle.NotificationBundle;
import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;
import com.tencent.qqpimsecure.pushcore.connect.IConnectionSender;

public abstract class PushControl {
    public static final int STEP_CREATED = 0;
    public static final int STEP_DISMISSED = 1;
    public static final int STEP_CLOSED = 2;
    public static final int STEP_CLICKED = 3;
    public static final int STEP_SHOWN = 4;
    public static final int STEP_FAILED = 7;

    protected Context mContext;
    protected PushBundle mPushBundle;
    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IConnectionSender mSender;
    private volatile int mCurrentStep = STEP_CREATED;

    /** Called by DisplayMsgHandler; doOnCreate runs on the main thread. */
    public final void onCreate(Context context, PushBundle pushBundle, IConnectionSender sender) {
        mContext = context;
        mPushBundle = pushBundle;
        mSender = sender;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                doOnCreate();
            }
        });
    }

    protected void doOnCreate() {
    }

    public int getCurrentStep() {
        return mCurrentStep;
    }

    protected void sendPushEvent(int step) {
        mCurrentStep = step;
        mPushBundle.setResponseType(step);
        if (mSender != null) {
            mSender.sendAsyncRequest(IConnectionSender.FUNCTION_ID.D2C_PUSH_EVENT_SEND, null,
                    new Bundle(mPushBundle.getDataBundle()), null);
        }
    }

    protected void onPushShow() {
        sendPushEvent(STEP_SHOWN);
    }

    protected void onPushClick() {
        sendPushEvent(STEP_CLICKED);
    }

    protected void onPushClose() {
        sendPushEvent(STEP_CLOSED);
    }

    protected void onPushDismiss() {
        sendPushEvent(STEP_DISMISSED);
    }

    protected void onFailed() {
        sendPushEvent(STEP_FAILED);
    }

    /** The core clears pushes still on screen, e.g. when a newer one is shown. */
    public void onPushClear() {
    }

    /** Asks the core process to post the notification. */
    protected void pushToNotification(NotificationBundle bundle) {
        mPushBundle.setNotificationBundle(bundle);
        if (mSender != null) {
            mSender.sendAsyncRequest(IConnectionSender.FUNCTION_ID.D2C_PUSH_NOTIFICATION, null,
                    new Bundle(mPushBundle.getDataBundle()), null);
        }
    }
}
