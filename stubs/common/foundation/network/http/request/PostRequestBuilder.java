// Stand-in for the maker's HTTP library: a POST builder with a text body and a config.
package common.foundation.network.http.request;

import common.foundation.network.config.CommonConfig;

public interface PostRequestBuilder extends HttpRequestBuilder {
    PostRequestBuilder body(String body);

    PostRequestBuilder config(CommonConfig config);
}
