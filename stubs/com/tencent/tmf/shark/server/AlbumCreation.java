// Stand-in for the app's server logic: the Shark command that creates a cloud album (7506).
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import BELVELIA.AlbumInfo;
import BELVELIA.CreateAlbumReq;
import BELVELIA.CreateAlbumResp;

/**
 * Creates the album the request describes for the request's account (CloudStore.accountOf) and
 * answers it with the id it got (ids count up from 1 per account), the creation time and the
 * account's UIN. The backup album (type 1) and the privacy album (type 2) are one per account, and
 * an album of the same name is not made twice unless the request allows it: such a request gets the
 * existing album with 1017. A request without a handed-out login key is refused as an expired login
 * (1002), one without an album as a bad request (1001). An id is not handed out again once its album is deleted (7509).
 */
final class AlbumCreation implements SharkCommands.Command {
    static final int CMD_CREATE_ALBUM = 7506;
    static final int RET_ALBUM_EXISTS = 1017;

    private final CloudStore store;
    private final Map<String, List<AlbumInfo>> albums = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();

    AlbumCreation(CloudStore store) {
        this.store = store;
    }

    /** The albums the account created, in creation order (the list itself: callers hold this command's lock). */
    synchronized List<AlbumInfo> albumsOf(String account) {
        return albums.computeIfAbsent(account, a -> new ArrayList<>());
    }

    /** A new album id for the account. */
    synchronized int nextId(String account) {
        return lastIds.merge(account, 1, Integer::sum);
    }

    /** The id of the account's privacy album; -1 (no album) before it is made. */
    synchronized int privacyAlbumId(String account) {
        for (AlbumInfo a : albums.getOrDefault(account, new ArrayList<>())) {
            if (a.albumType == 2) {
                return a.albumId;
            }
        }
        return -1;
    }

    @Override
    public JceStruct newRequest() {
        return new CreateAlbumReq();
    }

    @Override
    public synchronized JceStruct handle(JceStruct request) {
        CreateAlbumReq req = (CreateAlbumReq) request;
        CreateAlbumResp resp = new CreateAlbumResp();
        String account = store.accountOf(req.mobileInfo);
        if (account == null) {
            resp.retcode = SharkCommands.RET_LOGIN_EXPIRED;
            return resp;
        }
        AlbumInfo asked = req.info;
        if (asked == null || asked.name == null) {
            resp.retcode = SharkCommands.RET_BAD_REQUEST;
            return resp;
        }
        List<AlbumInfo> own = albums.computeIfAbsent(account, a -> new ArrayList<>());
        boolean single = asked.albumType == 1 || asked.albumType == 2;
        for (AlbumInfo a : own) {
            if (single ? a.albumType == asked.albumType : asked.allowSameName == 0 && a.name.equals(asked.name)) {
                resp.info = a;
                resp.retcode = RET_ALBUM_EXISTS;
                return resp;
            }
        }
        asked.albumId = nextId(account);
        asked.createDate = (int) (System.currentTimeMillis() / 1000);
        asked.modifyDate = asked.createDate;
        asked.photoNum = 0;
        try {
            asked.UIN = Long.parseLong(account);
        } catch (NumberFormatException e) {
            asked.UIN = 0;
        }
        if (asked.coverPic == null) {
            asked.coverPic = new BELVELIA.DownloadInfo();
        }
        own.add(asked);
        resp.info = asked;
        resp.retcode = SharkCommands.RET_OK;
        return resp;
    }
}
