// Stand-in for the app's server logic of the family space: creating one (7628), its details (7629), invite codes (7630) and joining with one (7631).
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import BELNONOR.CreateSSReq;
import BELNONOR.CreateSSResp;
import BELNONOR.Invite2SSReq;
import BELNONOR.Invite2SSResp;
import BELNONOR.Join2SSReq;
import BELNONOR.Join2SSResp;
import BELNONOR.MemberSSInfo;
import BELNONOR.QuerySSReq;
import BELNONOR.QuerySSResp;
import BELNONOR.SharedSpaceInfo;

/**
 * A family space belongs to the account that created it (its master); an account is in one space at
 * most. QuerySS answers the request's space with its members and the space they use together (the
 * sum of their photos, out of the store's capacity), or -6 when it has none (the app then creates
 * one). The master has status 0, the other members 1. A space keeps its time from its creation (a
 * year): the answer gives the seconds left of it and its end. The master asks an invite code per
 * invite (Invite2SS); Join2SS with isJoin false only looks the code up (the master's name), with
 * isJoin true joins the space and uses the code up. Refusals are the codes the join dialog reads: -5
 * already in a space, -7 a used code, -1 an unknown code.
 */
final class FamilySpaceCommands {
    static final int RET_NO_SPACE = -6;
    static final int RET_IN_A_SPACE = -5;
    static final int RET_CODE_USED = -7;
    static final int RET_BAD_CODE = -1;
    static final int RET_NOT_MASTER = -2;
    static final int RET_LOGIN = -3;
    static final long SPACE_SECONDS = 365L * 24 * 60 * 60;

    private static final class Space {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final String master;
        /** When the space's time ends (seconds). */
        final long expires = System.currentTimeMillis() / 1000 + SPACE_SECONDS;
        /** Member accounts in joining order, the master first. */
        final LinkedHashMap<String, Boolean> members = new LinkedHashMap<>();

        Space(String master) {
            this.master = master;
            members.put(master, Boolean.TRUE);
        }
    }

    private final CloudStore store;
    private final Map<String, Space> spaceOf = new HashMap<>();
    /** Invite code -> the space; a used code maps to null. */
    private final Map<String, Space> codes = new HashMap<>();

    private FamilySpaceCommands(CloudStore store) {
        this.store = store;
    }

    static void register(Map<Integer, SharkCommands.Command> commands, CloudStore store) {
        FamilySpaceCommands family = new FamilySpaceCommands(store);
        commands.put(7628, new SharkCommands.Typed<CreateSSReq>(CreateSSReq.class) {
            @Override
            JceStruct answer(CreateSSReq req) {
                CreateSSResp resp = new CreateSSResp();
                resp.iRet = family.create(store.accountOf(req.mobileInfo));
                return resp;
            }
        });
        SecurityCommands.put(commands, 7629, QuerySSReq.class, req -> family.query(store.accountOf(req.mobileInfo)));
        SecurityCommands.put(commands, 7630, Invite2SSReq.class, req -> family.invite(store.accountOf(req.mobileInfo)));
        SecurityCommands.put(commands, 7631, Join2SSReq.class, req -> family.join(store.accountOf(req.mobileInfo), req.inviteCode, req.isJoin));
    }

    synchronized int create(String account) {
        if (account == null) {
            return RET_LOGIN;
        }
        if (spaceOf.containsKey(account)) {
            return RET_IN_A_SPACE;
        }
        spaceOf.put(account, new Space(account));
        return SharkCommands.RET_OK;
    }

    synchronized QuerySSResp query(String account) {
        Space space = account == null ? null : spaceOf.get(account);
        SharedSpaceInfo info = new SharedSpaceInfo();
        if (space == null) {
            return new QuerySSResp(account == null ? RET_LOGIN : RET_NO_SPACE, info);
        }
        info.UserUIN = Long.parseLong(account);
        info.isMaster = account.equals(space.master);
        info.memberInfoVec = new ArrayList<>();
        for (String member : space.members.keySet()) {
            long used = store.used(member);
            info.memberInfoVec.add(new MemberSSInfo(Long.parseLong(member), store.nickname(member), "", used,
                    member.equals(space.master) ? 0 : 1));
            info.used_size += used;
        }
        info.total_size = store.capacity();
        info.sharedSpaceId = space.id;
        info.expireTimestamp = space.expires;
        info.remainTime = Math.max(0, space.expires - System.currentTimeMillis() / 1000);
        return new QuerySSResp(SharkCommands.RET_OK, info);
    }

    synchronized Invite2SSResp invite(String account) {
        Space space = account == null ? null : spaceOf.get(account);
        if (space == null || !account.equals(space.master)) {
            return new Invite2SSResp(account == null ? RET_LOGIN : RET_NOT_MASTER, "");
        }
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        codes.put(code, space);
        return new Invite2SSResp(SharkCommands.RET_OK, code);
    }

    synchronized Join2SSResp join(String account, String code, boolean isJoin) {
        Join2SSResp resp = new Join2SSResp();
        if (account == null) {
            resp.iRet = RET_LOGIN;
            return resp;
        }
        if (code == null || !codes.containsKey(code)) {
            resp.iRet = RET_BAD_CODE;
            return resp;
        }
        Space space = codes.get(code);
        if (space == null) {
            resp.iRet = RET_CODE_USED;
            return resp;
        }
        resp.masterNickName = store.nickname(space.master);
        if (spaceOf.containsKey(account)) {
            resp.iRet = RET_IN_A_SPACE;
            return resp;
        }
        if (isJoin) {
            space.members.put(account, Boolean.TRUE);
            spaceOf.put(account, space);
            codes.put(code, null);
        }
        resp.iRet = SharkCommands.RET_OK;
        return resp;
    }
}
