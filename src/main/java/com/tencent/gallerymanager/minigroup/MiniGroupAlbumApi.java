package com.tencent.gallerymanager.minigroup;

import android.text.TextUtils;

import com.tencent.gallerymanager.constants.AppUrls;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.network.http.HttpClient;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The mini group's album calls on the luban server, signed as MiniGroupPhotoUploader signs its
 * calls. Answers come as {"success", "code", "data"}, the form the server uses for its other calls.
 */
public class MiniGroupAlbumApi {

    public interface CreateAlbumCallback {
        /** The new album, or null when it could not be created. Called on a worker thread. */
        void onResult(MiniGroupAlbum album);
    }

    public static void createAlbum(final String name, final String description, final CreateAlbumCallback callback) {
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                MiniGroupAlbum album = parseAlbum(requestCreateAlbum(name, description));
                if (callback != null) {
                    callback.onResult(album);
                }
            }
        });
    }

    /** The raw response body, or null on a non-2xx status or an I/O error. */
    private static String requestCreateAlbum(String name, String description) {
        String url = MiniGroupPhotoUploader.buildSignedUrl(AppUrls.LUBAN_URL + "/api/public/small_circle/appCreateAlbum");
        FormBody body = new FormBody.Builder()
                .add("name", name)
                .add("description", description == null ? "" : description)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = HttpClient.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                return response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Null unless the server reports success with code 0 and a data object holding the album id. */
    static MiniGroupAlbum parseAlbum(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            if (!root.optBoolean("success") || root.optInt("code") != 0) {
                return null;
            }
            JSONObject data = root.optJSONObject("data");
            if (data == null || TextUtils.isEmpty(data.optString("albumId"))) {
                return null;
            }
            return new MiniGroupAlbum(data.optString("albumId"), data.optString("name"), data.optString("cover"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
