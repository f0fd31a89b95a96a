package network.util;

import network.error.TypedNetworkException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP GET of the download engine over HttpURLConnection. Request headers are set before
 * connect; I/O failures become TypedNetworkException with code -7000 (connect) or -7001 (read).
 */
public class HttpConnection {
    private static final int TIMEOUT_MS = 30 * 1000;

    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private HttpURLConnection connection;

    private HttpConnection(String url) {
        this.url = url;
    }

    public static HttpConnection create(String url) throws TypedNetworkException {
        if (url == null || url.trim().length() == 0) {
            throw new TypedNetworkException(-7003, "empty url");
        }
        return new HttpConnection(url.trim());
    }

    /** A new connection to the same URL, without the old one's headers. */
    public static HttpConnection recreate(HttpConnection old) throws TypedNetworkException {
        return create(old.url);
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setRequestProperty(String name, String value) {
        setHeader(name, value);
    }

    /** Sends the request and returns the response code. */
    public int connect() throws TypedNetworkException {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.connect();
            return connection.getResponseCode();
        } catch (IOException | ClassCastException e) {
            throw new TypedNetworkException(-7000, "connect " + url + " failed: " + e.getMessage());
        }
    }

    public int getResponseCode() throws TypedNetworkException {
        try {
            return connection.getResponseCode();
        } catch (IOException e) {
            throw new TypedNetworkException(-7001, "no response: " + e.getMessage());
        }
    }

    public InputStream getInputStream() throws TypedNetworkException {
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            throw new TypedNetworkException(-7001, "no body: " + e.getMessage());
        }
    }

    /** Content-Length of a full (200) response, -1 when the server sends none. */
    public long getContentLength() {
        return connection.getContentLengthLong();
    }

    /** The whole resource's size from Content-Range ("bytes 0-99/1000" gives 1000), else -1. */
    public long getRangeContentLength() {
        String range = connection.getHeaderField("Content-Range");
        if (range != null) {
            int slash = range.lastIndexOf('/');
            if (slash >= 0) {
                try {
                    return Long.parseLong(range.substring(slash + 1).trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return -1;
    }

    /** Same as getRangeContentLength: the size the piece downloads check against the task. */
    public long getTotalSize() {
        return getRangeContentLength();
    }

    public String getServerIp() {
        try {
            return InetAddress.getByName(new URL(url).getHost()).getHostAddress();
        } catch (IOException e) {
            return "";
        }
    }

    public String getConnectionDetail() {
        StringBuilder sb = new StringBuilder(url);
        if (connection != null) {
            sb.append(' ').append(connection.getHeaderFields());
        }
        return sb.toString();
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    public void close() {
        disconnect();
    }
}
