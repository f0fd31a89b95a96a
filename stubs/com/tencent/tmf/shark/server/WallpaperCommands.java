// Stand-in for the app's server logic: the wallpaper commands (7564 upload, 7565 list), answered from the wallpapers each account uploaded.
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceStruct;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import BELVELIA.GetWallPaperListReq;
import BELVELIA.GetWallPaperListResp;
import BELVELIA.UploadPicToCDNReq;
import BELVELIA.UploadPicToCDNResp;
import BELVELIA.WallPaper;

/**
 * An upload is kept when its bytes match the MD5 the client names (WallPaper.sha); the picture is
 * stored as an object of the "wallpaper" bucket, which becomes its url and thumbnail. The list
 * pages through the account's wallpapers, newest first (a picture sent again moves to the front).
 */
class WallpaperCommands {
    static final int CMD_UPLOAD = 7564;
    static final int CMD_LIST = 7565;
    static final int PAGE_SIZE = 30;
    static final String BUCKET = "wallpaper";

    static void register(Map<Integer, SharkCommands.Command> commands, final CloudStore store, final CloudServer server) {
        SecurityCommands.put(commands, CMD_UPLOAD, UploadPicToCDNReq.class, req -> new UploadPicToCDNResp(upload(store, server, req)));
        SecurityCommands.put(commands, CMD_LIST, GetWallPaperListReq.class, req -> list(store, req));
    }

    static int upload(CloudStore store, CloudServer server, UploadPicToCDNReq req) {
        String account = store.accountOf(req.mobileInfo);
        if (account == null) {
            return SharkCommands.RET_LOGIN_EXPIRED;
        }
        WallPaper info = req.info;
        if (info == null || req.data == null || req.data.length == 0 || !md5Hex(req.data).equalsIgnoreCase(info.sha)) {
            return SharkCommands.RET_BAD_REQUEST;
        }
        String cosPath = account + "/" + info.sha.toLowerCase() + ".jpg";
        synchronized (store) {
            CloudStore.StoredObject o = store.object(BUCKET + "/" + cosPath, true);
            o.data.reset();
            o.data.write(req.data, 0, req.data.length);
            o.complete = true;
            info.url = server.objectUrl(BUCKET, cosPath);
            info.thumbnail = info.url;
            info.uploadDate = (int) (System.currentTimeMillis() / 1000);
            Map<String, WallPaper> mine = store.wallpapers(account);
            mine.remove(cosPath);
            mine.put(cosPath, info);
        }
        return SharkCommands.RET_OK;
    }

    static GetWallPaperListResp list(CloudStore store, GetWallPaperListReq req) {
        GetWallPaperListResp resp = new GetWallPaperListResp(SharkCommands.RET_OK, new ArrayList<WallPaper>(), req.nowPage, 0, PAGE_SIZE);
        String account = store.accountOf(req.mobileInfo);
        if (account == null) {
            resp.retcode = SharkCommands.RET_LOGIN_EXPIRED;
            return resp;
        }
        if (req.nowPage < 0) {
            resp.retcode = SharkCommands.RET_BAD_REQUEST;
            return resp;
        }
        List<WallPaper> all;
        synchronized (store) {
            all = new ArrayList<>(store.wallpapers(account).values());
        }
        Collections.reverse(all);
        resp.totalPageNum = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        for (int i = req.nowPage * PAGE_SIZE; i < Math.min(all.size(), (req.nowPage + 1) * PAGE_SIZE); i++) {
            resp.list.add(all.get(i));
        }
        return resp;
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
