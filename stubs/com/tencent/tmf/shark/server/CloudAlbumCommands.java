// Stand-in for the app's server logic of cloud album management: an album renamed (7508) or deleted (7509); photos moved
// (7511), copied (7516) or put into the privacy album (7518) among the account's albums, their tags (7515); the cloud bin
// (7541, listed by 7605 type 3); classification reports (7517); a link share's album token (7507); shared album photos
// saved into the account's albums (7659).
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceInputStream;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import BELVELIA.AlbumInfo;
import BELVELIA.ClassifyReportItem;
import BELVELIA.ClassifyReportReq;
import BELVELIA.ClassifyReportResp;
import BELVELIA.CopyPhotoBatchReq;
import BELVELIA.CopyPhotoBatchResp;
import BELVELIA.DeleteAlbumReq;
import BELVELIA.DeleteAlbumResp;
import BELVELIA.EncryptPhotoReq;
import BELVELIA.EncryptPhotoResp;
import BELVELIA.ModifyAlbumReq;
import BELVELIA.ModifyAlbumResp;
import BELVELIA.MovePhotoItem;
import BELVELIA.MovePhotoReq;
import BELVELIA.MovePhotoResp;
import BELVELIA.MovePhotoSharedToCloudReq;
import BELVELIA.MovePhotoSharedToCloudResp;
import BELVELIA.PhotoInfo;
import BELVELIA.SetPhotoReq;
import BELVELIA.SetPhotoResp;
import BELVELIA.ShareConfing;
import BELVELIA.ShareInitReq;
import BELVELIA.ShareInitResp;
import BELVELIA.SharedAlbumID;
import BELVELIA.UpdateTagReq;
import BELVELIA.UpdateTagResp;

/**
 * A photo lies in one of the account's albums (PhotoInfo.albumId: an album AlbumCreation made, or 9000002, the app's
 * photos of no album of their own); it is stored once and copied into further albums as records of their own
 * (CloudStore.copies). Each change moves the store's clock, so the photo lists (7580, 7605) hand a phone that synced
 * before it the records added (operType 1) or changed (3) since, and a record of each photo that left an album or the
 * bin (2), which the phone drops; what left comes before what came at one time. The phone drops a photo from every
 * album when told it left 9000002, so its other records are told again after that.
 * <p>
 * SetPhoto (7541): op 0 puts each photo, with the albums it lay in, into the bin; op 1 brings it back there (to 9000002
 * when its album was deleted meanwhile); op 2 deletes it from the bin for good, with its stored file. The bin's list
 * (7605 type 3) gives each photo with the time it went in (PhotoInfo.remainTime) and how long the bin keeps it
 * (recycleExpireTime, 3 days), after which it is deleted for good.
 * ModifyAlbum (7508) renames an album of the account; DeleteAlbum (7509) deletes it, its photos going to 9000002 (the
 * bin when isDelPhoto is set) and their copies in it with it. MovePhoto (7511) moves the photos' records from one album
 * into another; CopyPhotoBatch (7516) adds a record of each photo in the item's album; EncryptPhoto (7518) takes each
 * photo out of its albums into the item's album (the privacy album). UpdateTag (7515) sets the photos' tags.
 * ClassifyReport (7517) is kept and acknowledged. ShareInit (7507) makes a link share's album token (its uploads carry
 * it) with where they go: the storage's region, bucket and app id (as the upload config, 7568), a file name of the
 * token and the share link's prefix. MovePhotoSharedToCloud (7659) stores the photos a shared album's feeds hold
 * (ShareAlbumCommands) as the requester's own, in the album it names.
 * A request without a handed-out login key gets 1002 (ShareInit its own 2); a photo or album the account does not
 * hold, 1004; a saved photo that does not fit the space left, 1018.
 */
final class CloudAlbumCommands {
    /** The album id of the photos in no album of their own. */
    static final int NO_ALBUM = 9000002;
    static final int OP_TO_BIN = 0;
    static final int OP_RESTORE = 1;
    static final int OP_DELETE = 2;
    static final int LIST_PRIVACY = 2;
    static final int LIST_BIN = 3;
    static final int ADDED = 1;
    static final int GONE = 2;
    static final int CHANGED = 3;
    /** How long the bin keeps a photo: 3 days for an account without VIP (the bin page's "Deleted after 3 days"; none has VIP here). */
    static final long BIN_KEEP_SECONDS = 3L * 24 * 3600;
    /** ShareInit's own code of a request that is not signed in. */
    static final int SHARE_NOT_SIGNED_IN = 2;

    /** A photo in the bin: its records as they lay in the account's albums, and its record in the bin's list. */
    private static final class Binned {
        final List<CloudStore.Photo> records = new ArrayList<>();
        CloudStore.Photo listed;
    }

    private final CloudStore store;
    private final CloudServer server;
    private final AlbumCreation albums;
    private final ShareAlbumCommands shared;
    private final Map<String, LinkedHashMap<String, Binned>> bins = new HashMap<>();
    /** Per account, the records of photos that left an album, and those that left the bin. */
    private final Map<String, List<CloudStore.Photo>> leftAlbums = new HashMap<>();
    private final Map<String, List<CloudStore.Photo>> leftBin = new HashMap<>();
    final Map<String, List<ClassifyReportItem>> classifyReports = new HashMap<>();

    private CloudAlbumCommands(CloudStore store, CloudServer server, AlbumCreation albums, ShareAlbumCommands shared) {
        this.store = store;
        this.server = server;
        this.albums = albums;
        this.shared = shared;
    }

    static CloudAlbumCommands register(Map<Integer, SharkCommands.Command> commands, CloudStore store, CloudServer server,
                                       AlbumCreation albums, ShareAlbumCommands shared) {
        CloudAlbumCommands c = new CloudAlbumCommands(store, server, albums, shared);
        SecurityCommands.put(commands, 7507, ShareInitReq.class, req -> c.shareInit(req));
        SecurityCommands.put(commands, 7508, ModifyAlbumReq.class, req -> c.rename(req));
        SecurityCommands.put(commands, 7509, DeleteAlbumReq.class, req -> c.deleteAlbum(req));
        SecurityCommands.put(commands, 7511, MovePhotoReq.class, req -> c.move(req));
        SecurityCommands.put(commands, 7515, UpdateTagReq.class, req -> c.tags(req));
        SecurityCommands.put(commands, 7516, CopyPhotoBatchReq.class, req -> c.copy(req));
        SecurityCommands.put(commands, 7517, ClassifyReportReq.class, req -> c.classifyReport(req));
        SecurityCommands.put(commands, 7518, EncryptPhotoReq.class, req -> c.encrypt(req));
        SecurityCommands.put(commands, 7541, SetPhotoReq.class, req -> c.setPhotos(req));
        SecurityCommands.put(commands, 7659, MovePhotoSharedToCloudReq.class, req -> c.saveShared(req));
        return c;
    }

    /**
     * The records of the account's list of this type changed after updateTime (7605 getType; 7580 lists type 1): the bin
     * (3), the privacy album (2, whose id is given), else the photos of all the account's albums.
     */
    List<CloudStore.Photo> changed(String account, int type, int updateTime, int privacyAlbum) {
        List<CloudStore.Photo> list = new ArrayList<>();
        synchronized (store) {
            if (type == LIST_BIN) {
                purge(account);
                for (Binned b : bin(account).values()) {
                    list.add(b.listed);
                }
                list.addAll(left(leftBin, account));
            } else {
                list.addAll(store.photosSince(account, updateTime));
                list.addAll(left(leftAlbums, account));
                list.removeIf(p -> type == LIST_PRIVACY && p.info.albumId != privacyAlbum);
            }
        }
        list.removeIf(p -> p.updateTime <= updateTime);
        list.sort(Comparator.comparingInt((CloudStore.Photo p) -> p.updateTime).thenComparingInt(p -> p.operType == GONE ? 0 : 1));
        return list;
    }

    SetPhotoResp setPhotos(SetPhotoReq req) {
        SetPhotoResp resp = new SetPhotoResp();
        String account = store.accountOf(req.mobileInfo);
        if (account == null || req.photoList == null || req.op < OP_TO_BIN || req.op > OP_DELETE) {
            resp.retcode = account == null ? SharkCommands.RET_LOGIN_EXPIRED : SharkCommands.RET_BAD_REQUEST;
            return resp;
        }
        Set<Integer> own = albumIds(account);
        int missing = 0;
        synchronized (store) {
            purge(account);
            int t = store.tick();
            for (PhotoInfo info : req.photoList) {
                boolean done = info != null && (req.op == OP_TO_BIN ? toBin(account, info.sha, t)
                        : outOfBin(account, info.sha, req.op == OP_RESTORE, own, t));
                missing += done ? 0 : 1;
            }
        }
        resp.retcode = missing == 0 ? SharkCommands.RET_OK : SharkCommands.RET_NOT_FOUND;
        return resp;
    }

    /** The photo leaves the account's albums for the bin. */
    private boolean toBin(String account, String sha, int t) {
        List<CloudStore.Photo> records = records(account, sha);
        if (records.isEmpty()) {
            return false;
        }
        Binned b = new Binned();
        for (CloudStore.Photo r : records) {
            left(leftAlbums, account).add(record(r, r.info.albumId, t, GONE));
            b.records.add(r);
        }
        store.album(account).remove(sha);
        store.copies(account).removeAll(records);
        b.listed = record(records.get(0), records.get(0).info.albumId, t, ADDED);
        b.listed.info.remainTime = (int) (System.currentTimeMillis() / 1000);
        bin(account).put(sha, b);
        return true;
    }

    /** The photo leaves the bin: back into its albums (those the account still has), or deleted with its file. */
    private boolean outOfBin(String account, String sha, boolean restore, Set<Integer> own, int t) {
        Binned b = bin(account).remove(sha);
        if (b == null) {
            return false;
        }
        left(leftBin, account).add(record(b.listed, b.listed.info.albumId, t, GONE));
        if (store.photo(account, sha) != null) {
            // Uploaded again meanwhile: the account holds it already.
            return true;
        }
        if (!restore) {
            store.removeObject(b.listed.bucket + "/" + b.listed.cosPath);
            return true;
        }
        CloudStore.Photo photo = b.records.get(0);
        photo.info.albumId = own.contains(photo.info.albumId) ? photo.info.albumId : NO_ALBUM;
        store.album(account).put(sha, photo);
        for (CloudStore.Photo r : b.records) {
            r.updateTime = t;
            r.operType = ADDED;
            if (r != photo && own.contains(r.info.albumId) && r.info.albumId != photo.info.albumId) {
                store.copies(account).add(r);
            }
        }
        return true;
    }

    /** Deletes for good the photos the bin has kept as long as it keeps them. Under the store's lock. */
    private void purge(String account) {
        long expired = System.currentTimeMillis() / 1000 - BIN_KEEP_SECONDS;
        List<String> old = new ArrayList<>();
        for (Map.Entry<String, Binned> e : bin(account).entrySet()) {
            if (e.getValue().listed.info.remainTime <= expired) {
                old.add(e.getKey());
            }
        }
        int t = old.isEmpty() ? 0 : store.tick();
        for (String sha : old) {
            outOfBin(account, sha, false, null, t);
        }
    }

    ModifyAlbumResp rename(ModifyAlbumReq req) {
        ModifyAlbumResp resp = new ModifyAlbumResp();
        String account = store.accountOf(req.mobileInfo);
        AlbumInfo asked = req.albumInfo;
        if (account == null || asked == null || asked.name == null || asked.name.trim().isEmpty()) {
            resp.retcode = account == null ? SharkCommands.RET_LOGIN_EXPIRED : SharkCommands.RET_BAD_REQUEST;
            return resp;
        }
        synchronized (albums) {
            AlbumInfo album = album(account, asked.albumId);
            if (album == null) {
                resp.retcode = SharkCommands.RET_NOT_FOUND;
                return resp;
            }
            album.name = asked.name;
            album.modifyDate = (int) (System.currentTimeMillis() / 1000);
        }
        resp.retcode = SharkCommands.RET_OK;
        return resp;
    }

    DeleteAlbumResp deleteAlbum(DeleteAlbumReq req) {
        DeleteAlbumResp resp = new DeleteAlbumResp();
        String account = store.accountOf(req.mobileInfo);
        if (account == null) {
            resp.retcode = SharkCommands.RET_LOGIN_EXPIRED;
            return resp;
        }
        synchronized (albums) {
            AlbumInfo album = album(account, req.albumId);
            if (album == null) {
                resp.retcode = SharkCommands.RET_NOT_FOUND;
                return resp;
            }
            albums.albumsOf(account).remove(album);
        }
        synchronized (store) {
            int t = store.tick();
            for (CloudStore.Photo r : store.photosSince(account, Integer.MIN_VALUE)) {
                if (r.info.albumId != req.albumId) {
                    continue;
                }
                if (req.isDelPhoto != 0) {
                    toBin(account, r.info.sha, t);
                } else if (r == store.photo(account, r.info.sha)) {
                    moveRecord(account, r, NO_ALBUM, t);
                } else {
                    leave(account, r, t);
                    store.copies(account).remove(r);
                }
            }
        }
        resp.retcode = SharkCommands.RET_OK;
        return resp;
    }

    MovePhotoResp move(MovePhotoReq req) {
        MovePhotoResp resp = new MovePhotoResp();
        String account = store.accountOf(req.mobileInfo);
        if (account == null || req.photoList == null || !albumIds(account).contains(req.dstAlbumId)) {
            resp.retcode = account == null ? SharkCommands.RET_LOGIN_EXPIRED
                    : req.photoList == null ? SharkCommands.RET_BAD_REQUEST : SharkCommands.RET_NOT_FOUND;
            return resp;
        }
        int missing = 0;
        synchronized (store) {
            int t = store.tick();
            for (String sha : req.photoList) {
                CloudStore.Photo r = record(account, sha, req.srcAlbumId);
                if (r == null) {
                    missing++;
                } else {
                    moveRecord(account, r, req.dstAlbumId, t);
                }
            }
        }
        resp.retcode = missing == 0 ? SharkCommands.RET_OK : SharkCommands.RET_NOT_FOUND;
        return resp;
    }

    CopyPhotoBatchResp copy(CopyPhotoBatchReq req) {
        CopyPhotoBatchResp resp = new CopyPhotoBatchResp();
        String account = store.accountOf(req.mobileInfo);
        if (account == null || req.copyPhotoList == null) {
            resp.retcode = account == null ? SharkCommands.RET_LOGIN_EXPIRED : SharkCommands.RET_BAD_REQUEST;
            return resp;
        }
        resp.retcode = eachItem(account, req.copyPhotoList, (photo, item, t) -> copyItem(account, photo, item, t));
        return resp;
    }

    private void copyItem(String account, CloudStore.Photo photo, MovePhotoItem item, int t) {
        if (record(account, item.sha, item.dstAlbumId) == null) {
            store.copies(account).add(record(photo, item.dstAlbumId, t, ADDED));
        }
    }

    EncryptPhotoResp encrypt(EncryptPhotoReq req) {
        EncryptPhotoResp resp = new EncryptPhotoResp();
        String account = store.accountOf(req.mobileInfo);
        if (account == null || req.movePhotoList == null) {
            resp.retcode = account == null ? SharkCommands.RET_LOGIN_EXPIRED : SharkCommands.RET_BAD_REQUEST;
            return resp;
        }
        resp.retcode = eachItem(account, req.movePhotoList, (photo, item, t) -> encryptItem(account, photo, item, t));
        return resp;
    }

    private void encryptItem(String account, CloudStore.Photo photo, MovePhotoItem item, int t) {
        for (CloudStore.Photo r : records(account, item.sha)) {
            if (r != photo) {
                leave(account, r, t);
                store.copies(account).remove(r);
            }
        }
        moveRecord(account, photo, item.dstAlbumId, t);
    }

    /**
     * An upload (7568, 7502) of a photo the account holds already, sent for one of its albums, is filed there before it
     * is answered "already stored": into the privacy album as EncryptPhoto moves it, into another as CopyPhotoBatch
     * copies it. Not under the store's lock (this takes the albums' lock first).
     */
    void fileHeld(String account, PhotoInfo info) {
        boolean privacy = info.albumId == albums.privacyAlbumId(account);
        eachItem(account, java.util.Collections.singletonList(new MovePhotoItem(info.sha, 0, info.albumId)), (photo, item, t) -> {
            if (privacy) {
                encryptItem(account, photo, item, t);
            } else {
                copyItem(account, photo, item, t);
            }
        });
    }

    /** What copy and encrypt do to one item: the account's photo of the item's sha, at the store's tick t. */
    private interface ItemAction {
        void apply(CloudStore.Photo photo, MovePhotoItem item, int t);
    }

    /** Applies the action to each item whose photo the account holds and whose album is its own; not found if any is not. */
    private int eachItem(String account, List<MovePhotoItem> items, ItemAction action) {
        Set<Integer> own = albumIds(account);
        int missing = 0;
        synchronized (store) {
            int t = store.tick();
            for (MovePhotoItem item : items) {
                CloudStore.Photo photo = item == null ? null : store.photo(account, item.sha);
                if (photo == null || !own.contains(item.dstAlbumId)) {
                    missing++;
                } else {
                    action.apply(photo, item, t);
                }
            }
        }
        return missing == 0 ? SharkCommands.RET_OK : SharkCommands.RET_NOT_FOUND;
    }

    UpdateTagResp tags(UpdateTagReq req) {
        UpdateTagResp resp = new UpdateTagResp();
        String account = store.accountOf(req.mobileInfo);
        if (account == null || req.photoList == null) {
            resp.retcode = account == null ? SharkCommands.RET_LOGIN_EXPIRED : SharkCommands.RET_BAD_REQUEST;
            return resp;
        }
        int missing = 0;
        synchronized (store) {
            int t = store.tick();
            for (PhotoInfo info : req.photoList) {
                List<CloudStore.Photo> records = info == null ? new ArrayList<>() : records(account, info.sha);
                missing += records.isEmpty() ? 1 : 0;
                for (CloudStore.Photo r : records) {
                    r.info.tagList = info.tagList != null ? new ArrayList<>(info.tagList) : new ArrayList<>();
                    r.updateTime = t;
                    r.operType = CHANGED;
                }
            }
        }
        resp.retcode = missing == 0 ? SharkCommands.RET_OK : SharkCommands.RET_NOT_FOUND;
        return resp;
    }

    synchronized ClassifyReportResp classifyReport(ClassifyReportReq req) {
        String account = store.accountOf(req.mobileInfo);
        if (req.reportList != null) {
            classifyReports.computeIfAbsent(account != null ? account : "", k -> new ArrayList<>()).addAll(req.reportList);
        }
        ClassifyReportResp resp = new ClassifyReportResp();
        resp.retcode = SharkCommands.RET_OK;
        return resp;
    }

    ShareInitResp shareInit(ShareInitReq req) {
        ShareInitResp resp = new ShareInitResp();
        resp.albumIdToken = new byte[0];
        resp.config = new ShareConfing();
        String account = store.accountOf(req.mobileInfo);
        if (account == null) {
            resp.retcode = SHARE_NOT_SIGNED_IN;
            return resp;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        resp.albumIdToken = token.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        resp.config = new ShareConfing("local", "album", "gallery", token + ".json", server.url() + "/share/");
        resp.retcode = SharkCommands.RET_OK;
        return resp;
    }

    MovePhotoSharedToCloudResp saveShared(MovePhotoSharedToCloudReq req) {
        MovePhotoSharedToCloudResp resp = new MovePhotoSharedToCloudResp();
        resp.retMap = new HashMap<>();
        String account = store.accountOf(req.mobileInfo);
        if (account == null || req.shaList == null || !albumIds(account).contains(req.cloudAlbumId)) {
            resp.retCode = account == null ? SharkCommands.RET_LOGIN_EXPIRED
                    : req.shaList == null ? SharkCommands.RET_BAD_REQUEST : SharkCommands.RET_NOT_FOUND;
            return resp;
        }
        SharedAlbumID album = new SharedAlbumID(req.agentInfo != null && req.agentInfo.needAgent ? req.agentInfo.agentUIN
                : ShareAlbumCommands.uin(account), req.shareAlbumId);
        Map<String, CloudStore.Photo> held = new LinkedHashMap<>();
        for (String sha : req.shaList) {
            held.put(sha, shared.feedPhoto(account, album, sha));
        }
        synchronized (store) {
            int t = store.tick();
            for (Map.Entry<String, CloudStore.Photo> e : held.entrySet()) {
                int ret = save(account, e.getValue(), req.cloudAlbumId, t);
                resp.retMap.put(e.getKey(), ret);
                resp.retCode = resp.retCode != SharkCommands.RET_OK ? resp.retCode : ret;
            }
        }
        return resp;
    }

    /** A shared photo stored as the account's own in the album (a record there when the account holds it already). */
    private int save(String account, CloudStore.Photo from, int albumId, int t) {
        CloudStore.StoredObject file = from == null ? null : store.object(from.bucket + "/" + from.cosPath, false);
        CloudStore.Photo own = from == null ? null : store.photo(account, from.info.sha);
        if (file == null) {
            return SharkCommands.RET_NOT_FOUND;
        } else if (own != null) {
            if (record(account, own.info.sha, albumId) == null) {
                store.copies(account).add(record(own, albumId, t, ADDED));
            }
            return SharkCommands.RET_OK;
        } else if (store.used(account) + from.info.size > store.capacity()) {
            return SharkCommands.RET_NO_SPACE;
        }
        PhotoInfo info = copyOf(from.info);
        info.albumId = albumId;
        CloudStore.Grant g = store.grant(account, info, System.currentTimeMillis() / 1000);
        CloudStore.StoredObject copy = store.object(g.bucket + "/" + g.cosPath, true);
        byte[] data = file.data.toByteArray();
        copy.data.reset();
        copy.data.write(data, 0, data.length);
        copy.complete = true;
        store.addPhoto(g);
        return SharkCommands.RET_OK;
    }

    /**
     * The record moves into the album: its old place is told as left. A copy the photo had there gives way; a copy
     * moving where the stored photo lies goes.
     */
    private void moveRecord(String account, CloudStore.Photo r, int albumId, int t) {
        CloudStore.Photo there = record(account, r.info.sha, albumId);
        if (there == r) {
            return;
        }
        leave(account, r, t);
        if (there != null && there == store.photo(account, r.info.sha)) {
            store.copies(account).remove(r);
            return;
        }
        if (there != null) {
            left(leftAlbums, account).add(record(there, albumId, t, GONE));
            store.copies(account).remove(there);
        }
        r.info.albumId = albumId;
        r.updateTime = t;
        r.operType = ADDED;
    }

    /** Tells the lists the record leaves its album at t (for 9000002, with the photo's other records told again). */
    private void leave(String account, CloudStore.Photo r, int t) {
        left(leftAlbums, account).add(record(r, r.info.albumId, t, GONE));
        for (CloudStore.Photo other : records(account, r.info.sha)) {
            if (r.info.albumId == NO_ALBUM && other != r) {
                other.updateTime = t;
                other.operType = CHANGED;
            }
        }
    }

    /** The account's records of the photo: the stored photo first, then its copies. Under the store's lock. */
    private List<CloudStore.Photo> records(String account, String sha) {
        List<CloudStore.Photo> list = new ArrayList<>();
        CloudStore.Photo photo = store.photo(account, sha);
        if (photo != null) {
            list.add(photo);
        }
        for (CloudStore.Photo c : store.copies(account)) {
            if (c.info.sha.equals(sha)) {
                list.add(c);
            }
        }
        return list;
    }

    private CloudStore.Photo record(String account, String sha, int albumId) {
        for (CloudStore.Photo r : records(account, sha)) {
            if (r.info.albumId == albumId) {
                return r;
            }
        }
        return null;
    }

    /** A record of the photo in the album, at time t, told as operType. */
    private static CloudStore.Photo record(CloudStore.Photo p, int albumId, int t, int operType) {
        CloudStore.Photo r = new CloudStore.Photo();
        r.info = copyOf(p.info);
        r.info.albumId = albumId;
        r.bucket = p.bucket;
        r.cosPath = p.cosPath;
        r.updateTime = t;
        r.operType = operType;
        return r;
    }

    private static PhotoInfo copyOf(PhotoInfo info) {
        JceInputStream in = new JceInputStream(info.toByteArray("UTF-8"));
        in.setServerEncoding("UTF-8");
        PhotoInfo copy = new PhotoInfo();
        copy.readFrom(in);
        return copy;
    }

    private LinkedHashMap<String, Binned> bin(String account) {
        return bins.computeIfAbsent(account, k -> new LinkedHashMap<>());
    }

    private static List<CloudStore.Photo> left(Map<String, List<CloudStore.Photo>> left, String account) {
        return left.computeIfAbsent(account, k -> new ArrayList<>());
    }

    private AlbumInfo album(String account, int albumId) {
        for (AlbumInfo a : albums.albumsOf(account)) {
            if (a.albumId == albumId) {
                return a;
            }
        }
        return null;
    }

    /** The ids of the albums the account may put photos in: those it made, and 9000002. */
    private Set<Integer> albumIds(String account) {
        Set<Integer> ids = new HashSet<>();
        ids.add(NO_ALBUM);
        synchronized (albums) {
            for (AlbumInfo a : albums.albumsOf(account)) {
                ids.add(a.albumId);
            }
        }
        return ids;
    }
}
