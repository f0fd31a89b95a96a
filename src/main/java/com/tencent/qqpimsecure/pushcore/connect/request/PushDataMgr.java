/*
 * Receives server pushes for command 13722 and acknowledges each one. After registerPush registers
 * this singleton with CommonPushService, onRecvPush checks the payload. A valid
 * SCPushExternalRecommend has its recommendations and control block handed to the inherited data
 * receiver. A one-way CSReportTipsResult then goes back under the same command, carrying a status
 * of 1, 2 or 100. unRegisterPush removes the registration.
 */
package com.tencent.qqpimsecure.pushcore.connect.request;

import Protocol.MMGR.CSReportTipsResult;
import Protocol.MMGR.TipsResult;
import Protocol.URCMD.CSPushExternalRecommend;
import Protocol.URCMD.RecommendControlAll;
import Protocol.URCMD.RecommendData;
import Protocol.URCMD.SCPushExternalRecommend;

import app.service.ServiceManager;
import app.service.contract.transport.JceTransport;
import app.service.contract.transport.PushListener;
import app.service.contract.transport.Triple;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqpimsecure.pushcore.connect.request.push.BaseDataReceiver;
import com.tencent.qqpimsecure.pushcore.connect.request.push.CommonPushService;

import java.util.ArrayList;

public class PushDataMgr extends BaseDataReceiver implements PushListener {

    public static final String TAG = "PushDataMgr";

    /**
     * @hide
     */
    private interface PushDataMgrHolder {
        PushDataMgr INSTANCE = new PushDataMgr();

    }

    public static PushDataMgr getInstance() {
        return PushDataMgrHolder.INSTANCE;
    }

    private PushDataMgr() {
    }

    /**
     * Builds one TipsResult per push. Its id is the push ack as a decimal string, its time is in
     * epoch seconds, and its data is a serialized CSPushExternalRecommend whose ret holds the
     * status passed in as position. It is sent one-way with the incoming seqAction and pushAck so
     * it pairs with that push.
     */
    private void reportPushReceived(int seqAction, long pushAck, int position, String sessionId, int bid) {

        CSReportTipsResult tipsResult = new CSReportTipsResult();
        tipsResult.tipsResultList = new ArrayList<TipsResult>();
        TipsResult trs = new TipsResult();
        trs.id = String.valueOf(pushAck);
        trs.seqno = seqAction;
        trs.time = System.currentTimeMillis() / 1000;
        trs.source = 1;
        trs.bid = bid;
        trs.phase = 1;
        CSPushExternalRecommend pushReceived = new CSPushExternalRecommend();
        pushReceived.ret = position;
        pushReceived.sessionId = sessionId;
        pushReceived.pushid = pushAck;
        trs.data = pushReceived.toByteArray();
        tipsResult.tipsResultList.add(trs);
        ServiceManager.getService(JceTransport.class).sendOneWay(seqAction, pushAck, 13722, tipsResult);
    }

    @Override
    protected int getDataRescType() {
        return 3;
    }

    @Override
    protected void onReceivedData(ArrayList<RecommendData> list, RecommendControlAll recommendControlAll) {
        if (null != mDataReceiver) {
            mDataReceiver.onReceivedData(getDataRescType(), 0, list, recommendControlAll, 997);
        }
    }

    @Override
    public Triple<Long, Integer, JceStruct> onRecvPush(int seqAction, long pushAck, int cmd, JceStruct push) {
        if (cmd == 13722) {
            if (push == null) {
                reportPushReceived(seqAction, pushAck, 1, null, 0);
                return null;
            }
            if (!(push instanceof SCPushExternalRecommend)) {
                reportPushReceived(seqAction, pushAck, 2, null, 0);
                return null;
            }
            SCPushExternalRecommend pushResp = (SCPushExternalRecommend) push;
            /* receive data */
            onReceivedData(pushResp.recommendList, pushResp.controlAll);

            /* response server */
            if (pushResp.recommendList != null && !pushResp.recommendList.isEmpty()) {
                RecommendData recommendData = pushResp.recommendList.get(0);
                String sessionid = (null == recommendData.recommentContext) ? null : recommendData.recommentContext.sessionId;
                int bid = (null == recommendData.content) ? 0 : recommendData.content.bid;
                reportPushReceived(seqAction, pushAck, 100, sessionid, bid);
            } else {
                reportPushReceived(seqAction, pushAck, 100, null, 0);
            }
        }
        return null;
    }

    public void registerPush() {
        // Registers this instance for command 13722 with an empty SCPushExternalRecommend
        // alongside; onRecvPush still answers payloads of any other type with status 2.
        CommonPushService.getInstance().registerPush(13722, this, new SCPushExternalRecommend());
    }

    public void unRegisterPush() {
        CommonPushService.getInstance().unregisterPush(13722);
    }


}
