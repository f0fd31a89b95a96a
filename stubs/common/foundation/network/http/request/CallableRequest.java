// Stand-in for the maker's HTTP library: a builder whose request can be handed out as an OkHttp call.
package common.foundation.network.http.request;

import okhttp3.Call;

public interface CallableRequest extends HttpRequestBuilder {
    Call toCall();
}
