// Stand-in for the app's server logic of the daily fortune notice's subscribers (7612, 7613), the idol memes (7110 cheer,
// 7111 list, 7112 upload) and the text service (7589 correction and synonyms, 7591 translation: no language engine here,
// so the plain answer that lets the app go on).
package com.tencent.tmf.shark.server;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import BELNONOR.AddPopularReq;
import BELNONOR.AddPopularResp;
import BELNONOR.ChouQianUserAddReq;
import BELNONOR.ChouQianUserAddResp;
import BELNONOR.ChouQianUserDelReq;
import BELNONOR.ChouQianUserDelResp;
import BELNONOR.GetCleanMemeReq;
import BELNONOR.GetCleanMemeResp;
import BELNONOR.MemeInfo;
import BELNONOR.PushComm;
import BELNONOR.UploadMemeReq;
import BELNONOR.UploadMemeResp;
import BELNONOR.WenzhiItfReq;
import BELNONOR.WenzhiItfResp;
import BELNONOR.WenzhiTranslateItfReq;
import BELNONOR.WenzhiTranslateItfResp;

/**
 * 7612/7613 add and remove the device (its GUID, with the account whose login key it
 * carries) from the daily fortune notice's subscribers, kept in memory. Memes: an upload (7112) whose
 * bytes match its size is stored and filed under the idol its name names (ids handed out in order of
 * first upload); 7111 pages an idol's memes, newest first, each with its address on this server and
 * its SHA-1; 7110 adds the cheer's score to the idol and answers its total (1001 for an idol nobody
 * uploaded). An upload or cheer whose login key was not handed out gets 3, the app's "log in again".
 * 7589 and 7591 would run a language engine: a correction (action 1) finds nothing to correct,
 * synonyms (action 0) none, and a translation gives the text back as it came; another action is 1001.
 */
final class MomentsOthersCommands {
    static final int MEME_PAGE_SIZE = 20;
    static final int RET_RELOGIN = 3;

    private final CloudStore store;
    private final CloudServer server;
    /** Fortune notice subscribers: device GUID -> the account it was signed in to ("" when none). */
    final Map<String, String> fortuneSubscribers = new LinkedHashMap<>();
    /** Idol name -> id, in the order of first upload. */
    private final Map<String, Integer> idols = new LinkedHashMap<>();
    /** Idol id -> its memes, oldest first. */
    private final Map<Integer, List<MemeInfo>> memes = new HashMap<>();
    /** Idol id -> the scores of its cheers added up. */
    private final Map<Integer, Integer> popularity = new HashMap<>();

    private MomentsOthersCommands(CloudStore store, CloudServer server) {
        this.store = store;
        this.server = server;
    }

    static void register(Map<Integer, SharkCommands.Command> commands, CloudStore store, CloudServer server) {
        MomentsOthersCommands m = new MomentsOthersCommands(store, server);
        SecurityCommands.put(commands, 7612, ChouQianUserAddReq.class, req -> new ChouQianUserAddResp(m.subscribe(req.comm, true)));
        SecurityCommands.put(commands, 7613, ChouQianUserDelReq.class, req -> new ChouQianUserDelResp(m.subscribe(req.comm, false)));
        SecurityCommands.put(commands, 7112, UploadMemeReq.class, req -> m.upload(req));
        SecurityCommands.put(commands, 7111, GetCleanMemeReq.class, req -> m.memesOf(req));
        SecurityCommands.put(commands, 7110, AddPopularReq.class, req -> m.cheer(req));
        SecurityCommands.put(commands, 7589, WenzhiItfReq.class, req -> text(req));
        SecurityCommands.put(commands, 7591, WenzhiTranslateItfReq.class, req -> translate(req));
    }

    synchronized int subscribe(PushComm comm, boolean add) {
        if (comm == null || comm.guid == null || comm.guid.isEmpty()) {
            return SharkCommands.RET_BAD_REQUEST;
        }
        String account = store.accountOf(comm.account, comm.loginkey);
        if (add) {
            fortuneSubscribers.put(comm.guid, account == null ? "" : account);
        } else {
            fortuneSubscribers.remove(comm.guid);
        }
        return SharkCommands.RET_OK;
    }

    synchronized UploadMemeResp upload(UploadMemeReq req) {
        UploadMemeResp resp = new UploadMemeResp();
        MemeInfo info = req.info;
        if (store.accountOf(req.mobileInfo) == null) {
            resp.retCode = RET_RELOGIN;
            return resp;
        }
        if (info == null || req.data == null || req.data.length == 0 || info.size != req.data.length) {
            resp.retCode = SharkCommands.RET_BAD_REQUEST;
            return resp;
        }
        int idol = idols.computeIfAbsent(info.contentName == null ? "" : info.contentName.trim(), k -> idols.size() + 1);
        List<MemeInfo> held = memes.computeIfAbsent(idol, k -> new ArrayList<>());
        String path = idol + "/" + (held.size() + 1) + "_" + info.filename;
        CloudStore.StoredObject o = store.object("meme/" + path, true);
        o.data.write(req.data, 0, req.data.length);
        o.complete = true;
        MemeInfo kept = new MemeInfo(info.filename, info.size, sha1(req.data), info.width, info.height, info.date,
                (int) (System.currentTimeMillis() / 1000), info.author == null ? "" : info.author,
                server.objectUrl("meme", path), server.objectUrl("meme", path), info.contentName);
        held.add(kept);
        resp.retCode = SharkCommands.RET_OK;
        return resp;
    }

    synchronized GetCleanMemeResp memesOf(GetCleanMemeReq req) {
        List<MemeInfo> held = new ArrayList<>(memes.getOrDefault(req.id, new ArrayList<>()));
        java.util.Collections.reverse(held);
        int pages = (held.size() + MEME_PAGE_SIZE - 1) / MEME_PAGE_SIZE;
        int from = Math.max(0, req.nowPage) * MEME_PAGE_SIZE;
        ArrayList<MemeInfo> page = new ArrayList<>(held.subList(Math.min(from, held.size()), Math.min(from + MEME_PAGE_SIZE, held.size())));
        return new GetCleanMemeResp(SharkCommands.RET_OK, page, req.nowPage, pages, MEME_PAGE_SIZE);
    }

    synchronized AddPopularResp cheer(AddPopularReq req) {
        if (store.accountOf(req.mobileInfo) == null) {
            return new AddPopularResp(RET_RELOGIN, 0);
        }
        if (!memes.containsKey(req.id) || req.score <= 0) {
            return new AddPopularResp(SharkCommands.RET_BAD_REQUEST, popularity.getOrDefault(req.id, 0));
        }
        return new AddPopularResp(SharkCommands.RET_OK, popularity.merge(req.id, req.score, Integer::sum));
    }

    static WenzhiItfResp text(WenzhiItfReq req) {
        String text = req.text == null ? "" : req.text;
        try {
            if (req.action == 1) {
                return new WenzhiItfResp(SharkCommands.RET_OK, new JSONObject().put("text", text).toString());
            }
            if (req.action == 0) {
                return new WenzhiItfResp(SharkCommands.RET_OK, new JSONObject().put("syns", new JSONArray()).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new WenzhiItfResp(SharkCommands.RET_BAD_REQUEST, "");
    }

    static WenzhiTranslateItfResp translate(WenzhiTranslateItfReq req) {
        try {
            JSONObject response = new JSONObject().put("TargetText", req.sourceText == null ? "" : req.sourceText)
                    .put("Source", req.source).put("Target", req.target);
            return new WenzhiTranslateItfResp(SharkCommands.RET_OK, new JSONObject().put("Response", response).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha1(byte[] data) {
        try {
            return String.format("%040X", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
