/*
 * Holds a user's membership state: status, expiry, a server and local time pair, and lists of
 * VIPPlusInfo, SVipInfo and group ids. toJson turns it into a JSON string, and the String
 * constructor parses that string back using the same keys. isVip judges expiry from time elapsed
 * on the device rather than from the device clock alone.
 */
package vip.info;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VIPInfo {
    /**
     * Stays -1001 for an instance built with the no-arg constructor, from an empty string, or from
     * JSON without a result key, and isSuccessCode rejects that value.
     */
    public int result = -1001;
    /**
     * 会员的状态
     */
    public int memberStatus;

    /**
     * 会员过期时间
     */
    public long expireTime;

    /**
     * 当前服务器时间
     */
    public long currentServerTime;

    /**
     * 当前本地时间
     */
    public long currentLocalTime;

    /**
     * 是否自动续费
     */
    public boolean isAutoRenew;

    /**
     * 已邀请好友人数
     */
    @Deprecated
    public int invitedUserCount;

    /**
     * 最多邀请好友人数
     */
    @Deprecated
    public int maxInvitedCount;

    /**
     * 购买时的用户类型
     */
    public int buyAccountType = 0;

    /**
     * 会员加信息
     */
    public List<VIPPlusInfo> vipPlusInfoList = new ArrayList<VIPPlusInfo>();

    /**
     * SVIP状态列表
     */
    public List<SVipInfo> sVipInfoList = new ArrayList<SVipInfo>();

    /**
     * 扩展信息
     */
    public String info = "";

    /**
     * 使用过的群组Id列表
     */
    public List<String> usedGroupIdList = new ArrayList<>();


    /**
     * 是否是会员
     */
    public boolean isVip() {
        // Times are in seconds. Remaining time is expireTime minus currentServerTime, and it is
        // compared with the local seconds elapsed since currentLocalTime. For example, with
        // currentLocalTime 1000, currentServerTime 5000 and expireTime 5600, there are 600 seconds
        // left. A clock reading of 1600 gives a difference of 600, which still passes. A reading
        // of 1601 gives 601, so the method returns false.
        long currentTime = System.currentTimeMillis() / 1000;
        //时间差
        long timeDiff = currentTime - currentLocalTime;

        if (timeDiff > (expireTime - currentServerTime)) {
            return false;
        }

        // Time left is not enough on its own: a memberStatus of 0 returns false.
        return (memberStatus != 0);
    }


    /**
     * Writes the deprecated counters too, and each list element through its own toJson. If
     * something throws, the stack trace is printed and the JSON built so far is returned.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", result);
            jsonObject.put("memberStatus", memberStatus);
            jsonObject.put("expireTime", expireTime);
            jsonObject.put("currentServerTime", currentServerTime);
            jsonObject.put("currentLocalTime", currentLocalTime);
            jsonObject.put("isAutoRenew", isAutoRenew);
            jsonObject.put("invitedUserCount", invitedUserCount);
            jsonObject.put("maxInvitedCount", maxInvitedCount);
            jsonObject.put("buyAccountType", buyAccountType);

            JSONArray jsonPlusArray = new JSONArray();
            for (VIPPlusInfo vipPlusInfo : vipPlusInfoList) {
                jsonPlusArray.put(vipPlusInfo.toJson());
            }
            jsonObject.put("vipPlusInfoList", jsonPlusArray);

            JSONArray jsonSArray = new JSONArray();
            for (SVipInfo sVipInfo : sVipInfoList) {
                jsonSArray.put(sVipInfo.toJson());
            }
            jsonObject.put("sVipInfoList", jsonSArray);

            jsonObject.put("info", info);

            JSONArray jsonGroupArray = new JSONArray();
            for (String usedGroupId : usedGroupIdList) {
                jsonGroupArray.put(usedGroupId);
            }

            jsonObject.put("usedGroupIdList", jsonGroupArray);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Both 0 and -1004 count as success.
     */
    public static boolean isSuccessCode(int resultCode) {
        return resultCode == 0 || resultCode == -1004;
    }

    @Override
    public String toString() {

        return "VIPInfo{" +
                "result=" + result +
                ", memberStatus=" + memberStatus +
                ", expireTime=" + expireTime +
                ", currentServerTime=" + currentServerTime +
                ", isAutoRenew=" + isAutoRenew +
                ", currentLocalTime=" + currentLocalTime +
                ", invitedUserCount=" + invitedUserCount +
                ", maxInvitedCount=" + maxInvitedCount +
                ", buyAccountType=" + buyAccountType +
                ", vipPlusInfoList=" + vipPlusInfoList +
                ", sVipInfoList=" + sVipInfoList +
                ", info='" + info + '\'' +
                ", usedGroupIdList=" + usedGroupIdList +
                '}';
    }

    public VIPInfo() {

    }

    /**
     * A null or empty value leaves every field at its default. Scalar keys use getInt, getLong and
     * getBoolean, so a wrong-typed value throws. The single catch then ends parsing, which leaves
     * later fields, the lists and info at their defaults.
     */
    public VIPInfo(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(value);
            if (jsonObject.has("result")) {
                result = jsonObject.getInt("result");
            }
            if (jsonObject.has("memberStatus")) {
                memberStatus = jsonObject.getInt("memberStatus");
            }
            if (jsonObject.has("expireTime")) {
                expireTime = jsonObject.getLong("expireTime");
            }
            if (jsonObject.has("currentServerTime")) {
                currentServerTime = jsonObject.getLong("currentServerTime");
            }
            if (jsonObject.has("currentLocalTime")) {
                currentLocalTime = jsonObject.getLong("currentLocalTime");
            }
            if (jsonObject.has("isAutoRenew")) {
                isAutoRenew = jsonObject.getBoolean("isAutoRenew");
            }
            if (jsonObject.has("invitedUserCount")) {
                invitedUserCount = jsonObject.getInt("invitedUserCount");
            }
            if (jsonObject.has("maxInvitedCount")) {
                maxInvitedCount = jsonObject.getInt("maxInvitedCount");
            }
            if (jsonObject.has("buyAccountType")) {
                buyAccountType = jsonObject.getInt("buyAccountType");
            }

            // optJSONArray gives null when the key is missing or not an array, so that list stays
            // empty.
            JSONArray jsonPlusArray = jsonObject.optJSONArray("vipPlusInfoList");
            if (jsonPlusArray != null) {
                for (int i = 0; i < jsonPlusArray.length(); i++) {
                    // optJSONObject gives null for a non-object element. The element's constructor
                    // catches the resulting failure, so the list still gains an entry with default
                    // values.
                    JSONObject jsonPlus = jsonPlusArray.optJSONObject(i);
                    VIPPlusInfo vipPlusInfo = new VIPPlusInfo(jsonPlus);
                    vipPlusInfoList.add(vipPlusInfo);
                }
            }

            JSONArray jsonSArray = jsonObject.optJSONArray("sVipInfoList");
            if (jsonSArray != null) {
                for (int i = 0; i < jsonSArray.length(); i++) {
                    JSONObject jsonPlus = jsonSArray.optJSONObject(i);
                    SVipInfo sVipInfo = new SVipInfo(jsonPlus);
                    sVipInfoList.add(sVipInfo);
                }
            }

            JSONArray jsonGroupArray = jsonObject.optJSONArray("usedGroupIdList");
            if (jsonGroupArray != null) {
                for (int i = 0; i < jsonGroupArray.length(); i++) {
                    // Elements that are not strings are added in their string form.
                    String jsonGroup = jsonGroupArray.optString(i);
                    usedGroupIdList.add(jsonGroup);
                }
            }

            if (jsonObject.has("info")) {
                info = jsonObject.optString("info");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
