// Stand-in for the app's server logic: the Shark commands of the cloud album (upload grant, slice upload and check, list, delete, quota).
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceStruct;
import com.tencent.tccsync.TccTeaEncryptDecrypt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import BELVELIA.AllPhotoListStructV2;
import BELVELIA.BatchGetPhotoListData;
import BELVELIA.BatchGetPhotoListPageReq;
import BELVELIA.BatchGetPhotoListPageResp;
import BELVELIA.CosUploadCfg;
import BELVELIA.DelPhotoReq;
import BELVELIA.DelPhotoResp;
import BELVELIA.DownloadInfo;
import BELVELIA.DownloadPhotoInfo;
import BELVELIA.GetAllPhotoListPageReq;
import BELVELIA.GetAllPhotoListPageV2Resp;
import BELVELIA.GetCosUploadCfgReq;
import BELVELIA.GetCosUploadCfgResp;
import BELVELIA.GetStorageInfoReq;
import BELVELIA.GetStorageInfoResp;
import BELVELIA.MobileInfo;
import BELVELIA.PacketInfo;
import BELVELIA.PacketPosSizeInfo;
import BELVELIA.PhotoInfo;
import BELVELIA.UploadPacketInfo;
import BELVELIA.UploadPacketReq;
import BELVELIA.UploadPacketResp;
import BELVELIA.UploadPhotoCheckReq;
import BELVELIA.UploadPhotoCheckResp;
import BELVELIA.UploadPhotoInfoReq;
import BELVELIA.UploadPhotoInfoResp;
import BELVELIA.UserProfile;
import GaldeDor.CSConfInfo;
import GaldeDor.ClientConfInfo;
import GaldeDor.SCConfInfo;
import GaldeDor.ServerConfInfo;
import com.tencent.gallerymanager.transfersdk.jce.GetTicketTokenReq;
import com.tencent.gallerymanager.transfersdk.jce.GetTicketTokenResp;

/** Every answer is worked out from the request and the store; nothing is fixed in advance. */
public class SharkCommands {

    public static final int RET_OK = 0;
    /** Upload check: the object is not complete yet (the client asks again). */
    public static final int RET_NOT_COMPLETE = 1;
    /** Upload check: no upload was granted for this sha. */
    public static final int RET_NO_UPLOAD = 2;
    /** Upload grant: the account already holds a photo with this sha, nothing needs sending. */
    public static final int RET_ALREADY_STORED = 4;
    /** Upload check of a slice upload: slices are missing, the answer lists them. */
    public static final int RET_SLICES_MISSING = 5;
    public static final int RET_BAD_REQUEST = 1001;
    /** The account's cloud space cannot take the upload: the app's 1018 ("space full"; its 1002 is an expired login). */
    public static final int RET_NO_SPACE = 1018;
    public static final int RET_NOT_FOUND = 1004;
    /** The request's login key was not handed out to the account it names (or it names none): the app's "login expired". */
    public static final int RET_LOGIN_EXPIRED = 1002;
    static final int PAGE_SIZE = 500;
    /** Slices of about 512 KiB (the client's slice buffers hold 1 MiB). */
    static final int SLICE_SIZE = 512 * 1024;
    static final int ENCRYPT_LEN = 1024;

    interface Command {
        JceStruct newRequest();

        /** The request to read this body into; a command number that carries two kinds of request tells them apart here. */
        default JceStruct newRequest(byte[] body) {
            return newRequest();
        }

        JceStruct handle(JceStruct request);
    }

    abstract static class Typed<Q extends JceStruct> implements Command {
        private final Class<Q> type;

        Typed(Class<Q> type) {
            this.type = type;
        }

        @Override
        public JceStruct newRequest() {
            try {
                return type.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public JceStruct handle(JceStruct request) {
            return answer((Q) request);
        }

        abstract JceStruct answer(Q request);
    }

    private final CloudStore store;
    private final CloudServer server;
    private final Map<Integer, Command> commands = new HashMap<>();
    /** Gesture password and secure phone commands (7791-7798). */
    final SecurityCommands security;
    final TopicCommands topics;
    final PushCommands push;
    final ShareAlbumCommands shareAlbums;
    final CloudAlbumCommands cloudAlbums;
    private final AlbumCreation albums;

    SharkCommands(CloudStore store, CloudServer server) {
        this.store = store;
        this.server = server;
        this.security = new SecurityCommands(store);
        this.albums = new AlbumCreation(store);
        Command uploadCfg = new Typed<GetCosUploadCfgReq>(GetCosUploadCfgReq.class) {
            @Override
            JceStruct answer(GetCosUploadCfgReq req) {
                return uploadConfig(req);
            }
        };
        commands.put(7568, uploadCfg);
        commands.put(7572, uploadCfg);
        Command check = new Typed<UploadPhotoCheckReq>(UploadPhotoCheckReq.class) {
            @Override
            JceStruct answer(UploadPhotoCheckReq req) {
                return checkUpload(req);
            }
        };
        commands.put(7503, check);
        commands.put(7571, check);
        // Slice uploads (init, one packet per slice); the check is the one above.
        Command sliceInit = new Typed<UploadPhotoInfoReq>(UploadPhotoInfoReq.class) {
            @Override
            JceStruct answer(UploadPhotoInfoReq req) {
                return sliceInit(req);
            }
        };
        commands.put(7502, sliceInit);
        commands.put(7570, sliceInit);
        Command packet = new Typed<UploadPacketReq>(UploadPacketReq.class) {
            @Override
            JceStruct answer(UploadPacketReq req) {
                return packet(req);
            }
        };
        commands.put(7501, packet);
        commands.put(7569, packet);
        commands.put(7514, new Typed<GetStorageInfoReq>(GetStorageInfoReq.class) {
            @Override
            JceStruct answer(GetStorageInfoReq req) {
                return storageInfo(req);
            }
        });
        commands.put(7580, new Typed<GetAllPhotoListPageReq>(GetAllPhotoListPageReq.class) {
            @Override
            JceStruct answer(GetAllPhotoListPageReq req) {
                return listPage(req);
            }
        });
        commands.put(7605, new Typed<BatchGetPhotoListPageReq>(BatchGetPhotoListPageReq.class) {
            @Override
            JceStruct answer(BatchGetPhotoListPageReq req) {
                return batchListPage(req);
            }
        });
        commands.put(7505, new Typed<DelPhotoReq>(DelPhotoReq.class) {
            @Override
            JceStruct answer(DelPhotoReq req) {
                return deletePhotos(req);
            }
        });
        commands.put(108, new Typed<CSConfInfo>(CSConfInfo.class) {
            @Override
            JceStruct answer(CSConfInfo req) {
                OnlineDepends.publish(server, store);
                return configFiles(req);
            }
        });
        security.register(commands);
        commands.put(SoftUpdate.CMD_PULL, new SoftUpdate(server));
        commands.put(AlbumCreation.CMD_CREATE_ALBUM, albums);
        commands.put(7720, new Typed<GetTicketTokenReq>(GetTicketTokenReq.class) {
            @Override
            JceStruct answer(GetTicketTokenReq req) {
                return ticketToken(req);
            }
        });
        StoryCommands.register(commands);
        WallpaperCommands.register(commands, store, server);
        push = PushCommands.register(commands);
        ConchCommands.register(commands);
        LoginCommands.addTo(commands, store);
        VipPayCommands.register(commands, store, OrderCommands.register(commands, store));
        shareAlbums = ShareAlbumCommands.register(commands, store, server);
        TeamCommands.register(commands, store);
        FamilySpaceCommands.register(commands, store);
        GoldCommands.register(commands, store);
        ReportCommands.register(commands, store);
        topics = TopicCommands.register(commands, server);
        MomentBannerCommands.register(commands, server);
        MomentsOthersCommands.register(commands, store, server);
        CommunityCommands.register(commands);
        CouponCommands.register(commands, store);
        SecurityQuestionCommands.register(commands, store);
        AppealCommands.register(commands, store, security);
        ConfigReports.register(commands);
        CloudSyncCommands.register(commands, store, server, albums);
        AccountCommands.register(commands, store, albums);
        SearchPeopleCommands.register(commands, store);
        DeviceReportCommands.register(commands);
        cloudAlbums = CloudAlbumCommands.register(commands, store, server, albums, shareAlbums);
    }

    private final Map<String, String> ticketTokens = new java.util.concurrent.ConcurrentHashMap<>();

    /** A transfer ticket for the account's device, handed out to a signed-in request (with a login key). */
    GetTicketTokenResp ticketToken(GetTicketTokenReq req) {
        if (req.accountid == null || req.accountid.isEmpty() || req.loginkey == null || req.loginkey.isEmpty()) {
            return new GetTicketTokenResp(RET_BAD_REQUEST, "not signed in", "");
        }
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        ticketTokens.put(req.accountid, token);
        return new GetTicketTokenResp(RET_OK, "", token);
    }

    /** The last transfer ticket handed out to the account, or null. */
    String ticketTokenOf(String account) {
        return ticketTokens.get(account);
    }

    /**
     * The published config files among those asked for, each with its current MD5, whatever copy the client
     * holds: the client downloads each one listed and reads an answer listing none as a failed pull (6).
     */
    SCConfInfo configFiles(CSConfInfo req) {
        SCConfInfo resp = new SCConfInfo();
        resp.taskId = store.now();
        resp.vecConfInfo = new ArrayList<>();
        if (req.vecInfo == null) {
            return resp;
        }
        for (ClientConfInfo asked : req.vecInfo) {
            CloudStore.ConfigFile file = asked == null ? null : store.configFile(asked.fileId);
            if (file != null) {
                ServerConfInfo info = new ServerConfInfo();
                info.fileId = asked.fileId;
                info.url = server.configUrl(asked.fileId);
                info.md5Bin = file.md5.getBytes(StandardCharsets.UTF_8);
                info.timestamp = file.timestamp;
                info.fileSize = file.data.length;
                info.taskid = resp.taskId;
                resp.vecConfInfo.add(info);
            }
        }
        return resp;
    }

    Command get(int cmdId) {
        return commands.get(cmdId);
    }

    /** The account a request acts for (see CloudStore.accountOf): null when its login key was not handed out to it. */
    String account(MobileInfo info) {
        return store.accountOf(info);
    }

    GetCosUploadCfgResp uploadConfig(GetCosUploadCfgReq req) {
        GetCosUploadCfgResp resp = new GetCosUploadCfgResp();
        resp.cosUploadCfg = blankConfig();
        String account = account(req.mobileInfo);
        PhotoInfo info = req.photoInfo;
        if (account == null) {
            resp.retCode = RET_LOGIN_EXPIRED;
            return resp;
        }
        if (info == null || info.sha == null || info.sha.isEmpty()) {
            resp.retCode = RET_BAD_REQUEST;
            return resp;
        }
        if (store.photo(account, info.sha) != null) {
            cloudAlbums.fileHeld(account, info);
            resp.retCode = RET_ALREADY_STORED;
            return resp;
        }
        if (store.used(account) + info.size > store.capacity()) {
            resp.retCode = RET_NO_SPACE;
            return resp;
        }
        long now = System.currentTimeMillis() / 1000;
        CloudStore.Grant g = store.grant(account, info, now);
        CosUploadCfg cfg = resp.cosUploadCfg;
        cfg.bucket = g.bucket;
        cfg.cosPath = g.cosPath;
        cfg.region = "local";
        cfg.appId = "gallery";
        cfg.token = g.token;
        cfg.secretId = "sid-" + g.token.substring(0, 8);
        cfg.secretKey = g.token.substring(9);
        cfg.tokenStartTime = now;
        cfg.tokenExpireTime = g.expireTime;
        resp.retCode = RET_OK;
        return resp;
    }

    /** A config with every text field set (the wire form has no absent strings here). */
    private static CosUploadCfg blankConfig() {
        CosUploadCfg cfg = new CosUploadCfg();
        cfg.magicContent = "";
        cfg.sign = "";
        cfg.thumbnailCosPath = "";
        cfg.thumbnailMagicContent = "";
        cfg.token = "";
        cfg.secretId = "";
        cfg.secretKey = "";
        return cfg;
    }

    UploadPhotoCheckResp checkUpload(UploadPhotoCheckReq req) {
        UploadPhotoCheckResp resp = new UploadPhotoCheckResp();
        // The device block names the account the grant was made for; the loose field is the fallback.
        String account = account(req.mobileInfo);
        if (account == null) {
            account = store.accountOf(req.account, req.loginkey);
        }
        if (account == null) {
            resp.retcode = RET_LOGIN_EXPIRED;
            return resp;
        }
        if (req.sha == null) {
            resp.retcode = RET_BAD_REQUEST;
            return resp;
        }
        synchronized (store) {
            if (store.photo(account, req.sha) != null && store.grantForSha(account, req.sha) == null) {
                resp.retcode = RET_OK;
                return resp;
            }
            CloudStore.SliceUpload u = store.sliceUploadFor(account, req.sha);
            if (u != null) {
                if (!u.complete()) {
                    resp.retcode = RET_SLICES_MISSING;
                    resp.packetInfo = packetInfo(u, true);
                    return resp;
                }
                u.grant.info.uploadDate = (int) (System.currentTimeMillis() / 1000);
                store.finishSliceUpload(u);
                resp.retcode = RET_OK;
                return resp;
            }
            CloudStore.Grant g = store.grantForSha(account, req.sha);
            if (g == null) {
                resp.retcode = RET_NO_UPLOAD;
                return resp;
            }
            CloudStore.StoredObject o = store.object(g.bucket + "/" + g.cosPath, false);
            if (o == null || !o.complete) {
                resp.retcode = RET_NOT_COMPLETE;
                return resp;
            }
            if (g.info.size <= 0) {
                g.info.size = o.data.size();
            }
            g.info.uploadDate = (int) (System.currentTimeMillis() / 1000);
            store.addPhoto(g);
        }
        resp.retcode = RET_OK;
        return resp;
    }

    /**
     * Slice upload init: per photo, pkgRet 4 when the account holds it already (filed in the album it names,
     * CloudAlbumCommands.fileHeld), else the slices
     * the server still needs (all of them on first asking).
     */
    UploadPhotoInfoResp sliceInit(UploadPhotoInfoReq req) {
        UploadPhotoInfoResp resp = new UploadPhotoInfoResp();
        resp.packetList = new ArrayList<>();
        String account = account(req.mobileInfo);
        if (account == null) {
            resp.retcode = RET_LOGIN_EXPIRED;
            return resp;
        }
        if (req.uploadPhotoList == null || req.uploadPhotoList.isEmpty()) {
            resp.retcode = RET_BAD_REQUEST;
            return resp;
        }
        long now = System.currentTimeMillis() / 1000;
        List<PhotoInfo> held = new ArrayList<>();
        synchronized (store) {
            long needed = 0;
            for (PhotoInfo info : req.uploadPhotoList) {
                if (info.sha == null || info.sha.isEmpty() || info.size < 0) {
                    resp.retcode = RET_BAD_REQUEST;
                    resp.packetList.clear();
                    return resp;
                }
                if (store.photo(account, info.sha) == null) {
                    needed += info.size;
                }
            }
            if (store.used(account) + needed > store.capacity()) {
                resp.retcode = RET_NO_SPACE;
                return resp;
            }
            for (PhotoInfo info : req.uploadPhotoList) {
                if (store.photo(account, info.sha) != null) {
                    held.add(info);
                    PacketInfo p = new PacketInfo();
                    p.pkgRet = RET_ALREADY_STORED;
                    p.filename = info.filename != null ? info.filename : "";
                    p.sha = info.sha;
                    p.packetPosList = new ArrayList<>();
                    resp.packetList.add(p);
                } else {
                    resp.packetList.add(packetInfo(store.sliceUpload(account, info, SLICE_SIZE, now), true));
                }
            }
        }
        for (PhotoInfo info : held) {
            cloudAlbums.fileHeld(account, info);
        }
        resp.retcode = RET_OK;
        return resp;
    }

    /** The upload's slices (only those not yet received when missingOnly), with their keys. */
    private static PacketInfo packetInfo(CloudStore.SliceUpload u, boolean missingOnly) {
        PacketInfo p = new PacketInfo();
        p.pkgRet = RET_OK;
        p.filename = u.grant.cosPath;
        p.sha = u.grant.info.sha;
        p.packetPosList = new ArrayList<>();
        for (Map.Entry<Long, Integer> slice : u.sizes.entrySet()) {
            if (missingOnly && u.received.containsKey(slice.getKey())) {
                continue;
            }
            PacketPosSizeInfo s = new PacketPosSizeInfo();
            s.packetPos = slice.getKey();
            s.packetSize = slice.getValue();
            s.encryptKey = u.keys.get(slice.getKey());
            s.encryptLen = encryptLen(slice.getValue());
            p.packetPosList.add(s);
        }
        return p;
    }

    /** The encrypted head of a slice: 1 KiB, less than the whole slice (the client sends a plain rest). */
    private static int encryptLen(int sliceSize) {
        return Math.min(ENCRYPT_LEN, sliceSize / 2);
    }

    /**
     * One slice: its head decrypted with the slice's key, then the plain rest (Base64); it is
     * stored only when both parts add up to the slice the server asked for.
     */
    UploadPacketResp packet(UploadPacketReq req) {
        UploadPacketResp resp = new UploadPacketResp();
        UploadPacketInfo info = req.packetInfo;
        synchronized (store) {
            CloudStore.SliceUpload u = info != null ? store.sliceUploadByName(info.filename) : null;
            if (u == null || !u.grant.info.sha.equals(info.sha)) {
                resp.retcode = RET_NO_UPLOAD;
                return resp;
            }
            Integer size = u.sizes.get(info.packetPos);
            if (size == null || size != info.packetSize) {
                resp.retcode = RET_BAD_REQUEST;
                return resp;
            }
            byte[] head = TccTeaEncryptDecrypt.tccXXTeaDecrypt(info.encryptStr,
                    u.keys.get(info.packetPos).getBytes(StandardCharsets.UTF_8));
            byte[] rest;
            try {
                rest = Base64.getDecoder().decode(req.packetData != null ? req.packetData : "");
            } catch (IllegalArgumentException e) {
                rest = null;
            }
            if (head == null || rest == null || head.length != encryptLen(size)
                    || head.length + rest.length != size) {
                resp.retcode = RET_BAD_REQUEST;
                return resp;
            }
            int pos = (int) info.packetPos;
            System.arraycopy(head, 0, u.data, pos, head.length);
            System.arraycopy(rest, 0, u.data, pos + head.length, rest.length);
            u.received.put(info.packetPos, Boolean.TRUE);
        }
        resp.retcode = RET_OK;
        return resp;
    }

    GetStorageInfoResp storageInfo(GetStorageInfoReq req) {
        GetStorageInfoResp resp = new GetStorageInfoResp();
        String account = account(req.mobileInfo);
        if (account == null) {
            resp.retcode = RET_LOGIN_EXPIRED;
            return resp;
        }
        resp.used = store.used(account);
        resp.total = store.capacity();
        UserProfile profile = new UserProfile();
        profile.used = resp.used;
        profile.total = resp.total;
        profile.normalSpace = resp.total;
        // The privacy album's photos count as private space, the rest as backed up.
        profile.privateUsedSpace = store.usedIn(account, albums.privacyAlbumId(account));
        profile.cloudUsedSpace = resp.used - profile.privateUsedSpace;
        profile.available = resp.used < resp.total;
        profile.haveUsed = resp.used > 0;
        resp.profile = profile;
        resp.retcode = RET_OK;
        return resp;
    }

    GetAllPhotoListPageV2Resp listPage(GetAllPhotoListPageReq req) {
        GetAllPhotoListPageV2Resp resp = new GetAllPhotoListPageV2Resp();
        String account = account(req.mobileInfo);
        if (account == null) {
            resp.retcode = RET_LOGIN_EXPIRED;
            // Tag 1 is required on the wire, so a refusal carries it empty.
            resp.photoData = new byte[0];
            return resp;
        }
        List<DownloadPhotoInfo> page = new ArrayList<>();
        int[] paging = page(account, req.updateTime, req.pageOffset, page);
        AllPhotoListStructV2 data = new AllPhotoListStructV2();
        data.photoList = new ArrayList<>(page);
        resp.photoData = pack(data, req.isCompress);
        resp.updateTime = paging[0];
        resp.pageOffset = paging[1];
        resp.pageLength = page.size();
        resp.retcode = RET_OK;
        return resp;
    }

    BatchGetPhotoListPageResp batchListPage(BatchGetPhotoListPageReq req) {
        BatchGetPhotoListPageResp resp = new BatchGetPhotoListPageResp();
        String account = account(req.mobileInfo);
        if (account == null) {
            resp.retCode = RET_LOGIN_EXPIRED;
            resp.photoData = new byte[0];
            return resp;
        }
        List<DownloadPhotoInfo> page = new ArrayList<>();
        // The privacy album (type 2) lists its own photos only, the bin (3) its own; the other types, all the account's.
        int[] paging = page(account, (int) req.updateTimeMs, req.pageOffset, req.getType, page);
        BatchGetPhotoListData data = new BatchGetPhotoListData();
        data.photoInfoList = new ArrayList<>(page);
        resp.photoData = pack(data, req.isCompress);
        resp.updateTime = paging[0];
        resp.updateTimeMs = paging[0];
        resp.pageOffset = paging[1];
        resp.pageLength = page.size();
        resp.serverDate = System.currentTimeMillis() / 1000;
        resp.recycleExpireTime = req.getType == CloudAlbumCommands.LIST_BIN ? CloudAlbumCommands.BIN_KEEP_SECONDS : 0;
        resp.retCode = RET_OK;
        return resp;
    }

    /** Fills one page of the photos changed after updateTime; returns {update time, next offset}. */
    private int[] page(String account, int updateTime, int pageOffset, List<DownloadPhotoInfo> out) {
        return page(account, updateTime, pageOffset, 1, out);
    }

    /** The same for the list of one type (CloudAlbumCommands.changed). */
    private int[] page(String account, int updateTime, int pageOffset, int type, List<DownloadPhotoInfo> out) {
        int privacyAlbum = albums.privacyAlbumId(account);
        synchronized (store) {
            List<CloudStore.Photo> changed = cloudAlbums.changed(account, type, updateTime, privacyAlbum);
            int from = Math.max(0, pageOffset);
            int to = Math.min(changed.size(), from + PAGE_SIZE);
            for (int i = from; i < to; i++) {
                out.add(toDownloadInfo(changed.get(i)));
            }
            return new int[]{store.now(), to};
        }
    }

    private DownloadPhotoInfo toDownloadInfo(CloudStore.Photo p) {
        DownloadPhotoInfo d = new DownloadPhotoInfo();
        d.photoInfo = p.info;
        String url = server.objectUrl(p.bucket, p.cosPath);
        d.origin = downloadInfo(p.info, url);
        // No resized copies are made: every size points at the stored file.
        d.preview = downloadInfo(p.info, url);
        d.thumbnail = downloadInfo(p.info, url);
        d.fileType = p.info.fileType;
        d.operType = p.operType;
        return d;
    }

    private static DownloadInfo downloadInfo(PhotoInfo info, String url) {
        DownloadInfo d = new DownloadInfo();
        d.url = url;
        d.sha = info.sha;
        d.size = info.size;
        d.width = info.width;
        d.height = info.height;
        d.rotation = info.rotation;
        d.fileType = info.fileType;
        d.encSha = "";
        return d;
    }

    DelPhotoResp deletePhotos(DelPhotoReq req) {
        DelPhotoResp resp = new DelPhotoResp();
        String account = account(req.mobileInfo);
        if (account == null) {
            resp.retcode = RET_LOGIN_EXPIRED;
            return resp;
        }
        if (req.photoList == null) {
            resp.retcode = RET_BAD_REQUEST;
            return resp;
        }
        int missing = 0;
        for (PhotoInfo info : req.photoList) {
            if (!store.deletePhoto(account, info.sha)) {
                missing++;
            }
        }
        resp.retcode = missing == 0 ? RET_OK : RET_NOT_FOUND;
        return resp;
    }

    private static byte[] pack(JceStruct data, boolean compress) {
        byte[] raw = data.toByteArray("UTF-8");
        if (!compress) {
            return raw;
        }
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
