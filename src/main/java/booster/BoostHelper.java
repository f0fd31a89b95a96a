package booster;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ep.booster.core.Booster;
import com.tencent.ep.booster.core.BoosterCallback;
import com.tencent.ep.booster.core.BoosterLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BoostHelper {
    public static long getLastBoostTime() {
        try {
            SharedPreferences sp = Booster.getInstance().getContext().getSharedPreferences("kc_bst", Context.MODE_MULTI_PROCESS);
            long lastbt = sp.getLong("lastbt", 0);
            return lastbt;

        } catch (Throwable e) {
            BoosterLog.log(e);
        }
        return 0;
    }

    public static BoostTask parseTask(Intent intent) {
        String tid = null;
        int targetVersion = 3;
        int bizType = -1;
        String conchId = null;
        String bstPkg = null;
        JSONObject oem = null;
        String encoded = null;

        try {
            try {
                tid = intent.getStringExtra("tid");
            } catch (Throwable e) {
                BoosterLog.log(e);
            }

            try {
                String bv = intent.getStringExtra("bv");
                if (!TextUtils.isEmpty(bv))
                    targetVersion = Integer.parseInt(bv.trim());
            } catch (Throwable e) {
                BoosterLog.log(e);
            }

            try {
                String biz = intent.getStringExtra("biz");
                if (!TextUtils.isEmpty(biz))
                    bizType = Integer.parseInt(biz.trim());
            } catch (Throwable e) {
                BoosterLog.log(e);
            }

            encoded = intent.getStringExtra("dat");
            if (!TextUtils.isEmpty(encoded)) {
                try {
                    String decoded = EncodeRequest.decode(encoded);
                    if (!TextUtils.isEmpty(decoded)) {
                        oem = new JSONObject(decoded);

                        conchId = oem.optString("conchId", null);
                        bstPkg = oem.optString("booster", null);
                    }
                } catch (Throwable e) {
                    BoosterLog.log(e);
                }
            }

            if (bizType != -1) {
                return createTask(tid, targetVersion, bizType, conchId, bstPkg, oem);
            }

            BoostTask.MissingParamTask t = new BoostTask.MissingParamTask(tid, targetVersion, bizType, conchId, bstPkg, oem);
            return t.withResult(65, String.format("miss params: bizType"));

        } catch (Throwable e) {
            BoosterLog.log(e);
        }

        BoostTask.MissingParamTask t = new BoostTask.MissingParamTask(tid, targetVersion, bizType, conchId, bstPkg, oem);
        return t.withResult(-1, String.format("unknown error"));
    }

    private static BoostTask createTask(String tid, int targetVersion, int bizType, String conchId, String bstPkg, JSONObject oem) {
        String supportVersions = "0,1,2,3,4";
        String[] supports = supportVersions.split(",");
        boolean match = false;
        for (String v : supports) {
            if (targetVersion == Integer.parseInt(v)) {
                match = true;
                break;
            }
        }

        if (match)
            return new ConfiguredBoostTask(tid, targetVersion, bizType, conchId, bstPkg, oem);
        else {
            BoostTask.MissingParamTask t = new BoostTask.MissingParamTask(tid, targetVersion, bizType, conchId, bstPkg, oem);
            return t.withResult(66, String.format("targetV no match,target:%1$s,current support is (%2$s)", targetVersion, supportVersions));
        }
    }

    public static <T> T getConfig(String key, Class<T> valueType, T defValue) {
        Context ctx = Booster.getInstance().getContext();
        BoosterCallback oemcb = Booster.getInstance().getCallback();
        if (null == ctx || null == oemcb) {
            return null;
        }

        try {
            Object v = oemcb.getConfig(ctx, key);

            if (null == v)
                return defValue;
            final T ret = valueType.cast(v);

            return (null == ret) ? defValue : ret;
        } catch (Throwable e) {
            BoosterLog.log(e);
            e.printStackTrace();
        }

        return defValue;
    }

    private static void sendResponse(BoostTask t, ResponseAppender appender) {
        if (null == t || TextUtils.isEmpty(t.booster))
            return;

        try {
            Intent intent = new Intent();
            intent.setAction(String.format("%1$s:%2$s", t.booster, "kc_bst_req"));
            intent.setPackage(t.booster);

            JSONObject extra = new JSONObject();

            if (null != appender) {
                try {
                    appender.appendResonseData(intent, extra);
                } catch (Throwable e) {
                    BoosterLog.log(e);
                }
            }

            String content = extra.toString();
            String encoded = null;

            encoded = EncodeRequest.encode(content);
            intent.putExtra("dat", encoded);

            PayloadStore.getInstance().save(t, encoded);

            Booster.getInstance().getContext().sendBroadcast(intent);
        } catch (Throwable e) {
            BoosterLog.log(e);
        }
    }

    public static void sendAck(String pkg, String uuid, JSONObject pl) {
        if (null == pl)
            return;

        try {
            Intent intent = new Intent();
            String act = String.format("%1$s.booster.action.kc_ack", pkg);
            intent.setAction(act);
            intent.setPackage(pkg);

            String content = pl.toString();
            String encoded = null;

            encoded = EncodeRequest.encode(content);
            intent.putExtra("data", encoded);
            intent.putExtra("uuid", uuid);

            Booster.getInstance().getContext().sendBroadcast(intent);
        } catch (Throwable e) {
            BoosterLog.log(e);
        }
    }

    public static boolean checkPermission(int policy, int adaptive, JSONObject adaptData, List<Integer> permissions) {
        if (null == permissions || permissions.size() == 0)
            return true;

        if (policy == 1) {
            return allPermissionsEnabled(adaptive, adaptData, permissions);
        } else if (policy == 0) {
            return hasNoDisabledPermission(adaptive, adaptData, permissions);
        }

        return false;
    }

    private static boolean hasNoDisabledPermission(int adaptive, JSONObject adaptData, List<Integer> permissions) {
        if (adaptive == 0)
            return true;

        if (null == adaptData || adaptData.length() == 0)
            return true;

        boolean enabled = true;
        for (Integer i : permissions) {
            if (adaptData.has("" + i)) {
                int prmEnabled = adaptData.optInt("" + i, 1);
                if (prmEnabled == 0) {
                    enabled = false;
                    break;
                }
            }
        }
        return enabled;
    }

    public static boolean startBoost(ConfiguredBoostTask task) {
        Context ctx = Booster.getInstance().getContext();
        BoosterCallback oemcb = Booster.getInstance().getCallback();
        if (null == ctx || null == oemcb) {
            return false;
        }
        try {
            return oemcb.startBoost(ctx, task.biz, task.conchId, task.booster, task.extra);
        } catch (Throwable e) {
            BoosterLog.log(e);
        }
        return false;
    }

    private static void fillResponse(int ret, BoostTask task, JSONObject extra, Intent intent) throws JSONException {
        if (null != task && null != extra) {
            extra.put("conchId", task.conchId);
            extra.put("tid", task.tid);
            extra.put("pver", "0,1,2,3,4");
            extra.put("booster", task.booster);
            extra.put("pkg", Booster.getInstance().getContext().getPackageName());

            extra.put("lastbt", "" + BoostHelper.getLastBoostTime());

            extra.put("guid", BoostHelper.getConfig("guid", String.class, ""));

            boolean alive = BoostHelper.getConfig("alive", Boolean.class, Boolean.FALSE);
            extra.put("alive", alive ? "1" : "0");

            boolean dual = BoostHelper.getConfig("activated", Boolean.class, Boolean.FALSE);
            extra.put("activated", dual ? "1" : "0");

            extra.put("compType", task.type);

            extra.put("smry", task.message);

            if (task instanceof ConfiguredBoostTask) {
                ConfiguredBoostTask ct = (ConfiguredBoostTask) task;
                extra.put("alive", ct.alive ? "1" : "0");
            }
        }

        if (null != task && null != intent) {
            intent.putExtra("ret", ret);
            intent.putExtra("biz", task.biz);
        }
    }

    public static void sendResult(final BoostTask t, final ResponseAppender appender) {
        sendResponse(t, new ResponseAppender() {
            @Override
            public void appendResonseData(Intent intent, JSONObject extra) throws JSONException {
                BoostHelper.fillResponse(t.code, t, extra, intent);

                if (null != appender) {
                    appender.appendResonseData(intent, extra);
                }
            }
        });
    }

    private static boolean allPermissionsEnabled(int adaptive, JSONObject adaptData, List<Integer> permissions) {
        if (adaptive != 1)
            return false;

        if (null == adaptData || 0 == adaptData.length()) {
            return false;
        }

        for (Integer i : permissions) {
            if (!adaptData.has("" + i))
                return false;

            int prmEnabled = adaptData.optInt("" + i, 1);
            if (prmEnabled != 1)
                return false;
        }

        return true;
    }

    public static boolean stopBoost(ConfiguredBoostTask banTask) {
        Context ctx = Booster.getInstance().getContext();
        BoosterCallback oemcb = Booster.getInstance().getCallback();
        if (null == ctx || null == oemcb) {
            return false;
        }
        try {
            return oemcb.stopBoost(ctx, banTask.biz, banTask.conchId, banTask.booster, banTask.extra);
        } catch (Throwable e) {
            BoosterLog.log(e);
        }

        return false;
    }
}
