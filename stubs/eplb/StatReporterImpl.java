// Stand-in for the EP request/report SDK (eplb) that the VIP SDK sends its JSON requests through: each event goes as a JSON POST to the app's server ({gallery.server}/eplb/{site}/{event}) and the callback hears 0 with the server's JSON answer, or -1 when none came.
package eplb;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.gallerymanager.R;

import common.foundation.platform.app.base.context.AppContextHolder;

import app.stat.StatReporter;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatReporterImpl implements StatReporter {
    private static final StatReporterImpl INSTANCE = new StatReporterImpl();
    private static final int TIMEOUT_MS = 8000;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "eplb");
        t.setDaemon(true);
        return t;
    });
    private String userId;

    public static StatReporterImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The app's server: the "gallery.server" setting, else the app's cloud_server_url. */
    private static String serverAddress() {
        String address = System.getProperty("gallery.server");
        Context context = AppContextHolder.context;
        if (TextUtils.isEmpty(address) && context != null) {
            address = context.getString(R.string.cloud_server_url);
        }
        return address;
    }

    @Override
    public void reportEvent(final String webSite, final String eventName, final JSONObject params, String customParam,
                            int priority, final ResultCallback callback) {
        Log.d("StatReporter", userId + " " + webSite + " " + eventName + " " + params);
        executor.execute(() -> {
            JSONObject answer = post(webSite, eventName, params);
            if (callback != null) {
                callback.onResponse(answer != null ? 0 : -1, answer);
            }
        });
    }

    private static JSONObject post(String webSite, String eventName, JSONObject params) {
        String address = serverAddress();
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address + "/eplb/" + webSite + "/" + eventName).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            byte[] body = (params != null ? params : new JSONObject()).toString().getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    data.write(buf, 0, n);
                }
            }
            return new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.d("StatReporter", webSite + "/" + eventName + " not answered: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
