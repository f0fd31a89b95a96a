// Stand-in for the app's server logic of team albums: the team login key exchange (7717) and the account's team list (7687 with GetTeamListReq).
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import GalsaVia.GetTeamListReq;
import GalsaVia.GetTeamListResp;
import GalsaVia.LoginKeyExchangeReq;
import GalsaVia.LoginKeyExchangeResp;
import GalsaVia.TeamInfo;

/**
 * LoginKeyExchange (7717) hands a signed-in account (its account and login key) a team login key,
 * which the team commands carry in their AccountInfo; a key the account was not handed gets 101 (the
 * app then drops its WeChat login). GetTeamList shares command 7687 with the shared albums' invite
 * code (ShareAlbumCommands): the request's shape tells them apart. It answers the teams the account
 * is in; teams are made in WeChat, outside the app, so an account holds none until one is made there.
 */
final class TeamCommands {
    static final int RET_BAD_KEY = 101;

    private final CloudStore store;
    /** Team login key -> the account it was handed to. */
    private final Map<String, String> teamKeys = new HashMap<>();
    /** Account -> the teams it is in (made outside the app). */
    private final Map<String, List<TeamInfo>> teamsOf = new HashMap<>();

    private TeamCommands(CloudStore store) {
        this.store = store;
    }

    static void register(Map<Integer, SharkCommands.Command> commands, CloudStore store) {
        TeamCommands team = new TeamCommands(store);
        SecurityCommands.put(commands, 7717, LoginKeyExchangeReq.class, req -> team.exchange(store.accountOf(req.account, req.loginkey)));
        SharkCommands.Command invite = commands.get(7687);
        commands.put(7687, new SharkCommands.Command() {
            @Override
            public JceStruct newRequest() {
                return invite.newRequest();
            }

            @Override
            public JceStruct newRequest(byte[] body) {
                try {
                    new GetTeamListReq().readFrom(new JceInputStream(body));
                    return new GetTeamListReq();
                } catch (RuntimeException notATeamList) {
                    return invite.newRequest();
                }
            }

            @Override
            public JceStruct handle(JceStruct request) {
                return request instanceof GetTeamListReq ? team.list((GetTeamListReq) request) : invite.handle(request);
            }
        });
    }

    synchronized LoginKeyExchangeResp exchange(String account) {
        LoginKeyExchangeResp resp = new LoginKeyExchangeResp();
        resp.loginkey = "";
        if (account == null) {
            resp.retcode = RET_BAD_KEY;
            return resp;
        }
        resp.loginkey = UUID.randomUUID().toString().replace("-", "");
        teamKeys.put(resp.loginkey, account);
        return resp;
    }

    synchronized GetTeamListResp list(GetTeamListReq req) {
        GetTeamListResp resp = new GetTeamListResp();
        resp.teaminfos = new ArrayList<>();
        String account = req.accountInfo != null ? teamKeys.get(req.accountInfo.login_key) : null;
        if (account == null) {
            resp.retcode = RET_BAD_KEY;
            return resp;
        }
        resp.teaminfos.addAll(teamsOf.getOrDefault(account, new ArrayList<>()));
        return resp;
    }
}
