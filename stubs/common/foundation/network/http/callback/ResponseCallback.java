// Stand-in for the maker's HTTP library: result callback of a request run through DownloadRequest.execute.
package common.foundation.network.http.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class ResponseCallback {
    public abstract Object parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onResponse(Object response, int id);

    public abstract void onError(Call call, Exception e, int id, int errorCode);

    /** Upload progress: fraction sent, total bytes, bytes still to send. */
    public void inProgress(float progress, long total, long left, int id) {
    }
}
