/*
 * Holds the storage quota list for each membership type and works out which type the signed-in
 * account belongs to. The list lives in a map keyed by type 0 to 3. It is seeded from a JSON
 * string in PrefStore, or from a built-in default when nothing is stored, and is then merged with
 * the server's answer in fetchVipConfig, which writes the merged result back. getCurrentMemberInfo
 * returns only a type, taken from AccountInfoManager. Callers pass that type to getMemberInfo to
 * read its size and description. Every change and read of the map locks on the map itself.
 */
package com.tencent.gallerymanager.ui.main.account.login;

import BELNONOR.GMVipConfigItem;
import BELNONOR.GetGMVipConfigReq;
import BELNONOR.GetGMVipConfigResp;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.account.info.StorageItem;
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipConfigManager {

    /**
     * Marked volatile so that the double-checked locking in getInstance never hands out a partly
     * built object.
     */
    private volatile static VipConfigManager instance;

    /**
     * Maps StorageItem.type to its quota entry. Loads only add or overwrite keys and never remove
     * them, so a key stays once any source has supplied it.
     */
    private Map<Integer, StorageItem> vipItems = new HashMap<>();

    private VipConfigManager() {
    }

    /**
     * Checks once without the lock and again inside it, so the lock is only taken while the
     * instance is still null.
     */
    public static VipConfigManager getInstance() {
        if (instance == null) {
            synchronized (VipConfigManager.class) {
                if (instance == null) {
                    instance = new VipConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the stored JSON array, or the built-in default when the key is absent, and puts each
     * entry under its type. A malformed string throws in the JSONArray constructor before any put,
     * so the exception is logged and the map keeps its current contents.
     */
    private void loadVipItems() {
        String vipItemsJson = PrefStore.getInstance().getString("gallery_members_key", getDefaultVipItemsJson());
        try {
            JSONArray jsonArray = new JSONArray(vipItemsJson);
            // An empty array adds nothing, and the entries already in the map stay.
            if (jsonArray.length() > 0) {
                synchronized (vipItems) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        StorageItem item = new StorageItem(jsonObject);
                        // A later entry with the same type replaces an earlier one.
                        vipItems.put(item.type, item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises every non-null entry back into the same preference key that loadVipItems reads.
     */
    private void saveVipItems() {
        if (vipItems != null) {
            JSONArray jsonArray = new JSONArray();
            Set<Integer> keys = vipItems.keySet();
            for (int key : keys) {
                StorageItem item = vipItems.get(key);
                if (item != null) {
                    jsonArray.put(item.toJson());
                }
            }
            String json = jsonArray.toString();
            // An empty map is never written, so a stored list can't be replaced by an empty array.
            if (jsonArray.length() > 0 && !TextUtils.isEmpty(json)) {
                PrefStore.getInstance().putStringValue("gallery_members_key", json);
            }
        }
    }

    /**
     * Loads the cache first so that any type the server leaves out still has a value when the
     * merged map is saved.
     */
    public void fetchVipConfig() {
        loadVipItems();

        GetGMVipConfigReq req = new GetGMVipConfigReq();
        req.comm = DeviceInfoUtil.getCommInfo();
        GetGMVipConfigResp resp = new GetGMVipConfigResp();

        // The reply arrives in the callback. The map changes only when both return codes are 0 and
        // the list is non-empty.
        SharkNetworkManager.getInstance().sendRequest(7698, 0, req, resp, new ResponseCallback() {
            @Override
            public void onFinish(int cmd, int seq, int cmdRetCode, int bizRetCode, JceStruct response) {
                String log = "retCode=" + cmdRetCode + " dataRetCode=" + bizRetCode;
                if (cmdRetCode == 0 && bizRetCode == 0) {
                    if (response != null && response instanceof GetGMVipConfigResp) {
                        GetGMVipConfigResp resp = (GetGMVipConfigResp) response;
                        ArrayList<GMVipConfigItem> list = resp.list;
                        if (list != null && !list.isEmpty()) {
                            synchronized (vipItems) {
                                for (GMVipConfigItem item : list) {
                                    String brief = "desc=" + item.desc + " pimVipType=" + item.pimVipType + " size=" + item.size;
                                    // Server types are mapped to local keys: 0 goes to 0 and 8
                                    // goes to 1, while 16 fills both 2 and 3 with the same size
                                    // and description. Any other type is skipped.
                                    if (item.pimVipType == 0) {
                                        StorageItem storageItem = new StorageItem();
                                        storageItem.type = 0;
                                        storageItem.desc = item.desc;
                                        storageItem.size = item.size;
                                        vipItems.put(0, storageItem);
                                    } else if (item.pimVipType == 8) {
                                        StorageItem storageItem = new StorageItem();
                                        storageItem.type = 1;
                                        storageItem.desc = item.desc;
                                        storageItem.size = item.size;
                                        vipItems.put(1, storageItem);
                                    } else if (item.pimVipType == 16) {
                                        StorageItem vipItem = new StorageItem();
                                        vipItem.type = 2;
                                        vipItem.desc = item.desc;
                                        vipItem.size = item.size;
                                        vipItems.put(2, vipItem);
                                        StorageItem memberItem = new StorageItem();
                                        memberItem.type = 3;
                                        memberItem.desc = item.desc;
                                        memberItem.size = item.size;
                                        vipItems.put(3, memberItem);
                                    }
                                }
                                // Runs while the map lock is still held, so the saved JSON matches
                                // the merged map.
                                saveVipItems();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Works out only the type field, and a new StorageItem is returned on each call. Logged-out
     * accounts get -1. Platform 1 copies touch types 0, 1 and 2. Platform 4 maps VIP levels, and
     * any value with no case keeps the type a new StorageItem starts with.
     */
    public StorageItem getCurrentMemberInfo() {
        StorageItem storageItem = new StorageItem();
        AccountInfoManager instance = AccountInfoManager.getInstance();
        if (instance.isLoggedIn()) {
            int loginPlatform = instance.getLoginPlatform();
            if (loginPlatform == 1) {
                int touchType = instance.getTouchPppTp();
                switch (touchType) {
                    case 0:
                        storageItem.type = 0;
                        break;
                    case 1:
                        storageItem.type = 1;
                        break;
                    case 2:
                        storageItem.type = 2;
                        break;

                }
            } else if (loginPlatform == 4) {
                // Only exact values are matched. Levels 1, 2, 4 and 8 all become type 1, while 16
                // becomes 2 or 3.
                int vipLevel = AccountInfoManager.getInstance().getVipLevel();
                switch (vipLevel) {
                    case 0:
                        storageItem.type = 0;
                        break;
                    case 1:
                        storageItem.type = 1;
                        break;
                    case 2:
                        storageItem.type = 1;
                        break;
                    case 4:
                        storageItem.type = 1;
                        break;
                    case 8:
                        storageItem.type = 1;
                        break;
                    case 16:
                        // Type 3 is used only when a share space exists and this account is not
                        // its master. Otherwise the result is type 2.
                        if ((ShareSpaceManager.INSTANCE.getSpace() != null) && !ShareSpaceManager.isMaster()) {
                            storageItem.type = 3;
                        } else {
                            storageItem.type = 2;
                        }
                        break;

                }
            }
        } else {
            storageItem.type = -1;
        }
        return storageItem;
    }

    /**
     * Looks up the cache first. On a miss it reloads from preferences and looks again, and it
     * still returns null if the stored list has no such type.
     */
    public StorageItem getMemberInfo(int type) {
        StorageItem storageItem = null;
        if (vipItems != null) {
            synchronized (vipItems) {
                storageItem = vipItems.get(type);
            }
        }
        if (storageItem == null) {
            loadVipItems();
            synchronized (vipItems) {
                storageItem = vipItems.get(type);
            }
        }
        return storageItem;
    }

    /**
     * Fallback list with one entry per type 0 to 3. Each size is in bytes, for example 524288000 =
     * 500 × 1024 × 1024 for type 0.
     */
    private String getDefaultVipItemsJson() {
        return "[" +
                "{\"type\":0,\"size\":524288000,\"desc\":\"500M\"}," +
                "{\"type\":1,\"size\":107374182400,\"desc\":\"100G\"}," +
                "{\"type\":2,\"size\":1099511627776,\"desc\":\"1024G\"}," +
                "{\"type\":3,\"size\":1099511627776,\"desc\":\"1024G\"}" +
                "]";
    }
}
