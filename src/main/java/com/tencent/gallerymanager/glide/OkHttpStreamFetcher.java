/*
 * Fetches one remote image for Glide over OkHttp as an InputStream. The constructor resolves the
 * sign string for the URL once. loadData copies the URL's headers, adds the sign headers and
 * enqueues the call, so the result reaches Glide later on an OkHttp callback thread. onResponse
 * keeps the body and the byte stream in fields that cleanup closes, and cancel stops the stored
 * call. The IO-failure path waits for a NetworkChecker result before calling back, so its final
 * code can depend on the network state.
 */
package com.tencent.gallerymanager.glide;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.storage.TeaCrypto;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.cloud.CosSignManager;
import com.tencent.gallerymanager.glide.cache.MarkedErrorParser;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.netlog.RequestLog;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.transmitcore.network.NetCheckCallback;
import com.tencent.gallerymanager.transmitcore.network.NetStatus;
import com.tencent.gallerymanager.transmitcore.network.NetworkChecker;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import com.bumptech.glide.Priority;
import com.bumptech.glide.util.ContentLengthInputStream;

/**
 * Glide fetcher for remote images. It adds sign, SHA, request-type and sign-type headers. It
 * decrypts the body when CosSignManager has sign bytes for this URL, and reports every outcome to
 * BeaconReporter with a numeric code. Failures reach Glide as an Exception whose message is
 * MarkedErrorParser.MARKER followed by that code.
 */
public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    /**
     * Supplies the Call created in loadData.
     */
    private final Call.Factory callFactory;
    private final GlideUrl glideUrl;
    /**
     * Set only after a non-empty body has been read and, if needed, decrypted; cleanup closes it.
     */
    private InputStream stream;
    /**
     * Set as soon as any response arrives, so cleanup can close it on the success path and on
     * every failure path.
     */
    private ResponseBody responseBody;
    /**
     * volatile because cancel can read it from a different thread than the one where loadData
     * assigned it.
     */
    private volatile Call call;
    /**
     * Fixed at construction. Whether it is empty decides both whether the authorization header is
     * sent and which failure code onResponse derives.
     */
    private String requestSign;
    /**
     * Photo hash. When it is empty, neither the SHA header nor the request-type header is sent.
     */
    private String sha;
    /**
     * Combined with the URL and the size class to look up the sign string and sign bytes. The
     * values "0/0/0" and empty each select their own failure codes in onResponse.
     */
    private String sourceKey;
    /**
     * Size class, sent as the request-type header and used in both sign lookups.
     */
    private PhotoSignSet.PhotoSize imageType;

    /** A plain URL load (the URL loaders): no photo hash, the original size, no source key. */
    public OkHttpStreamFetcher(Call.Factory callFactory, GlideUrl url) {
        this(callFactory, url, "", PhotoSignSet.PhotoSize.ORIGIN, "");
    }

    /**
     * The sign string is looked up once here. The sign bytes used for decryption are looked up
     * again each time a response or a failure arrives.
     */
    public OkHttpStreamFetcher(Call.Factory callFactory, GlideUrl headerUrl, String sha, PhotoSignSet.PhotoSize photoSize, String sourceKey) {
        this.callFactory = callFactory;
        this.glideUrl = headerUrl;
        this.sha = sha;
        this.imageType = photoSize;
        this.sourceKey = sourceKey;
        this.requestSign = CosSignManager.getInstance().getSignString(headerUrl.toStringUrl(),
                sourceKey, photoSize);
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    /**
     * Glide calls this after the stream is consumed or the load fails. An IOException from closing
     * the stream is swallowed so that the body is still closed.
     */
    @Override
    public void cleanup() {
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        } catch (IOException ignored) {
        }
        if (this.responseBody != null) {
            this.responseBody.close();
        }
    }

    /**
     * Has effect only once loadData has created the call. A cancelled call's onFailure returns
     * early without calling back.
     */
    @Override
    public void cancel() {
        if (this.call != null) {
            this.call.cancel();
        }
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    /**
     * Builds the request, attaches the headers and enqueues it. It returns at once, and the
     * outcome arrives through callback from the OkHttp callback below.
     */
    @Override
    public void loadData(Priority priority
            , final DataCallback<? super InputStream> callback) {
        Request.Builder builder = new Request.Builder().url(this.glideUrl.toStringUrl());
        // Headers carried by the GlideUrl are copied before the sign-related headers are added.
        for (Map.Entry<String, String> entry : this.glideUrl.getHeaders().entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        String logMessage = "loadData sha = " + sha;
        // 添加授权头部
        if (requestSign != null) {
            builder.addHeader(SignRetryInterceptor.HEADER_AUTHORIZATION, requestSign);
        }
        // The SHA and request-type headers travel together. For example, sha "" sends neither,
        // while any non-empty sha also sends imageType.toInt().
        if (!TextUtils.isEmpty(sha)) {
            // 添加SHA头部
            builder.addHeader(SignRetryInterceptor.HEADER_SHA, sha);
            // 添加请求类型头部
            builder.addHeader(SignRetryInterceptor.HEADER_REQUEST_TYPE,
                    String.valueOf(imageType.toInt()));
        }
        // 添加签名类型头部
        builder.addHeader(SignRetryInterceptor.HEADER_SIGN_TYPE, String.valueOf(sourceKey));

        Request request = builder.build();
        // Kept in the volatile field so that cancel can reach it.
        this.call = this.callFactory.newCall(request);
        this.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException iOException) {
                // A cancelled load stops here: nothing is reported or logged and Glide's callback
                // is not invoked.
                if (call.isCanceled()) return;
                // Looked up only so the report can say whether decryption would have applied.
                byte[] signBytes = CosSignManager.getInstance().getSignBytes(glideUrl.toStringUrl(),
                        sourceKey, imageType);
                // Code selection: 7 for a general IOException, 14 for SocketTimeoutException, 15
                // for UnknownHostException and 16 for a null exception. For example, a DNS failure
                // gives 15 before adjustment.
                int retCode = 7;
                if (iOException != null) {
                    if (iOException instanceof SocketTimeoutException) {
                        // 请求超时
                        retCode = 14;
                    } else if (iOException instanceof UnknownHostException) {
                        // 网络不可用
                        retCode = 15;
                    }
                } else {
                    // 异常为空
                    retCode = 16;
                }
                // The three booleans report whether a SHA, a sign string and sign bytes are
                // present, in the same order as every other report in this class.
                BeaconReporter.reportPhotoSafe(1, !TextUtils.isEmpty(sha),
                        !TextUtils.isEmpty(requestSign),
                        signBytes != null && signBytes.length > 0, retCode);

                // Copied to a final local so that the anonymous callback can read it.
                final int finalCode = retCode;
                // Glide hears of the failure only inside this callback, once the network check
                // finishes.
                NetworkChecker.getInstance().check(new NetCheckCallback() {
                    @Override
                    public void onResult(NetStatus nState, String retMsg) {
                        // The network state may replace the code. The adjusted value goes both to
                        // Glide and to the request log.
                        int retCode = BackupConverter.adjustRetCode(finalCode, nState);
                        String detectMessage = "NetworkChecker onDetectFinish  nState:"
                                + nState + "  retMsg:" + retMsg;
                        if (callback != null) {
                            callback.onLoadFailed(
                                    new Exception(MarkedErrorParser.MARKER
                                            + retCode));
                        }

                        // 异常信息不为空时，附带设备与网络信息上报
                        if (iOException != null
                                && !TextUtils.isEmpty(iOException.getMessage())) {
                            // Builds a device summary joined with underscores: SIM operator, login
                            // account, stored home value, network type ordinal and the message.
                            StringBuilder sb = new StringBuilder();
                            // Spaces become underscores, so the whole summary contains no spaces.
                            String exMsg = iOException.getMessage().replace(" ", "_");
                            // getSystemService may return null, hence the check before the SIM
                            // operator is read.
                            TelephonyManager mgr = (TelephonyManager) AppContextHolder
                                    .appContext.getSystemService(
                                            Context.TELEPHONY_SERVICE);
                            if (mgr != null) {
                                sb.append("Sim:" + mgr.getSimOperator());
                            }

                            String account = AccountInfoManager.getInstance().getLoginAccount();
                            if (account != null) {
                                sb.append("_Account:" + account);
                            }

                            // Defaults to an empty string, so an unset value still appends
                            // "_Home:" with nothing after it.
                            String homeId = PrefStore.getInstance().getString("H_CR_ING", "");
                            if (homeId != null) {
                                sb.append("_Home:" + homeId);
                            }

                            // Appends the ordinal of the network type enum, not its name.
                            sb.append("_NetType:" + NetworkUtils.getNetType(AppContextHolder
                                    .appContext).ordinal());

                            sb.append("_Msg:" + exMsg);

                            // This log carries the device summary in the argument position that
                            // otherwise holds requestSign.
                            RequestLog.logRequestError(retCode, sha,
                                    glideUrl.toStringUrl(), sb.toString(), 1, sourceKey);
                        } else {
                            // 上报请求日志
                            RequestLog.logRequestError(retCode, sha,
                                    glideUrl.toStringUrl(), requestSign, 1, sourceKey);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stored before any branching so that cleanup closes it whichever path is taken.
                responseBody = response.body();
                // A 2xx status can still become a failure if the error-number header is set.
                if (response.isSuccessful()) {
                    // A non-empty value of this header marks the load as failed even with a 2xx
                    // status.
                    String headerStatus = response.header(SignRetryInterceptor.HEADER_ERR_NO);
                    if (!TextUtils.isEmpty(headerStatus)) { // 头部有异常
                        int retCode = 0;
                        // Retry code A or D: reports code 2 and derives the failure code from the
                        // sign and key state.
                        if (SignRetryInterceptor.ERROR_CODE_RETRY_A.equals(headerStatus)
                                || SignRetryInterceptor.ERROR_CODE_RETRY_D.equals(headerStatus)) {
                            BeaconReporter.reportPhotoSafe(1, !TextUtils.isEmpty(sha),
                                    !TextUtils.isEmpty(requestSign), false, 2);

                            if (callback != null) {
                                // Derivation when there is no sign: CosSignManager's error code if
                                // it is non-zero, otherwise 13 for key "0/0/0", 9 for any other
                                // key and 12 for an empty key. With a sign: 10 for an empty key,
                                // 11 for "0/0/0", and otherwise ERROR_CODE_RETRY_A read as an
                                // integer. For example, no sign, manager code 0 and key "0/0/0"
                                // give 13.
                                if (TextUtils.isEmpty(headerStatus)) {
                                    retCode = 2;
                                } else {
                                    if (TextUtils.isEmpty(requestSign)) {
                                        if (CosSignManager.getInstance().getErrorCode() != 0) {
                                            retCode = CosSignManager.getInstance().getErrorCode();
                                        } else {
                                            if (!TextUtils.isEmpty(sourceKey)) {
                                                retCode = "0/0/0".equals(sourceKey) ? 13 : 9;
                                            } else {
                                                retCode = 12;
                                            }
                                        }
                                    } else {
                                        if (TextUtils.isEmpty(sourceKey)) {
                                            retCode = 10;
                                        } else {
                                            retCode = "0/0/0".equals(sourceKey) ? 11 :
                                                    Integer.valueOf(SignRetryInterceptor.ERROR_CODE_RETRY_A);
                                        }
                                    }
                                }

                                // The failure goes to Glide before the log entry is written; the
                                // log's first argument 1 marks this branch.
                                callback.onLoadFailed(
                                        new Exception(MarkedErrorParser.MARKER
                                                + retCode));

                                // 上报请求日志
                                RequestLog.logRequest(1, retCode, sha, glideUrl.toStringUrl(),
                                        requestSign, 1, sourceKey);
                            }
                        } else if (SignRetryInterceptor.ERROR_CODE_RETRY_B.equals(headerStatus)) {
                            // Retry code B follows the same derivation, but it reports code 1,
                            // falls back to ERROR_CODE_RETRY_B and logs with first argument 2.
                            BeaconReporter.reportPhotoSafe(1, !TextUtils.isEmpty(sha),
                                    !TextUtils.isEmpty(requestSign), false, 1);

                            if (callback != null) {
                                if (TextUtils.isEmpty(headerStatus)) {
                                    retCode = 1;
                                } else {
                                    if (TextUtils.isEmpty(requestSign)) {
                                        if (CosSignManager.getInstance().getErrorCode() != 0) {
                                            retCode = CosSignManager.getInstance().getErrorCode();
                                        } else {
                                            if (!TextUtils.isEmpty(sourceKey)) {
                                                retCode = "0/0/0".equals(sourceKey) ? 13 : 9;
                                            } else {
                                                retCode = 12;
                                            }
                                        }
                                    } else {
                                        if (TextUtils.isEmpty(sourceKey)) {
                                            retCode = 10;
                                        } else {
                                            retCode = "0/0/0".equals(sourceKey) ? 11 :
                                                    Integer.parseInt(SignRetryInterceptor.ERROR_CODE_RETRY_B);
                                        }
                                    }
                                }

                                callback.onLoadFailed(
                                        new Exception(MarkedErrorParser.MARKER
                                                + retCode));

                                // 上报请求日志
                                RequestLog.logRequest(2, retCode, sha, glideUrl.toStringUrl(),
                                        requestSign, 1, sourceKey);
                            }
                        } else {
                            // Any other header value becomes the code itself, so a header of "42"
                            // fails with MARKER followed by "42".
                            callback.onLoadFailed(new Exception(MarkedErrorParser.MARKER
                                    + headerStatus));
                        }
                    } else {
                        // The header is empty, so the body is the image. It is decrypted when sign
                        // bytes exist.
                        byte[] bytes;
                        // Non-empty sign bytes serve as the decryption key; otherwise the body is
                        // used as received.
                        byte[] signBytes = CosSignManager.getInstance().getSignBytes(
                                glideUrl.toStringUrl(), sourceKey, imageType);
                        // 签名有效，使用解密
                        if (signBytes != null && signBytes.length > 0) {
                            // 获取未解密字节
                            byte[] origBytes = responseBody.bytes();
                            // 数组为空
                            if (origBytes.length == 0) {
                                // Empty encrypted body: reports code 3. headerStatus is empty on
                                // this path, so Glide gets MARKER followed by "3".
                                BeaconReporter.reportPhotoSafe(1, !TextUtils.isEmpty(sha),
                                        !TextUtils.isEmpty(requestSign), true, 3);
                                if (callback != null) {
                                    if (TextUtils.isEmpty(headerStatus)) {
                                        callback.onLoadFailed(
                                                new Exception(MarkedErrorParser.MARKER + "3"));
                                    } else {
                                        callback.onLoadFailed(new Exception(MarkedErrorParser.MARKER + headerStatus));
                                    }
                                }
                                // Returning here skips stream creation, so stream stays null.
                                return;
                            }

                            // 使用原始sign解密
                            bytes = TeaCrypto.decryptWithKey(origBytes, signBytes);
                            // 解密结果为空
                            if (bytes == null || bytes.length == 0) {
                                // Decryption gave null or no bytes: reports code 4 and fails with
                                // code 4.
                                BeaconReporter.reportPhotoSafe(1, !TextUtils.isEmpty(sha),
                                        !TextUtils.isEmpty(requestSign), true, 4);
                                if (callback != null) {
                                    if (TextUtils.isEmpty(headerStatus)) {
                                        callback.onLoadFailed(
                                                new Exception(MarkedErrorParser.MARKER + "4"));
                                    } else {
                                        callback.onLoadFailed(new Exception(MarkedErrorParser.MARKER + headerStatus));
                                    }
                                }
                                return;
                            }
                        } else {
                            // Path without decryption. An empty body reports code 5 with the
                            // sign-bytes flag false.
                            bytes = responseBody.bytes();
                            // 签名无效，不需要解密，但需判断数据长度是否为0
                            if (bytes == null || bytes.length == 0) {
                                // 不需要解密，数据长度为0
                                BeaconReporter.reportPhotoSafe(1, !TextUtils.isEmpty(sha),
                                        !TextUtils.isEmpty(requestSign), false, 5);
                                if (callback != null) {
                                    if (TextUtils.isEmpty(headerStatus)) {
                                        callback.onLoadFailed(
                                                new Exception(MarkedErrorParser.MARKER + "5"));
                                    } else {
                                        callback.onLoadFailed(new Exception(MarkedErrorParser.MARKER + headerStatus));
                                    }
                                }
                                return;
                            }
                        }

                        // The whole image is already in memory. ContentLengthInputStream passes
                        // its exact length on to Glide.
                        try {
                            // Stored in the field so that cleanup closes it once Glide is done.
                            stream = ContentLengthInputStream.obtain(new ByteArrayInputStream(bytes), bytes.length);
                            if (callback != null) {
                                callback.onDataReady(OkHttpStreamFetcher.this.stream);
                            }
                            // Success is reported only after onDataReady returns, with the
                            // sign-bytes flag set when the body was decrypted.
                            BeaconReporter.reportPhotoSafe(1, !TextUtils.isEmpty(sha),
                                    !TextUtils.isEmpty(requestSign),
                                    signBytes != null && signBytes.length > 0, 0);
                        } catch (Exception e) {
                            // Any exception in the try block, including one thrown from
                            // onDataReady, clears stream, reports code 6 and fails with code 6.
                            e.printStackTrace();
                            stream = null;
                            BeaconReporter.reportPhotoSafe(1, !TextUtils.isEmpty(sha),
                                    !TextUtils.isEmpty(requestSign),
                                    signBytes != null && signBytes.length > 0, 6);
                            if (callback != null) {
                                if (TextUtils.isEmpty(headerStatus)) {
                                    callback.onLoadFailed(
                                            new Exception(MarkedErrorParser.MARKER + "6"));
                                } else {
                                    callback.onLoadFailed(new Exception(MarkedErrorParser.MARKER
                                            + headerStatus));
                                }
                            }
                        }
                    }
                } else {
                    // A 403 fails with code 403, whatever its body. Any other non-2xx status
                    // fails with its HTTP status as the
                    // code, e.g. PREFIX + 404.
                    if (response.code() == 403) {
                        // Makes the 403 failure go out once: inside the try when the JSON body has
                        // a non-empty errorcode, otherwise after it. Both cases use code 403.
                        boolean notified = false;
                        try {
                            // Reads and consumes the whole body. A body that is not JSON throws in
                            // the JSONObject constructor and is caught below.
                            String responseResult = responseBody.string();
                            if (!TextUtils.isEmpty(responseResult)) {
                                JSONObject obj = new JSONObject(responseResult);
                                String errorCode = obj
                                        .optString("errorcode");
                                if (!TextUtils.isEmpty(errorCode)) {
                                    notified = true;
                                    if (callback != null) {
                                        callback.onLoadFailed(
                                                new Exception(MarkedErrorParser.MARKER
                                                        + response.code()));
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!notified && callback != null) {
                            callback.onLoadFailed(new Exception(MarkedErrorParser.MARKER
                                    + response.code()));
                        }
                    } else {
                        // Neither this branch nor the 403 branch reports to BeaconReporter or
                        // writes a request log; only Glide is told.
                        callback.onLoadFailed(new Exception(MarkedErrorParser.MARKER
                                + response.code()));
                    }
                }
            }
        });
    }
}
