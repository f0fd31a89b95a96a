package com.tencent.gallerymanager.backup.convert;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.Coordinate;
import com.tencent.gallerymanager.photobackup.sdk.object.PhotoInfo2;
import com.tencent.gallerymanager.transmitcore.network.NetStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns server return codes into the app's error codes (0 success, 1000 and up failures) and
 * local images into the photo records the backup protocol sends.
 */
public class BackupConverter {

    /** A failure on the server whose cause the server did not name. */
    public static final int ERR_SERVER = 1001;
    /** No answer from the server, or a transport error. */
    public static final int ERR_NO_RESPONSE = 1006;
    /** The device has no usable network. */
    public static final int ERR_NETWORK = 1011;
    /** The network needs a sign-in page before it carries traffic. */
    public static final int ERR_NETWORK_NEED_PASS = 1015;

    /**
     * 0 stays 0. A code already in the app's range (1000 and up) is kept; a small positive server
     * code n becomes 1000 + n; a negative code is ERR_SERVER.
     */
    public static int toErrorCode(int retCode) {
        if (retCode == 0) {
            return 0;
        }
        if (retCode >= 1000) {
            return retCode;
        }
        if (retCode > 0) {
            return 1000 + retCode;
        }
        return ERR_SERVER;
    }

    /** A transport error (sharkErrorCode != 0) wins over the server's return code. */
    public static int mapRetCode(int retCode, int sharkErrorCode) {
        if (sharkErrorCode != 0) {
            return ERR_NO_RESPONSE;
        }
        return toErrorCode(retCode);
    }

    /** With the network down or behind a sign-in page, the failure is put down to the network. */
    public static int adjustRetCode(int errCode, NetStatus status) {
        if (status == NetStatus.no_network || status == NetStatus.disable) {
            return ERR_NETWORK;
        }
        if (status == NetStatus.need_pass) {
            return ERR_NETWORK_NEED_PASS;
        }
        return errCode;
    }

    public static List<PhotoInfo2> toPhotoInfoList(List<? extends ImageInfo> images) {
        List<PhotoInfo2> list = new ArrayList<>();
        if (images == null) {
            return list;
        }
        for (ImageInfo image : images) {
            PhotoInfo2 info = new PhotoInfo2();
            info.id = image.cloudId;
            info.fullName = image.path;
            info.width = image.width;
            info.height = image.height;
            info.orientation = image.orientation;
            info.size = image.size;
            info.createTime = image.dateTaken > 0 ? image.dateTaken : image.createTime;
            info.phoneModel = image.cameraModel != null ? image.cameraModel : "";
            if (image.longitude != 0 || image.latitude != 0) {
                Coordinate coord = new Coordinate();
                coord.x = image.longitude;
                coord.y = image.latitude;
                info.coord = coord;
            }
            list.add(info);
        }
        return list;
    }
}
