/*
 * Holds the display state of one cache row: the underlying model in appInfo, its icon and size,
 * the check and loading flags, and the adapter view type. loadIcon fills icon from the model's own
 * app icon or, failing that, from its url through Glide. In either case it then posts a message
 * with what 3 and the caller's index to the handler on the UI thread.
 */
package com.tencent.gallerymanager.ui.main.cleanup.ui.cache;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class CacheCleanItem {
    public com.tencent.gallerymanager.ui.main.cleanup.clear.model.CacheCleanItem appInfo;
    public Drawable icon = null;
    /**
     * New rows start checked and loading, so the holder shows the spinner until loading is
     * cleared.
     */
    public boolean checked = true;
    public boolean loading = true;
    public long size = 0;
    /**
     * Type 1 is the regular row; the adapter treats 2 as a title row.
     */
    public int type = 1;

    private void postMessage(final Activity activity, final Handler handler, final int i) {
        if (handler == null) {
            return;
        }
        // No message is sent once the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Message obtainMessage = handler.obtainMessage();
                obtainMessage.what = 3;
                obtainMessage.obj = this;
                obtainMessage.arg1 = i;
                handler.sendMessage(obtainMessage);
            }
        });
    }

    public void loadIcon(final Activity activity, final Handler handler, final int i) {
            if (appInfo== null) {
                return;
            }
            this.icon = appInfo.getAppIcon();
            if (this.icon != null) {
                postMessage(activity, handler, i);
            } else if (!TextUtils.isEmpty(appInfo.url)) {
                Glide.with(activity).asDrawable().load(Uri.parse(appInfo.url)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        CacheCleanItem.this.icon = drawable;
                        postMessage(activity, handler, i);
                    }
                });
            }
    }
}
