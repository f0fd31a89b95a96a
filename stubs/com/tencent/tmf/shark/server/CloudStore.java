// Stand-in for the app's server storage: the accounts and their login keys, the photos, stored objects, upload grants and slice
// uploads of each account, kept in memory.
package com.tencent.tmf.shark.server;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import BELVELIA.MobileInfo;
import BELVELIA.PhotoInfo;

/** All state of the server replacement. Every method is synchronized on the store. */
public class CloudStore {

    /** One stored object (a file sent through the storage endpoint). */
    static class StoredObject {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        boolean complete;
    }

    /** A photo of an account's cloud album. */
    static class Photo {
        PhotoInfo info;
        String bucket;
        String cosPath;
        int updateTime;
        /** How the photo lists tell the change (DownloadPhotoInfo.operType): 1 added, 2 gone from the album its info names, 3 changed. */
        int operType = 1;
    }

    /** An upload the server allowed: where the file goes and the token that may write it. */
    static class Grant {
        String account;
        PhotoInfo info;
        String bucket;
        String cosPath;
        String token;
        long expireTime;
    }

    /** An upload sent in slices: the file's bytes so far and, per slice position, its size and key. */
    static class SliceUpload {
        Grant grant;
        byte[] data;
        final TreeMap<Long, Integer> sizes = new TreeMap<>();
        final Map<Long, String> keys = new HashMap<>();
        final Map<Long, Boolean> received = new HashMap<>();

        boolean complete() {
            return received.size() == sizes.size();
        }
    }

    /** A config file the server publishes: the file as a client stores it, its body's hex MD5 and its time. */
    static class ConfigFile {
        byte[] data;
        String md5;
        int timestamp;
    }

    private final long capacity;
    private final Map<Integer, ConfigFile> configFiles = new TreeMap<>();
    private final Map<String, SliceUpload> slicesByName = new HashMap<>();
    private final Map<String, StoredObject> objects = new HashMap<>();
    private final Map<String, LinkedHashMap<String, Photo>> photos = new HashMap<>();
    private final Map<String, List<Photo>> copies = new HashMap<>();
    private final Map<String, Grant> grantsByToken = new HashMap<>();
    private final Map<String, Grant> grantsBySha = new HashMap<>();
    private int clock;

    public CloudStore(long capacity) {
        this.capacity = capacity;
    }

    public synchronized long capacity() {
        return capacity;
    }

    /** Bytes taken by the account's photos. */
    public synchronized long used(String account) {
        long used = 0;
        for (Photo p : album(account).values()) {
            used += p.info.size;
        }
        return used;
    }

    /** Bytes taken by the account's photos in one album. */
    public synchronized long usedIn(String account, int albumId) {
        long used = 0;
        for (Photo p : album(account).values()) {
            used += p.info.albumId == albumId ? p.info.size : 0;
        }
        return used;
    }

    synchronized LinkedHashMap<String, Photo> album(String account) {
        LinkedHashMap<String, Photo> album = photos.get(account);
        if (album == null) {
            album = new LinkedHashMap<>();
            photos.put(account, album);
        }
        return album;
    }

    /** Photos of the account changed after updateTime (with their copies in further albums), oldest change first. */
    public synchronized List<Photo> photosSince(String account, int updateTime) {
        List<Photo> list = new ArrayList<>();
        for (Photo p : album(account).values()) {
            if (p.updateTime > updateTime) {
                list.add(p);
            }
        }
        for (Photo p : copies(account)) {
            if (p.updateTime > updateTime) {
                list.add(p);
            }
        }
        return list;
    }

    /** The account's copies of its photos in further albums (7516, CloudAlbumCommands): one record a photo and album. */
    synchronized List<Photo> copies(String account) {
        return copies.computeIfAbsent(account, k -> new ArrayList<>());
    }

    public synchronized int now() {
        return clock;
    }

    /** The time of a new change to the photo lists. */
    synchronized int tick() {
        return ++clock;
    }

    synchronized Grant grant(String account, PhotoInfo info, long nowSeconds) {
        Grant g = new Grant();
        g.account = account;
        g.info = info;
        g.bucket = "album";
        String ext = "";
        int dot = info.filename != null ? info.filename.lastIndexOf('.') : -1;
        if (dot >= 0) {
            ext = info.filename.substring(dot);
        }
        g.cosPath = Integer.toHexString(account.hashCode()) + "/" + info.sha + ext;
        g.token = UUID.randomUUID().toString();
        g.expireTime = nowSeconds + 3600;
        grantsByToken.put(g.token, g);
        grantsBySha.put(account + "/" + info.sha, g);
        return g;
    }

    synchronized Grant grantForSha(String account, String sha) {
        return grantsBySha.get(account + "/" + sha);
    }

    /** A token that may write any object under folder (ending in "/") of the bucket until expireTime. */
    synchronized Grant folderGrant(String account, String bucket, String folder, long expireTime) {
        Grant g = new Grant();
        g.account = account;
        g.bucket = bucket;
        g.cosPath = folder;
        g.token = UUID.randomUUID().toString();
        g.expireTime = expireTime;
        grantsByToken.put(g.token, g);
        return g;
    }

    /** True when the token was handed out for this object (or its folder) and has not lapsed. */
    synchronized boolean mayWrite(String token, String bucket, String cosPath, long nowSeconds) {
        Grant g = token != null ? grantsByToken.get(token) : null;
        return g != null && g.bucket.equals(bucket) && nowSeconds < g.expireTime
                && (g.cosPath.equals(cosPath) || g.cosPath.endsWith("/") && cosPath.startsWith(g.cosPath));
    }

    /**
     * The slice upload of this photo, made on first asking: the file cut into slices of at most
     * sliceSize bytes, each with a random key. An unfinished upload is handed back as it stands.
     */
    synchronized SliceUpload sliceUpload(String account, PhotoInfo info, int sliceSize, long nowSeconds) {
        Grant g = grantForSha(account, info.sha);
        SliceUpload u = g != null ? slicesByName.get(g.cosPath) : null;
        if (u != null && u.data.length == info.size) {
            return u;
        }
        u = new SliceUpload();
        u.grant = grant(account, info, nowSeconds);
        u.data = new byte[(int) info.size];
        long pos = 0;
        while (pos < info.size) {
            // A last byte is not left alone: the client sends every slice as an encrypted head and a plain rest.
            int size = (int) (info.size - pos <= sliceSize + 1 ? info.size - pos : sliceSize);
            u.sizes.put(pos, size);
            u.keys.put(pos, UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            pos += size;
        }
        slicesByName.put(u.grant.cosPath, u);
        return u;
    }

    synchronized SliceUpload sliceUploadByName(String name) {
        return name != null ? slicesByName.get(name) : null;
    }

    synchronized SliceUpload sliceUploadFor(String account, String sha) {
        Grant g = grantForSha(account, sha);
        return g != null ? slicesByName.get(g.cosPath) : null;
    }

    /** Stores the assembled file as a complete object and adds the photo; the upload is done. */
    synchronized Photo finishSliceUpload(SliceUpload u) {
        StoredObject o = object(u.grant.bucket + "/" + u.grant.cosPath, true);
        o.data.reset();
        o.data.write(u.data, 0, u.data.length);
        o.complete = true;
        slicesByName.remove(u.grant.cosPath);
        return addPhoto(u.grant);
    }

    synchronized StoredObject object(String key, boolean create) {
        StoredObject o = objects.get(key);
        if (o == null && create) {
            o = new StoredObject();
            objects.put(key, o);
        }
        return o;
    }

    synchronized void removeObject(String key) {
        objects.remove(key);
    }

    private final Map<String, LinkedHashMap<String, BELVELIA.WallPaper>> wallpapers = new HashMap<>();

    /** The wallpapers the account uploaded (WallpaperCommands), by stored path, oldest first. */
    synchronized LinkedHashMap<String, BELVELIA.WallPaper> wallpapers(String account) {
        return wallpapers.computeIfAbsent(account, k -> new LinkedHashMap<>());
    }

    /** Adds (or replaces) a photo whose object is complete; the grant is used up. */
    synchronized Photo addPhoto(Grant g) {
        Photo p = new Photo();
        p.info = g.info;
        p.bucket = g.bucket;
        p.cosPath = g.cosPath;
        p.updateTime = ++clock;
        album(g.account).put(g.info.sha, p);
        grantsBySha.remove(g.account + "/" + g.info.sha);
        grantsByToken.remove(g.token);
        return p;
    }

    synchronized Photo photo(String account, String sha) {
        return album(account).get(sha);
    }

    /** Removes the photo and its stored object; false when the account has no such photo. */
    synchronized boolean deletePhoto(String account, String sha) {
        Photo p = album(account).remove(sha);
        if (p == null) {
            return false;
        }
        copies(account).removeIf(c -> c.info.sha.equals(sha));
        objects.remove(p.bucket + "/" + p.cosPath);
        return true;
    }

    synchronized void putConfigFile(int fileId, ConfigFile file) {
        configFiles.put(fileId, file);
    }

    synchronized ConfigFile configFile(int fileId) {
        return configFiles.get(fileId);
    }

    /** An account of the server: the id handed out for it (the app's UIN), its sign-in, its name and the login keys handed out. */
    public static class Account {
        public final String id;
        final String signIn;
        String nickname;
        final java.util.Set<String> loginKeys = new java.util.HashSet<>();
        /** When a destroy the account applied for takes effect (seconds); 0 while it is open. */
        long destroyDate;

        Account(String id, String signIn) {
            this.id = id;
            this.signIn = signIn;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> accountsBySignIn = new HashMap<>();
    private long lastUin = 10000L;

    /** The account of a sign-in (such as "qq:" + union id), opened on its first sign-in under the next free id. */
    synchronized Account accountFor(String signIn, String nickname) {
        Account a = accountsBySignIn.get(signIn);
        if (a == null) {
            do {
                lastUin++;
            } while (accounts.containsKey(Long.toString(lastUin)));
            a = new Account(Long.toString(lastUin), signIn);
            accounts.put(a.id, a);
            accountsBySignIn.put(signIn, a);
        }
        if (nickname != null && !nickname.isEmpty()) {
            a.nickname = nickname;
        }
        return a;
    }

    /** Hands out a new login key for the account with this id (an account opened elsewhere when the store has none). */
    public synchronized String handOutLoginKey(String accountId) {
        Account a = accounts.get(accountId);
        if (a == null) {
            a = new Account(accountId, null);
            accounts.put(accountId, a);
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        a.loginKeys.add(key);
        return key;
    }

    /** Withdraws every login key handed out to the account: each device signed in to it is signed out. */
    synchronized void dropLoginKeys(String accountId) {
        Account a = accountId != null ? accounts.get(accountId) : null;
        if (a != null) {
            a.loginKeys.clear();
        }
    }

    /** Sets when the account's destroy takes effect (seconds), 0 to keep it open. */
    synchronized void setDestroyDate(String accountId, long seconds) {
        Account a = accountId != null ? accounts.get(accountId) : null;
        if (a != null) {
            a.destroyDate = seconds;
        }
    }

    /** When the account's destroy takes effect (seconds); 0 while it is open. */
    synchronized long destroyDate(String accountId) {
        Account a = accountId != null ? accounts.get(accountId) : null;
        return a != null ? a.destroyDate : 0;
    }

    /** The sign-in the account was opened with (such as "qq:" + union id), or null. */
    synchronized String signIn(String accountId) {
        Account a = accountId != null ? accounts.get(accountId) : null;
        return a != null ? a.signIn : null;
    }

    /** The name the account signed in with ("" when none is known). */
    public synchronized String nickname(String accountId) {
        Account a = accountId != null ? accounts.get(accountId) : null;
        return a != null && a.nickname != null ? a.nickname : "";
    }

    /** The account a request acts for: the account it names when it carries a login key handed out to it; else null. */
    public synchronized String accountOf(String accountId, String loginKey) {
        Account a = accountId != null ? accounts.get(accountId) : null;
        return a != null && loginKey != null && a.loginKeys.contains(loginKey) ? a.id : null;
    }

    /** Sign-ins per IMSI of the device they were made from, newest first. */
    private final Map<String, List<BELNONOR.LoginHistoryEntry>> loginsByImsi = new HashMap<>();

    /** Records a sign-in made from the device with this IMSI (none when the app sent no IMSI). */
    public synchronized void recordLogin(String imsi, BELNONOR.LoginHistoryEntry entry) {
        if (imsi != null && !imsi.isEmpty()) {
            loginsByImsi.computeIfAbsent(imsi, k -> new ArrayList<>()).add(0, entry);
        }
    }

    /** The sign-ins made from the device with this IMSI, newest first. */
    public synchronized List<BELNONOR.LoginHistoryEntry> loginsFrom(String imsi) {
        return new ArrayList<>(loginsByImsi.getOrDefault(imsi, new ArrayList<>()));
    }

    /** The cloud operation log: each UIN's events, those the phone reports (7543) and its sign-ins. */
    private final Map<String, List<BELNONOR.EventTuple>> cloudLog = new HashMap<>();

    /** Adds events to the UIN's cloud operation log. */
    public synchronized void logEvents(String uin, List<BELNONOR.EventTuple> events) {
        cloudLog.computeIfAbsent(uin, k -> new ArrayList<>()).addAll(events);
    }

    /** The UIN's cloud operation log, oldest first. */
    public synchronized List<BELNONOR.EventTuple> cloudLog(String uin) {
        return new ArrayList<>(cloudLog.getOrDefault(uin, new ArrayList<>()));
    }

    /**
     * Logs a sign-in of the account from the device with this IMEI: a login on a new device (200001)
     * the first time that device signs in to it, else a login (200003).
     */
    public synchronized void logSignIn(String uin, String imei) {
        imei = imei == null ? "" : imei;
        boolean known = false;
        for (BELNONOR.EventTuple e : cloudLog(uin)) {
            known |= e.eventType >= 200001 && e.eventType <= 200003 && e.imei.equals(imei);
        }
        BELNONOR.EventTuple e = new BELNONOR.EventTuple();
        e.eventType = known ? 200003 : 200001;
        e.eventCount = 1;
        e.timestamp = System.currentTimeMillis() / 1000;
        e.imei = imei;
        logEvents(uin, java.util.Collections.singletonList(e));
    }

    /** The account of a request's device block (its account and login key), or null. */
    public String accountOf(MobileInfo info) {
        return info == null ? null : accountOf(info.account, info.loginkey);
    }
}
