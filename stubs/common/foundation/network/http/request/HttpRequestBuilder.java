// Stand-in for the maker's HTTP library: the request builder every factory in HttpClient returns.
package common.foundation.network.http.request;

import common.foundation.network.http.download.DownloadRequest;

public interface HttpRequestBuilder {
    HttpRequestBuilder url(String url);

    void setUrl(String url);

    HttpRequestBuilder header(String name, String value);

    HttpRequestBuilder addHeader(String name, String value);

    HttpRequestBuilder addParams(String name, String value);

    HttpRequestBuilder tag(Object tag);

    DownloadRequest build();
}
