/*
 * Carries one push notification as a serializable value. It can be filled from a PushNotification,
 * with the extras map flattened into JSON text. It can also be built empty and filled through
 * setters and setTmfKv, which parses tracking ids from a JSON string. toString lists every field
 * except data.
 */
package com.tencent.tmf.push.api;

import Protocol.push.PushNotification;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TMFPushMessage implements Serializable {
    /**
     * 打开应用
     */
    public static final int OPEN_APP = 1;
    /**
     * 打开URL
     */
    public static final int OPEN_URL = 2;
    /**
     * 打开activity
     */
    public static final int OPEN_ACTIVITY = 3;
    /**
     * A fourth jump type; nothing in this class checks jumpType against these constants, so any
     * int is kept as given.
     */
    public static final int OPEN_NONE = 4;

    private String title = null; // 标题
    private String content = null; //内容
    private String jsonExtra = null; //json格式的额外数据, 由JSONObject转换过来，里面内容转成Map
    private int jumpType; //OPEN_APP或OPEN_URL或OPEN_ACTIVITY
    private String jumpParam = null; //如果跳转类型为OPEN_URL则此字段为URL否则为Activity

    private long notifyId = 0;

    /**
     * Defaults 0 and 23 cover every hour of a day; the PushNotification constructor overwrites
     * both.
     */
    private int dayStartHour = 0;
    private int dayEndHour = 23;

    private long expiredTime = 0;

    private String tid;
    private long sno;
    private int bid;
    private int cmd;
    private long pushId = 0;
    private int source = 0;
    private byte[] data = null;//对应PushNotification中的byte[]

    public TMFPushMessage() {
    }

    @Override
    public String toString() {
        return "TMFPushMessage{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", jsonExtra='" + jsonExtra + '\'' +
                ", jumpType=" + jumpType +
                ", jumpParam='" + jumpParam + '\'' +
                ", notifyId=" + notifyId +
                ", dayStartHour=" + dayStartHour +
                ", dayEndHour=" + dayEndHour +
                ", expiredTime=" + expiredTime +
                ", tid=" + tid +
                ", sno=" + sno +
                ", bid=" + bid +
                ", cmd=" + cmd +
                ", pushId=" + pushId +
                ", source=" + source +
                '}';
    }


    /**
     * Reads five string values, parses t_sno and t_pushid as long and t_cmd and t_biz as int, and
     * assigns them only after all have parsed. Bad JSON or a missing key throws JSONException,
     * which is swallowed and leaves every field unchanged. A non-numeric value throws
     * NumberFormatException, which is not caught. Example:
     * {"t_tid":"a","t_sno":"7","t_cmd":"2","t_pushid":"9","t_biz":"1"} sets tid a, sno 7, cmd 2,
     * pushId 9, bid 1.
     */
    public void setTmfKv(String tmfKv) {
        try {
            final JSONObject kv = new JSONObject(tmfKv);
            final String tid = kv.getString("t_tid");
            final long sno = Long.parseLong(kv.getString("t_sno"));
            final int cmd = Integer.parseInt(kv.getString("t_cmd"));
            final long pushId = Long.parseLong(kv.getString("t_pushid"));
            final int bid = Integer.parseInt(kv.getString("t_biz"));
            this.setTid(tid);
            this.setSno(sno);
            this.setCmd(cmd);
            this.setPushId(pushId);
            this.setBid(bid);
        } catch (JSONException e) {
        }
    }

    /**
     * Copies the notification field by field under new names: msgId becomes tid, recvTime becomes
     * sno and url becomes jumpParam. pushId and source come from the caller, not from the
     * notification.
     */
    public TMFPushMessage(PushNotification notification, long pushId, int source) {
        this.tid = notification.msgId;
        this.sno = notification.recvTime;
        this.bid = notification.bid;
        this.cmd = notification.cmd;

        this.notifyId = notification.notifyId;
        this.title = notification.title;
        this.content = notification.content;
        this.dayStartHour = notification.dayStartHour;
        this.dayEndHour = notification.dayEndHour;

        this.jumpType = notification.jumpType;
        this.jumpParam = notification.url;
        this.expiredTime = notification.expiredTime;
        // The array reference is shared with the notification, not copied.
        this.data = notification.data;
        this.source = source;
        this.pushId = pushId;
        final JSONObject jsonExtra = new JSONObject();
        // Each extras entry is put as a string. An entry whose put throws JSONException is dropped
        // and the rest still go in. Example: extras {k=v} yields jsonExtra {"k":"v"}.
        for (Map.Entry<String, String> entry : notification.extras.entrySet()) {
            try {
                jsonExtra.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                //  ignore
            }
        }
        this.jsonExtra = jsonExtra.toString();
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getJsonExtra() {
        return jsonExtra;
    }

    public void setJsonExtra(String jsonExtra) {
        this.jsonExtra = jsonExtra;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public String getJumpParam() {
        return jumpParam;
    }

    public void setJumpParam(String jumpParam) {
        this.jumpParam = jumpParam;
    }

    public long getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(long notifyId) {
        this.notifyId = notifyId;
    }

    public int getDayStartHour() {
        return dayStartHour;
    }

    public void setDayStartHour(int dayStartHour) {
        this.dayStartHour = dayStartHour;
    }

    public int getDayEndHour() {
        return dayEndHour;
    }

    public void setDayEndHour(int dayEndHour) {
        this.dayEndHour = dayEndHour;
    }

    public String getTid() {
        return tid;

    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public long getSno() {
        return sno;
    }

    public void setSno(long sno) {
        this.sno = sno;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public long getPushId() {
        return pushId;
    }

    public void setPushId(long pushId) {
        this.pushId = pushId;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * getData and setData pass the array itself, so changes made through either side show up in
     * this message.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
