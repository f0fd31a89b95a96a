// Stand-in for the maker's HTTP library: writes a response body into dir/name and reports progress.
package common.foundation.network.http.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileDownloadCallback {
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_WRITE = 2;
    public static final int ERROR_NO_SPACE = 6;

    private final String dir;
    private final String name;
    private volatile boolean canceled;
    private volatile Call call;
    private DownloadCallback finishCallback;
    private long totalLength = -1L;
    private long startPosition;

    public FileDownloadCallback(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    public String getFilePath() {
        return new File(dir, name).getAbsolutePath();
    }

    public void onProgress(float progress, long current, long total, int id) {
    }

    /** Called with every response, after a successful body has been written to the file. */
    public void onResponse(Response response, int id) {
        if (response != null && response.isSuccessful()) {
            onSuccess(response, id);
        }
    }

    public void onSuccess(Response response, int id) {
    }

    public void onFailure(Call call, Exception e, int errorCode, int id) {
        onError(call, e, errorCode, id);
    }

    public void onError(Call call, Exception e, int errorCode, int id) {
    }

    public void cancel() {
        canceled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCallback(DownloadCallback callback) {
        this.finishCallback = callback;
    }

    public void setFinishCallback(DownloadCallback callback) {
        this.finishCallback = callback;
    }

    /** Length to report when the server sends none. */
    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    /** Bytes already in the file; the body is appended after them (for a ranged request). */
    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public void attach(Call call) {
        this.call = call;
        if (canceled) {
            call.cancel();
        }
    }

    public void deliver(Call call, Response response, int id) {
        this.call = call;
        try {
            if (response.isSuccessful() && !canceled) {
                if (!write(call, response, id)) {
                    return;
                }
            }
            if (!canceled) {
                onResponse(response, id);
            }
        } finally {
            response.close();
            finish();
        }
    }

    public void fail(Call call, IOException e, int id) {
        this.call = call;
        try {
            onFailure(call, e, ERROR_NETWORK, id);
        } finally {
            finish();
        }
    }

    private boolean write(Call call, Response response, int id) {
        ResponseBody body = response.body();
        long length = body == null ? -1L : body.contentLength();
        long total = length >= 0 ? startPosition + length : totalLength;
        File file = new File(dir, name);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (length > 0 && parent != null && parent.getUsableSpace() < length) {
            onFailure(call, new IOException("not enough space for " + length + " bytes"), ERROR_NO_SPACE, id);
            return false;
        }
        long current = startPosition;
        try (InputStream in = body == null ? null : body.byteStream();
             OutputStream out = new FileOutputStream(file, startPosition > 0)) {
            if (in != null) {
                byte[] buffer = new byte[8192];
                int n;
                while (!canceled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    onProgress(total > 0 ? (float) current / total : 0f, current, total, id);
                }
            }
            out.flush();
        } catch (IOException e) {
            if (!canceled) {
                onFailure(call, e, call.isCanceled() ? ERROR_NETWORK : ERROR_WRITE, id);
            }
            return false;
        }
        return !canceled;
    }

    private void finish() {
        DownloadCallback callback = finishCallback;
        if (callback != null) {
            callback.onFinish();
        }
    }
}
