/*
 * Fetches cloud album lists and pages of cloud photo records from the backend, and turns the
 * replies into CloudAlbumData and CloudPhotoData. getAlbumInfo sends one AlbumInfoRequest, while
 * getCloudPhotoData chooses the common or private page fetch by FetchType. Each page fetch sends a
 * compressed-page request through SharkSender. On success it inflates and Jce-decodes the photo
 * data; on failure it calls itself once more, so one page costs at most two requests. Error codes
 * pass through BackupConverter.toErrorCode, and 1020 is used when no reply object comes back.
 */
package com.tencent.gallerymanager.photobackup.sdk.protocol;

import BELVELIA.AllPhotoListStructV2;
import BELVELIA.GetAlbumInfoResp;
import BELVELIA.GetAllPhotoListPageReq;
import BELVELIA.GetAllPhotoListPageV2Resp;
import BELVELIA.GetAllPrivatePhotoListPageReq;
import BELVELIA.GetAllPrivatePhotoListPageV2Resp;

import com.qq.taf.jce.JceInputStream;
import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.backup.request.AlbumInfoRequest;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.photobackup.sdk.object.CloudAlbumData;
import com.tencent.gallerymanager.photobackup.sdk.object.CloudPhotoData;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import crypto.digest.CompressUtil;

/**
 * 提供从云相册后台获取相册信息与分页照片数据的协议接口，并对从后台获取的数据进行初步的转换。
 */
public class CloudPhotoFetchProtocol extends BaseProtocol {

    /**
     * 通过AlbumInfo协议从相册后台获取云端相册数据。
     *
     * @param albumType 相册类型
     * @param pmInfo    {@see PMobileInfo}
     * @return CloudAlbumData
     */
    public CloudAlbumData getAlbumInfo(int albumType, final PMobileInfo pmInfo) {
        // A new request object per call; its first argument is passed as 0 every time.
        AlbumInfoRequest mAlbumInfoProtocol = new AlbumInfoRequest();
        GetAlbumInfoResp getAlbumInfoResp =
                mAlbumInfoProtocol.getAlbumInfo(0, albumType, pmInfo);

        CloudAlbumData cloudAlbumData = new CloudAlbumData();

        // Data is copied only when the reply exists, its retcode is 0 and albumInfoList is
        // non-null; a zero retcode with a null list falls to the else branch and leaves config,
        // key and list unset.
        if (getAlbumInfoResp != null && getAlbumInfoResp.retcode == 0
                && getAlbumInfoResp.albumInfoList != null) {
            cloudAlbumData.setConfig(getAlbumInfoResp.config);
            cloudAlbumData.setEncryptKey(getAlbumInfoResp.encryptKey);
            cloudAlbumData.setAlbumInfoList(getAlbumInfoResp.albumInfoList);
            // Even on success the code goes through toErrorCode, so callers compare against its
            // mapping of 0.
            cloudAlbumData.setRetCode(BackupConverter.toErrorCode(getAlbumInfoResp.retcode));
        } else {
            if (getAlbumInfoResp != null) {
                cloudAlbumData.setRetCode(BackupConverter.toErrorCode(getAlbumInfoResp.retcode));
            } else {
                // A null reply gets the fixed code 1020, as the page fetches do when their second
                // attempt also gets no reply.
                cloudAlbumData.setRetCode(1020);
            }
        }

        return cloudAlbumData;
    }

    /**
     * 从云相册后台分页获取照片详情等数据。
     *
     * @param pageOffset 分页请求照片的位移
     * @param updateTime 照片的更新时间
     * @param pmInfo     {@see PMobileInfo}
     * @param fetchType  {@see FetchType}
     * @return 云端照片数据{@see CloudPhotoData}，类型未知时为null
     */
    public CloudPhotoData getCloudPhotoData(int pageOffset, int updateTime,
                                            PMobileInfo pmInfo, FetchType fetchType) {

        // Stays null when fetchType is neither constant, which for this two-value enum means null.
        // A fetch that throws also yields null, so callers must check for null before reading the
        // return code.
        CloudPhotoData cloudPhotoData = null;

        if (fetchType == FetchType.COMMON) {
            // The retry counter starts at 0, which allows one repeat attempt inside the fetch.
            cloudPhotoData = fetchCommonPhotos(pageOffset, updateTime, pmInfo, 0);
        } else if (fetchType == FetchType.PRIVACY) {
            cloudPhotoData = fetchPrivatePhotos(pageOffset, updateTime, pmInfo, 0);
        }

        return cloudPhotoData;
    }


    /**
     * {@link CloudPhotoFetchProtocol#getCloudPhotoData}
     */
    private CloudPhotoData fetchCommonPhotos(int pageOffset, int updateTime,
                                             PMobileInfo pmInfo, int retry) {
        // 获取全部照片（普通云相册）
        GetAllPhotoListPageReq getPhotoListPageReq = new GetAllPhotoListPageReq();
        // isCompress is set true to match the inflate step on success; updateTime and pageOffset
        // pass through from the caller unchanged.
        getPhotoListPageReq.mobileInfo = toMobileInfo(pmInfo);
        getPhotoListPageReq.isCompress = true;
        getPhotoListPageReq.updateTime = updateTime;
        getPhotoListPageReq.pageOffset = pageOffset;

        try {
            // Sent as command 7580. Failures here, or later in the cast, inflate or decode, all
            // land in the catch below.
            final GetAllPhotoListPageV2Resp getPhotoListPageResp =
                    (GetAllPhotoListPageV2Resp) SharkSender.sendData(7580,
                            getPhotoListPageReq, new GetAllPhotoListPageV2Resp());

            CloudPhotoData cloudPhotoData = new CloudPhotoData();

            // Reply fields are copied before the success check, so an answered but failed page
            // still carries the server's update time and page position unless a repeat replaces
            // the object.
            if (getPhotoListPageResp != null) {

                cloudPhotoData.setRetCode(BackupConverter.toErrorCode(getPhotoListPageResp.retcode));
                cloudPhotoData.setUpdateTime(getPhotoListPageResp.updateTime);
                cloudPhotoData.setPageLength(getPhotoListPageResp.pageLength);
                cloudPhotoData.setPageOffset(getPhotoListPageResp.pageOffset);

                // Success needs both retcode 0 and non-null photoData; a zero retcode without data
                // is handled as a failure and repeated.
                if (getPhotoListPageResp.retcode == 0 && getPhotoListPageResp.photoData != null) {
                    //解压照片数据
                    AllPhotoListStructV2 allPhotoListStructV2 = new AllPhotoListStructV2();
                    byte[] photoData = CompressUtil.inflate(getPhotoListPageResp.photoData);
                    JceInputStream jceInputStream = new JceInputStream(photoData);
                    jceInputStream.setServerEncoding("UTF-8");
                    allPhotoListStructV2.readFrom(jceInputStream);

                    // The list, COS config and key come from the decoded struct, not from the
                    // outer response.
                    cloudPhotoData.setDownloadPhotoInfos(allPhotoListStructV2.photoList);
                    cloudPhotoData.setCosSignKeyConfig(allPhotoListStructV2.config);
                    cloudPhotoData.setEncryptKey(allPhotoListStructV2.encryptKey);
                } else {
                    // retry < 1 allows exactly one repeat: the first call (retry 0) recurses with
                    // 1, and that call stops here. The repeat's whole result, including null from
                    // an exception, replaces this object.
                    if (retry < 1) {
                        // 重试
                        cloudPhotoData = fetchCommonPhotos(pageOffset, updateTime, pmInfo, retry + 1);
                    } else {
                        // Last attempt: the object keeps the fields copied above and the mapped
                        // code of this reply.
                        cloudPhotoData.setRetCode(BackupConverter.toErrorCode(getPhotoListPageResp.retcode));
                    }
                }
            } else {
                if (retry < 1) {
                    // 重试
                    cloudPhotoData = fetchCommonPhotos(pageOffset, updateTime, pmInfo, retry + 1);
                } else {
                    // Still no reply on the second attempt: the result carries 1020, and its page
                    // fields stay 0.
                    cloudPhotoData.setRetCode(1020);
                }
            }
            return cloudPhotoData;
        } catch (Exception e) {
            // The exception is only printed; the method then returns null rather than a
            // CloudPhotoData with an error code.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * {@link CloudPhotoFetchProtocol#getCloudPhotoData}
     */
    private CloudPhotoData fetchPrivatePhotos(int pageOffset, int updateTime,
                                              PMobileInfo pmInfo, int retry) {

        // 获取全部照片（隐私云相册）
        GetAllPrivatePhotoListPageReq getPrivatePhotoListPageReq =
                new GetAllPrivatePhotoListPageReq();
        getPrivatePhotoListPageReq.mobileInfo = toMobileInfo(pmInfo);
        getPrivatePhotoListPageReq.isCompress = true;
        getPrivatePhotoListPageReq.updateTime = updateTime;
        getPrivatePhotoListPageReq.pageOffset = pageOffset;

        try {
            // Sent as command 7581. From here the method mirrors fetchCommonPhotos step for step,
            // including the single repeat and the 1020 code.
            final GetAllPrivatePhotoListPageV2Resp getPrivatePhotoListPageResp =
                    (GetAllPrivatePhotoListPageV2Resp) SharkSender.sendData(
                            7581,
                            getPrivatePhotoListPageReq, new GetAllPrivatePhotoListPageV2Resp());

            CloudPhotoData cloudPhotoData = new CloudPhotoData();

            if (getPrivatePhotoListPageResp != null) {

                cloudPhotoData.setRetCode(BackupConverter.toErrorCode(getPrivatePhotoListPageResp.retcode));
                cloudPhotoData.setUpdateTime(getPrivatePhotoListPageResp.updateTime);
                cloudPhotoData.setPageLength(getPrivatePhotoListPageResp.pageLength);
                cloudPhotoData.setPageOffset(getPrivatePhotoListPageResp.pageOffset);

                if (getPrivatePhotoListPageResp.retcode == 0 &&
                        getPrivatePhotoListPageResp.photoData != null) {
                    //解压照片数据
                    AllPhotoListStructV2 allPhotoListStructV2 = new AllPhotoListStructV2();
                    byte[] photoData = CompressUtil.inflate(getPrivatePhotoListPageResp.photoData);
                    JceInputStream jceInputStream = new JceInputStream(photoData);
                    jceInputStream.setServerEncoding("UTF-8");
                    allPhotoListStructV2.readFrom(jceInputStream);

                    cloudPhotoData.setDownloadPhotoInfos(allPhotoListStructV2.photoList);
                    cloudPhotoData.setCosSignKeyConfig(allPhotoListStructV2.config);
                    cloudPhotoData.setEncryptKey(allPhotoListStructV2.encryptKey);
                } else {
                    if (retry < 1) {
                        // 重试
                        cloudPhotoData = fetchPrivatePhotos(pageOffset, updateTime, pmInfo, retry + 1);
                    } else {
                        cloudPhotoData.setRetCode(BackupConverter.toErrorCode(getPrivatePhotoListPageResp.retcode));
                    }
                }
            } else {
                if (retry < 1) {
                    // 重试
                    cloudPhotoData = fetchPrivatePhotos(pageOffset, updateTime, pmInfo, retry + 1);
                } else {
                    cloudPhotoData.setRetCode(1020);
                }
            }
            return cloudPhotoData;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception; getCloudPhotoData passes this null on to its caller.
        return null;
    }

    /**
     * 从云相册拉取照片时的相册类型。
     */
    public enum FetchType {
        COMMON, // 普通云相册
        PRIVACY // 隐私云相册
    }

}
