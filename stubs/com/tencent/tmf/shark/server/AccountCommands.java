// Stand-in for the app's server logic of the account: sign-out everywhere (7560), the H5 token of a partner page's sign-in (7617),
// the account destroy (7625) and the checks before it (7626).
package com.tencent.tmf.shark.server;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import BELNONOR.GetGMH5TokenReq;
import BELNONOR.GetGMH5TokenResp;
import BELNONOR.InvalidateLoginKeyReq;
import BELNONOR.InvalidateLoginKeyResp;
import BELNONOR.SetAccountStatusReq;
import BELNONOR.SetAccountStatusResp;
import BELVELIA.GetGMUserStatusReq;
import BELVELIA.GetGMUserStatusResp;

/**
 * For the account whose login key the request carries (CloudStore.accountOf). 7560 withdraws all the
 * account's login keys, so every device signed in to it is signed out (2, the app's "login expired",
 * for a key not handed out). 7617 hands a signed-in UIN a new H5 token for the partner page (1002 for a
 * key not handed out). 7626 tells what still holds the account: photos outside its privacy album
 * (cloud), photos in it (private); no VIP is ever granted here and the store keeps no transfer station
 * of its own, so those read clear. 7625 with status 1 applies for the destroy: it takes effect 15
 * working days on (the app's notice), the account's login keys are withdrawn and it signs in no more
 * (LoginCommands answers 8 with that day) unless a sign-in asks to keep it; status 0 keeps it.
 */
final class AccountCommands {
    /** InvalidateLoginKeyResp: the request's login key is not (or no longer) handed out. */
    static final int RET_KEY_EXPIRED = 2;
    static final int DESTROY_WORKING_DAYS = 15;

    private final CloudStore store;
    private final AlbumCreation albums;
    private final Map<String, String> h5Tokens = new ConcurrentHashMap<>();

    private AccountCommands(CloudStore store, AlbumCreation albums) {
        this.store = store;
        this.albums = albums;
    }

    static void register(Map<Integer, SharkCommands.Command> commands, CloudStore store, AlbumCreation albums) {
        AccountCommands a = new AccountCommands(store, albums);
        SecurityCommands.put(commands, 7560, InvalidateLoginKeyReq.class, req -> a.signOutEverywhere(store.accountOf(req.mobileInfo)));
        SecurityCommands.put(commands, 7617, GetGMH5TokenReq.class, req -> a.h5Token(store.accountOf(Long.toString(req.UIN), req.loginkey)));
        SecurityCommands.put(commands, 7625, SetAccountStatusReq.class, req -> a.setStatus(store.accountOf(req.mobileInfo), req.status));
        SecurityCommands.put(commands, 7626, GetGMUserStatusReq.class, req -> a.status(store.accountOf(req.mobileInfo)));
    }

    InvalidateLoginKeyResp signOutEverywhere(String account) {
        InvalidateLoginKeyResp resp = new InvalidateLoginKeyResp();
        if (account == null) {
            resp.retCode = RET_KEY_EXPIRED;
            return resp;
        }
        store.dropLoginKeys(account);
        return resp;
    }

    GetGMH5TokenResp h5Token(String account) {
        if (account == null) {
            return new GetGMH5TokenResp(SharkCommands.RET_LOGIN_EXPIRED, "");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        h5Tokens.put(account, token);
        return new GetGMH5TokenResp(SharkCommands.RET_OK, token);
    }

    GetGMUserStatusResp status(String account) {
        GetGMUserStatusResp resp = new GetGMUserStatusResp();
        if (account == null) {
            resp.retCode = SharkCommands.RET_LOGIN_EXPIRED;
            return resp;
        }
        int privacyAlbum = albums.privacyAlbumId(account);
        synchronized (store) {
            for (CloudStore.Photo p : store.album(account).values()) {
                if (p.info.albumId == privacyAlbum) {
                    resp.isPrivateClear = false;
                } else {
                    resp.isCloudClear = false;
                }
            }
        }
        return resp;
    }

    SetAccountStatusResp setStatus(String account, int status) {
        SetAccountStatusResp resp = new SetAccountStatusResp();
        if (account == null) {
            resp.ret = SharkCommands.RET_LOGIN_EXPIRED;
            return resp;
        }
        store.setDestroyDate(account, status == 1 ? destroyDate(System.currentTimeMillis() / 1000) : 0);
        if (status == 1) {
            store.dropLoginKeys(account);
        }
        return resp;
    }

    /** The start of the day DESTROY_WORKING_DAYS working days (Monday to Friday) after the given time, in seconds. */
    static long destroyDate(long seconds) {
        LocalDate day = Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
        for (int left = DESTROY_WORKING_DAYS; left > 0; ) {
            day = day.plusDays(1);
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                left--;
            }
        }
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The day of a time in seconds, as the app shows it ("2026-12-31"). */
    static String day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }
}
