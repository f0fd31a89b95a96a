// Stand-in for the app's server logic of orders: the session key that the pay, coupon and redeem screens ask for (7528), a redeem code checked (7652), the account's redeem history (7653) and the detention offer shown after an unpaid purchase (171).
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceStruct;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import BELNONOR.GetWXAccessTokenReq;
import BELNONOR.GetWXAccessTokenResp;
import vip.pay.ErrorInfo;
import vip.pay.IntStruct;
import vip.pay.ItemListRequest;
import vip.pay.PayloadStruct;
import vip.pay.PrivilegeInfo;
import vip.pay.VipRequestCode;
import vip.pay.WelfareRequest;

/**
 * 7528 hands a signed-in request (its Comm names the account and carries a login key handed out to
 * it) a new session key, which the pay page, the coupon centre and the VIP SDK's login info carry;
 * a request without a valid key gets 2, the app's "login expired". 7652 checks a redeem code for the
 * session key in the request's login info (text3, text5 or text6 by login kind): a key not handed
 * out to that UIN is 50 ("login check failed"); billing is a stand-in that answers unpaid and the
 * replacement issues no redeem codes, so every code is 103 ("invalid code") and nothing grants VIP.
 * 7653 lists the redemptions of the session's account (50 for a key as above): none is ever made,
 * as no code is valid, so the list is empty.
 * 171 gives the detention offer (detention.json beside this file) of the asked product id, shown
 * to a buyer who did not pay; a product with none is 1004.
 */
final class OrderCommands {
    static final int RESULT_LOGIN_EXPIRED = 2;
    static final int REDEEM_LOGIN_FAILED = 50;
    static final int REDEEM_INVALID_CODE = 103;
    static final String DETENTION_FILE = "stubs/com/tencent/tmf/shark/server/detention.json";

    private final CloudStore store;
    /** Session key -> the account it was handed out to. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    private OrderCommands(CloudStore store) {
        this.store = store;
    }

    static OrderCommands register(Map<Integer, SharkCommands.Command> commands, CloudStore store) {
        OrderCommands orders = new OrderCommands(store);
        SecurityCommands.put(commands, 7528, GetWXAccessTokenReq.class, req -> orders.sessionKey(req));
        SecurityCommands.put(commands, 7652, PayloadStruct.class, req -> new VipRequestCode(orders.redeem(req)));
        SecurityCommands.put(commands, 7653, WelfareRequest.class, req -> orders.redeemHistory(req));
        SecurityCommands.put(commands, 171, IntStruct.class, req -> detention(req.value));
        return orders;
    }

    GetWXAccessTokenResp sessionKey(GetWXAccessTokenReq req) {
        String account = req.comm == null ? null : store.accountOf(req.comm.account, req.comm.loginkey);
        if (account == null) {
            return new GetWXAccessTokenResp(RESULT_LOGIN_EXPIRED, "");
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, account);
        return new GetWXAccessTokenResp(SharkCommands.RET_OK, key);
    }

    int redeem(PayloadStruct req) {
        return sessionAccount(req.payload) == null ? REDEEM_LOGIN_FAILED : REDEEM_INVALID_CODE;
    }

    /** The redemptions of the session's account: no redeem code is ever valid here, so none was made. */
    ItemListRequest redeemHistory(WelfareRequest req) {
        return new ItemListRequest(sessionAccount(req.info) == null ? REDEEM_LOGIN_FAILED : SharkCommands.RET_OK,
                new ArrayList<>());
    }

    /** The account of a login info's session key (text3, text5 or text6 by login kind), when handed out to its UIN; else null. */
    String sessionAccount(PrivilegeInfo info) {
        String key = info == null ? null : info.count == 2 ? info.text6 : !isEmpty(info.text5) ? info.text5 : info.text3;
        String account = isEmpty(key) ? null : sessions.get(key);
        return account != null && account.equals(Long.toString(info.uin)) ? account : null;
    }

    static ErrorInfo detention(int productId) {
        ErrorInfo resp = new ErrorInfo();
        try {
            JSONObject all = new JSONObject(new String(Files.readAllBytes(new File(DETENTION_FILE).toPath()), StandardCharsets.UTF_8));
            JSONObject offer = all.optJSONObject(Integer.toString(productId));
            if (offer == null) {
                resp.code = SharkCommands.RET_NOT_FOUND;
                return resp;
            }
            resp.message = new JSONObject().put("detention", new org.json.JSONArray().put(offer)).toString();
        } catch (IOException | JSONException e) {
            resp.code = SharkCommands.RET_NOT_FOUND;
        }
        return resp;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
