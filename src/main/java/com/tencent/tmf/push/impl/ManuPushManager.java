/*
 * Singleton that picks a vendor push client for the detected device brand and routes that client's
 * callbacks to the app's receive service. Huawei, Xiaomi and vivo clients are loaded by class name
 * through reflection, while the OPPO client is built directly. Token, registration and
 * notification callbacks go to the service obtained from PushCenter, and pass-through messages go
 * to PushMessageHandler. A click can open a target through PushActionLauncher and queue a report
 * with PushReporter. Stored state lives in PushConfig.
 */
package com.tencent.tmf.push.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.api.TMFPushRcvService;
import com.tencent.tmf.push.impl.oppo.OppoPushClient;
import com.tencent.tmf.push.util.log.ErrorLogger;

public class ManuPushManager {
  private static final String TAG = "TMF_PUSH_MANU";
  public static final String KEY_DATA = "data";
  public static final String KEY_TMF_KV = "tmf_kv";
  public static final String KEY_CUSTOM_KV = "custom_kv";
  public static final String KEY_TMF_URI = "tmf_uri";
  public static final String LAUNCHER = "LAUNCHER";
  private IManuPushClient mManuPushClient;
  private TMFPushRcvService mPushRcvService;
  private int mPushManu;
  /**
   * Static, so the one-time guard covers the singleton; it is set only once a client object
   * exists, so a failed class lookup leaves it false and a later call tries again.
   */
  private static boolean sIsManuPushInit = false;

  public static ManuPushManager getInstance() {
    return SingletonHolder.instance;
  }

  private ManuPushManager() {
    mPushRcvService = PushCenter.getTMFPushServiceImpl();
  }

  public void initManuPush(Application app) {
    if (sIsManuPushInit) {
      return;
    }

    String manuPushClient = null;
    mPushManu = RomTypeDetector.getInstance().getRomType();
    if (mPushManu == GlobalConstants.TYPE_HUAWEI) {
      manuPushClient = "com.tencent.tmf.push.impl.huawei.HuaweiPushClient";
    } else if (mPushManu == GlobalConstants.TYPE_XIAOMI) {
      manuPushClient = "com.tencent.tmf.push.impl.xiaomi.XiaomiPushClient";
    } else if (mPushManu == GlobalConstants.TYPE_VIVO) {
      manuPushClient = "com.tencent.tmf.push.impl.vivo.VivoPushClient";
    }

    try {
      if (!TextUtils.isEmpty(manuPushClient)) {
        // Reflection keeps the vendor client classes optional at runtime; a missing class throws,
        // and the catch below logs it instead of crashing init.
        Object client = Class.forName(manuPushClient).newInstance();
        if (client instanceof IManuPushClient) {
          // The flag is raised before manuInit, so a client whose init throws is not retried.
          sIsManuPushInit = true;
          mManuPushClient = (IManuPushClient)client;
          mManuPushClient.manuInit(app);
        }
      } else if (mPushManu == GlobalConstants.TYPE_OPPO) {
        sIsManuPushInit = true;
        mManuPushClient = new OppoPushClient();
        mManuPushClient.manuInit(app);
      }
    } catch (Throwable e) {
      ErrorLogger.log(e);
    }
  }

  public void initFirstActivity(Activity activity) {
    // Only the Huawei and OPPO clients receive the first activity.
    if (mManuPushClient != null &&
        (mPushManu == GlobalConstants.TYPE_HUAWEI || mPushManu == GlobalConstants.TYPE_OPPO)) {
      mManuPushClient.initFirstActivity(activity);
    }
  }

  public void checkUpgrade() {
    // 厂商通道实现SDK升级的推送状态上报
    if (PushConfig.getInstance().getLastPushVersion() != 1) {
      int preVersion = 1;
      PushConfig.getInstance().setLastPushVersion(preVersion);
      mPushRcvService.onUpgrade(preVersion);
    }
  }

  public void onNotificationMsgEvent(Context context, TMFPushMessage pushMsg, int action) {
    if (pushMsg == null) {
      return;
    }

    String kv = pushMsg.getJsonExtra();
    int cmd = pushMsg.getCmd();
    int bid = pushMsg.getBid();
    // 1: 通知到达；3: 通知点击
    if (action == 1) {
      mPushRcvService.onNotificationMsgArrived(cmd, bid, kv);
    } else if (action == 3) {
      mPushRcvService.onNotificationMsgClicked(cmd, bid, kv);
    }

    // Only clicks with a nonzero jump type launch a target; the report gets status 1 when
    // launchJump returns true and 5 otherwise. Arrivals are not queued here.
    if (action == 3 && pushMsg.getJumpType() != 0) {
      boolean rs = PushActionLauncher.launchJump(context, pushMsg.getJumpType(), pushMsg.getJumpParam());
      // 1: 成功；5: 跳转失败
      PushReporter.getInstance().enqueueReport(pushMsg, action, rs ? 1 : 5);
    }
  }

  public void onToken(String token) {
    if (TextUtils.isEmpty(token)) {
      return;
    }

    String oldToken = PushConfig.getInstance().getPushToken();
    // A repeated token is ignored; only a changed token is saved and announced.
    if (!oldToken.equals(token)) {
      PushConfig.getInstance().setPushToken(token);
      mPushRcvService.onNewToken(token);
    }
  }

  public void onReceivePushMsg(String msg) {
    PushMessageHandler.getInstance().handleMessageJson(msg);
  }

  public void onRegisterResult(long errCode, String errMsg) {
    mPushRcvService.onRegisterResult(errCode, errMsg);
  }

  /**
   * The holder class creates the instance on first getInstance, thread-safely, through class
   * initialization.
   */
  private static class SingletonHolder {
    private static ManuPushManager instance = new ManuPushManager();
  }
}
