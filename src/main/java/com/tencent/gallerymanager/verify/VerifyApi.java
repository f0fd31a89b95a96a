/*
 * Sends three verification requests through SharkNetworkManager. Each is built with the device's
 * MobileInfo, a command number and an empty response object of the expected type. Results come
 * back through onFinish. Each handler checks result codes and the response type before reading
 * fields, then reports to an optional callback, passing null or an error code when a check fails.
 * reportFailMessage also turns two photo paths into base64 JPEG data URIs, shrinking each image
 * first with decodeSampledBitmap. The context arguments are not read.
 */
package com.tencent.gallerymanager.verify;

import BELVELIA.CheckIsPushReq;
import BELVELIA.CheckIsPushResp;
import BELVELIA.CheckOldPhoneReq;
import BELVELIA.CheckOldPhoneResp;
import BELVELIA.MobileInfo;
import BELVELIA.UpFailPMenMessageReq;
import BELVELIA.UpFailPMenMessageResp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.verify.callback.FailMessageCallback;
import com.tencent.gallerymanager.verify.callback.OldPhoneCallback;
import com.tencent.gallerymanager.verify.callback.PushCallback;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.util.Base64Util;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 做验证接口
 */
public class VerifyApi {

    // 验证是否需要推送
    public static void checkPush(Context context, final PushCallback callback) {
        CheckIsPushReq req = new CheckIsPushReq();

        MobileInfo mobileInfo = DeviceInfoUtil.getMobileInfo();

        req.mobileInfo = mobileInfo;
        SharkNetworkManager.getInstance().sendRequest(7641, 0, req,
                new CheckIsPushResp(), new ResponseCallback() {
                    @Override
                    public void onFinish(int seq, int cmd, int resultCode, int transMsg, JceStruct response) {
                        // When the callback is non-null it is called once on every path. It
                        // receives the response only when resultCode and transMsg are both 0 and
                        // the response is a CheckIsPushResp; otherwise it receives null.
                        if (resultCode == 0 && transMsg == 0) {
                            if (response instanceof CheckIsPushResp) {
                                CheckIsPushResp rsp = (CheckIsPushResp) response;
                                if (null != callback) {
                                    callback.onPushChecked(rsp);
                                }
                            } else {
                                if (null != callback) {
                                    callback.onPushChecked(null);
                                }
                            }
                        } else {
                            if (null != callback) {
                                callback.onPushChecked(null);
                            }
                        }
                    }
                });
    }

    // 验证旧手机号
    public static void checkOldPhone(Context context, String oldPhone, final OldPhoneCallback callback) {
        CheckOldPhoneReq req = new CheckOldPhoneReq();
        MobileInfo mobileInfo = DeviceInfoUtil.getMobileInfo();
        req.oldPhoneNum = oldPhone;
        req.mobileInfo = mobileInfo;
        SharkNetworkManager.getInstance().sendRequest(7640, 0, req,
                new CheckOldPhoneResp(), new ResponseCallback() {
                    @Override
                    public void onFinish(int seq, int cmd, int resultCode, int transMsg, JceStruct response) {
                        // The server's ret decides success: the callback gets ret and true only
                        // when ret is 0. Transport or type failures pass resultCode with false. So
                        // when resultCode is 0 but transMsg is not, the callback gets 0 and false.
                        if (resultCode == 0 && transMsg == 0) {
                            if (response instanceof CheckOldPhoneResp) {
                                CheckOldPhoneResp rsp = (CheckOldPhoneResp) response;
                                if (null != callback) {
                                    callback.onOldPhoneChecked(rsp.ret, rsp.ret == 0);
                                }
                            } else {
                                if (null != callback) {
                                    callback.onOldPhoneChecked(resultCode, false);
                                }
                            }
                        } else {
                            if (null != callback) {
                                callback.onOldPhoneChecked(resultCode, false);
                            }
                        }
                    }
                });
    }

    // 上报验证页卡信息
    public static void reportFailMessage(Context context, PersonInfo personInfo, final FailMessageCallback callback) {
        // personInfo must not be null, since its fields are read directly. The text fields are
        // copied unchanged and TimeState is sent empty.
        UpFailPMenMessageReq req = new UpFailPMenMessageReq();

        req.Name = personInfo.name;
        req.PhoneNum = personInfo.phoneNum;
        req.IdNum = personInfo.idNum;
        req.mobileInfo = DeviceInfoUtil.getMobileInfo();
        // Each photo becomes a data URI, or null when its path is empty, the file is missing or
        // the image cannot be decoded.
        req.PhotoDatePos = encodeBase64Photo(personInfo.photoDatePos);
        req.PhotoDateNeg = encodeBase64Photo(personInfo.photoDateNeg);
        req.TimeState = "";
        SharkNetworkManager.getInstance().sendRequest(7642, 0, req,
                new UpFailPMenMessageResp(), new ResponseCallback() {
                    @Override
                    public void onFinish(int seq, int cmd, int resultCode, int transMsg, JceStruct response) {
                        // This handler checks only resultCode, not transMsg. With resultCode 0 and
                        // a matching response, the callback gets the server's ret and msg. With a
                        // null or wrong-type response it gets transMsg and a null message.
                        // Otherwise it gets resultCode and null.
                        if (resultCode == 0) {
                            if (null != response && response instanceof UpFailPMenMessageResp) {
                                UpFailPMenMessageResp rsp = (UpFailPMenMessageResp) response;
                                if (null != callback) {
                                    callback.onFailMessageResult(rsp.ret, rsp.msg);
                                }
                            } else {
                                if (null != callback) {
                                    callback.onFailMessageResult(transMsg, null);
                                }
                            }
                        } else {
                            if (null != callback) {
                                callback.onFailMessageResult(resultCode, null);
                            }
                        }
                    }
                });
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds set, returns no bitmap and
     * only fills the image size into options. ImageUtils.getAlignedSampleSize turns that size into
     * inSampleSize, and the second pass decodes the downsampled bitmap, which is null if the file
     * cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String photoPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
        options.inSampleSize = ImageUtils.getAlignedSampleSize(options, -1, 640000);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(photoPath, options);
        return bitmap;
    }


    /**
     * Returns "data:image/jpeg;base64," followed by the Base64 of a quality-100 JPEG re-encoding
     * of the downsampled photo, so the source file format is not kept. Returns null for a null or
     * empty path, a missing file, or an image that fails to decode.
     */
    public static String encodeBase64Photo(String photoPath) {
        if (TextUtils.isEmpty(photoPath)) {
            return null;
        }
        File photo = new File(photoPath);
        if (!photo.exists()) {
            return null;
        }
        Bitmap myBitmap = decodeSampledBitmap(photoPath);

        ByteArrayOutputStream baos = null;
        byte[] photoBytes = null;
        if (null != myBitmap) {
            try {
                baos = new ByteArrayOutputStream();
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                photoBytes = baos.toByteArray();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != baos) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (null != photoBytes) {
            return "data:image/jpeg;base64," + Base64Util.encode(photoBytes);
        }
        return null;
    }
}
