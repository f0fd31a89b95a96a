// Stand-in for the maker's HTTP library: told once a file download has ended, whatever the outcome.
package common.foundation.network.http.callback;

public interface DownloadCallback {
    void onFinish();
}
