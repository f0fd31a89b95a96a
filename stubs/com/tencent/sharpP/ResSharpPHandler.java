// Stand-in for the SharpP library's raw-resource player (com.tencent.sharpP.ResSharpPHandler): copies the raw resource
// (MSG_START arg2 = resource id, obj = Resources) to a cache file once and plays it through FileSharpPHandler.
package com.tencent.sharpP;

import android.content.Context;
import android.content.res.Resources;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ResSharpPHandler extends FileSharpPHandler {
    public ResSharpPHandler(Context context, HandlerThread thread, ImageView imageView) {
        super(context, thread, imageView);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_START && msg.obj instanceof Resources) {
            String path = copyToCache((Resources) msg.obj, msg.arg2);
            if (path == null) {
                return;
            }
            msg.obj = path;
        }
        super.handleMessage(msg);
    }

    private String copyToCache(Resources resources, int resId) {
        File file = new File(context.getCacheDir(), "sharpp_res_" + resId);
        if (file.isFile() && file.length() > 0) {
            return file.getPath();
        }
        try (InputStream in = resources.openRawResource(resId); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }
}
