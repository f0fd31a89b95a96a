/*
 * Holds one "VIP plus" entry: expiry, auto-renew, name and status. It converts to and from a
 * JSONObject the same way SVipInfo does, and VIPInfo uses it for vipPlusInfoList.
 */
package vip.info;

import org.json.JSONObject;

public class VIPPlusInfo {

	/** 会员过期时间 */
	public long expireTime = 0L;

	/** 是否自动续费 */
	public boolean isAutoRenew = false;

	/** 会员名称 */
	public String vipName = "";

	/** 会员状态 */
	public int memberStatus = 0;


	public VIPPlusInfo() {

	}

	/**
	 * Keys that are absent keep their defaults. A wrong-typed expireTime or isAutoRenew ends
	 * parsing through the catch. A null object leaves every field at its default.
	 */
	private void fromJson(JSONObject jsonObject) {
		try {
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

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Key names match fromJson, so the output can be parsed back.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("expireTime", expireTime);
			jsonObject.put("isAutoRenew", isAutoRenew);
			jsonObject.put("vipName", vipName);
			jsonObject.put("memberStatus", memberStatus);

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return jsonObject;
	}


    @Override
    public String toString() {
        return "VIPPlusInfo{" +
                "expireTime=" + expireTime +
                ", isAutoRenew=" + isAutoRenew +
                ", vipName='" + vipName + '\'' +
                ", memberStatus=" + memberStatus +
                '}';
    }

    public VIPPlusInfo(JSONObject jsonObject) {
		 fromJson(jsonObject);
	}
}
