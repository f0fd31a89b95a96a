// Stand-in for the maker's HTTP library: multipart parts and extra headers of a POST builder.
package common.foundation.network.http.builder;

import common.foundation.network.http.request.HttpRequestBuilder;

import java.io.File;
import java.util.Map;

public interface MultipartParams extends HttpRequestBuilder {
    MultipartParams addFile(String name, String fileName, File file);

    MultipartParams headers(Map<String, String> headers);
}
