/*
 * Holds one SVIP entry and converts it to and from a JSONObject. VIPInfo builds its sVipInfoList
 * from these and writes them back through toJson. Any key missing from the input leaves that field
 * at its default.
 */
package vip.info;

import org.json.JSONObject;

public class SVipInfo {

	/** 会员类型 */
	public int memberType = 0;

	/** 会员过期时间 */
	public long expireTime = 0L;

	/** 是否自动续费 */
	public boolean isAutoRenew = false;

	/** 会员名称 */
	public String vipName = "";

	/** 会员状态 */
	public int memberStatus = 0;

	/**信息字段 */
	public String info = "";


	public SVipInfo() {

	}

	/**
	 * Only keys that are present overwrite a field. A wrong-typed expireTime or isAutoRenew makes
	 * getLong or getBoolean throw. The catch then stops parsing, so later fields keep their
	 * defaults. A null object, such as a non-object array element passed in by VIPInfo, fails at
	 * has() and leaves all fields at their defaults.
	 */
	private void fromJson(JSONObject jsonObject) {
		try {
			if (jsonObject.has("memberType")) {
				memberType = jsonObject.optInt("memberType");
			}

			if (jsonObject.has("expireTime")) {
				expireTime = jsonObject.getLong("expireTime");
			}

			if (jsonObject.has("isAutoRenew")) {
				isAutoRenew = jsonObject.getBoolean("isAutoRenew");
			}

			if (jsonObject.has("vipName")) {
				vipName = jsonObject.optString("vipName");
			}

			if (jsonObject.has("memberStatus")) {
				memberStatus = jsonObject.optInt("memberStatus");
			}

			if (jsonObject.has("info")) {
				info = jsonObject.optString("info");
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the same keys that fromJson reads, so the result can be passed back to the JSONObject
	 * constructor.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("memberType", memberType);
			jsonObject.put("expireTime", expireTime);
			jsonObject.put("isAutoRenew", isAutoRenew);
			jsonObject.put("vipName", vipName);
			jsonObject.put("memberStatus", memberStatus);
			jsonObject.put("info", info);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return jsonObject;
	}


    @Override
    public String toString() {
        return "SVIPInfo{" +
                "memberType=" + memberType +
                ", expireTime=" + expireTime +
                ", isAutoRenew=" + isAutoRenew +
                ", vipName='" + vipName + '\'' +
                ", memberStatus=" + memberStatus +
                ", info='" + info + '\'' +
                '}';
    }

    public SVipInfo(JSONObject jsonObject) {
        fromJson(jsonObject);
    }
}
