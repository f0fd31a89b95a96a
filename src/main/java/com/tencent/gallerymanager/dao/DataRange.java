package com.tencent.gallerymanager.dao;

import com.tencent.gallerymanager.storage.MmkvPreferences;

/**
 * The privacy passwords and the unified password type, in a store of their own. A password
 * getter gives null while nothing is stored; the type is 0 then.
 */
public class DataRange extends MmkvPreferences {

    public DataRange() {
        super("privacy_password");
    }

    public String getFileSafePassword() {
        return getString("file_safe_password", null);
    }

    public void setFileSafePassword(String password) {
        putString("file_safe_password", password);
    }

    public String getPrivacySafeQQ() {
        return getString("privacy_safe_qq", null);
    }

    public void setPrivacySafeQQ(String qq) {
        putString("privacy_safe_qq", qq);
    }

    public String getSecureSpacePassword() {
        return getString("secure_space_password", null);
    }

    public void setSecureSpacePassword(String password) {
        putString("secure_space_password", password);
    }

    public int getPrivacyUnifiedPasswordType() {
        return getInt("privacy_unified_password_type", 0);
    }

    public void setPrivacyUnifiedPasswordType(int type) {
        putInt("privacy_unified_password_type", type);
    }
}
