package com.tencent.gallerymanager.host;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * The host's part: the device's asset listing. Robolectric's (binary resources) lists every file
 * below a folder of the packed assets by its path ("resource/a.png"); the device lists a folder's own
 * entries, each sub-folder once by its name ("resource"), which callers that copy an asset tree
 * (FileUtils.copyAssetsDirectory) walk into. Named in robolectric.properties.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowDeviceAssetManager extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] listed = ShadowArscAssetManager14.nativeList(ptr, path);
        if (listed == null) {
            return null;
        }
        LinkedHashSet<String> entries = new LinkedHashSet<>();
        for (String name : listed) {
            entries.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
        }
        return entries.toArray(new String[0]);
    }
}
