package booster;

import com.tencent.ep.booster.core.BoosterLog;

import org.json.JSONObject;

public class ConfiguredBoostTask extends BoostTask {
    public int policy;
    public int adaptive;
    public JSONObject adaptData;

    public long startTime;
    public long endTime;

    public int authMode;

    public boolean alive = false;

    public ConfiguredBoostTask(String tid, int targetVersion, int bizType, String conchId, String booster, JSONObject extra) {
        super(tid, targetVersion, bizType, conchId, booster, extra);
        this.authMode = 0;

        if (extra == null)
            return;

        try {
            startTime = extra.optLong("stime", -1);
            endTime = extra.optLong("etime", -1);

            policy = extra.optInt("policy", 0);
            adaptive = extra.optInt("isAda", 0);
            adaptData = extra.optJSONObject("adaptData");
            authMode = extra.optInt("authMode", 0);
        } catch (Throwable e) {
            BoosterLog.log(e);
        }
    }


    @Override
    public String toString() {
        return super.toString();
    }
}
