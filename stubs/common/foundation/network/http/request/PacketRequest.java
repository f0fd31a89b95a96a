// Stand-in for the maker's HTTP library: a request posting a byte packet to a host or URL.
package common.foundation.network.http.request;

import common.foundation.network.config.CommonConfig;

public interface PacketRequest extends HttpRequestBuilder {
    void setPayload(byte[] payload);

    void setBody(byte[] body);

    void setHost(String host);

    void setConfig(CommonConfig config);

    CommonConfig getConfig();
}
