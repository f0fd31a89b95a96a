/*
 * Wraps several team-album backend commands as static calls. Each one builds a request struct and
 * sends it through the shared SharkNetworkManager, together with a fresh empty response struct to
 * be filled. The callback-based calls first check the transport code, the data code and the
 * response type; any failure reports the transport retCode with an empty result, and otherwise the
 * response's own retcode is passed on with whatever the mapper produced. The two upload calls go
 * through SharkSender with a caller-supplied SyncWaiter and hand back the raw SharkRespData. Album
 * listing also writes the reply's URL prefix into the TeamAlbumManager singleton, whose
 * getCosPrefix is what SignedCosUrl builds download URLs from.
 */
package com.tencent.gallerymanager.galsavia.api;

import GalsaVia.AccountInfo;
import GalsaVia.AlbumInfo;
import GalsaVia.CreateAlbumReq;
import GalsaVia.CreateAlbumResp;
import GalsaVia.GetAlbumInfoReq;
import GalsaVia.GetAlbumInfoResp;
import GalsaVia.GetTeamListReq;
import GalsaVia.GetTeamListResp;
import GalsaVia.GetTeamMemberListReq;
import GalsaVia.GetTeamMemberListResp;
import GalsaVia.LoginKeyExchangeReq;
import GalsaVia.LoginKeyExchangeResp;
import GalsaVia.PhotoInfo;
import GalsaVia.TeamInfo;
import GalsaVia.TeamMemberInfo;
import GalsaVia.UploadPhotoCheckReq;
import GalsaVia.UploadPhotoCheckResp;
import GalsaVia.UploadPhotoInfoReq;
import GalsaVia.UploadPhotoInfoResp;

import androidx.annotation.NonNull;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.business.galsavia.bean.TeamAlbumInfoBean;
import com.tencent.gallerymanager.business.galsavia.bean.TeamInfoBean;
import com.tencent.gallerymanager.business.galsavia.bean.TeamMemberInfoBean;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.team.TeamAlbumManager;
import com.tencent.gallerymanager.upload.convert.GalsaViaMapper;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.net.response.SharkRespData;
import com.tencent.gallerymanager.prefs.IdentityHelper;
import com.tencent.gallerymanager.util.DeviceInfo2;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stateless holder of static calls; every method returns as soon as its request is handed off,
 * except the two upload calls, which return the SharkSender result.
 */
public class GalsaViaApi {
    /**
     * Fetches the account's teams with command 7687 and reports through the callback; a null
     * callback is allowed and simply drops the reply. Each TeamInfo is passed to the mapper
     * together with accountInfo.unionId.
     */
    public static void getTeamList(@NonNull AccountInfo accountInfo, final ResultCallback<ArrayList<TeamInfoBean>> callback) {
        GetTeamListReq req = new GetTeamListReq(accountInfo);
        SharkNetworkManager.getInstance().sendRequest(7687, 0, req,
            new GetTeamListResp(),
            new ResponseCallback() {
                @Override
                public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
                    String logMsg = "GetTeamList retCode = " + retCode + ",dataRetCode = " + dataRetCode;

                    // Transport failure, data failure and a wrong response type all end here with
                    // the outer retCode and a new empty list. For example, retCode 0 with
                    // dataRetCode 5 reports retcode 0 and an empty list, exactly like a successful
                    // reply that has no teams.
                    if (retCode != 0 || dataRetCode != 0 || resp == null || !(resp instanceof GetTeamListResp)) {
                        if (callback != null) {
                            callback.onResult(retCode, new ArrayList());
                        }

                    } else {
                        GetTeamListResp getTeamListResp = (GetTeamListResp) resp;
                        String retLog = "GetTeamListResp.retCode = " + getTeamListResp.retcode;
                        ArrayList teamInfoBeans = new ArrayList();

                        // A non-zero server retcode still reaches the callback below, but with the
                        // empty list, so callers must check retcode rather than relying on list
                        // size.
                        if (getTeamListResp.retcode == 0) {
                            ArrayList teamInfos = getTeamListResp.teaminfos;
                            if (teamInfos != null) {

                                // A null or empty teaminfos also yields an empty list with retcode
                                // 0; the list handed over is never null.
                                if (!teamInfos.isEmpty()) {
                                    logMsg = "GetTeamListResp.teamInfos.size = " + getTeamListResp.teaminfos.size();
                                    Iterator<TeamInfo> iterator = getTeamListResp.teaminfos.iterator();

                                    while (iterator.hasNext()) {
                                        TeamInfo teamInfo = iterator.next();
                                        teamInfoBeans.add(GalsaViaMapper.toTeamInfoBean(teamInfo, accountInfo.unionId));
                                    }
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onResult(getTeamListResp.retcode, teamInfoBeans);
                        }

                    }
                }
            });
    }

    /**
     * 获取团队成员列表
     *
     * @param accountInfo 用户信息
     * @param callback    回调
     */
    public static void getTeamMemberList(@NonNull AccountInfo accountInfo, String teamId, final ResultCallback<ArrayList<TeamMemberInfoBean>> callback) {
        GetTeamMemberListReq req = new GetTeamMemberListReq(accountInfo, teamId);
        SharkNetworkManager.getInstance().sendRequest(7689, 0, req,
            new GetTeamMemberListResp(),
            new ResponseCallback() {
                @Override
                public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
                    String logMsg = "GetTeamMemberList retCode = " + retCode + ",dataRetCode = " + dataRetCode;

                    // Failure path mirrors getTeamList: transport retCode plus a new empty list.
                    if (retCode != 0 || dataRetCode != 0 || resp == null || !(resp instanceof GetTeamMemberListResp)) {
                        if (callback != null) {
                            callback.onResult(retCode, new ArrayList());
                        }

                    } else {
                        GetTeamMemberListResp getTeamMemberListResp = (GetTeamMemberListResp) resp;
                        String retLog = "getTeamMemberListResp.retCode = " + getTeamMemberListResp.retcode;
                        ArrayList teamMemberInfoBeans = new ArrayList();

                        // Only a server retcode of 0 fills the list; any other retcode is still
                        // forwarded below, paired with the empty list.
                        if (getTeamMemberListResp.retcode == 0) {
                            ArrayList members = getTeamMemberListResp.members;
                            if (members != null) {

                                if (!members.isEmpty()) {
                                    logMsg = "GetTeamMemberListResp.teamInfos.size = " + getTeamMemberListResp.members.size();
                                    Iterator<TeamMemberInfo> iterator = getTeamMemberListResp.members.iterator();

                                    while (iterator.hasNext()) {
                                        TeamMemberInfo teamMemberInfo = iterator.next();
                                        teamMemberInfoBeans.add(GalsaViaMapper.toTeamMemberBean(teamMemberInfo, teamId));
                                    }
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onResult(getTeamMemberListResp.retcode, teamMemberInfoBeans);
                        }

                    }
                }
            });
    }

    /**
     * 获取相册列表
     *
     * @param accountInfo 用户信息
     * @param albumType   相册类型
     * @param callback    回调
     */
    public static void getAlbumList(@NonNull AccountInfo accountInfo, int albumType, final ResultCallback<ArrayList<TeamAlbumInfoBean>> callback) {
        GetAlbumInfoReq req = new GetAlbumInfoReq(accountInfo, albumType);
        SharkNetworkManager.getInstance().sendRequest(7677, 0, req,
            new GetAlbumInfoResp(),
            new ResponseCallback() {
                @Override
                public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
                    String logMsg = "GetAlbumInfo retCode = " + retCode + ",dataRetCode = " + dataRetCode;

                    // Any transport, data or type failure returns the transport retCode and an
                    // empty list, and leaves the stored URL prefix untouched.
                    if (retCode != 0 || dataRetCode != 0 || resp == null || !(resp instanceof GetAlbumInfoResp)) {
                        if (callback != null) {
                            callback.onResult(retCode, new ArrayList());
                        }

                    } else {
                        GetAlbumInfoResp getAlbumInfoResp = (GetAlbumInfoResp) resp;
                        String retLog = "getAlbumInfoResp.retCode = " + getAlbumInfoResp.retcode;
                        ArrayList albumInfoBeans = new ArrayList();

                        if (getAlbumInfoResp.retcode == 0) {
                            ArrayList albumInfoList = getAlbumInfoResp.albumInfoList;
                            if (albumInfoList != null) {

                                if (!albumInfoList.isEmpty()) {
                                    logMsg = "getAlbumInfoResp.albumInfoList.size = " + getAlbumInfoResp.albumInfoList.size();
                                    // The prefix is stored only when the album list is non-empty,
                                    // so an empty or failed reply keeps whatever prefix the
                                    // manager already held.
                                    TeamAlbumManager.getInstance().setCosPrefix(getAlbumInfoResp.urlPrefix);
                                    Iterator<AlbumInfo> iterator = getAlbumInfoResp.albumInfoList.iterator();

                                    while (iterator.hasNext()) {
                                        AlbumInfo albumInfo = iterator.next();
                                        albumInfoBeans.add(GalsaViaMapper.toAlbumBean(albumInfo, accountInfo.teamId));
                                    }
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onResult(getAlbumInfoResp.retcode, albumInfoBeans);
                        }

                    }
                }
            });
    }

    /**
     * 创建 相册
     */
    public static void createAlbum(@NonNull AccountInfo accountInfo, @NonNull String albumName, final ResultCallback<TeamAlbumInfoBean> callback) {
        CreateAlbumReq req = new CreateAlbumReq(accountInfo, albumName);
        SharkNetworkManager.getInstance().sendRequest(7678, 0, req,
            new CreateAlbumResp(),
            new ResponseCallback() {
                @Override
                public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {

                    if (retCode != 0 || dataRetCode != 0 || resp == null || !(resp instanceof CreateAlbumResp)) {
                        if (callback != null) {
                            callback.onResult(retCode, new TeamAlbumInfoBean());
                        }

                    } else {
                        CreateAlbumResp createAlbumResp = (CreateAlbumResp) resp;
                        TeamAlbumInfoBean teamAlbumInfoBean = new TeamAlbumInfoBean();
                        // A non-zero retcode or a missing albumInfo both leave the unfilled bean
                        // in place, so callers must check retcode before using its fields.
                        if (createAlbumResp.retcode == 0) {
                            AlbumInfo albumInfo = createAlbumResp.albumInfo;
                            if (albumInfo != null) {
                                teamAlbumInfoBean = GalsaViaMapper.toAlbumBean(albumInfo, accountInfo.teamId);
                            }
                        }

                        if (callback != null) {
                            callback.onResult(createAlbumResp.retcode, teamAlbumInfoBean);
                        }

                    }
                }
            });
    }

    /**
     * Exchanges a login key with command 7717. Besides the three arguments, the request carries
     * the device IMEI and the identity from IdentityHelper. On success the raw response is handed
     * over with its own retcode; on any failure the data is null and the code is the transport
     * retCode.
     */
    public static void exchangeLoginKey(String unionId, String loginkey, String account, final ResultCallback<LoginKeyExchangeResp> callback) {
        LoginKeyExchangeReq req = new LoginKeyExchangeReq();
        req.imei = DeviceInfo2.getImei(AppContextHolder.context);
        req.lc = IdentityHelper.getIdentity();
        req.unionId = unionId;
        req.loginkey = loginkey;
        req.account = account;
        String tag = TeamAlbumManager.TAG;
        String deviceLog = "IMEI=" + req.imei + " LC=" + req.lc;
        String accountLog = "unionId=" + unionId + " loginkey=" + loginkey + " account=" + account;
        SharkNetworkManager.getInstance().sendRequest(7717, 0, req,
            new LoginKeyExchangeResp(),
            new ResponseCallback() {
                @Override
                public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
                    String tag = TeamAlbumManager.TAG;
                    String logMsg = "seqNo=" + seqNo + " cmdId=" + cmdId + " retCode=" + retCode + " dataRetCode=" + dataRetCode;

                    // The test is the inverse of the one in the list calls, so the success branch
                    // comes first here.
                    if (retCode == 0 && dataRetCode == 0 && resp != null && resp instanceof LoginKeyExchangeResp) {
                        LoginKeyExchangeResp exchangeResp = (LoginKeyExchangeResp) resp;
                        if (callback != null) {
                            callback.onResult(exchangeResp.retcode, exchangeResp);
                        }

                    } else {
                        if (callback != null) {
                            callback.onResult(retCode, null);
                        }

                    }
                }
            });
    }

    /**
     * Sends command 7676 through SharkSender.sendDataWaitable with the caller's SyncWaiter and a
     * 30000L timeout argument. Its SharkRespData is returned as is, without the retcode or type
     * checks the callback calls apply.
     */
    public static SharkRespData checkUploadPhoto(AccountInfo accountInfo, PhotoInfo photoInfo, SharkSender.SyncWaiter sw) {
        UploadPhotoCheckReq req = new UploadPhotoCheckReq();
        req.accountInfo = accountInfo;
        req.photoInfo = photoInfo;
        return SharkSender.sendDataWaitable(7676, req, new UploadPhotoCheckResp(), 30000L, sw);
    }

    /**
     * Returns null without sending anything when the list is null or empty, so callers must handle
     * a null result. Otherwise it sends the whole list in one request under command 7675, with the
     * same 30000L timeout argument.
     */
    public static SharkRespData uploadPhotoInfo(AccountInfo accountInfo, ArrayList<PhotoInfo> uploadPhotoList, SharkSender.SyncWaiter sw) {
        if (uploadPhotoList == null || uploadPhotoList.isEmpty()) {
            return null;
        } else {
            UploadPhotoInfoReq req = new UploadPhotoInfoReq();
            req.accountInfo = accountInfo;
            req.uploadPhotoList = uploadPhotoList;
            SharkRespData sharkRespData = SharkSender.sendDataWaitable(7675, req, new UploadPhotoInfoResp(), 30000L, sw);
            String retLog = "ret=" + sharkRespData.errorCode;
            return sharkRespData;
        }
    }

    /**
     * On failure paths retcode is the transport code, and otherwise it is the server's own
     * retcode. The list calls never pass null data, while exchangeLoginKey passes null on failure.
     */
    public interface ResultCallback<T> {
        void onResult(int retcode, T data);
    }
}
