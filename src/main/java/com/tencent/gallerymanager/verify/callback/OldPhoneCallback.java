/*
 * Receives the outcome of an old-phone check made by VerifyApi.
 */
package com.tencent.gallerymanager.verify.callback;

public interface OldPhoneCallback {

    // validateResult用来判断是否是旧手机号验证正确，如果是验证正确: ret= 0
    void onOldPhoneChecked(int validateResult, boolean result);
}
