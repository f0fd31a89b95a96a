/*
 * Runs a 30-second free download boost at most once per 24 hours, plus a rich mode for accounts
 * with privilege 1. updateAccelerate stores the start time in PrefStore, arms a one-second handler
 * tick and sends the mode to the transmit service. Each tick posts the remaining seconds on
 * EventBus. At zero it calls stopAccelerate, which stops downloads only for accounts without
 * privilege 1. A code-4 TitledCodeEvent turns on rich mode for privileged accounts.
 */
package com.tencent.gallerymanager.transmitcore;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.gallerymanager.event2.StatusHolder;
import com.tencent.gallerymanager.event2.TitledCodeEvent;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FreeAccelerateController {
    private static final String TAG = "b";
    private Handler handler;
    private ITransmitService service;
    private boolean accelerating = false;
    private AtomicInteger countdown = new AtomicInteger();

    public FreeAccelerateController(ITransmitService service) {
        this.service = service;
        // The no-argument Handler binds to the Looper of the constructing thread, so the
        // constructor must run on a thread that has one, such as the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // Trace: a countdown of 30 falls to 0 over 30 ticks a second apart, and the
                    // 31st tick sees 0 and stops. If the account has privilege 1 at that point, no
                    // stop happens and no further tick is scheduled, so accelerating stays true.
                    if (countdown.get() < 1) {
                        if (!AccountInfoManager.getInstance().hasPrivilege(1)) {
                            stopAccelerate();
                        }
                    } else {
                        countdown.decrementAndGet();
                        String countdownLog = "ACCTEST: COUNTDOWN :" + countdown.get();
                        handler.sendEmptyMessageDelayed(1, 1000L);
                    }
                    // Posted on every tick, the last one included, so listeners see 0 when the
                    // countdown ends.
                    StatusHolder statusHolder = new StatusHolder();
                    statusHolder.status = countdown.get();
                    EventBus.getDefault().post(statusHolder);
                }
            }
        };
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TitledCodeEvent titledCodeEvent) {
        if (titledCodeEvent == null)
            return;
        if (titledCodeEvent.code == 4
                && AccountInfoManager.getInstance().hasPrivilege(1)) {
            updateAccelerate(true);
        }
    }

    private void applyRichMode(boolean richMode) {
        String richModeLog = "RICH MODE: startFreeAccelerateDownload rich?" + richMode;
        // ensureConnected gates the remote call; when it reports false the mode change is skipped.
        if (TransmitServiceManager.getInstance().ensureConnected()) {
            try {
                TransmitServiceManager.getInstance().ensureSessionAlive();
                service.setNetworkLimit(richMode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public int getCountdown() {
        return countdown.get();
    }

    public boolean isAccelerating() {
        return accelerating;
    }

    public void stopAccelerate() {
        // Pending ticks are cleared even when no boost is running.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (!isAccelerating()) {
            return;
        }
        if (TransmitServiceManager.getInstance().ensureConnected()) {
            if (!AccountInfoManager.getInstance().hasPrivilege(1)) {
                countdown.set(0);
                accelerating = false;
                try {
                    TransmitServiceManager.getInstance().ensureSessionAlive();
                    service.stopDownload();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void updateAccelerate(boolean richMode) {
        if (!richMode) {
            long previousTime = PrefStore.getInstance().getLong("U_A_D_TM", 0L);
            // 24 * 60 * 60 * 1000 = 86,400,000 ms. A call 23 hours after the last start leaves the
            // countdown alone but still sends the non-rich mode below.
            if (System.currentTimeMillis() - previousTime > 24 * 60 * 60 * 1000L) {
                // start free accelerating
                PrefStore.getInstance().putLong("U_A_D_TM", System.currentTimeMillis());
                if (handler != null) {
                    countdown.set(30);
                    accelerating = true;
                    handler.sendEmptyMessageDelayed(1, 1000L);
                }
            }
        } else {
            if (handler != null) {
                // Rich mode needs no countdown, so pending ticks are dropped; the countdown and
                // the accelerating flag keep their values.
                handler.removeMessages(1);
            }
        }
        applyRichMode(richMode);
    }
}
