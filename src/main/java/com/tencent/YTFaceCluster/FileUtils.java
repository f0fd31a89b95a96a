package com.tencent.YTFaceCluster;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies the face-cluster model assets into files the native side reads. */
final class FileUtils {
    private FileUtils() {
    }

    /** Copies asset {@code assetName} to {@code targetPath}; false when it fails (logged). */
    static boolean copyAsset(AssetManager assets, String assetName, String targetPath) {
        try (InputStream in = assets.open(assetName); OutputStream out = new FileOutputStream(targetPath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            Log.e("FaceCluster", "copyAsset " + assetName + " failed", e);
            return false;
        }
    }
}
