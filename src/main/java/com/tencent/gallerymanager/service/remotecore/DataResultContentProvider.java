package com.tencent.gallerymanager.service.remotecore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.gallerymanager.business.sceneclassify.SceneAndIdClassifyRes;
import com.tencent.gallerymanager.classify.ClassifyManager;

/**
 * Receives the classification results the classify job (RemoteClassifyService) sends through
 * ContentResolver.call(CONTENT_URI, "id_card_result", imageKey, bundle) and hands them to
 * ClassifyManager. Bundle: "_code" (0 classified, 1 failed or missing file), "_result" (the
 * SceneAndIdClassifyRes), "remain_num" (images still queued), "source_type" (1 = WeChat image,
 * then "wx_path" is its path). Failed items carry no result and change nothing.
 */
public class DataResultContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.tencent.gallerymanager.DataResultContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final String METHOD_ID_CARD_RESULT = "id_card_result";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!METHOD_ID_CARD_RESULT.equals(method) || extras == null) {
            return null;
        }
        extras.setClassLoader(SceneAndIdClassifyRes.class.getClassLoader());
        if (extras.getInt("_code", 1) != 0) {
            return null;
        }
        SceneAndIdClassifyRes result = extras.getParcelable("_result");
        if (result == null) {
            return null;
        }
        int remain = extras.getInt("remain_num");
        if (extras.getInt("source_type") == 1) {
            ClassifyManager.getInstance().callBackIdAndSceneResult(extras.getString("wx_path"), result, remain);
        } else if (arg != null) {
            ClassifyManager.getInstance().setSceneClassifyResult(arg, result, remain);
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
