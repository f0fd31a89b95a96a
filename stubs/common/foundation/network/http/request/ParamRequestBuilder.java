// Stand-in for the maker's HTTP library: a builder taking name/value parameters.
package common.foundation.network.http.request;

public interface ParamRequestBuilder extends HttpRequestBuilder {
    ParamRequestBuilder addParam(String name, String value);
}
