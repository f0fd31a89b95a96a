// Stand-in for the app's server logic of album lists and shared albums: the account's album list with each album's photo count (7504); shared albums and baby albums made and changed (7660), listed with their members (7663), their feeds of photos (7665, 7666) and invite codes (7687).
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceStruct;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.Deflater;

import BELVELIA.AlbumInfo;
import BELVELIA.BabyInfo;
import BELVELIA.CosSignKeyConfig;
import BELVELIA.CosSignKeyConfigItem;
import BELVELIA.GetAlbumInfoReq;
import BELVELIA.GetAlbumInfoResp;
import BELVELIA.CreateSAInviteCodeReq;
import BELVELIA.CreateSAInviteCodeResp;
import BELVELIA.DownloadInfo;
import BELVELIA.DownloadPhotoInfo;
import BELVELIA.FeedListData;
import BELVELIA.GetFeedListPageReq;
import BELVELIA.GetFeedListPageResp;
import BELVELIA.GetSharedAlbumListReq;
import BELVELIA.GetSharedAlbumListResp;
import BELVELIA.ManageAlbumFeedReq;
import BELVELIA.ManageAlbumFeedResp;
import BELVELIA.ManageSharedAlbumReq;
import BELVELIA.ManageSharedAlbumResp;
import BELVELIA.SharedAlbumID;
import BELVELIA.SharedAlbumInfo;
import BELVELIA.SharedFeedInfoStore;
import BELVELIA.SharedInfoCommon;
import BELVELIA.SharedMemberInfo;

/**
 * GetAlbumInfo (7504) lists the albums the request's account created (AlbumCreation): one album when
 * the request names an id, else those of the asked type (0: all but the privacy album, type 2), each
 * with the number of the account's photos uploaded into it. The storage answers with plain URLs, so
 * the download config's sections are empty.
 * <p>
 * Shared albums: ManageSharedAlbum (7660) type 0 makes one for the request's account (its owner,
 * member type 0), numbered among the owner's albums; type 1 deletes it (owner only), type 11 counts
 * a visit. A baby album (shared album type 1) keeps the baby's info the app sends; types 2 to 5
 * change its portrait, name (the album's too), sex and birthday, 7 and 8 add face features, 9 and
 * 10 set its photo list. GetSharedAlbumList (7663) lists the shared albums the account is a member
 * of (all, or the one its id names; only baby albums when asked for type 1), with members, note,
 * visits, the number of photos its feeds hold, a cover (the app's, else the newest of those photos)
 * and the space left to the owner's storage.
 * ManageAlbumFeed (7665) posts (0), deletes (1) or changes (2) a member's feed of photos the member
 * uploaded; GetFeedListPage (7666) gives the album's feeds with their photos (deflated). An invite
 * code (CreateSAInviteCode, 7687) is made per invite by a member; a person joins with it
 * (joinSharedAlbum, the invitation page's answer), a wrong or used code is refused.
 */
final class ShareAlbumCommands {
    static final int PRIVACY_ALBUM = 2;
    static final int OWNER = 0;
    static final int MEMBER = 1;
    static final int BABY_ALBUM = 1;
    /** A wrong or used invite code. */
    static final int RET_BAD_CODE = 1005;
    /** Not a member (or, for owner-only changes, not the owner) of the shared album. */
    static final int RET_NOT_MEMBER = 1006;

    /** A shared album: its album, note and visits, members by UIN, feeds. */
    static final class Shared {
        AlbumInfo info;
        /** The cover the app gave the album (its url may be empty). */
        DownloadInfo cover;
        SharedInfoCommon common;
        /** The shared album type it was made with (1: a baby album). */
        int type;
        final LinkedHashMap<Long, SharedMemberInfo> members = new LinkedHashMap<>();
        final List<SharedFeedInfoStore> feeds = new ArrayList<>();
        /** The account each feed photo (sha) is stored under. */
        final Map<String, String> shaAccount = new HashMap<>();
        int nextFeedId = 1;
        long feedModifyDate;
    }

    private final CloudStore store;
    private final CloudServer server;
    private final AlbumCreation created;
    private final Map<String, Shared> shared = new LinkedHashMap<>();
    /** Invite code -> the shared album's key. */
    private final Map<String, String> inviteCodes = new HashMap<>();

    private ShareAlbumCommands(CloudStore store, CloudServer server, AlbumCreation created) {
        this.store = store;
        this.server = server;
        this.created = created;
    }

    static ShareAlbumCommands register(Map<Integer, SharkCommands.Command> commands, CloudStore store, CloudServer server) {
        ShareAlbumCommands albums = new ShareAlbumCommands(store, server, (AlbumCreation) commands.get(AlbumCreation.CMD_CREATE_ALBUM));
        SecurityCommands.put(commands, 7660, ManageSharedAlbumReq.class, req -> albums.manage(req));
        SecurityCommands.put(commands, 7663, GetSharedAlbumListReq.class, req -> albums.sharedList(req));
        SecurityCommands.put(commands, 7665, ManageAlbumFeedReq.class, req -> albums.manageFeed(req));
        SecurityCommands.put(commands, 7666, GetFeedListPageReq.class, req -> albums.feedList(req));
        SecurityCommands.put(commands, 7687, CreateSAInviteCodeReq.class, req -> albums.inviteCode(req));
        SecurityCommands.put(commands, 7504, GetAlbumInfoReq.class, req -> albums.albumList(req));
        return albums;
    }

    GetAlbumInfoResp albumList(GetAlbumInfoReq req) {
        GetAlbumInfoResp resp = new GetAlbumInfoResp();
        resp.albumInfoList = new ArrayList<>();
        String account = store.accountOf(req.mobileInfo);
        if (account == null) {
            resp.retcode = SharkCommands.RET_LOGIN_EXPIRED;
            return resp;
        }
        synchronized (created) {
            for (AlbumInfo a : created.albumsOf(account)) {
                boolean asked = req.albumId != 0 ? a.albumId == req.albumId
                        : req.albumType == 0 ? a.albumType != PRIVACY_ALBUM : a.albumType == req.albumType;
                if (asked) {
                    a.photoNum = photoCount(account, a.albumId);
                    resp.albumInfoList.add(a);
                }
            }
        }
        resp.updateTime = store.now();
        resp.config = new CosSignKeyConfig(new CosSignKeyConfigItem(), new CosSignKeyConfigItem(), new CosSignKeyConfigItem());
        resp.encryptKey = new byte[0];
        resp.retcode = SharkCommands.RET_OK;
        return resp;
    }

    /** The account's photos uploaded into the album. */
    int photoCount(String account, int albumId) {
        int count = 0;
        for (CloudStore.Photo p : store.photosSince(account, Integer.MIN_VALUE)) {
            if (p.info.albumId == albumId) {
                count++;
            }
        }
        return count;
    }

    private static String key(long uin, int albumId) {
        return uin + "/" + albumId;
    }

    static long uin(String account) {
        try {
            return Long.parseLong(account);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The shared album the id names when the account is one of its members; else null. */
    private Shared memberOf(String account, SharedAlbumID id) {
        Shared s = id == null ? null : shared.get(key(id.UIN, id.albumId));
        return s != null && s.members.containsKey(uin(account)) ? s : null;
    }

    /** The photo (sha) the shared album's feeds hold, for a member of the album (CloudAlbumCommands, 7659); else null. */
    synchronized CloudStore.Photo feedPhoto(String account, SharedAlbumID id, String sha) {
        Shared s = memberOf(account, id);
        return s == null || !photos(s).contains(sha) ? null : store.photo(s.shaAccount.get(sha), sha);
    }

    synchronized ManageSharedAlbumResp manage(ManageSharedAlbumReq req) {
        ManageSharedAlbumResp resp = new ManageSharedAlbumResp();
        String account = store.accountOf(req.mobileInfo);
        if (account == null) {
            resp.retCode = SharkCommands.RET_LOGIN_EXPIRED;
            return resp;
        }
        long now = System.currentTimeMillis() / 1000;
        if (req.manageType == 0) {
            if (req.albumInfo == null || req.albumInfo.name == null) {
                resp.retCode = SharkCommands.RET_BAD_REQUEST;
                return resp;
            }
            Shared s = new Shared();
            s.info = req.albumInfo;
            synchronized (created) {
                List<AlbumInfo> own = created.albumsOf(account);
                s.info.albumId = created.nextId(account);
                own.add(s.info);
            }
            s.info.UIN = uin(account);
            s.info.isShared = 1;
            s.info.createDate = (int) now;
            s.info.modifyDate = (int) now;
            if (s.info.coverPic == null) {
                s.info.coverPic = new DownloadInfo();
            }
            s.cover = s.info.coverPic;
            s.common = req.sharedInfoCommon != null ? req.sharedInfoCommon : new SharedInfoCommon();
            s.common.visitCount = 0;
            s.type = req.sharedAlbumType;
            s.members.put(s.info.UIN, new SharedMemberInfo(s.info.UIN, OWNER, nonNull(req.headUrl), nonNull(req.nickName)));
            shared.put(key(s.info.UIN, s.info.albumId), s);
            resp.sharedAlbumID = new SharedAlbumID(s.info.UIN, s.info.albumId);
            resp.albumInfo = s.info;
            resp.retCode = SharkCommands.RET_OK;
            return resp;
        }
        Shared s = memberOf(account, req.sharedAlbumID);
        if (s == null || (req.manageType == 1 && s.info.UIN != uin(account))) {
            resp.retCode = RET_NOT_MEMBER;
            return resp;
        }
        if (req.manageType == 1) {
            shared.remove(key(s.info.UIN, s.info.albumId));
            synchronized (created) {
                created.albumsOf(account).remove(s.info);
            }
        } else if (req.manageType == 11) {
            s.common.visitCount++;
        } else if (s.type == BABY_ALBUM && req.manageType >= 2 && req.manageType <= 10 && req.sharedInfoCommon != null
                && req.sharedInfoCommon.babyInfo != null && s.common.babyInfo != null) {
            changeBaby(s, req.manageType, req.sharedInfoCommon.babyInfo, now);
        } else {
            resp.retCode = SharkCommands.RET_BAD_REQUEST;
            return resp;
        }
        resp.sharedAlbumID = new SharedAlbumID(s.info.UIN, s.info.albumId);
        resp.albumInfo = s.info;
        resp.retCode = SharkCommands.RET_OK;
        return resp;
    }

    /** One change of a baby album's info, as the manage type names it; the album's modify date moves. */
    private static void changeBaby(Shared s, int manageType, BabyInfo asked, long now) {
        BabyInfo baby = s.common.babyInfo;
        if (manageType == 2) {
            baby.headBase64 = nonNull(asked.headBase64);
        } else if (manageType == 3) {
            baby.name = nonNull(asked.name);
            s.info.name = baby.name;
        } else if (manageType == 4) {
            baby.sex = asked.sex;
        } else if (manageType == 5) {
            baby.Birthday = asked.Birthday;
            baby.type = asked.type;
        } else if ((manageType == 7 || manageType == 8) && asked.featureList != null) {
            if (baby.featureList == null) {
                baby.featureList = new ArrayList<>();
            }
            baby.featureList.addAll(asked.featureList);
        } else if ((manageType == 9 || manageType == 10) && asked.shaList != null) {
            baby.shaList = new ArrayList<>(asked.shaList);
        }
        s.info.modifyDate = (int) now;
    }

    synchronized GetSharedAlbumListResp sharedList(GetSharedAlbumListReq req) {
        GetSharedAlbumListResp resp = new GetSharedAlbumListResp();
        resp.sharedAlbumIDList = new ArrayList<>();
        resp.sharedAlbumInfoList = new ArrayList<>();
        String account = store.accountOf(req.mobileInfo);
        if (account == null) {
            resp.retCode = SharkCommands.RET_LOGIN_EXPIRED;
            return resp;
        }
        boolean one = req.sharedAlbumID != null && req.sharedAlbumID.albumId != 0;
        for (Shared s : shared.values()) {
            if (!s.members.containsKey(uin(account)) || one && memberOf(account, req.sharedAlbumID) != s
                    || req.sharedAlbumType == BABY_ALBUM && s.type != BABY_ALBUM) {
                continue;
            }
            s.info.photoNum = photos(s).size();
            s.info.coverPic = cover(s);
            SharedAlbumInfo info = new SharedAlbumInfo();
            info.albumInfo = s.info;
            info.sharedInfoCommon = s.common;
            info.sharedMemberInfoList = new ArrayList<>(s.members.values());
            info.config = new CosSignKeyConfig(new CosSignKeyConfigItem(), new CosSignKeyConfigItem(), new CosSignKeyConfigItem());
            info.feedModifyDate = s.feedModifyDate;
            info.photoNumber = s.info.photoNum;
            info.visableSpace = Math.max(0, store.capacity() - store.used(Long.toString(s.info.UIN)));
            resp.sharedAlbumIDList.add(new SharedAlbumID(s.info.UIN, s.info.albumId));
            resp.sharedAlbumInfoList.add(info);
        }
        resp.retCode = SharkCommands.RET_OK;
        return resp;
    }

    /** The cover the app gave the album, else the newest photo its feeds hold. */
    private DownloadInfo cover(Shared s) {
        DownloadInfo cover = s.cover;
        for (String sha : photos(s)) {
            CloudStore.Photo p = store.photo(s.shaAccount.get(sha), sha);
            if (p != null && (s.cover.url == null || s.cover.url.isEmpty())) {
                cover = download(p);
            }
        }
        return cover;
    }

    /** The photos (shas) the album's feeds hold, each once. */
    private static Set<String> photos(Shared s) {
        Set<String> shas = new LinkedHashSet<>();
        for (SharedFeedInfoStore f : s.feeds) {
            shas.addAll(f.shaList);
        }
        return shas;
    }

    synchronized ManageAlbumFeedResp manageFeed(ManageAlbumFeedReq req) {
        ManageAlbumFeedResp resp = new ManageAlbumFeedResp();
        String account = store.accountOf(req.mobileInfo);
        Shared s = account == null ? null : memberOf(account, req.sharedAlbumID);
        SharedFeedInfoStore asked = req.feedInfoStore;
        if (s == null || asked == null) {
            resp.retCode = account == null ? SharkCommands.RET_LOGIN_EXPIRED : s == null ? RET_NOT_MEMBER : SharkCommands.RET_BAD_REQUEST;
            return resp;
        }
        long now = System.currentTimeMillis();
        SharedFeedInfoStore feed = null;
        for (SharedFeedInfoStore f : s.feeds) {
            if (req.manageType != 0 && f.feedId == asked.feedId) {
                feed = f;
            }
        }
        if (req.manageType != 0 && (feed == null || feed.UIN != uin(account) && s.info.UIN != uin(account))) {
            resp.retCode = feed == null ? SharkCommands.RET_NOT_FOUND : RET_NOT_MEMBER;
            return resp;
        }
        if (req.manageType == 0 || req.manageType == 2) {
            List<String> shas = asked.shaList != null ? asked.shaList : new ArrayList<>();
            for (String sha : shas) {
                if (!s.shaAccount.containsKey(sha) && store.photo(account, sha) == null) {
                    resp.retCode = SharkCommands.RET_NOT_FOUND;
                    return resp;
                }
            }
            for (String sha : shas) {
                s.shaAccount.putIfAbsent(sha, account);
            }
            if (feed == null) {
                feed = new SharedFeedInfoStore();
                feed.feedId = s.nextFeedId++;
                feed.UIN = uin(account);
                feed.createDate = now;
                s.feeds.add(feed);
            }
            feed.message = nonNull(asked.message);
            feed.shaList = new ArrayList<>(shas);
            feed.customDate = asked.customDate;
            feed.modifyDate = now;
        } else if (req.manageType == 1) {
            s.feeds.remove(feed);
        } else {
            resp.retCode = SharkCommands.RET_BAD_REQUEST;
            return resp;
        }
        s.feedModifyDate = now;
        resp.feedInfoStore = feed;
        resp.retCode = SharkCommands.RET_OK;
        return resp;
    }

    synchronized GetFeedListPageResp feedList(GetFeedListPageReq req) {
        GetFeedListPageResp resp = new GetFeedListPageResp();
        String account = store.accountOf(req.mobileInfo);
        Shared s = account == null ? null : memberOf(account, req.sharedAlbumID);
        if (s == null) {
            resp.retCode = account == null ? SharkCommands.RET_LOGIN_EXPIRED : RET_NOT_MEMBER;
            resp.feedData = new byte[0];
            return resp;
        }
        FeedListData data = new FeedListData(new ArrayList<>(s.feeds), new ArrayList<>(), null);
        for (String sha : photos(s)) {
            CloudStore.Photo p = store.photo(s.shaAccount.get(sha), sha);
            if (p != null) {
                DownloadPhotoInfo d = new DownloadPhotoInfo();
                d.photoInfo = p.info;
                d.origin = download(p);
                d.preview = download(p);
                d.thumbnail = download(p);
                d.fileType = p.info.fileType;
                data.downloadPhotoList.add(d);
            }
        }
        resp.feedData = deflate(data.toByteArray("UTF-8"));
        resp.updateTime = s.feedModifyDate;
        resp.totalFeedNum = s.feeds.size();
        resp.isFinish = true;
        resp.retCode = SharkCommands.RET_OK;
        return resp;
    }

    /** The stored file (no resized copies are made). */
    private DownloadInfo download(CloudStore.Photo p) {
        DownloadInfo d = new DownloadInfo();
        d.url = server.objectUrl(p.bucket, p.cosPath);
        d.sha = p.info.sha;
        d.size = p.info.size;
        d.width = p.info.width;
        d.height = p.info.height;
        d.fileType = p.info.fileType;
        d.encSha = "";
        return d;
    }

    /** A new code for each invite, made by a member of the album. */
    synchronized CreateSAInviteCodeResp inviteCode(CreateSAInviteCodeReq req) {
        String account = store.accountOf(req.mobileInfo);
        Shared s = account == null ? null : memberOf(account, req.sharedAlbumID);
        if (s == null) {
            return new CreateSAInviteCodeResp(account == null ? SharkCommands.RET_LOGIN_EXPIRED : RET_NOT_MEMBER, "");
        }
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        inviteCodes.put(code, key(s.info.UIN, s.info.albumId));
        return new CreateSAInviteCodeResp(SharkCommands.RET_OK, code);
    }

    /**
     * The account joins the album the invitation names with its code, as a member; the code is used
     * up. 0, or RET_BAD_CODE for a code not made for that album (or used).
     */
    synchronized int join(String account, String nickName, long ownerUin, int albumId, String code) {
        String k = key(ownerUin, albumId);
        Shared s = shared.get(k);
        if (s == null || code == null || !k.equals(inviteCodes.get(code))) {
            return RET_BAD_CODE;
        }
        inviteCodes.remove(code);
        s.members.putIfAbsent(uin(account), new SharedMemberInfo(uin(account), MEMBER, "", nonNull(nickName)));
        return SharkCommands.RET_OK;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static byte[] deflate(byte[] raw) {
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }
}
