// Stand-in for the app's server logic: the Shark command that creates a cloud album (7506).
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

import BELVELIA.AlbumInfo;
import BELVELIA.CreateAlbumReq;
import BELVELIA.CreateAlbumResp;

/**
 * Creates the album the request describes for the device's account and answers it with the id it
 * got (ids count up from 1 per account) and the creation time; a request without device or album
 * is refused (1001).
 */
final class AlbumCreation implements SharkCommands.Command {
    static final int CMD_CREATE_ALBUM = 7506;

    private final Map<String, Integer> lastIds = new HashMap<>();

    @Override
    public JceStruct newRequest() {
        return new CreateAlbumReq();
    }

    @Override
    public synchronized JceStruct handle(JceStruct request) {
        CreateAlbumReq req = (CreateAlbumReq) request;
        CreateAlbumResp resp = new CreateAlbumResp();
        String account = SharkCommands.account(req.mobileInfo);
        if (account == null || req.info == null) {
            resp.retcode = SharkCommands.RET_BAD_REQUEST;
            return resp;
        }
        int id = lastIds.getOrDefault(account, 0) + 1;
        lastIds.put(account, id);
        AlbumInfo info = req.info;
        info.albumId = id;
        info.createDate = (int) (System.currentTimeMillis() / 1000);
        info.modifyDate = info.createDate;
        resp.info = info;
        resp.retcode = SharkCommands.RET_OK;
        return resp;
    }
}
