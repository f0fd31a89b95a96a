/*
 * Sends push event reports over the shared transport, queued on its own HandlerThread so callers
 * never block on sending. Message 1 carries a PushPayload. With network it is reported at once and
 * a flush is scheduled one second later; without network it is encoded and saved in PushConfig.
 * Message 2 flushes the saved records once the network is back. reportArrival is the exception: it
 * sends directly on the caller's thread.
 */
package com.tencent.tmf.push.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.service.contract.transport.JceTransport;

import com.tencent.tmf.push.api.ICustomNCReporter;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.util.JceCodec;
import com.tencent.tmf.push.util.NetworkUtil;

import Protocol.push.PushEventList;
import Protocol.push.PushPayload;
import Protocol.push.PushRecordList;
import Protocol.push.PushStatus;

import java.util.ArrayList;
import java.util.Set;

/**
 * 通道上报服务
 */
public class PushReporter implements ICustomNCReporter {
  private Handler handler;

  public static PushReporter getInstance() {
    return SingletonHolder.instance;
  }

  private PushReporter() {
    // The thread is started once in the constructor and never quit, so it lives as long as the
    // singleton.
    HandlerThread t = new HandlerThread("TMF_PUSH_REPORTER");
    t.start();
    handler = new Handler(t.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == 1 && (msg.obj instanceof PushPayload)) {
          PushPayload param = (PushPayload) msg.obj;
          if (NetworkUtil.isNetworkAvailable()) {
            // 网络可用，直接上报
            reportBatch(GlobalConstants.sSharkService, param);

            // 延迟上报缓存消息
            handler.sendEmptyMessageDelayed(2, 1000);
          } else {
            // 网络不可用，缓存上报参数，待网络恢复后补报
            byte[] bytes = JceCodec.encodeStruct(param);
            // A payload that fails to encode is dropped.
            if (bytes == null) {
              return;
            }

            try {
              // ISO-8859-1 maps each byte value 0–255 to one char and back, so the encoded bytes
              // survive storage in a string set unchanged.
              String record = new String(bytes, "ISO-8859-1");
              PushConfig.getInstance().addPushRecord(record);
            } catch (Throwable ne) {
            }
          }
        } else if (msg.what == 2) {
          // 网络可用，并在缓存中读取无法直接上报的消息
          if (!NetworkUtil.isNetworkAvailable()) {
            return;
          }
          
          Set<String> records = PushConfig.getInstance().getPushRecords();
          // With nothing saved there is nothing to flush.
          if (records == null || records.size() <= 0) {
            return;
          }

          try {
            for (String i : records) {
              byte[] buff = i.getBytes("ISO-8859-1");
              PushPayload param = JceCodec.decodeStruct(buff,
                  new PushPayload(), false);
              reportBatch(GlobalConstants.sSharkService, param);
            }

            // Reached only when every record was decoded and passed to reportBatch. If one throws,
            // the loop stops and all records stay saved, so records already sent go out again on
            // the next flush.
            PushConfig.getInstance().setPushRecords(null);
          } catch (Throwable e) {
          }
        }
      }
    };
  }

  /**
   * 上报接口
   */
  private void reportBatch(JceTransport sharkService, PushPayload param) {
    // With no transport nothing is sent, and the payload is not saved for later either.
    if (sharkService == null || param == null) {
      return;
    }

    ArrayList<PushPayload> events = new ArrayList<>();
    // phase 3: 点击；1: 到达
    if (param.source > 0 && param.phase == 3) {
      // source大于0的点击事件，先补一条ARRIVAL事件
      PushPayload arrival = new PushPayload();
      arrival.msgId = param.msgId;
      arrival.recvTime = param.recvTime;
      arrival.bid = param.bid;
      arrival.phase = 1;
      arrival.time = param.time;
      arrival.result = param.result;
      arrival.source = param.source;
      arrival.data = param.data;
      arrival.pushId = param.pushId;
      arrival.cmd = param.cmd;
      events.add(arrival);
    }
    events.add(param);
    PushEventList eventList = new PushEventList();
    eventList.events = events;
    // All events in one batch share the pushId of the given payload.
    sharkService.sendOneWay(Integer.MAX_VALUE - 1, param.pushId, 13405, eventList);
  }

  /**
   * 上报到达事件
   */
  public void reportArrival(JceTransport sharkService, String tid, long sno, long pushId, int cmd, int bid) {
    if (sharkService == null) {
      return;
    }

    // Builds a single arrival status, result 1, stamped with the current time, and sends it at
    // once without queueing or offline saving.
    PushRecordList list = new PushRecordList();
    ArrayList<PushStatus> records = new ArrayList<>();
    PushStatus status = new PushStatus();
    status.msgId = tid;
    status.recvTime = sno;
    status.phase = 1;
    status.time = System.currentTimeMillis();
    status.result = 1;
    status.pushId = pushId;
    status.bid = bid;
    records.add(status);
    list.records = records;
    sharkService.sendOneWay(Integer.MAX_VALUE - 1, pushId, cmd, list);
  }

  /**
   * 上报NC事件
   */
  public void enqueueReport(TMFPushMessage pushMsg, int action, int status) {
    if (pushMsg == null) {
      return;
    }

    PushPayload param = new PushPayload();
    param.msgId = pushMsg.getTid();
    param.recvTime = pushMsg.getSno();
    param.bid = pushMsg.getBid();
    param.phase = action;
    param.time = System.currentTimeMillis();
    param.result = status;
    param.source = pushMsg.getSource();
    param.data = pushMsg.getData();
    param.pushId = pushMsg.getPushId();
    param.cmd = pushMsg.getCmd();

    // Posting to the handler keeps encoding, sending and storage off the caller's thread.
    Message m = handler.obtainMessage();
    m.what = 1;
    m.obj = param;
    handler.sendMessage(m);
  }

  /**
   * 触发未上报的(网络不可用时缓存的)PushEvent的上报流程
   */
  public void scheduleRetry(int delay) {
    // delay is in milliseconds; the flush still does nothing while offline.
    handler.sendEmptyMessageDelayed(2, delay);
  }

  @Override
  public void reportNCEvent(TMFPushMessage msg, int action) {
    // NC events arriving through this interface are reported with result 1.
    enqueueReport(msg, action, 1);
  }

  private static class SingletonHolder {
    private static PushReporter instance = new PushReporter();
  }
}
