/*
 * Second step of the QQ login chain. It receives the union-id lookup started by LoginListener and,
 * when a non-empty unionid comes back, requests the user's profile with a UserInfoListener that
 * carries the union id forward. It keeps the openId and access token from the first step so the
 * final server request can use them. A null response, a missing unionid and an SDK error each post
 * event 2 and report -100007.
 */
package com.tencent.gallerymanager.ui.main.account.login;

import android.text.TextUtils;

import app.colorlog.ColorLogKt;

import com.tencent.connect.UserInfo;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

class UnionIdListener implements IUiListener
{
    /**
     * Used only to reach the manager's context and Tencent token; UserInfoListener reaches the
     * manager through it in the same way.
     */
    final LoginListener loginListener;
    final String openId;
    final String accessToken;

    UnionIdListener(LoginListener loginListener, String openId, String accessToken) {
        this.loginListener = loginListener;
        this.openId = openId;
        this.accessToken = accessToken;
    }

    @Override
    public void onComplete(Object unionInfoResp) {
        if (null == unionInfoResp) {
            ColorLogKt.info(QQLoginManager.logTag, "wtLogin getUnionId onComplete unionInfoResp null");
            EventBus.getDefault().post(new EventMessage(2));
            ReportFacade.addItem(80174);
            BeaconReporter.reportNewLoginResult(2, 4, -100007);
            return;
        }
        ColorLogKt.info(QQLoginManager.logTag, "wtLogin getUnionId onComplete success");

        JSONObject json = (JSONObject) unionInfoResp;
        // optString gives an empty string when unionid is missing, so the isEmpty check covers
        // both missing and empty values.
        String openUnionId = json.optString("unionid");
        if (TextUtils.isEmpty(openUnionId)) {
            ColorLogKt.info(QQLoginManager.logTag, "wtLogin getUnionId onComplete unionid null");
            EventBus.getDefault().post(new EventMessage(2));
            ReportFacade.addItem(80174);
            BeaconReporter.reportNewLoginResult(2, 4, -100007);
            return;
        }

        // Uses the same QQ token that LoginListener stored on the Tencent instance.
        UserInfo unionInfo = new UserInfo(loginListener.manager.context, loginListener.manager.tencent.getQQToken());
        IUiListener userInfoListener = new UserInfoListener(this, openUnionId);
        unionInfo.getUserInfo(userInfoListener);
    }

    @Override
    public void onError(UiError uiError) {
        ColorLogKt.info(QQLoginManager.logTag, "wtLogin onComplete getUnionId onError e = " + uiError.toString());
        EventBus.getDefault().post(new EventMessage(2));
        ReportFacade.addItem(80174);
        // Reports the fixed -100007 rather than uiError.errorCode.
        BeaconReporter.reportNewLoginResult(2, 4, -100007);
    }

    @Override
    public void onCancel() {
        ColorLogKt.info(QQLoginManager.logTag, "wtLogin getUnionId onCancel");
        EventBus.getDefault().post(new EventMessage(4));
        ReportFacade.addItem(80173);
    }
    @Override
    public void onWarning(int p1)
    {
    }
}
