package com.tencent.gallerymanager.analytics.profile.keyvalue.service;

import android.text.TextUtils;

import com.tencent.gallerymanager.net.http.SharkNetworkManager;

import java.util.ArrayList;

import Protocol.MProfileServer.CSReportProfile;
import Protocol.MProfileServer.KeyValueProfile;
import Protocol.MProfileServer.SCReportProfile;

/**
 * Uploads the push registration (token and last push code) as a key-value profile, over the same
 * profile command (1053, profile 4) as the permission module's KV profiles.
 */
public class KeyValueProfileService {
    private static final int CMD_REPORT_PROFILE = 1053;
    private static final int PROFILE_KEY_VALUE = 4;
    // Key ids of the two push entries (the tree names none for them).
    static final int KEY_PUSH_TOKEN = 1;
    static final int KEY_PUSH_CODE = 2;

    private static final KeyValueProfileService INSTANCE = new KeyValueProfileService();

    public static KeyValueProfileService getInstance() {
        return INSTANCE;
    }

    /** The token as a string entry and the code as an int entry; an empty token gives no entries. */
    public ArrayList<KeyValueProfile> getProfiles(String token, int code) {
        ArrayList<KeyValueProfile> profiles = new ArrayList<>();
        if (TextUtils.isEmpty(token)) {
            return profiles;
        }
        KeyValueProfile tokenProfile = new KeyValueProfile();
        tokenProfile.keyid = KEY_PUSH_TOKEN;
        tokenProfile.valueType = 3;
        tokenProfile.str = token;
        profiles.add(tokenProfile);
        KeyValueProfile codeProfile = new KeyValueProfile();
        codeProfile.keyid = KEY_PUSH_CODE;
        codeProfile.valueType = 1;
        codeProfile.i = code;
        profiles.add(codeProfile);
        return profiles;
    }

    /** Sends the entries, each serialized on its own; nothing is sent for an empty list. */
    public void uploadProfiles(ArrayList<KeyValueProfile> profiles) {
        if (profiles == null || profiles.isEmpty()) {
            return;
        }
        CSReportProfile report = new CSReportProfile();
        report.profileID = PROFILE_KEY_VALUE;
        report.actionID = 0;
        report.param = new ArrayList<>();
        for (KeyValueProfile profile : profiles) {
            report.param.add(profile.toByteArray("UTF-8"));
        }
        SharkNetworkManager.getInstance().sendRequest(CMD_REPORT_PROFILE, 0, report, new SCReportProfile(),
                (index, cmd, errorCode, sequence, response) -> {
                });
    }
}
