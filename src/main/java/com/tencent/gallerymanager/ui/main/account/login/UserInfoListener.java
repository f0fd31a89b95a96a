/*
 * Last step of the QQ login chain. It takes the user profile returned by the SDK, then on a
 * background task fetches a guid, sends the login request to the server and passes the response to
 * QQLoginManager.handleOpenQQLoginResp. The openId and access token come from UnionIdListener and
 * the union id from the constructor. Nickname, gender, year and avatar URL come from the profile
 * JSON. Errors and cancels post EventMessage codes on the EventBus, as in the earlier steps.
 */
package com.tencent.gallerymanager.ui.main.account.login;

import BELNONOR.OpenQQLoginReq;
import BELNONOR.OpenQQLoginResp;

import app.colorlog.ColorLogKt;

import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

class UserInfoListener implements IUiListener
{

    final UnionIdListener unionIdListener;
    final String unionId;

    UserInfoListener(UnionIdListener unionIdListener, String unionId) {
        this.unionIdListener = unionIdListener;
        this.unionId = unionId;
    }

    @Override
    public void onComplete(Object userInfoJsonObject) {
        // Casting null succeeds, so the null check still works after the cast. This path posts
        // event 2 without adding report items.
        JSONObject userInfoRespJO = (JSONObject) userInfoJsonObject;
        if (null == userInfoRespJO) {
            ColorLogKt.info(QQLoginManager.logTag, "wtLogin getUserInfo onComplete null");
            EventBus.getDefault().post(new EventMessage(2));
            return;
        }

        ColorLogKt.info(QQLoginManager.logTag, "wtLogin getUserInfo onComplete sucess");

        String nickName = userInfoRespJO.optString("nickname");
        String gender = userInfoRespJO.optString("gender");
        String year = userInfoRespJO.optString("year");
        // Missing keys give empty strings, and none of these values is checked, so an empty
        // nickname or avatar URL is still sent.
        String headUrl = userInfoRespJO.optString("figureurl_qq_2");
        // The guid fetch and the server round trip run as a background task tagged "qqlogin", not
        // on the SDK's callback thread.
        ThreadPoolManager.getInstance().submitBackground(() -> requestGuidAndLogin(
                unionIdListener.openId,
                unionId,
                unionIdListener.accessToken,
                nickName, headUrl, gender, year), "qqlogin");
    }

    @Override
    public void onError(UiError uiError) {
        ColorLogKt.info(QQLoginManager.logTag, "wtLogin getUserInfo onError = " + uiError.toString());
        EventBus.getDefault().post(new EventMessage(2));
        ReportFacade.addItem(80174);
        // Reports 1 as the first argument, where the earlier steps pass 2, together with the SDK's
        // error code.
        BeaconReporter.reportNewLoginResult(1, 6, uiError.errorCode);
    }

    @Override
    public void onCancel() {
        ColorLogKt.info(QQLoginManager.logTag, "wtLogin getUserInfo onCancel");
        EventBus.getDefault().post(new EventMessage(4));
        ReportFacade.addItem(80173);
    }

    /**
     * The access token from the SDK login arrives here as openKey and ends up in the request's
     * openQQOpenKey field.
     */
    private void requestGuidAndLogin(
            String openId,
            String openUnionId,
            String openKey,
            String nickName,
            String headUrl,
            String gender,
            String year) {
        ColorLogKt.info(QQLoginManager.logTag, "wtLogin getUserInfo onComplete getGuidAsync");
        final String finalHeadUrl = headUrl;
        final String finalNickName = nickName;
        // The request is built only inside the guid callback, because buildLoginRequest needs the
        // guid; a null guid becomes an empty string there.
        SharkNetworkManager.getInstance().fetchGuid((guid) -> {
            ColorLogKt.info(QQLoginManager.logTag,
                    "wtLogin getUserInfo onComplete getGuidAsync onCallback guid = " + guid);
            OpenQQLoginReq request = unionIdListener.loginListener.manager
                    .buildLoginRequest(openId, openUnionId, openKey, guid, finalNickName, finalHeadUrl);
            // If this cast response is null, handleOpenQQLoginResp handles it as a failure.
            OpenQQLoginResp loginResp = (OpenQQLoginResp) SharkSender.sendData(7597, request, new OpenQQLoginResp());
            unionIdListener.loginListener.manager
                    .handleOpenQQLoginResp(loginResp, finalNickName, finalHeadUrl, openId, openUnionId, gender, year,
                            openKey, guid);
        });
    }
    @Override
    public void onWarning(int p1)
    {
    }
}
