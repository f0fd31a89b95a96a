// Stand-in for the COS SDK's COSXMLUploadTask: uploads one file in chunks on a worker thread, with pause, resume and cancel.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.common.ClientErrorCode;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Protocol with the storage server: PUT {url}?offset=N appends one chunk (the server answers the
 * new size, or 409 when N is not where the object ends), GET {url}?size gives the size stored so
 * far (a resumed transfer goes on from there), POST {url}?complete=TOTAL closes the object.
 */
public class COSXMLUploadTask {
    private final CosXmlService service;
    private final TransferConfig config;
    private final CosXmlRequest request;
    private final String srcPath;
    private volatile CosXmlProgressListener progressListener;
    private volatile CosXmlResultListener resultListener;
    private volatile TransferStateListener stateListener;
    private volatile TransferState state = TransferState.WAITING;
    private volatile boolean stopRequested;
    private Thread worker;

    COSXMLUploadTask(CosXmlService service, TransferConfig config, String bucket, String cosPath, String srcPath) {
        this.service = service;
        this.config = config;
        this.request = new CosXmlRequest(bucket, cosPath);
        this.srcPath = srcPath;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        this.progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        this.resultListener = listener;
    }

    public void setTransferStateListener(TransferStateListener listener) {
        this.stateListener = listener;
        listener.onStateChanged(state);
    }

    synchronized void start() {
        stopRequested = false;
        worker = new Thread(this::runUpload, "cos-upload");
        worker.setDaemon(true);
        worker.start();
    }

    /** True when a running transfer was paused; it can then be resumed. */
    public synchronized boolean pauseSafely() {
        if (state != TransferState.WAITING && state != TransferState.IN_PROGRESS
                && state != TransferState.RESUMED_WAITING) {
            return false;
        }
        stopRequested = true;
        setState(TransferState.PAUSED);
        return true;
    }

    public synchronized void resume() {
        if (state != TransferState.PAUSED && state != TransferState.FAILED) {
            return;
        }
        setState(TransferState.RESUMED_WAITING);
        start();
    }

    public synchronized void cancel() {
        if (state == TransferState.COMPLETED || state == TransferState.CANCELED) {
            return;
        }
        stopRequested = true;
        setState(TransferState.CANCELED);
        CosXmlResultListener listener = resultListener;
        if (listener != null) {
            listener.onFail(request, new CosXmlClientException(ClientErrorCode.USER_CANCELLED.getCode(), "cancelled"), null);
        }
    }

    private void setState(TransferState newState) {
        state = newState;
        TransferStateListener listener = stateListener;
        if (listener != null) {
            listener.onStateChanged(newState);
        }
    }

    private void runUpload() {
        try {
            File file = new File(srcPath);
            if (!file.isFile()) {
                throw new CosXmlClientException(ClientErrorCode.INVALID_ARGUMENT.getCode(), "no file " + srcPath);
            }
            String url = service.getAccessUrl(request.bucket, request.cosPath);
            long total = file.length();
            long offset = storedSize(url);
            if (stopRequested) {
                return;
            }
            setState(TransferState.IN_PROGRESS);
            byte[] chunk = new byte[config.chunkSize];
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                while (offset < total) {
                    if (stopRequested) {
                        return;
                    }
                    in.seek(offset);
                    int n = in.read(chunk, 0, (int) Math.min(chunk.length, total - offset));
                    if (n <= 0) {
                        throw new IOException("short read at " + offset);
                    }
                    service.execute("PUT", url + "?offset=" + offset, chunk, n);
                    offset += n;
                    CosXmlProgressListener listener = progressListener;
                    if (listener != null) {
                        listener.onProgress(offset, total);
                    }
                }
            }
            if (stopRequested) {
                return;
            }
            service.execute("POST", url + "?complete=" + total, null, 0);
            CosXmlResult result = new COSXMLUploadTaskResult();
            result.httpCode = 200;
            result.httpMessage = "OK";
            result.accessUrl = url;
            synchronized (this) {
                if (stopRequested) {
                    return;
                }
                setState(TransferState.COMPLETED);
            }
            CosXmlResultListener listener = resultListener;
            if (listener != null) {
                listener.onSuccess(request, result);
            }
        } catch (CosXmlClientException e) {
            fail(e, null);
        } catch (CosXmlServiceException e) {
            fail(null, e);
        } catch (IOException e) {
            fail(new CosXmlClientException(ClientErrorCode.IO_ERROR.getCode(), e), null);
        }
    }

    private long storedSize(String url) {
        try {
            return Long.parseLong(service.execute("GET", url + "?size", null, 0).string().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private void fail(CosXmlClientException clientException, CosXmlServiceException serviceException) {
        synchronized (this) {
            if (stopRequested) {
                return;
            }
            setState(TransferState.FAILED);
        }
        CosXmlResultListener listener = resultListener;
        if (listener != null) {
            listener.onFail(request, clientException, serviceException);
        }
    }

    /** The result a finished upload hands to its listener. */
    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }
}
