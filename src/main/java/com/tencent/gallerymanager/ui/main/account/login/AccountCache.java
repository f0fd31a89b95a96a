/*
 * Keeps the signed-in account's access token, open ids, union id, name and avatar URL in memory
 * and persists each to SettingsManager as TEA-encrypted, Base64-encoded text under short fixed
 * keys. The single instance loads all six values from storage when it is first created. The six
 * field setters write through to storage as well as updating the field, so values saved before a
 * restart are read back. isLoggedIn derives the login state from three of these fields.
 */
package com.tencent.gallerymanager.ui.main.account.login;

import android.text.TextUtils;

import app.storage.TeaCrypto;

import com.tencent.gallerymanager.settings.impl.SettingsManager;
import com.tencent.gallerymanager.util.Base64Util;

/**
 * @func 管理登录后所有的相关信息的本地缓存
 */
public class AccountCache
{

    /**
     * volatile is needed for the double-checked locking in getInstance, so that no thread can see
     * a partially constructed instance.
     */
    private static volatile AccountCache instance = null;
    private String accessToken = null;
    private String openId = null;
    private String unionId = null;
    private String payOpenId = null;
    private String accountName = null;
    private String headUrl = null;

    private AccountCache() {
        loadTokens();
    }

    private void clearAll() {
        accessToken = "";
        openId = "";
        unionId = "";
        payOpenId = "";
        headUrl = "";
        accountName = "";
    }

    /**
     * Returns null when the key is empty or nothing is stored under it; otherwise it
     * Base64-decodes the stored text and decrypts it with TeaCrypto. A freshly loaded field can
     * therefore be null rather than empty.
     */
    private String readEncrypted(String key) {
        String decryptString = null;
        if (!TextUtils.isEmpty(key)) {
            String encryptBase64 = SettingsManager.getInstance().getString(key, "");
            // Base 64解码
            if (!TextUtils.isEmpty(encryptBase64) && encryptBase64.length() > 0) {
                byte[] decryptByte = Base64Util.decode(encryptBase64);
                decryptString = TeaCrypto.decryptToString(decryptByte);
            }
        }
        return decryptString;
    }

    private boolean loadTokens() {
        // The empty strings set here are replaced by readEncrypted's results, which are null for
        // keys that were never written.
        clearAll();
        accessToken = readEncrypted("A_W_L");
        openId = readEncrypted("A_O");
        unionId = readEncrypted("A_U_E");
        payOpenId =readEncrypted("A_P_O");
        accountName = readEncrypted("A_N");
        headUrl = readEncrypted("A_H_U");

        return true;
    }

    /**
     * Once the instance exists, the unsynchronized check is a fast path. The inner check stops two
     * threads that both saw null from each building an instance and loading storage twice.
     */
    public static AccountCache getInstance() {
        if (instance == null) {
            synchronized (AccountCache.class) {
                if (instance == null) {
                    instance = new AccountCache();
                }
            }
        }
        return instance;
    }

    /**
     * Encrypts first, then Base64-encodes the bytes so they can be stored as a string setting;
     * readEncrypted reverses these steps in the opposite order.
     */
    private void saveEncrypted(String key, String value) {
        // 加密数据
        byte[] data = TeaCrypto.encryptString(value);
        // Base64编码，加密数据
        String encryptBase64 = Base64Util.encode(data);
        SettingsManager.getInstance().putString(key, encryptBase64);
    }

    /**
     * A null, never-saved value becomes an empty string here, while getOpenId and the other id
     * getters return the raw field.
     */
    public String getHeadUrl() {
        return headUrl == null ? "" : headUrl;
    }

    public String getAccountName() {
        return accountName == null ? "" : accountName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPayOpenId()
    {
        return payOpenId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getOpenIdValue()
    {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }


    /**
     * The union id, account name and avatar are not required. Access token, openId and payOpenId
     * must all be non-null and non-empty.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId) &&
                !TextUtils.isEmpty(payOpenId);
    }

    /**
     * Writes empty strings through every field setter, so storage is overwritten as well as the
     * fields. The value under A_Q_T is left as it is.
     */
    public void clear() {
        setAccessToken("");
        setOpenId("");
        setUnionId("");
        setPayOpenId("");
        setAccountName("");
        setHeadUrl("");

    }

    public void setHeadUrl(String headUrl) {
        saveEncrypted("A_H_U", headUrl);
        this.headUrl = headUrl;
    }

    public void setAccountName(String accountName) {
        saveEncrypted("A_N", accountName);
        this.accountName = accountName;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
        saveEncrypted("A_O", openId);
    }

    public void setPayOpenId(String payOpenId)
    {
        this.payOpenId = payOpenId;
        saveEncrypted("A_P_O", payOpenId);
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
        saveEncrypted("A_U_E", unionId);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        saveEncrypted("A_W_L", accessToken);
    }

    /** The QQ token of a restored login, stored beside the WeChat one (util.share.ShareHelper). */
    public void setQqAccessToken(String qqAccessToken) {
        // This value is only persisted: no field holds it, and loadTokens does not read this key
        // back.
        saveEncrypted("A_Q_T", qqAccessToken);
    }

}
