/*
 * Copies the body of a URL into a local file with optional timeouts and reports whether the whole
 * body was written; PushManuDownloadUtil calls it in a retry loop.
 */
package dorvera;

import app.framework.core.common.util.PushLogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class HttpDownloadUtil {

    /**
     * True only after the stream reaches end of input. Any Throwable goes to handleException and
     * yields false; both streams are closed in finally, and a partial file may remain at filePath
     * for the caller to delete.
     */
    public static boolean downloadFile(String fileUrl, String filePath, int soTimeout, int connTimeout) {

        OutputStream output = null;
        InputStream input = null;
        try {
            URL url = new URL(fileUrl);
            URLConnection conn = url.openConnection();
            // Zero or negative values leave the connection's default timeouts.
            if (soTimeout > 0) {
                conn.setReadTimeout(soTimeout);
            }
            if (connTimeout > 0) {
                conn.setConnectTimeout(connTimeout);
            }
            input = conn.getInputStream();
            byte[] buffer = new byte[1024 * 4];

            output = new FileOutputStream(filePath);
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }

            return true;

        } catch (Throwable e) {
            DorveRaMgr.getInstance().handleException(e);
        } finally {
            if (output != null)
                try {
                    output.close();
                } catch (IOException e) {
                    PushLogger.log("HttpUtil", e);
                }
            if (input != null)
                try {
                    input.close();
                } catch (IOException e) {
                    PushLogger.log("HttpUtil", e);
                }
        }
        return false;
    }

}
