package booster;

import org.json.JSONObject;

public abstract class BoostTask {
    public String conchId;
    public String tid;
    public int code;
    public String message;
    public JSONObject extra;

    public int biz;
    public int type; // 0, finish; 1, start。
    public String booster;

    public BoostTask(String tid, int targetVersion, int biz, String conchId, String booster, JSONObject extra) {
        this.tid = tid;
        this.biz = biz;
        this.conchId = conchId;
        this.booster = booster;
        this.extra = extra;
    }

    public void setResult(int code, String message) {
        this.code = code;
        this.message = message;
    }


    public static class MissingParamTask extends BoostTask {

        public MissingParamTask(String tid, int targetVersion, int bizType, String conchId, String booster, JSONObject extra) {
            super(tid, targetVersion, bizType, conchId, booster, extra);
        }

        public MissingParamTask withResult(int code, String message) {
            setResult(code, message);
            return this;
        }
    }
}
