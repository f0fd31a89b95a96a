// Stand-in for the app's server logic of the cloud sync: the COS sign config (7671), the photo list check (7619) and the bound QQ query (7527).
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceStruct;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import BELNONOR.QueryAccountBindQQReq;
import BELNONOR.QueryAccountBindQQResp;
import BELVELIA.CheckPhotoListReq;
import BELVELIA.CheckPhotoListResp;
import BELVELIA.CosSignItem;
import BELVELIA.CosSignKeyConfig;
import BELVELIA.CosSignKeyConfigItem;
import BELVELIA.GetCosSignConfigReq;
import BELVELIA.GetCosSignConfigResp;

/**
 * GetCosSignConfig (7671) gives a signed-in account the storage's address (fast and slow alike:
 * the replacement has one), its bucket, a sign valid for an hour with one sign per folder its photos
 * lie in, the account's encryption key, and for the public item a token that may write under
 * "taidu_print/ACCOUNT/" (the print upload, ui/main/auth/PhotoUploader). CheckPhotoList (7619) asks
 * the phone to clean its copy when its count differs from the photos the list (7605) serves for that
 * set (the privacy album's, 2, or all the account's). The
 * bound QQ query (7527) answers the QQ identity an account signed in with ("" for WeChat).
 */
final class CloudSyncCommands {
    static final String BUCKET = "album";
    static final int SIGN_VALID_SECONDS = 3600;

    private final CloudStore store;
    private final CloudServer server;
    private final Map<String, byte[]> keys = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private CloudSyncCommands(CloudStore store, CloudServer server) {
        this.store = store;
        this.server = server;
    }

    static void register(Map<Integer, SharkCommands.Command> commands, CloudStore store, CloudServer server, AlbumCreation albums) {
        CloudSyncCommands sync = new CloudSyncCommands(store, server);
        SecurityCommands.put(commands, 7671, GetCosSignConfigReq.class, req -> sync.signConfig(store.accountOf(req.mobileInfo)));
        SecurityCommands.put(commands, 7619, CheckPhotoListReq.class, req -> sync.checkPhotoList(store.accountOf(req.mobileInfo), req.photoNum, req.photoSetType == 2 ? albums : null));
        SecurityCommands.put(commands, 7527, QueryAccountBindQQReq.class, req -> sync.boundQq(req.comm == null ? null : store.accountOf(req.comm.account, req.comm.loginkey)));
    }

    GetCosSignConfigResp signConfig(String account) {
        GetCosSignConfigResp resp = new GetCosSignConfigResp();
        resp.config = new CosSignKeyConfig();
        if (account == null) {
            resp.retcode = SharkCommands.RET_LOGIN_EXPIRED;
            resp.config.priPhotoConfig = resp.config.videoConfig = resp.config.pubPhotoConfig = new CosSignKeyConfigItem();
            resp.encryptKey = new byte[0];
            return resp;
        }
        long now = System.currentTimeMillis() / 1000;
        byte[] key;
        synchronized (keys) {
            key = keys.get(account);
            if (key == null) {
                key = new byte[16];
                random.nextBytes(key);
                keys.put(account, key);
            }
        }
        resp.config.priPhotoConfig = item(account, key, now);
        resp.config.videoConfig = item(account, key, now);
        CosSignKeyConfigItem pub = item(account, key, now);
        CloudStore.Grant print = store.folderGrant(account, BUCKET, "taidu_print/" + account + "/", now + SIGN_VALID_SECONDS);
        pub.token = print.token;
        pub.tokenStartTime = now;
        pub.tokenExpireTime = print.expireTime;
        resp.config.pubPhotoConfig = pub;
        resp.encryptKey = key;
        resp.retcode = SharkCommands.RET_OK;
        return resp;
    }

    /** One item: the storage's address, the account's sign for the hour, and a sign per folder of its photos. */
    private CosSignKeyConfigItem item(String account, byte[] key, long now) {
        CosSignKeyConfigItem item = new CosSignKeyConfigItem();
        item.appId = "gallery";
        item.region = "local";
        item.bucketName = BUCKET;
        item.secretId = "sid-" + account;
        item.fastUrl = server.url();
        item.slowUrl = server.url();
        item.startTime = (int) now;
        item.validTime = SIGN_VALID_SECONDS;
        item.sign = sign(key, account, now);
        item.signList = new ArrayList<>();
        LinkedHashMap<String, CosSignItem> folders = new LinkedHashMap<>();
        synchronized (store) {
            for (CloudStore.Photo p : store.album(account).values()) {
                int slash = p.cosPath.lastIndexOf('/');
                String folder = p.bucket + "/" + (slash >= 0 ? p.cosPath.substring(0, slash + 1) : "");
                if (!folders.containsKey(folder)) {
                    folders.put(folder, new CosSignItem(folder, sign(key, folder, now), now, now + SIGN_VALID_SECONDS));
                }
            }
        }
        item.signList.addAll(folders.values());
        return item;
    }

    /** Hex HMAC-SHA1, under the account's key, of what is signed and the sign's start and end. */
    private static String sign(byte[] key, String what, long start) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] digest = mac.doFinal((what + ";" + start + ";" + (start + SIGN_VALID_SECONDS)).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone cleans its copy when it holds another count than the list (7605) gives: the privacy album's photos (privacy given), else all the account's. */
    CheckPhotoListResp checkPhotoList(String account, int photoNum, AlbumCreation privacy) {
        CheckPhotoListResp resp = new CheckPhotoListResp();
        if (account == null) {
            resp.retCode = SharkCommands.RET_LOGIN_EXPIRED;
            return resp;
        }
        List<CloudStore.Photo> listed = store.photosSince(account, 0);
        if (privacy != null) {
            int album = privacy.privacyAlbumId(account);
            listed.removeIf(p -> p.info.albumId != album);
        }
        resp.needToCleanLocalData = listed.size() != photoNum;
        resp.retCode = SharkCommands.RET_OK;
        return resp;
    }

    /** The QQ identity of an account opened by a QQ sign-in (bind status 1), else none. */
    QueryAccountBindQQResp boundQq(String account) {
        QueryAccountBindQQResp resp = new QueryAccountBindQQResp();
        resp.qq = "";
        if (account == null) {
            resp.result = SharkCommands.RET_LOGIN_EXPIRED;
            return resp;
        }
        String signIn = store.signIn(account);
        if (signIn != null && signIn.startsWith("qq:")) {
            resp.bindStatus = 1;
            resp.qq = signIn.substring("qq:".length());
        }
        resp.result = SharkCommands.RET_OK;
        return resp;
    }
}
