// Stand-in for the app's server logic of the pay settings and VIP records: the pay config (7524), the storage tiers (7698), the purchase history (7736), the sign-in history of a device (7530), the coupons of the welfare centre (4815 tab, 4817 list) and the VIP SDK's member status (4822).
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceStruct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import BELNONOR.GMVipConfigItem;
import BELNONOR.GetGMVipConfigReq;
import BELNONOR.GetGMVipConfigResp;
import BELNONOR.GetLoginHistoryReq;
import BELNONOR.GetLoginHistoryResp;
import BELNONOR.GetPayConfigReq;
import BELNONOR.GetPayConfigResp;
import BELNONOR.GetVipBuyHistoryReq;
import BELNONOR.GetVipBuyHistoryResp;
import BELNONOR.LoginHistory;
import BELNONOR.LoginHistoryKey;
import vip.account.VipQueryRequest;
import vip.account.VipQueryResponse;
import vip.pay.AuthInfoWrapper;
import vip.pay.AuthRequest;
import vip.pay.ItemListStruct;
import vip.pay.PrivilegeWrapper;
import vip.pay.RightBundle;
import vip.pay.RightList;

/**
 * 7524 gives a signed-in request (its Comm's account and login key) the pay settings of
 * pay_config.json beside this file: the pay channel ("pay_flag", the app's login platform: 4 pays in
 * the app, 1 on the QQ member page) and the pay page version ("h5_version"); else 2, "login expired".
 * 7698 gives the storage of each tier: the free tier (0) is the space this server grants an account,
 * the VIP tiers (8, 16) those of pay_config.json. 7736 lists the account's paid orders: billing is a
 * stand-in that answers unpaid and no order is ever paid, so the list is empty. 7530 gives, per IMSI
 * asked for, the sign-ins made from it (newest first; the login commands record them). 4815 (the
 * coupon tab) and 4817 (the coupons to show) need the session key of 7528 in the login info (else 50,
 * "login check failed"); the replacement issues no coupons, so both lists are empty. 4822 (the VIP
 * SDK's member status, the command id the app gives it) answers every account "not a member" (status
 * 0, no expiry) with this server's time: nothing is ever paid.
 */
final class VipPayCommands {
    static final String DATA_FILE = "stubs/com/tencent/tmf/shark/server/pay_config.json";
    static final int KEY_TYPE_IMSI = 2;

    private final CloudStore store;
    private final OrderCommands orders;

    private VipPayCommands(CloudStore store, OrderCommands orders) {
        this.store = store;
        this.orders = orders;
    }

    static void register(Map<Integer, SharkCommands.Command> commands, CloudStore store, OrderCommands orders) {
        VipPayCommands vip = new VipPayCommands(store, orders);
        SecurityCommands.put(commands, 7524, GetPayConfigReq.class, req -> vip.payConfig(req));
        SecurityCommands.put(commands, 7698, GetGMVipConfigReq.class, req -> vip.tiers());
        SecurityCommands.put(commands, 7736, GetVipBuyHistoryReq.class, req -> vip.buyHistory(req));
        SecurityCommands.put(commands, 7530, GetLoginHistoryReq.class, req -> vip.loginHistory(req));
        SecurityCommands.put(commands, 4822, VipQueryRequest.class, req -> new VipQueryResponse(0, 0, 0L,
                System.currentTimeMillis() / 1000L, false, "", 0, 3, 0, null, null, null));
        commands.put(4815, new SharkCommands.Typed<AuthInfoWrapper>(AuthInfoWrapper.class) {
            @Override
            JceStruct answer(AuthInfoWrapper req) {
                if (vip.orders.sessionAccount(req.header) == null) {
                    return new RightBundle(OrderCommands.REDEEM_LOGIN_FAILED, null);
                }
                PrivilegeWrapper data = new PrivilegeWrapper();
                data.info = new ItemListStruct();
                data.info.items = new ArrayList<>();
                return new RightBundle(0, data);
            }
        });
        commands.put(4817, new SharkCommands.Typed<AuthRequest>(AuthRequest.class) {
            @Override
            JceStruct answer(AuthRequest req) {
                return new RightList(vip.orders.sessionAccount(req.info) != null ? 0 : OrderCommands.REDEEM_LOGIN_FAILED,
                        new ArrayList<>());
            }
        });
    }

    private static JSONObject data() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8));
    }

    private String account(BELNONOR.Comm comm) {
        return comm == null ? null : store.accountOf(comm.account, comm.loginkey);
    }

    GetPayConfigResp payConfig(GetPayConfigReq req) {
        GetPayConfigResp resp = new GetPayConfigResp();
        if (account(req.comm) == null) {
            resp.result = OrderCommands.RESULT_LOGIN_EXPIRED;
            return resp;
        }
        try {
            JSONObject data = data();
            resp.payFlag = data.getInt("pay_flag");
            resp.h5version = data.getInt("h5_version");
        } catch (IOException | JSONException e) {
            resp.result = SharkCommands.RET_NOT_FOUND;
        }
        return resp;
    }

    GetGMVipConfigResp tiers() {
        GetGMVipConfigResp resp = new GetGMVipConfigResp();
        resp.list = new ArrayList<>();
        resp.list.add(tier(0, store.capacity()));
        try {
            JSONArray vip = data().getJSONArray("vip_tiers");
            for (int i = 0; i < vip.length(); i++) {
                JSONObject t = vip.getJSONObject(i);
                GMVipConfigItem item = tier(t.getInt("pim_vip_type"), t.getLong("size"));
                item.desc = t.getString("desc");
                resp.list.add(item);
            }
        } catch (IOException | JSONException e) {
            // The free tier alone.
        }
        return resp;
    }

    /** A tier of the given size, described in whole MiB or GiB ("500M", "8G"). */
    private static GMVipConfigItem tier(int pimVipType, long size) {
        GMVipConfigItem item = new GMVipConfigItem();
        item.pimVipType = pimVipType;
        item.size = size;
        item.desc = size >= 1L << 30 ? (size >> 30) + "G" : (size >> 20) + "M";
        return item;
    }

    GetVipBuyHistoryResp buyHistory(GetVipBuyHistoryReq req) {
        // No order is ever paid (billing answers unpaid), so no account has a purchase to list.
        return new GetVipBuyHistoryResp(account(req.comm) == null ? OrderCommands.RESULT_LOGIN_EXPIRED : 0,
                new ArrayList<>());
    }

    GetLoginHistoryResp loginHistory(GetLoginHistoryReq req) {
        ArrayList<LoginHistory> out = new ArrayList<>();
        for (LoginHistoryKey key : req.vecLoginHistoryKey == null ? new ArrayList<LoginHistoryKey>() : req.vecLoginHistoryKey) {
            if (key != null && key.loginHistoryKeyType == KEY_TYPE_IMSI && key.loginHistoryKey != null) {
                out.add(new LoginHistory(key, new ArrayList<>(store.loginsFrom(key.loginHistoryKey))));
            }
        }
        return new GetLoginHistoryResp(0, out);
    }
}
