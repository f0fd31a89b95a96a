/*
 * Handles the result of the QQ login started by QQLoginManager. It copies the returned access
 * token and openid onto the shared Tencent instance, then starts the union-id lookup and hands
 * control to UnionIdListener, which chains on to UserInfoListener. Each failure or cancel in this
 * class stops the chain by posting an EventMessage on the default EventBus and adding report
 * items.
 */
package com.tencent.gallerymanager.ui.main.account.login;

import android.text.TextUtils;

import app.colorlog.ColorLogKt;

import com.tencent.connect.UnionInfo;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

class LoginListener implements IUiListener
{
    /**
     * Back reference used here and by the later listeners to reach the manager's context and
     * Tencent instance.
     */
    final QQLoginManager manager;

    LoginListener(QQLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onComplete(Object loginInfoRsp) {
        if (null == loginInfoRsp) {
            ColorLogKt.info(QQLoginManager.logTag, "wtLogin onComplete loginInfoRsp is null");
            EventBus.getDefault().post(new EventMessage(2));
            ReportFacade.addItem(80174);
            BeaconReporter.reportNewLoginResult(2, 3, -100005);
            return;
        }

        // optString returns an empty string for a missing key, so absent fields below show up as
        // empty rather than null.
        JSONObject loginInfoRespJO = (JSONObject) loginInfoRsp;
        if (loginInfoRespJO.length() == 0) {
            ColorLogKt.info(QQLoginManager.logTag, "wtLogin onComplete loginInfoRespJO len is 0");
            EventBus.getDefault().post(new EventMessage(2));
            ReportFacade.addItem(80174);
            BeaconReporter.reportNewLoginResult(2, 3, -100005);
            return;
        }

        String accessToken = loginInfoRespJO.optString("access_token");
        String expiresIn = loginInfoRespJO.optString("expires_in");
        String openId = loginInfoRespJO.optString("openid");

        // The Tencent instance is updated only when all three values are present. Otherwise the
        // union-id request below still goes out with whatever values were read, possibly empty
        // ones.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn)
                && !TextUtils.isEmpty(openId)) {
            manager.tencent.setAccessToken(accessToken, expiresIn);
            manager.tencent.setOpenId(openId);
            ColorLogKt.info(QQLoginManager.logTag, "wtLogin onComplete setOpenId success");
        } else {
            ColorLogKt.info(QQLoginManager.logTag, "wtLogin onComplete setOpenId null");
        }

        IUiListener unionListener = new UnionIdListener(this, openId, accessToken);
        // UnionInfo takes its token from tencent.getQQToken(), so it is built after the
        // setAccessToken and setOpenId calls above to pick up the fresh login.
        UnionInfo unionInfo = new UnionInfo(manager.context, manager.tencent.getQQToken());
        unionInfo.getUnionId(unionListener);
        ColorLogKt.info(QQLoginManager.logTag, "wtLogin onComplete getUnionId");
    }

    @Override
    public void onError(UiError uiError) {
        ColorLogKt.info(QQLoginManager.logTag, "wtLogin onError = " + uiError.toString());
        EventBus.getDefault().post(new EventMessage(2));
        ReportFacade.addItem(80174);
        // Unlike the empty-response paths, which report the fixed -100005, this path reports the
        // SDK's own error code.
        BeaconReporter.reportNewLoginResult(2, 2, uiError.errorCode);
    }

    @Override
    public void onCancel() {
        EventBus.getDefault().post(new EventMessage(4));
        ReportFacade.addItem(80173);
    }
    @Override
    public void onWarning(int p1)
    {
    }
}
