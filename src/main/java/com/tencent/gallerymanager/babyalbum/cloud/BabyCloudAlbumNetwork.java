/*
 * Builds requests for shared baby albums, sends them through the SharkNetworkManager singleton and
 * turns each reply into one ResultCallback.onResult call. createBabyAlbum, createSharedAlbum and
 * updateBabyInfo each send a ManageSharedAlbumReq under command 7660 and differ only in manageType
 * and the fields they fill. listSharedAlbums instead sends a GetSharedAlbumListReq under 7663 and
 * rebuilds BabyCloudAccount objects from the reply. Every handler reports a transport failure with
 * the transport retCode, a reply of the wrong type with -100, and otherwise the server retCode
 * carried inside the response. The class keeps no fields, so all per-call data travels in final
 * locals captured by the anonymous callbacks.
 */
package com.tencent.gallerymanager.babyalbum.cloud;

import BELVELIA.AlbumInfo;
import BELVELIA.BabyInfo;
import BELVELIA.DownloadInfo;
import BELVELIA.GetSharedAlbumListReq;
import BELVELIA.GetSharedAlbumListResp;
import BELVELIA.ManageSharedAlbumReq;
import BELVELIA.ManageSharedAlbumResp;
import BELVELIA.SharedAlbumID;
import BELVELIA.SharedAlbumInfo;
import BELVELIA.SharedInfoCommon;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.n.e.message.StatusEvent;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BabyCloudAlbumNetwork  {
    /**
     * 对已有亲子相册发送管理请求（manageType=1），回传云端key
     */
    public void createSharedAlbum(BabyCloudAccount babyCloudAccount, final ResultCallback<String> callback) {
        ManageSharedAlbumReq req = new ManageSharedAlbumReq();
        req.mobileInfo = DeviceInfoUtil.getMobileInfo();
        // manageType 1 is what sets this request apart from createBabyAlbum's 0 and
        // updateBabyInfo's 2 to 10, and no AlbumInfo or SharedInfoCommon is attached here.
        req.manageType = 1;
        // sharedAlbumType is 1 in every request this class builds.
        req.sharedAlbumType = 1;

        // With a null account the key stays empty and no sharedAlbumID is set, yet the request is
        // still sent.
        String cloudKey = "";
        if (babyCloudAccount != null) {
            cloudKey = babyCloudAccount.getAlbumKey();
        }
        if (babyCloudAccount != null) {
            req.sharedAlbumID = new SharedAlbumID(babyCloudAccount.uin, babyCloudAccount.albumId);
        }
        // These are copied into finals so the anonymous callback can capture them; the key read
        // here, before sending, is what the callback returns, not anything taken from the
        // response.
        final String finalCloudKey = cloudKey;
        final BabyCloudAccount finalBabyCloudAccount = babyCloudAccount;
        SharkNetworkManager.getInstance().sendRequest(7660, 0, req, new ManageSharedAlbumResp(),
                new ResponseCallback() {
                    @Override
                    public void onFinish(int i, int cmdId, int retCode, int dataRetCode, JceStruct jceStruct) {
                        String log = "cmdId=" + cmdId + " retCode=" + retCode + " dataRetCode=" + dataRetCode;
                        // Both the transport code and the data code must be 0; otherwise the
                        // transport retCode is reported with an empty key and no StatusEvent is
                        // posted.
                        if (retCode == 0 && dataRetCode == 0) {
                            if (jceStruct != null && jceStruct instanceof ManageSharedAlbumResp) {
                                ManageSharedAlbumResp albumResp = (ManageSharedAlbumResp) jceStruct;
                                if (albumResp.retCode == 0) {
                                    SharedAlbumID sharedAlbumID = albumResp.sharedAlbumID;
                                }
                                log = "ret=" + albumResp.retCode + " cloudKey="+ finalCloudKey;
                                // The stored key is passed even when albumResp.retCode is
                                // non-zero, so callers must check ret before trusting it; the
                                // account goes back as the third argument.
                                if (callback != null) {
                                    callback.onResult(albumResp.retCode, finalCloudKey, finalBabyCloudAccount);
                                }
                            } else {
                                if (callback != null) {
                                    // -100 marks a transport success whose payload was null or not
                                    // a ManageSharedAlbumResp.
                                    callback.onResult(-100, "", finalBabyCloudAccount);
                                }
                            }
                            // This is posted after the callback on every transport-level success,
                            // including the -100 branch, so subscribers hear of it whatever the
                            // server retCode was.
                            EventBus.getDefault().post(new StatusEvent(14));
                        } else {
                            if (callback != null) {
                                callback.onResult(retCode, "", finalBabyCloudAccount);
                            }
                        }
                    }
                });
    }

    /**
     * 亲子相册列表请求
     */
    public void listSharedAlbums(final ResultCallback<ArrayList<BabyCloudAccount>> callback) {
        GetSharedAlbumListReq req = new GetSharedAlbumListReq();
        req.mobileInfo = DeviceInfoUtil.getMobileInfo();
        req.sharedAlbumType = 1;
        // An empty SharedAlbumID is sent here, whereas the manage requests carry the account's uin
        // and albumId.
        req.sharedAlbumID = new SharedAlbumID();
        SharkNetworkManager.getInstance().sendLargeRequest(7663, 0, req,
                new GetSharedAlbumListResp(),
                new ResponseCallback() {
                    @Override
                    public void onFinish(int i, int cmdId, int retCode, int dataRetCode, JceStruct jceStruct) {
                        String log = "cmdId=" + cmdId + " retCode=" + retCode + " dataRetCode=" + dataRetCode;
                        if (retCode == 0 && dataRetCode == 0) {
                            // list stays null unless the server retCode is 0, so the callback gets
                            // null on any failure and a possibly empty list only on full success.
                            ArrayList<BabyCloudAccount> list = null;
                            // The instanceof test also rejects null, and a mismatch is reported as
                            // -100 with a null list.
                            if (jceStruct != null && jceStruct instanceof GetSharedAlbumListResp) {
                                GetSharedAlbumListResp albumResp = (GetSharedAlbumListResp) jceStruct;
                                if (albumResp.retCode == 0) {
                                    ArrayList<SharedAlbumID> sharedAlbumIDList = albumResp.sharedAlbumIDList;
                                    ArrayList<SharedAlbumInfo> sharedAlbumInfoList = albumResp.sharedAlbumInfoList;
                                    // This maps albumId, as a decimal string, to the owner UIN so
                                    // each album info below can be paired with its UIN; for a
                                    // duplicate albumId the first UIN wins. For example, IDs (uin
                                    // 11, album 5) then (uin 22, album 5) leave "5" mapped to 11.
                                    Map<String, Long> map = new HashMap<>();
                                    if (sharedAlbumIDList != null && !sharedAlbumIDList.isEmpty()) {
                                        String msg = "sharedAlbumIDList size=" + sharedAlbumIDList.size();
                                        for (SharedAlbumID sharedAlbumID : sharedAlbumIDList) {
                                            if (!map.containsKey(String.valueOf(sharedAlbumID.albumId))) {
                                                map.put(String.valueOf(sharedAlbumID.albumId), sharedAlbumID.UIN);
                                            }
                                        }
                                    }
                                    list = new ArrayList<>();
                                    if (sharedAlbumInfoList != null && !sharedAlbumInfoList.isEmpty()) {
                                        String msg = "sharedAlbumInfoList size=" + sharedAlbumInfoList.size();
                                        for (SharedAlbumInfo info : sharedAlbumInfoList) {
                                            // Entries with a non-zero per-album retCode are
                                            // skipped without being reported.
                                            if (info.retCode != 0) {
                                                continue;
                                            }
                                            AlbumInfo albumInfo = info.albumInfo;
                                            if (albumInfo != null) {
                                                Long uin = map.get(String.valueOf(albumInfo.albumId));
                                                // Albums whose ID was absent from sharedAlbumIDList,
                                                // or whose UIN is 0 or negative, are dropped, as are
                                                // entries lacking SharedInfoCommon or BabyInfo
                                                // below.
                                                if (uin != null && uin > 0) {
                                                    msg = "uin=" + uin + " albumId=" + albumInfo.albumId + " albumType=" + albumInfo.albumType + " ret=" + info.retCode;
                                                    SharedInfoCommon common = info.sharedInfoCommon;
                                                    if (common != null) {
                                                        BabyInfo babyInfo = common.babyInfo;
                                                        if (babyInfo != null) {
                                                            BabyCloudAccount babyAccount = new BabyCloudAccount();
                                                            babyAccount.albumId = albumInfo.albumId;
                                                            babyAccount.uin = uin;
                                                            babyAccount.babyName = babyInfo.name;
                                                            babyAccount.babyGender = babyInfo.sex;
                                                            babyAccount.babyBirthday = babyInfo.Birthday;
                                                            // The birthday type is folded to 0 or 1: 0 stays 0
                                                            // and any other value, such as 2, becomes 1;
                                                            // updateBabyInfo and createBabyAlbum fold it the
                                                            // same way.
                                                            babyAccount.babyBirthdayType = babyInfo.type == 0 ? 0 : 1;
                                                            // The 1000L literal makes the multiplication long,
                                                            // so createDate 1500 becomes 1500000 and large
                                                            // values cannot overflow int.
                                                            babyAccount.createTime = albumInfo.createDate * 1000L;
                                                            babyAccount.modifyTime = albumInfo.modifyDate * 1000L;

                                                            String headBase64 = babyInfo.headBase64;
                                                            if (!TextUtils.isEmpty(headBase64)) {
                                                                // The Base64 head image goes to
                                                                // BabyCloudAccount.saveBase64Image and the account
                                                                // keeps the returned string; a null or empty value
                                                                // leaves portrait untouched.
                                                                String portrait = BabyCloudAccount.saveBase64Image(headBase64);
                                                                msg = "portrait=" + portrait;
                                                                babyAccount.portrait = portrait;
                                                            }
                                                            ArrayList featureList = babyInfo.featureList;
                                                            if (featureList != null && !featureList.isEmpty()) {
                                                                msg = "featureList=" + featureList.size();
                                                                // Raw feature entries are converted by
                                                                // toFloatArrays; a null or empty list leaves
                                                                // features at its default.
                                                                babyAccount.features = BabyCloudAccount.toFloatArrays(featureList);
                                                            }

                                                            ArrayList<String> shaList = babyInfo.shaList;
                                                            if (shaList != null && !shaList.isEmpty()) {
                                                                msg = "shasList=" + shaList.size();
                                                                // A null or empty sha list leaves shas unset.
                                                                babyAccount.shas = shaList;
                                                            }
                                                            msg = babyAccount.toString();
                                                            list.add(babyAccount);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if (callback != null) {
                                    // The third argument is always 0 for this request; on success
                                    // list may still be empty if no entry passed the filters
                                    // above.
                                    callback.onResult(albumResp.retCode, list, 0);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResult(-100, null, 0);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(retCode, null, 0);
                            }
                        }
                    }
                });
    }

    /**
     * 上传宝宝信息
     */
    public void updateBabyInfo(BabyCloudAccount babyCloudAccount, final int type, final ResultCallback<BabyCloudAccount> callback) {
        ManageSharedAlbumReq req = new ManageSharedAlbumReq();
        req.mobileInfo = DeviceInfoUtil.getMobileInfo();
        // type goes straight into manageType and also selects which single BabyInfo field is
        // filled below; a type matching no case sends an empty BabyInfo.
        req.manageType = type;
        req.sharedAlbumType = 1;

        SharedInfoCommon common = new SharedInfoCommon();
        BabyInfo babyInfo = new BabyInfo();
        // With a null account no sharedAlbumID is set and BabyInfo stays empty, but the request is
        // still sent and the callback still fires.
        if (babyCloudAccount != null) {
            req.sharedAlbumID = new SharedAlbumID(babyCloudAccount.uin, babyCloudAccount.albumId);
            String log = "uin=" + babyCloudAccount.uin + " albumId=" + babyCloudAccount.albumId + " manageType=" + type;
            switch (type) {
                //更新宝宝头像
                case 2:
                    babyInfo.headBase64 = babyCloudAccount.getPortraitBase64();
                    log = "portrait" + babyCloudAccount.portrait;
                    break;
                //更新宝宝昵称
                case 3:
                    // Only the name update also attaches an AlbumInfo, built as in createBabyAlbum
                    // with type 6 and an empty cover URL; its name field is not set here.
                    AlbumInfo albumInfo = new AlbumInfo();
                    albumInfo.albumType = 6;
                    DownloadInfo coverPic = new DownloadInfo();
                    coverPic.url = "";
                    albumInfo.coverPic = coverPic;
                    req.albumInfo = albumInfo;

                    babyInfo.name = babyCloudAccount.babyName;
                    log = "name" + babyCloudAccount.babyName;
                    break;
                //更新宝宝性别
                case 4:
                    babyInfo.sex = babyCloudAccount.babyGender;
                    log = "babyGender" + babyCloudAccount.babyGender;
                    break;
                //更新宝宝生日
                case 5:
                    babyInfo.Birthday = babyCloudAccount.babyBirthday;
                    babyInfo.type = babyCloudAccount.babyBirthdayType == 0 ? 0 : 1;
                    log = "babyBirthday" + babyCloudAccount.babyBirthday + " type=" + babyCloudAccount.babyBirthdayType;
                    break;
                //上传新特征
                case 7:
                // Types 7 and 8 share this branch; a null or empty feature list sends no
                // featureList.
                case 8:
                    ArrayList featureLists = babyCloudAccount.getFeatureLists();
                    if (featureLists != null && !featureLists.isEmpty()) {
                        log = "featuresList is size=" + featureLists.size();
                        babyInfo.featureList = featureLists;
                    }
                    break;
                //仅更新sha列表
                case 9:
                // Types 9 and 10 share this branch; a null or empty sha list sends no shaList.
                case 10:
                    ArrayList<String> shaList = babyCloudAccount.shas;
                    if (shaList != null && !shaList.isEmpty()) {
                        log = "ShaList is size=" + shaList.size();
                        babyInfo.shaList = shaList;
                    }
                    break;
            }
        }
        // This is attached in every case, so the request always carries a SharedInfoCommon,
        // possibly with an empty BabyInfo.
        common.babyInfo = babyInfo;
        req.sharedInfoCommon = common;

        final BabyCloudAccount finalBabyCloudAccount = babyCloudAccount;
        SharkNetworkManager.getInstance().sendRequest(7660, 0, req, new ManageSharedAlbumResp(),
                new ResponseCallback() {
                    @Override
                    public void onFinish(int i, int cmdId, int retCode, int dataRetCode, JceStruct jceStruct) {
                        String log = "cmdId=" + cmdId + " retCode=" + retCode + " dataRetCode=" + dataRetCode;
                        if (retCode == 0 && dataRetCode == 0) {
                            if (jceStruct != null && jceStruct instanceof ManageSharedAlbumResp) {
                                ManageSharedAlbumResp albumResp = (ManageSharedAlbumResp) jceStruct;
                                if (albumResp.retCode == 0) {
                                    SharedAlbumID sharedAlbumID = albumResp.sharedAlbumID;
                                }
                                if (callback != null) {
                                    // The account that was sent comes back as both result and
                                    // extra object on any parsed reply, even with a non-zero
                                    // server retCode; the failure branches pass null as result but
                                    // still return the account.
                                    callback.onResult(albumResp.retCode, finalBabyCloudAccount, finalBabyCloudAccount);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResult(-100, null, finalBabyCloudAccount);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(retCode, null, finalBabyCloudAccount);
                            }
                        }
                    }
                });
    }


    /**
     * Creates a cloud album with manageType 0 from a local baby account, sending its name,
     * birthday, gender, portrait and features, and reports the response's SharedAlbumID together
     * with the local babyId.
     */
    public void createBabyAlbum(BabyCloudAccount babyCloudAccount, final ResultCallback<SharedAlbumID> callback) {
        ManageSharedAlbumReq request = new ManageSharedAlbumReq();
        request.mobileInfo = DeviceInfoUtil.getMobileInfo();
        request.manageType = 0;
        request.sharedAlbumType = 1;
        AlbumInfo albumInfo = new AlbumInfo();
        albumInfo.albumType = 6;
        DownloadInfo coverPic = new DownloadInfo();
        coverPic.url = "";
        albumInfo.coverPic = coverPic;
        request.albumInfo = albumInfo;

        SharedInfoCommon sharedInfoCommon = new SharedInfoCommon();
        final BabyInfo babyInfo = new BabyInfo();

        // This is captured before sending so the callback can tell the caller which local baby the
        // reply belongs to; it is 0 when the account is null.
        final int localId = babyCloudAccount == null ? 0 : babyCloudAccount.babyId;
        if (babyCloudAccount != null) {
            // The baby name is sent twice, as the album name and as BabyInfo.name.
            albumInfo.name = babyCloudAccount.babyName;
            babyInfo.Birthday = babyCloudAccount.babyBirthday;
            babyInfo.type = babyCloudAccount.babyBirthdayType == 0 ? 0 : 1;
            babyInfo.name = babyCloudAccount.babyName;
            babyInfo.sex = babyCloudAccount.babyGender;
            babyInfo.headBase64 = babyCloudAccount.getPortraitBase64();
            String log = "babyCloudAccount=" + babyCloudAccount.toString();
        }

        // Features are attached only when getFeatureLists returns a non-empty list, and the null
        // check keeps a null account from reaching getFeatureLists.
        ArrayList featureLists = babyCloudAccount == null ? null : babyCloudAccount.getFeatureLists();
        if (featureLists != null && !featureLists.isEmpty()) {
            String log = "featuresList is size=" + featureLists.size();
            babyInfo.featureList = featureLists;
        }
        sharedInfoCommon.babyInfo = babyInfo;
        request.sharedInfoCommon = sharedInfoCommon;
        SharkNetworkManager.getInstance().sendRequest(7660, 0, request, new ManageSharedAlbumResp(),
                new ResponseCallback() {
                    @Override
                    public void onFinish(int i, int cmdId, int retCode, int dataRetCode, JceStruct jceStruct) {
                        String log = "cmdId=" + cmdId + " retCode=" + retCode + " dataRetCode=" + dataRetCode;
                        if (retCode == 0 && dataRetCode == 0) {
                            if (jceStruct != null && jceStruct instanceof ManageSharedAlbumResp) {
                                ManageSharedAlbumResp albumResp = (ManageSharedAlbumResp) jceStruct;
                                if (albumResp.retCode == 0) {
                                    SharedAlbumID sharedAlbumID = albumResp.sharedAlbumID;
                                }
                                if (callback != null) {
                                    // The response's sharedAlbumID is passed even when the server
                                    // retCode is non-zero, so callers must check ret first.
                                    callback.onResult(albumResp.retCode, albumResp.sharedAlbumID, localId);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResult(-100, null, localId);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(retCode, null, localId);
                            }
                        }
                    }
                });
    }
}
