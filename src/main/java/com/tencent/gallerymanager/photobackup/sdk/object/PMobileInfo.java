/*
 * Carries client device and login details and converts them to and from two forms: compact JSON
 * with short keys, and an Android Parcel. Both forms cover the same nineteen fields in the same
 * order, and the remaining fields stay local to the object. Keys in toJson and fromJson, and the
 * write and read order in writeToParcel and the Parcel constructor, must change together or round
 * trips will mismatch fields.
 */
package com.tencent.gallerymanager.photobackup.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PMobileInfo implements android.os.Parcelable {
    public int platformType = 0;
    public String action = "";
    public String imei = "";
    public String guid = "";
    public String loginKey = "";
    public String loginCode = "";
    public String sessionKey = "";
    public String accountClientId = "";
    public int screenWidth;
    public int screenHeight;
    public String a2Key = "";
    public String openId = "";
    public int versionCode = 0;
    public int loginType;
    public String deviceName = "";
    public String deviceVersion = "";
    public String countryCode = "";
    public String oqOpenId = "";
    public String oqUid = "";
    // Which uploader the info is handed to (e.g. group share); not serialized.
    public String source = "";
    // Client details MobileInfoFactory fills in; not serialized.
    public String productName = "";
    /**
     * extra through channel are also left out of both the JSON and parcel forms, so they are lost
     * on either round trip.
     */
    public String extra = "";
    public String headUrl = "";
    public String brand = "";
    public String model = "";
    public String channel = "";


    /**
     * Leaves every field at its declared default: strings empty, ints 0.
     */
    public PMobileInfo() {

    }

    /**
     * optInt and optString fill missing keys with 0 and an empty string, so a partial object still
     * parses; only text that fails to parse as a JSON object returns null.
     */
    public static PMobileInfo fromJson(String jsStr) {
        try {
            PMobileInfo info = new PMobileInfo();
            JSONObject jsonObj = new JSONObject(jsStr);
            info.platformType = jsonObj.optInt("pt");
            info.action = jsonObj.optString("act");
            info.imei = jsonObj.optString("imei");
            info.guid = jsonObj.optString("guid");
            info.loginKey = jsonObj.optString("lkey");
            info.loginCode = jsonObj.optString("lc");
            info.sessionKey = jsonObj.optString("skey");
            info.accountClientId = jsonObj.optString("aclnt");
            info.screenWidth = jsonObj.optInt("sw");
            info.screenHeight = jsonObj.optInt("sh");
            info.a2Key = jsonObj.optString("a2key");
            info.openId = jsonObj.optString("oid");
            info.versionCode = jsonObj.optInt("vc");
            info.loginType = jsonObj.optInt("lt");
            info.deviceName = jsonObj.optString("dn");
            info.deviceVersion = jsonObj.optString("dv");
            info.countryCode = jsonObj.optString("cc");
            info.oqOpenId = jsonObj.optString("oqoid");
            info.oqUid = jsonObj.optString("oquid");
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * put drops a key whose string value is null instead of writing it, and fromJson then reads
     * that key back as an empty string.
     */
    public String toJson() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("pt", platformType);
            jsonObj.put("act", action);
            jsonObj.put("imei", imei);
            jsonObj.put("guid", guid);
            jsonObj.put("lkey", loginKey);
            jsonObj.put("lc", loginCode);
            jsonObj.put("skey", sessionKey);
            jsonObj.put("aclnt", accountClientId);
            jsonObj.put("sw", screenWidth);
            jsonObj.put("sh", screenHeight);
            jsonObj.put("a2key", a2Key);
            jsonObj.put("oid", openId);
            jsonObj.put("vc", versionCode);
            jsonObj.put("lt", loginType);
            jsonObj.put("dn", deviceName);
            jsonObj.put("dv", deviceVersion);
            jsonObj.put("cc", countryCode);
            jsonObj.put("oqoid", oqOpenId);
            jsonObj.put("oquid", oqUid);
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * No file descriptors are written, so the content flags are zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the constructor's read order: one int, seven strings, two
        // ints, two strings, two ints, five strings.
        dest.writeInt(platformType);

        // Null strings are written as empty, so a parcel copy turns null into an empty string.
        if (action == null) {
            dest.writeString("");
        } else {
            dest.writeString(action);
        }

        if (imei == null) {
            dest.writeString("");
        } else {
            dest.writeString(imei);
        }

        if (guid == null) {
            dest.writeString("");
        } else {
            dest.writeString(guid);
        }

        if (loginKey == null) {
            dest.writeString("");
        } else {
            dest.writeString(loginKey);
        }

        if (loginCode == null) {
            dest.writeString("");
        } else {
            dest.writeString(loginCode);
        }

        if (sessionKey == null) {
            dest.writeString("");
        } else {
            dest.writeString(sessionKey);
        }

        if (accountClientId == null) {
            dest.writeString("");
        } else {
            dest.writeString(accountClientId);
        }

        dest.writeInt(screenWidth);
        dest.writeInt(screenHeight);
        if (a2Key == null) {
            dest.writeString("");
        } else {
            dest.writeString(a2Key);
        }
        if (openId == null) {
            dest.writeString("");
        } else {
            dest.writeString(openId);
        }
        dest.writeInt(versionCode);
        dest.writeInt(loginType);
        if (deviceName == null) {
            dest.writeString("");
        } else {
            dest.writeString(deviceName);
        }
        if (deviceVersion == null) {
            dest.writeString("");
        } else {
            dest.writeString(deviceVersion);
        }

        if (countryCode == null) {
            dest.writeString("");
        } else {
            dest.writeString(countryCode);
        }

        if (oqOpenId == null) {
            dest.writeString("");
        } else {
            dest.writeString(oqOpenId);
        }

        if (oqUid == null) {
            dest.writeString("");
        } else {
            dest.writeString(oqUid);
        }
    }

    /**
     * createFromParcel delegates to the protected constructor; newArray only allocates.
     */
    public static final Creator<PMobileInfo> CREATOR = new Creator<PMobileInfo>() {
        public PMobileInfo createFromParcel(Parcel source) {
            return new PMobileInfo(source);
        }

        public PMobileInfo[] newArray(int size) {
            return new PMobileInfo[size];
        }
    };

    /**
     * Reads must follow writeToParcel exactly, since a parcel carries no field names.
     */
    protected PMobileInfo(Parcel in) {
        this.platformType = in.readInt();
        this.action = in.readString();
        this.imei = in.readString();
        this.guid = in.readString();
        this.loginKey = in.readString();
        this.loginCode = in.readString();
        sessionKey = in.readString();
        accountClientId = in.readString();
        screenWidth = in.readInt();
        screenHeight = in.readInt();
        a2Key = in.readString();
        openId = in.readString();
        versionCode = in.readInt();
        loginType = in.readInt();
        deviceName = in.readString();
        deviceVersion = in.readString();
        countryCode = in.readString();
        oqOpenId = in.readString();
        oqUid = in.readString();
    }
}
