// Stand-in for the app's server logic of cloud albums: creating an album of an account (7506).
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import BELVELIA.AlbumInfo;
import BELVELIA.CreateAlbumReq;
import BELVELIA.CreateAlbumResp;

/** The albums of each account, with ids handed out here; the photos themselves are in CloudStore. */
final class AlbumCommands {
    /** Creation: an album of that name (or the one album of a fixed type) exists already and is given back. */
    static final int RET_ALBUM_EXISTS = 1017;

    private final CloudStore store;
    private final Map<String, List<AlbumInfo>> albums = new HashMap<>();
    private int lastAlbumId;

    private AlbumCommands(CloudStore store) {
        this.store = store;
    }

    static void addTo(Map<Integer, SharkCommands.Command> commands, CloudStore store) {
        AlbumCommands albums = new AlbumCommands(store);
        commands.put(7506, new SharkCommands.Typed<CreateAlbumReq>(CreateAlbumReq.class) {
            @Override
            JceStruct answer(CreateAlbumReq req) {
                return albums.create(req);
            }
        });
    }

    /** Album types with one album per account: the backup album (1) and the privacy album (2). */
    private static boolean single(int albumType) {
        return albumType == 1 || albumType == 2;
    }

    synchronized CreateAlbumResp create(CreateAlbumReq req) {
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
        for (AlbumInfo a : own) {
            if (single(asked.albumType) ? a.albumType == asked.albumType
                    : asked.allowSameName == 0 && a.name.equals(asked.name)) {
                resp.info = a;
                resp.retcode = RET_ALBUM_EXISTS;
                return resp;
            }
        }
        int now = (int) (System.currentTimeMillis() / 1000);
        asked.albumId = ++lastAlbumId;
        asked.createDate = now;
        asked.modifyDate = now;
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
