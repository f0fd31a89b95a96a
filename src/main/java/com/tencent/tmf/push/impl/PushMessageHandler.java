/*
 * Handles a pass-through message from a vendor channel. It parses the JSON envelope, checks the
 * signature in the kv fields, and acts only on notification messages. For those it sends an async
 * packet over the shared transport and then reports arrival through PushReporter.
 */
package com.tencent.tmf.push.impl;

import com.qq.taf.jce.JceStruct;

import app.service.contract.transport.FinishListener;
import app.service.contract.transport.JceTransport;

import com.tencent.tmf.push.util.Md5Util2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 透传消息接收、解析逻辑实现
 */
public class PushMessageHandler {

  public static PushMessageHandler getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * Chains two Md5Util2 hashes and compares the result with sign; example: tid "a", pushId 7 and
   * sno 3 give md5(md5("a7") + "3").
   */
  private boolean verifySign(String tid, long sno, long pushId, String sign) {
    String temp = Md5Util2.md5(tid + pushId);
    String localCheck = Md5Util2.md5(temp + sno);
    return localCheck.equals(sign);
  }

  public void handlePush(String data, String tmfKv) {
    String tid = "";
    long sno = 0, pushId = 0;
    int bid = 0;
    String sign = "";
    JSONObject kvJsonObj = null;
    // A missing key throws JSONException, which leaves the later fields at their defaults. A
    // non-numeric id throws NumberFormatException, which is not caught here and goes up to
    // handleMessageJson's catch.
    try {
      kvJsonObj = new JSONObject(tmfKv);
      tid = kvJsonObj.getString("t_tid");
      sno = Long.parseLong(kvJsonObj.getString("t_sno"));
      bid = Integer.parseInt(kvJsonObj.getString("t_biz"));
      pushId = Long.parseLong(kvJsonObj.getString("t_pushid"));
      sign = kvJsonObj.getString("t_check");
    } catch (JSONException e) {
    }

    // A message that fails the check is dropped before any send or report.
    if (!verifySign(tid, sno, pushId, sign)) {
      return;
    }

    String msgType = data;
    if (!"notification".equals(msgType)) {
      // 非通知消息不处理
      return;
    }

    JceTransport sharkService = GlobalConstants.sSharkService;
    if (sharkService == null) {
      return;
    }

    // 异步发送服务端响应包
    FinishListener l = new FinishListener() {
      @Override
      public void onFinish(int reqSeq, int result, int code,
                           int type, JceStruct in) {
      }
    };
    // The listener does nothing, so the outcome of this send is never observed.
    sharkService.sendAsync(160, null, null, 1024, l);


    // 上报push到达事件
    int cmd = 13406;
    // Runs right after the async send, without waiting for it, and passes the parsed ids and 13406
    // to reportArrival.
    PushReporter.getInstance().reportArrival(sharkService, tid, sno, pushId, bid, cmd);
  }

  public void handleMessageJson(String pushMsg) {
    try {
      JSONObject obj = new JSONObject(pushMsg);
      // Both keys must be present; any error while parsing or handling is swallowed, so a bad
      // message is silently ignored.
      handlePush(obj.getString(ManuPushManager.KEY_DATA), obj.getString(ManuPushManager.KEY_TMF_KV));
    } catch (Throwable e) {}
  }

  private static class SingletonHolder {
    private static PushMessageHandler instance = new PushMessageHandler();
  }
  private PushMessageHandler () {
  }
}
