/*
 * Reads a bundled raw text resource as a list of package names, one per line. On a read error it
 * logs the error and returns the lines read so far.
 */
package com.tencent.gallerymanager.monitor.albumlock.model;

import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DefaultPackageReader {
    public static ArrayList<String> readDefaultPackages() {
        ArrayList<String> defMonitors = new ArrayList<>();
        InputStream is = AppContextHolder.getResources().openRawResource(R.raw.albumlockdefpkg);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        try {
            String line = reader.readLine();
            // TextUtils.isEmpty treats both null (end of stream) and an empty line as the stop
            // condition, so any lines after a blank one are ignored.
            while (!TextUtils.isEmpty(line)) {

                defMonitors.add(line);
                line = reader.readLine();
            }
            reader.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return defMonitors;
    }
}
