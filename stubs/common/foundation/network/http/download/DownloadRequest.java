// Stand-in for the maker's HTTP library: one built request, run through OkHttp synchronously or queued.
package common.foundation.network.http.download;

import common.foundation.network.http.HttpClient;
import common.foundation.network.http.callback.FileDownloadCallback;
import common.foundation.network.http.callback.ResponseCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class DownloadRequest {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final Request request;
    private final int id = IDS.incrementAndGet();
    private long timeoutMs;
    private long connectTimeoutMs;
    private long readTimeoutMs;
    private volatile Call call;
    private volatile boolean canceled;

    public DownloadRequest(Request request, long timeoutMs) {
        this.request = request;
        this.timeoutMs = timeoutMs;
    }

    public void setTimeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void setConnectTimeout(long timeoutMs) {
        this.connectTimeoutMs = timeoutMs;
    }

    public void setReadTimeout(long timeoutMs) {
        this.readTimeoutMs = timeoutMs;
    }

    public Call toCall() {
        return newCall(HttpClient.getInstance().getOkHttpClient(), request);
    }

    public Response execute() throws IOException {
        return toCall().execute();
    }

    public void execute(OkHttpClient client, FileDownloadCallback callback) {
        Call c = newCall(client, request);
        callback.attach(c);
        Response response;
        try {
            response = c.execute();
        } catch (IOException e) {
            callback.fail(c, e, id);
            return;
        }
        callback.deliver(c, response, id);
    }

    public void enqueue(final FileDownloadCallback callback) {
        Call c = toCall();
        callback.attach(c);
        c.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.fail(call, e, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callback.deliver(call, response, id);
            }
        });
    }

    /** Runs the request on this thread; a request body reports its upload progress to the callback. */
    public void execute(final ResponseCallback callback) {
        Request r = request;
        if (r.body() != null) {
            r = r.newBuilder().method(r.method(), new ProgressBody(r.body(), callback)).build();
        }
        Call c = newCall(HttpClient.getInstance().getOkHttpClient(), r);
        try (Response response = c.execute()) {
            callback.onResponse(callback.parseNetworkResponse(response, id), id);
        } catch (IOException e) {
            callback.onError(c, e, id, FileDownloadCallback.ERROR_NETWORK);
        } catch (Exception e) {
            callback.onError(c, e, id, FileDownloadCallback.ERROR_WRITE);
        }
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

    private Call newCall(OkHttpClient client, Request r) {
        if (timeoutMs > 0) {
            client = client.newBuilder()
                    .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .build();
        }
        if (connectTimeoutMs > 0 || readTimeoutMs > 0) {
            OkHttpClient.Builder b = client.newBuilder();
            if (connectTimeoutMs > 0) {
                b.connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS);
            }
            if (readTimeoutMs > 0) {
                b.readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS);
            }
            client = b.build();
        }
        Call c = client.newCall(r);
        call = c;
        if (canceled) {
            c.cancel();
        }
        return c;
    }

    private final class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final ResponseCallback callback;

        ProgressBody(RequestBody body, ResponseCallback callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    callback.inProgress(total > 0 ? (float) written / total : 0f, total, total - written, id);
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
