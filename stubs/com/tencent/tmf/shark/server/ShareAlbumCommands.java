// Stand-in for the app's server logic of album lists and shared albums: the account's album list with each album's photo count (7504).
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Map;

import BELVELIA.AlbumInfo;
import BELVELIA.CosSignKeyConfig;
import BELVELIA.CosSignKeyConfigItem;
import BELVELIA.GetAlbumInfoReq;
import BELVELIA.GetAlbumInfoResp;

/**
 * GetAlbumInfo (7504) lists the albums the request's account created (AlbumCreation): one album when
 * the request names an id, else those of the asked type (0: all but the privacy album, type 2), each
 * with the number of the account's photos uploaded into it. The storage answers with plain URLs, so
 * the download config's sections are empty.
 */
final class ShareAlbumCommands {
    static final int PRIVACY_ALBUM = 2;

    private final CloudStore store;
    private final AlbumCreation created;

    private ShareAlbumCommands(CloudStore store, AlbumCreation created) {
        this.store = store;
        this.created = created;
    }

    static void register(Map<Integer, SharkCommands.Command> commands, CloudStore store) {
        ShareAlbumCommands albums = new ShareAlbumCommands(store, (AlbumCreation) commands.get(AlbumCreation.CMD_CREATE_ALBUM));
        commands.put(7504, new SharkCommands.Typed<GetAlbumInfoReq>(GetAlbumInfoReq.class) {
            @Override
            JceStruct answer(GetAlbumInfoReq req) {
                return albums.albumList(req);
            }
        });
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
}
