/*
 * Fetches a member's VIP state from the server synchronously. fetchVipInfo resolves the account
 * and fills a VipQueryRequest from its qqAccount and wxAccount credentials. It sends the request
 * through JceTransport under the shared commandId, then blocks the calling thread until the finish
 * callback counts down a latch or 8 seconds pass. A successful reply is mapped field by field into
 * a VIPInfo and, when refresh is set, merged into VipCache.
 */
package vip.account;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.ep.common.adapt.iservice.account.AccountInfo;
import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;

import app.service.ServiceManager;
import app.service.contract.transport.FinishListener;
import app.service.contract.transport.JceTransport;
import vip.info.AccountInfoHelper;
import vip.info.SVipInfo;
import vip.info.VIPInfo;
import vip.info.VIPPlusInfo;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class VipQueryService {
    /**
     * Shared, mutable command id read at send time; VipFacade.setCommandId replaces it for every
     * later query.
     */
    public static int commandId = 4801;

    /**
     * Returns null only when there is no account, or when both accounts are null. Otherwise result
     * holds the server ret, the transport code, or -1 if no reply came in time.
     */
    public static VIPInfo fetchVipInfo(boolean refresh, boolean isTmpVip, boolean isSVip, int months, MainAccountInfo accountInfo) {
        // Only a null argument triggers the lookup of the main account, and a failed lookup clears
        // the cache.
        if (accountInfo == null) {
            accountInfo = AccountInfoHelper.getMainAccountInfo();
            if (accountInfo == null) {
                VipCache.clearCache();
                return null;
            }
        }
        // Unlike VipCache.hasAccountInfo, a non-empty accountId alone is not enough here.
        if (accountInfo.qqAccount == null && accountInfo.wxAccount == null) {
            VipCache.clearCache();
            return null;
        }

        VipQueryRequest request = new VipQueryRequest();
        // appType is always 1; source and count keep their field defaults.
        request.appType = 1;
        request.uin = accountInfo.uin;
        request.openId = accountInfo.openId;
        AccountInfo ep = accountInfo.qqAccount;
        if (ep != null) {
            String payToken = ep.accountId;
            request.payToken = payToken;
            // An empty payToken counts as digits only. For example, "12345" leaves reserved empty,
            // while "ab12" copies the QQ accountToken into it.
            if (!TextUtils.isDigitsOnly(payToken)) {
                request.reserved = accountInfo.qqAccount.accountToken;
            }
        }

        // The wxAccount id becomes accessToken and its token becomes pfKey; without wxAccount both
        // keep their empty defaults.
        AccountInfo qq = accountInfo.wxAccount;
        if (qq != null) {
            request.accessToken = qq.accountId;
            request.pfKey = qq.accountToken;
        }

        // Only positive months override the default 0, so passing 0 or -2 sends month 0.
        if (months > 0) {
            request.month = months;
        }
        // isSVip travels as autoRenew and isTmpVip as forceRefresh.
        request.autoRenew = isSVip;
        request.forceRefresh = isTmpVip;

        // code starts at -1, so a reply that never arrives leaves -1 as the result. The atomics
        // carry the values written by the callback to this thread.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicInteger code = new AtomicInteger(-1);
        AtomicReference<JceStruct> response = new AtomicReference<>(null);

        JceTransport transport = ServiceManager.getService(JceTransport.class);
        transport.sendAsync(commandId, request, new VipQueryResponse(), 0, new FinishListener() {
            @Override
            public void onFinish(int requestId, int commandId, int resultCode, int msgId, JceStruct struct) {
                code.set(resultCode);
                response.set(struct);
                latch.countDown();
            }
        });

        // Block until the reply arrives or 8 seconds pass.
        try {
            // The await result is ignored, and after a timeout code still holds -1 unless the
            // callback has run. On interrupt the flag is restored and the method continues with
            // the same state.
            latch.await(8L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }

        VIPInfo vipInfo = new VIPInfo();
        // Requires transport code 0 and a reply struct; the cast assumes a VipQueryResponse.
        if (code.get() == 0 && response.get() != null) {
            VipQueryResponse rsp = (VipQueryResponse) response.get();
            // Fields are copied only when VIPInfo.isSuccessCode accepts ret. seq becomes
            // memberStatus, startTime becomes expireTime, endTime becomes currentServerTime and
            // hasMore becomes isAutoRenew.
            if (VIPInfo.isSuccessCode(rsp.ret)) {
                vipInfo.result = rsp.ret;
                vipInfo.memberStatus = rsp.seq;
                vipInfo.expireTime = rsp.startTime;
                vipInfo.currentServerTime = rsp.endTime;
                vipInfo.isAutoRenew = rsp.hasMore;
                // Local time is stored in whole seconds; for example, 12,345,678 ms becomes
                // 12,345.
                vipInfo.currentLocalTime = System.currentTimeMillis() / 1000L;

                // A missing list keeps VIPInfo's own list; a present list, even an empty one,
                // replaces it.
                if (rsp.itemList != null) {
                    vipInfo.vipPlusInfoList = new ArrayList<>();
                    for (VipItem item : rsp.itemList) {
                        VIPPlusInfo plus = new VIPPlusInfo();
                        plus.expireTime = item.time;
                        plus.isAutoRenew = item.isValid;
                        plus.vipName = item.name;
                        plus.memberStatus = item.score;
                        vipInfo.vipPlusInfoList.add(plus);
                    }
                }

                if (rsp.rewardList != null) {
                    vipInfo.sVipInfoList = new ArrayList<>();
                    // Each entry maps uin to expireTime, isVip to isAutoRenew, type to
                    // memberStatus, and ret to memberType, the value tested below.
                    for (VipServiceItem item : rsp.rewardList) {
                        SVipInfo sVip = new SVipInfo();
                        sVip.expireTime = item.uin;
                        sVip.isAutoRenew = item.isVip;
                        sVip.vipName = item.name;
                        sVip.memberStatus = item.type;
                        sVip.memberType = item.ret;
                        TextValue extra = item.extra;
                        if (extra != null) {
                            sVip.info = extra.value;
                        }
                        // Entries of type 4 are listed; any other entry only supplies the info text.
                        if (sVip.memberType == 4) {
                            vipInfo.sVipInfoList.add(sVip);
                        } else {
                            // With several such entries, the info of the last one wins.
                            vipInfo.info = sVip.info;
                        }
                    }
                }

                if (rsp.tagList != null) {
                    vipInfo.usedGroupIdList = rsp.tagList;
                }

                // pageNo goes to maxInvitedCount, pageSize to invitedUserCount and total to
                // buyAccountType, so a reply without tag 7 yields a maxInvitedCount of 3.
                vipInfo.maxInvitedCount = rsp.pageNo;
                vipInfo.invitedUserCount = rsp.pageSize;
                vipInfo.buyAccountType = rsp.total;

                // Only refresh requests write to the cache, and only after a successful ret.
                if (refresh) {
                    VipCache.saveVipInfo(isTmpVip, isSVip, vipInfo, accountInfo);
                }
            } else {
                // A rejected ret is returned as the result, every other field keeps its default,
                // and nothing is cached.
                vipInfo.result = rsp.ret;
            }
        } else {
            // Covers timeout, interrupt, transport failure and a missing reply struct; with
            // transport code 0 but no struct, the result is 0.
            vipInfo.result = code.get();
        }
        return vipInfo;
    }
}
