/*
 * Packs string and integer key-value pairs into a CSReportProfile and sends it through the
 * SharkNetwork singleton, reporting success to the caller's callback. Each pair becomes one
 * KeyValueProfile serialized to bytes and added to param. String entries come first, then integer
 * entries, each group in its HashMap's own iteration order. One lazily created instance is shared
 * through getInstance.
 */
package com.tencent.gallerymanager.permission;

import Protocol.MProfileServer.CSReportProfile;
import Protocol.MProfileServer.KeyValueProfile;
import Protocol.MProfileServer.SCReportProfile;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;

import pelmelix.common.module.pgsdk.manager.ITaijiKVProfileManager;
import pelmelix.common.module.pgsdk.manager.shark.ISharkCallBack;

/**
 * Profile数据上报管理器
 */
class KVProfileManager implements ITaijiKVProfileManager {

  /**
   * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization makes
   * that creation thread-safe.
   */
  private static final class InstanceHolder {
    private static final KVProfileManager INSTANCE = new KVProfileManager();
  }

  public static KVProfileManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private KVProfileManager() {
  }

  @Override
  public void uploadKVProfile(HashMap<Integer, String> stringKVs, HashMap<Integer, Integer> intKVs, IProfileUploadCallback callback) {
    CSReportProfile report = new CSReportProfile();
    report.profileID = 4;
    report.actionID = 0;
    report.param = new ArrayList<>();
    if (stringKVs != null && stringKVs.size() > 0) {
      for (Integer integer : stringKVs.keySet()) {
        KeyValueProfile profile = new KeyValueProfile();
        profile.keyid = integer;
        // valueType 3 marks a string value carried in str; integer entries below use 1 with the
        // value in i.
        profile.valueType = 3;
        profile.str = stringKVs.get(integer);
        byte[] arr = profile.toByteArray("UTF-8");
        report.param.add(arr);
      }
    }
    if (intKVs != null && intKVs.size() > 0) {
      for (Integer integer : intKVs.keySet()) {
        KeyValueProfile profile = new KeyValueProfile();
        profile.keyid = integer;
        profile.valueType = 1;
        profile.i = intKVs.get(integer);
        byte[] arr = profile.toByteArray("UTF-8");
        report.param.add(arr);
      }
    }
    // The callback fires only when both resultType and errorCode are 0; on any other outcome the
    // caller is not notified.
    SharkNetwork.getInstance().sendShark(1053, report, new SCReportProfile(), 1040, new ISharkCallBack() {
      @Override
      public void onFinish(int cmd, int seq, int resultType, int errorCode, JceStruct jceStruct) {
        if (resultType == 0 && errorCode == 0) {
          callback.onUploadSuccess();
        }
      }
    });
  }
}
