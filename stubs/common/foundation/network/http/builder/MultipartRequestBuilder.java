// Stand-in for the maker's HTTP library: a multipart upload builder.
package common.foundation.network.http.builder;

import common.foundation.network.http.request.HttpRequestBuilder;

import java.io.File;

public interface MultipartRequestBuilder extends HttpRequestBuilder {
    MultipartRequestBuilder addFile(String name, String fileName, File file);

    MultipartRequestBuilder addParam(String name, String value);
}
