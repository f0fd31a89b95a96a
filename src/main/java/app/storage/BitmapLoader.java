package app.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the account's avatar as a Bitmap: an http(s) address is fetched, anything else is read as
 * a local file. Returns null when there is nothing to load or it cannot be decoded. Blocking: call
 * it off the main thread.
 */
public class BitmapLoader {

    public static Bitmap load(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        if (!address.startsWith("http")) {
            return BitmapFactory.decodeFile(address);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static Bitmap loadBitmap(String address) {
        return load(address);
    }
}
