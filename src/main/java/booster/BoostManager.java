package booster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import com.tencent.ep.booster.core.Booster;
import com.tencent.ep.booster.core.BoosterLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class BoostManager {
    private static AtomicBoolean boosting = new AtomicBoolean(false);

    public static void finishAndMaybeKill(Activity act, Intent intent) {
        boolean kill = shouldBoost(intent, 0);

        finishActivity(act);

        if (kill)
            killMe();
    }

    public static void killIfNeeded(Intent intent) {
        boolean kill = shouldBoost(intent, 1);

        if (kill)
            killMe();
    }

    private static void finishActivity(Activity act) {
        act.finish();
    }

    private static void killMe() {
        int pid = Process.myPid();
        Process.killProcess(pid);
    }

    public static boolean shouldBoost(Intent intent, int type) {
        if (null == intent || null == intent.getExtras())
            return false;

        BoostTask t = BoostHelper.parseTask(intent);
        t.type = type;

        if (null == t) {
            return false;
        }

        if (t instanceof BoostTask.MissingParamTask) {
            BoostHelper.sendResult(t, noopAppender(t));
            return false;
        }

        if (null == Booster.getInstance().getCallback()) {
            t.setResult(67, "host dont register callback");
            BoostHelper.sendResult(t, noopAppender(t));
            return false;
        }

        if (t instanceof ConfiguredBoostTask) {
            if (!checkAndBoost((ConfiguredBoostTask) t)) {
                ConfiguredBoostTask ct = (ConfiguredBoostTask) t;
                if (!ct.alive)
                    return true;
            }
        }

        return false;
    }

    private static ResponseAppender noopAppender(BoostTask t) {
        return new ResponseAppender() {
            @Override
            public void appendResonseData(Intent intent, JSONObject extra) {

            }
        };
    }

    private static boolean checkAndBoost(final ConfiguredBoostTask t) {
        if (boosting.get()) {
            t.setResult(69, "is boosting");
            BoostHelper.sendResult(t, noopAppender(t));
            return false;
        }

        t.alive = BoostHelper.getConfig("alive", Boolean.class, Boolean.FALSE);
        final boolean hasUA = BoostHelper.getConfig("has_user_auth", Boolean.class, Boolean.FALSE);
        if (t.authMode != 1) {
            if (!hasUA) {
                t.setResult(85, "no user authorization");
                BoostHelper.sendResult(t, noopAppender(t));
                return false;
            }
        }

        long lastBoostTime = -1;
        try {
            SharedPreferences sp = Booster.getInstance().getContext().getSharedPreferences("kc_bst", Context.MODE_MULTI_PROCESS);
            lastBoostTime = sp.getLong("lastbt", -1);
        } catch (Throwable e) {
            BoosterLog.log(e);
        }

        if (lastBoostTime > 0 && lastBoostTime > t.startTime && lastBoostTime < t.endTime) {
            t.setResult(70, "booster task in duration");
            BoostHelper.sendResult(t, noopAppender(t));
            return false;
        }

        final List<Integer> permissions = Booster.getInstance().getCallback().getPermissions(Booster.getInstance().getContext());
        if (!BoostHelper.checkPermission(t.policy, t.adaptive, t.adaptData, permissions)) {
            t.setResult(71, "check permissions failed");
            BoostHelper.sendResult(t, noopAppender(t));
            return false;
        }

        runBoost(t);
        return true;
    }

    private static void runBoost(final ConfiguredBoostTask t) {
        boosting.set(true);
        try {
            switch (t.type) {
                case 0:
                    BoostHelper.stopBoost(t);
                    break;
                case 1:
                    BoostHelper.startBoost(t);
                    break;
            }


            // wait for the boost to take effect, then report the result
            new Thread() {
                @Override
                public void run() {
                    try {
                        try {
                            Thread.sleep(3 * 1000);
                        } catch (InterruptedException e) {
                            BoosterLog.log(e);
                        }

                        boolean alive = BoostHelper.getConfig("alive", Boolean.class, Boolean.FALSE);

                        if (alive) {
                            t.setResult(255, "booster success");
                        } else {
                            t.setResult(72, "booster failed");
                        }

                        BoostHelper.sendResult(t, noopAppender(t));

                        boosting.set(false);

                        if (!alive)
                            return;

                        try {
                            Booster.getInstance().getContext().getSharedPreferences("kc_bst", Context.MODE_MULTI_PROCESS).edit().putLong("lastbt", System.currentTimeMillis()).commit();
                        } catch (Throwable e) {
                            BoosterLog.log(e);
                        }
                    } catch (Throwable e) {
                        BoosterLog.log(e);
                    }
                }
            }.start();
        } catch (Throwable e) {
            BoosterLog.log(e);
            boosting.set(false);
            t.setResult(72, "booster failed");
            BoostHelper.sendResult(t, noopAppender(t));
        }
    }
}
