/*
 * OkHttp interceptor that strips two internal headers before sending a request. When the server
 * reports one of three listed error codes, it re-signs the Authorization header through
 * CosSignManager and resends the request, for up to three attempts spaced one second apart. The
 * error code comes from the X-ErrNo header of a successful response or from the errorcode field of
 * a 403 JSON body. The sha and request_type headers select which PhotoSignSet entry supplies the
 * new sign, and resolveSignType may swap a default sign type for one stored with that sha's cloud
 * images. When the re-signed photo is locked, its encrypt key is attached to the returned response
 * as a Base64 decrypt_key header.
 */
package com.tencent.gallerymanager.glide;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.cloud.CosSignManager;
import com.tencent.gallerymanager.condition.ProcessName;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.model.SignedPhoto;
import com.tencent.gallerymanager.netlog.RequestLog;
import com.tencent.gallerymanager.cache.database.CloudImageDao;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.Base64Util;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class SignRetryInterceptor implements Interceptor {
    public static String HEADER_SHA = "sha";
    public static String HEADER_REQUEST_TYPE = "request_type";
    public static String HEADER_AUTHORIZATION = "Authorization";
    public static String HEADER_DECRYPT_KEY = "decrypt_key";
    public static String HEADER_SIGN_TYPE = "sign_type";
    public static String HEADER_ERR_NO = "X-ErrNo";

    public static String ERROR_CODE_RETRY_A = "-46618";
    public static String ERROR_CODE_RETRY_B = "-46619";
    public static String ERROR_CODE_RETRY_C = "-46628";
    public static String ERROR_CODE_RETRY_D = "-46661";
    /**
     * Fixed per instance: the sign-type lookup in the local database runs only when the
     * interceptor was built in the main process.
     */
    private boolean signEnabled = false;

    public SignRetryInterceptor() {
        signEnabled = ProcessName.isCurrentMainProcess(AppManager.getInstance().application);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String sha = request.header(HEADER_SHA);
        String signType = request.header(HEADER_SIGN_TYPE);
        PhotoSignSet.PhotoSize photoSize = null;
        // request_type is read only when a sha header is present; without sha, photoSize stays
        // null and is passed as null to recomputeSign, getSign and getSignInfo.
        if (sha != null) {
            String photoSizeInt = request.header(HEADER_REQUEST_TYPE);
            photoSize = PhotoSignSet.PhotoSize.toValue(Integer.valueOf(photoSizeInt));
        }

        // builderOut is kept and reused by both retry loops, so every retried request is also
        // built without the sha and request_type headers.
        Request.Builder builderOut = request.newBuilder();
        builderOut.removeHeader(HEADER_SHA);
        builderOut.removeHeader(HEADER_REQUEST_TYPE);
        Request finalRequest = builderOut.build();
        Response response = chain.proceed(finalRequest);

        // A 2xx response can still carry a retryable failure in X-ErrNo; any status other than 2xx
        // or 403 is returned as it is.
        if (response.isSuccessful()) {
            String xErrNo = response.header(HEADER_ERR_NO);
            String errLog = "xErrNo: " + xErrNo;
            // Re-sign and retry up to three times for the listed error codes
            if (ERROR_CODE_RETRY_A.equals(xErrNo) || ERROR_CODE_RETRY_D.equals(xErrNo) || ERROR_CODE_RETRY_B.equals(xErrNo)) {
                for (int i = 0; i < 3; i++) {
                    // The first retry goes out immediately, and retries two and three each block
                    // the calling thread for one second; an interrupt is only printed and the
                    // attempt continues.
                    if (i > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The Authorization value of the last request sent goes to recomputeSign
                    // together with the url and sign type; on the first pass this is the caller's
                    // header.
                    String authorization = finalRequest.header(HEADER_AUTHORIZATION);
                    signType = resolveSignType(signType, sha, authorization, finalRequest.url().toString());
                    PhotoSignSet photoSignSet = CosSignManager.getInstance().recomputeSign(finalRequest.url().toString(), signType, sha, authorization, photoSize);
                    // When no sign set comes back, the same request is resent unchanged; a null
                    // sign becomes an empty header value rather than removing the header.
                    if (photoSignSet != null) {
                        String sign = photoSignSet.getSign(photoSize);
                        if (sign == null)
                            sign = "";
                        builderOut.removeHeader(HEADER_AUTHORIZATION);
                        builderOut.addHeader(HEADER_AUTHORIZATION, sign);
                        finalRequest = builderOut.build();
                    }
                    // Closes the previous response to release its connection before the request is
                    // sent again.
                    response.close();
                    response = chain.proceed(finalRequest);
                    // The loop ends only on a 2xx status that carries none of the three retry
                    // codes; after the third failure, the last response falls through to the final
                    // return.
                    if (response.isSuccessful()) {
                        String elementX = response.header(HEADER_ERR_NO);
                        if (!ERROR_CODE_RETRY_A.equals(elementX) && !ERROR_CODE_RETRY_D.equals(elementX) && !ERROR_CODE_RETRY_B.equals(elementX)) {
                            if (photoSignSet != null) {
                                Response.Builder builderIn = response.newBuilder();
                                SignedPhoto signInfo = photoSignSet.getSignInfo(photoSize);
                                // The decrypt key is added only for a locked photo whose sign info
                                // has an encrypt key.
                                if (signInfo != null && signInfo.locked && signInfo.signInfo != null && signInfo.signInfo.encryptKey != null) {
                                    builderIn.addHeader(HEADER_DECRYPT_KEY, Base64Util.encode(signInfo.signInfo.encryptKey));
                                    response = builderIn.build();
                                }
                            }
                            return response;
                        }
                    }
                }
            }
        } else if (response.code() == 403) {
            try {
                String responseJson = response.body().string();
                JSONObject jsonObject = new JSONObject(responseJson);
                String errorCode = jsonObject.getString("errorcode");
                if (ERROR_CODE_RETRY_A.equals(errorCode) || ERROR_CODE_RETRY_D.equals(errorCode) || ERROR_CODE_RETRY_B.equals(errorCode)) {
                    for (int i = 0; i < 3; i++) {
                        if (i > 0) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Here any 2xx status counts as success without rechecking the error code,
                        // and an exception while re-signing or sending stops further retries.
                        try {
                            String authorization = finalRequest.header(HEADER_AUTHORIZATION);
                            signType = resolveSignType(signType, sha, authorization, finalRequest.url().toString());
                            PhotoSignSet photoSignSet = CosSignManager.getInstance().recomputeSign(finalRequest.url().toString(), signType, sha, authorization, photoSize);
                            if (photoSignSet != null) {
                                String sign = photoSignSet.getSign(photoSize);
                                if (sign == null)
                                    sign = "";
                                builderOut.removeHeader(HEADER_AUTHORIZATION).addHeader(HEADER_AUTHORIZATION, sign);
                                finalRequest = builderOut.build();
                            }
                            response.close();
                            response = chain.proceed(finalRequest);
                            if (response.isSuccessful()) {
                                if (photoSignSet != null) {
                                    Response.Builder builderIn = response.newBuilder();
                                    SignedPhoto signInfo = photoSignSet.getSignInfo(photoSize);
                                    if (signInfo != null && signInfo.locked && signInfo.signInfo != null && signInfo.signInfo.encryptKey != null) {
                                        builderIn.addHeader(HEADER_DECRYPT_KEY, Base64Util.encode(signInfo.signInfo.encryptKey));
                                        response = builderIn.build();
                                    }
                                }
                                return response;
                            }
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return response;
    }

    // Replaces a default "0/0/0" sign type with the first other sign type known for the sha
    private String resolveSignType(String signType, String sha, String authorization, String url) {
        // Skipped outside the main process. The lookup uses the image table of the logged-in
        // account, and the swap is logged before signType is overwritten, so the log records the
        // old value. Because intercept stores the result back into signType, later retries skip
        // the lookup once a replacement is found.
        if (signEnabled && "0/0/0".equalsIgnoreCase(signType)) {
            ArrayList<CloudImageInfo> imagesList = CloudImageDao.getInstance(AppManager.getInstance().application,
                    AccountInfoManager.getInstance().getLoginAccount()).getImagesBySha(sha);
            if (imagesList != null && imagesList.size() > 0) {
                for (CloudImageInfo cloudImageInfo : imagesList) {
                    String tempSignType = CosDMConfig.getSignType(cloudImageInfo);
                    if (!tempSignType.equalsIgnoreCase("0/0/0")) {
                        RequestLog.logRequest(6, 667, sha, url, authorization, 1, signType);
                        signType = tempSignType;
                        break;
                    }
                }
            }
        }
        return signType;
    }
}
