// Stand-in for the maker's HTTP library: a plain GET builder.
package common.foundation.network.http.builder;

import common.foundation.network.http.request.HttpRequestBuilder;

public interface GetRequestBuilder extends HttpRequestBuilder {
}
