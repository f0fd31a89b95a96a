/*
 * Persists the guid, guid check time, vid, registration struct, shark configuration and a keyed
 * list of hip entries in a preference store named "sk". Each value is encrypted through CipherUtil
 * before it is written and decrypted on every read, with no in-memory cache. JCE structs are
 * encoded, then Base64-encoded, then encrypted, and the hip entries are flattened into one
 * delimited string. The single instance is created lazily by getInstance, and its constructor runs
 * a migration that copies an existing guid to a file in the account storage directory and to a
 * system setting. SharkConfig.getContext() must already return a usable context.
 */
package com.tencent.gallerymanager.net.shark;

import Protocol.MBase.SCSharkConf;
import Protocol.MShark.CSRegist;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.net.device.CipherUtil;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.net.http.SharkConfig;
import com.tencent.gallerymanager.storage.MmkvPreferences;
import com.tencent.gallerymanager.util.Base64Codec;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.tccsync.TccTeaEncryptDecrypt;
import com.tencent.tmf.shark.api.SharkIpListInfo;

import com.tencent.qqpimsecure.pushcore.common.util.JceStructUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SharkConfigStore {
    /**
     * volatile so that double-checked locking in getInstance publishes a fully built store,
     * including the migration its constructor runs.
     */
    private static volatile SharkConfigStore instance;
    /**
     * Raising this value makes the guid copy in checkDaoVersion run once more on installs that
     * recorded a lower value.
     */
    private static int DAO_VERSION = 3;

    private MmkvPreferences preferences;


    private SharkConfigStore() {
        // Must be assigned before checkDaoVersion runs, because that method reads and writes
        // through this field.
        preferences = new MmkvPreferences("sk");
        checkDaoVersion();
    }





    /**
     * Parses the decrypted "key_hips" string into entries in stored order without checking expiry;
     * setHipListInfo filters them afterward. An item with fewer than three comma fields or a
     * non-numeric expiry throws inside the try and is skipped, so "a,xyz,1#2" is dropped while the
     * other items still load. A later item with the same key replaces the value but keeps the
     * earlier position.
     */
    private LinkedHashMap<String, SharkIpListInfo> getAllHipListInfos() {
        LinkedHashMap<String, SharkIpListInfo> mSize = new LinkedHashMap<>();
        String stored = preferences.getString("key_hips", "");
        String decrypted = CipherUtil.decrypt(SharkConfig.getContext(), stored);
        if(android.text.TextUtils.isEmpty(decrypted)){
            return mSize;
        }
        String[] split = decrypted.split("\\|");
        if(split == null || split.length ==0){
            return mSize;
        }
        for (String item : split) {

            if (!TextUtils.isEmpty(item)){
                String[] split0 = item.split(",");
                if(split0 != null && split0.length > 0){
                    try {
                        String key = split0[0];
                        long parseLong = Long.parseLong(split0[1]);
                        String[] splitLen = split0[2].split("#");
                        if(splitLen != null){
                            mSize.put(key,  new SharkIpListInfo(parseLong,SharkIpListInfo.toIpList(Arrays.asList(splitLen),false),false));
                        }
                    }catch (Exception e){
                        String errorMessage = "[ip_list]getAllHIPListInfos() exception: " + e;
                    }
                }
            }

        }
        String sizeMessage = "[ip_list]getAllHIPListInfos(), mSize: " +mSize.size();

        return mSize;
    }

    /**
     * Parses the same way as getAllHipListInfos; getHipListInfo calls it on every lookup, so each
     * lookup reads and decrypts the whole stored string again.
     */
    private LinkedHashMap<String, SharkIpListInfo> getHipListInfosFromPrefs() {
        LinkedHashMap<String, SharkIpListInfo> mSize = new LinkedHashMap<>();
        String stored = preferences.getString("key_hips", "");
        String decrypted = CipherUtil.decrypt(SharkConfig.getContext(), stored);
        if(android.text.TextUtils.isEmpty(decrypted)){
            return mSize;
        }
        String[] split = decrypted.split("\\|");
        if(split == null || split.length ==0){
            return mSize;
        }
        for (String item : split) {

            if (!TextUtils.isEmpty(item)){
                String[] split0 = item.split(",");
                if(split0 != null && split0.length > 0){
                    try {
                        String key = split0[0];
                        long parseLong = Long.parseLong(split0[1]);
                        String[] splitLen = split0[2].split("#");
                        if(splitLen != null){
                            mSize.put(key,  new SharkIpListInfo(parseLong,SharkIpListInfo.toIpList(Arrays.asList(splitLen),false),false));
                        }
                    }catch (Exception e){
                        String errorMessage = "[ip_list]getAllHIPListInfos() exception: " + e;
                    }
                }
            }
        }
        String sizeMessage = "[ip_list]getAllHIPListInfos(), mSize: " +mSize.size();
        return mSize;
    }

    /**
     * Checks the legacy storage file only, with no system-setting fallback, and gives null when
     * the directory is unset, readFileBytes returns null or decryption yields an empty value.
     */
    private String readGuidFromLegacySd() {
        if (AccountProvider.legacyStorageDir != null) {
            byte[] readFileBytes = FileUtils.readFileBytes(new File(AccountProvider.legacyStorageDir, "sk_g.dat"));
            if (readFileBytes != null) {
                String fileContent = new String(readFileBytes);
                String guid = CipherUtil.decrypt(SharkConfig.getContext(), fileContent);
                if (!TextUtils.isEmpty(guid)) {
                    String logMessage = "[cu_guid] getGuidInSdOfOld(), from file: " + guid;
                    return guid;
                }
            }
        }
        return null;
    }
    public static SharkConfigStore getInstance() {
        // The outer check avoids locking once the instance exists; the inner check stops two
        // racing threads from both constructing it.
        if (instance == null) {
            synchronized (SharkConfigStore.class) {
                if (instance == null) {
                    instance = new SharkConfigStore();
                }
            }
        }
        return instance;
    }
    // Copies the guid to the SD/settings backups once for each store version.
    private synchronized void checkDaoVersion() {
        if (preferences == null){
            return;
        }
        // -1 when the key was never written, so a fresh install also runs the copy.
        int version = preferences.getInt("key_shark_dao_ver", -1);
        if(version < DAO_VERSION){
            // Lookup order is preferences, then the current storage file or system setting, then
            // the legacy storage file; the first non-empty value wins.
            String guid = getStoredGuid();
            if (TextUtils.isEmpty(guid)) {
                guid = this.getGuidFromSd();
                if (TextUtils.isEmpty(guid)) {
                    guid = this.readGuidFromLegacySd();
                }
            }
            String logMessage = "[cu_guid] onCheckUpdate(), guid: " + guid;
            if (!TextUtils.isEmpty(guid)) {
                this.setGuidInSd2(guid);
            };
        }
        // Written even when no guid was found, so the copy is not retried until DAO_VERSION is
        // raised.
        preferences.putIntValue("key_shark_dao_ver", DAO_VERSION);
    }

    public String getStoredGuid(){
        String storeg = preferences.getString("key_gd", "");
        return CipherUtil.decrypt(SharkConfig.getContext(), storeg);
    }

    public String getGuidFromSd(){
        // The file comes first; the system setting is read only when the directory is unset, the
        // file gives no bytes or it decrypts to an empty value.
        if (AccountProvider.storageDir != null) {
            byte[] readFileBytes = FileUtils.readFileBytes(new File(AccountProvider.storageDir, "sk_g.dat"));
            if (readFileBytes != null) {
                String fileContent = new String(readFileBytes);
                String guid = CipherUtil.decrypt(SharkConfig.getContext(), fileContent);
                if (!TextUtils.isEmpty(guid)) {
                    String logMessage = "[cu_guid] getGuidInSd(), from file: " + guid;
                    return guid;
                }
            }
        }
        try {
            Context context = SharkConfig.getContext();
            // The setting name is the package name plus "_guid", with "_test" added when
            // SharkConfig.reportEnabled is true, then encrypted with TccTeaEncryptDecrypt and
            // Base64-encoded; setGuidInSd2 builds the name the same way, so the two must stay in
            // step.
            String settingKey = context.getPackageName() + "_guid";
            if (SharkConfig.reportEnabled) {
                settingKey = settingKey + "_test";
            }
            String systemSetting = DeviceInfoUtil.getSystemSetting(context, Base64.encodeToString(TccTeaEncryptDecrypt.encrypt(settingKey.getBytes()), 0));
            if (systemSetting != null) {
                // Unlike the file branch, the decrypted value is returned here without an
                // emptiness check.
                String guid = CipherUtil.decrypt(context, systemSetting);
                String logMessage = "[cu_guid] getGuidInSd(), from settings: " + guid;
                return guid;
            }
        } catch (Throwable e) {
            String logMessage = "[cu_guid] getGuidInSd() exception: " + e;
        }

        return null;
    }





    public long getGuidCheckTime(){
        String guidCheckTime = preferences.getString("key_gd_ck_tm", "");
        String encDataGT = CipherUtil.decrypt(SharkConfig.getContext(), guidCheckTime);
        // A missing, undecryptable or non-numeric value makes parseLong throw, which yields 0L.
        try {
            return Long.parseLong(encDataGT);
        }catch (Exception e){
            return 0L;
        }
    }

    /**
     * Returns null for an unknown key; the entry found is not checked for expiry here.
     */
    public SharkIpListInfo getHipListInfo(String key){
        LinkedHashMap<String, SharkIpListInfo> mHipListMap = getHipListInfosFromPrefs();
        return mHipListMap.get(key);
    }

    public CSRegist getRegistInfo(){
        String stored = preferences.getString("key_g_i", "");
        String registData = CipherUtil.decrypt(SharkConfig.getContext(), stored);
        // Reverses setRegistInfo's encoding; an empty decryption gives null rather than an empty
        // struct.
        return !TextUtils.isEmpty(registData)?JceStructUtil.decode(Base64Codec.decode(registData), new CSRegist(), false):null;
    }

    public SCSharkConf getSharkConf(){
        String stored = preferences.getString("key_s_c", "");
        String confData = CipherUtil.decrypt(SharkConfig.getContext(), stored);
        // Reverses setSharkConf's encoding; an empty decryption gives null.
        return !TextUtils.isEmpty(confData)?JceStructUtil.decode(Base64Codec.decode(confData), new SCSharkConf(), false):null;
    }

    public String getVid(){
        String stored = preferences.getString("key_vd", "");
        // Returned without an emptiness check.
        String encDataV = CipherUtil.decrypt(SharkConfig.getContext(), stored);
        String logMessage = "[cu_vid] getVidInPhone() vid: " + encDataV;
        return encDataV;
    }


    public void setStoredGuid(String guid){
        // If encryption gives null the call returns and the previous guid stays stored.
        String encDataG = CipherUtil.encrypt(SharkConfig.getContext(), guid);
        if(encDataG == null){
            return;
        }
        preferences.putStringValue("key_gd", encDataG);

    }

    /**
     * Writes the encrypted guid to the two sources getGuidFromSd reads: the file, skipped when the
     * storage directory is unset, and the system setting. A failure writing the setting is caught
     * after the file has been written.
     */
    public void setGuidInSd2(String guid){
        if(guid == null){
            return;
        }
        Context context = SharkConfig.getContext();
        String encData = CipherUtil.encrypt(context, guid);
        if(encData == null){
            return;
        }
        if (AccountProvider.storageDir != null) {
            FileUtils.writeBytesToFile(new File(AccountProvider.storageDir, "sk_g.dat"), encData.getBytes(), false);
        }
        try {
            String isSaved2 = context.getPackageName() + "_guid";
            if (SharkConfig.reportEnabled) {
                isSaved2 = isSaved2 + "_test";
            }
            boolean  isSaved= DeviceInfoUtil.putSystemSetting(context, Base64.encodeToString(TccTeaEncryptDecrypt.encrypt(isSaved2.getBytes()), 0), encData);
            String logMessage = "[cu_guid] setGuidInSd(), guid: " + guid + " isSaved: " + isSaved;
        } catch (Throwable e) {
            String logMessage = "[cu_guid] setGuidInSd() exception: " + e;
        }
    }

    public void setGuidCheckTime(long timestamp){
        // Stored as the decimal string before encryption, so 1234 becomes "1234"; getGuidCheckTime
        // parses it back.
        String timeStamp = Long.toString(timestamp);
        String encDataGT = CipherUtil.encrypt(SharkConfig.getContext(), timeStamp);
        if(encDataGT == null){
            return;
        }
        preferences.putStringValue("key_gd_ck_tm", encDataGT);
    }


    // Stored as "key,expireTime,ip1#ip2|key,expireTime,..." and kept to at most 10 entries.
    public synchronized void setHipListInfo(String infoKey, long expireTime, List<String> list){
        if(infoKey == null){
            return;
        }
        // A non-positive expireTime or a null list turns the call into a removal of infoKey.
        boolean delete = expireTime <= 0 || list == null;
        String opMessage = "[ip_list]setHIPListInfo(), op=" + (delete ? "[delete] " : "[set] ") + "|key=" + infoKey;

        LinkedHashMap<String, SharkIpListInfo> allHipListInfos = getAllHipListInfos();

        LinkedHashMap<String, SharkIpListInfo> hashMap = new LinkedHashMap<String, SharkIpListInfo>();
        for (Map.Entry<String, SharkIpListInfo> entry : allHipListInfos.entrySet()) {
            String key = entry.getKey();
            SharkIpListInfo value = entry.getValue();
            if (key != null && value != null) {
                // Existing entries whose isValid() is false are left out of the copy, so every
                // write also prunes them.
                if (!value.isValid()) {
                    String expiredMessage = "[ip_list]setHIPListInfo(), remove expired:　" + key;
                } else {
                    hashMap.put(key, value);
                }
            }
        }

        if(delete){
            hashMap.remove(infoKey);
        }else {
            // A new entry that fails isValid() is not stored, and any valid entry already under
            // that key stays unchanged.
            SharkIpListInfo sharkIpListInfo = new SharkIpListInfo(expireTime,list,false);
            if(sharkIpListInfo.isValid()){
                // Re-putting an existing key keeps its original position, so an update does not
                // make that entry the last to be trimmed.
                hashMap.put(infoKey, sharkIpListInfo);
            }
        }
        // Above 10 entries, the first key in iteration order is dropped: ten keys A to J plus a
        // new K leave B to K. Only one key is removed per call.
        if(hashMap.size() > 10){
            List<String> list2 = new ArrayList<>(hashMap.keySet());
            String keyListMessage = "[ip_list]setHIPListInfo(), too manay, keyList: " + list2;
            String first = list2.get(0);
            hashMap.remove(first);
            String removedMessage = "[ip_list]setHIPListInfo(), too manay, remove firstKey: " + first;
        }

        StringBuilder builder2 = new StringBuilder();
        int sieze = 0;
        for(Map.Entry<String, SharkIpListInfo> entry : hashMap.entrySet()){
           String key2 = entry.getKey();
            SharkIpListInfo value = entry.getValue();
            if(key2 == null || value == null) continue;
            long expire = value.expireTime;
            // Entries already past expiry at write time are left out, even if isValid() accepted
            // them earlier.
            if(expire <= System.currentTimeMillis()) continue;

            StringBuilder builder00 = new StringBuilder();
            int i = 0;
            // Ips are joined with '#' and the entry is written as "key,expire,ips": key "a",
            // expire 5000 and ips "x" and "y" give "a,5000,x#y". Keys and ips must not contain
            // ',', '|' or '#', because the parser splits on these characters.
            for (String ip : value.ipList){
                if(i > 0){
                    builder00.append("#");
                }
                builder00.append(ip);
                i++;
            }

            String build = key2+","+expire+","+builder00.toString();

            // '|' goes only between written entries, so skipped entries leave no empty fields.
            if (sieze > 0) {
                builder2.append("|");
            }

            builder2.append(build);
            sieze++;

        }

        String sizeMessage = "[ip_list]setHIPListInfo(), new mSize: " + sieze + ", before encode: " + builder2.toString();

        String encDataH = CipherUtil.encrypt(SharkConfig.getContext(), builder2.toString());
        // If encryption gives null, the previously stored list is left untouched.
        if(encDataH == null){
            return;
        }
        preferences.putStringValue("key_hips", encDataH);
    }

    public void setRegistInfo(CSRegist regist){
        if(regist == null){
            return;
        }

        // Encodes with JCE, then Base64, then CipherUtil; if any step returns null the call ends
        // without writing and the old value stays stored.
        byte[] registMsgd= JceStructUtil.encode(regist);
        if(registMsgd != null){
            String s = Base64Codec.encode(registMsgd);
            if(s != null){

                String reg = CipherUtil.encrypt(SharkConfig.getContext(), s);
                if(reg != null) {
                    preferences.putStringValue("key_g_i", reg);
                }
            }
        }

    }

    public void setSharkConf(SCSharkConf conf){
        if(conf == null){
            return;
        }
        // Uses the same three-step encoding as setRegistInfo, stored under "key_s_c" for
        // getSharkConf to decode.
        byte[] sConfimgd = JceStructUtil.encode(conf);
        if(sConfimgd != null){
            String sConfst = Base64Codec.encode(sConfimgd);
            if(sConfst != null){
                String sConf = CipherUtil.encrypt(SharkConfig.getContext(), sConfst);
                if(sConf != null) {
                    preferences.putStringValue("key_s_c", sConf);
                }
            }
        }
    }

}
