/*
 * Shows the full-resolution original of a cloud image on top of its preview inside a
 * RelativeLayout. checkOriginImage is the entry point. It looks up the file where the original
 * would live: the local library copy found by display name if that file exists, otherwise a cache
 * file named by display name or by the MD5 of the path. If that file is missing, a "check
 * original" button is added, and clicking it starts a download. If the file is present, it is
 * shown at once in a BigPhotoPageView. Downloads are keyed by the target file path in
 * activeDownloads, so a repeated request reattaches its listener instead of starting a second
 * task. OriginDownloadListener writes progress on the button, removes the map entry on success or
 * error, and on success shows the image and hides the button and the preview.
 */
package com.tencent.gallerymanager.ui.main.cloudspace;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qq.e.comm.util.Md5Util;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.bigphotoview.BigPhotoPageView;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.transmitcore.download.TransmitDownloadListener;
import com.tencent.gallerymanager.transmitcore.download.DownloadTask;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.components.photoview.PhotoView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoViewListeners;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;
import common.foundation.network.http.HttpClient;

/**
 * 查看原图画面的辅助工具类
 */
public class OriginImageHelper {
    // 地址和任务的关系表
    final static Map<String, DownloadTask> activeDownloads = new ConcurrentHashMap<>();

    /**
     * 查看原图
     */
    static void showBigPhoto(@NonNull BaseFragmentActivity activity,
                             @NonNull final RelativeLayout layout, @NonNull String path,
                             @NonNull final View.OnLongClickListener listener,
                             @NonNull final PhotoViewListeners.OnViewTapListener tapListener) {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.path = path;
        // Metadata is loaded so that the orientation used to rotate the view below is known.
        ImageInfoUtils.loadMetadata(imageInfo, true);

        final BigPhotoPageView photoView = new BigPhotoPageView(layout.getContext());
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        photoView.setViewSelect(true);
        photoView.setImageRotate(imageInfo.orientation);
        photoView.setLayoutParams(params);
        photoView.setImage(imageInfo);
        // The big view is stacked over the existing children; checkOriginImage later detects it by
        // type to avoid showing it twice.
        layout.addView(photoView);

        photoView.setOnLongClickListener((view -> {
            // Long presses are forwarded with the big view as the source, not the view that
            // received them.
            return listener.onLongClick(photoView);
        }));
        photoView.setOnViewTapListener(tapListener);
        photoView.setOnLoadListener(o -> {
            // After the image loads, a message is posted to the activity's handler, unless the
            // activity is already finishing.
            if (activity != null && !activity.isFinishing() && photoView != null) {
                photoView.post(() -> activity.getHandler().sendEmptyMessage(1048710));
            }
        });
        photoView.loadOriginal();

    }

    /**
     * 下载源图片
     */
    private static void downloadOriginImage(@NonNull AbsImageInfo info, @NonNull String tag,
                                            @NonNull final TransmitDownloadListener listener) {
        // A download for this path is already running, so this listener takes over its callbacks
        // and no new task starts.
        DownloadTask task = activeDownloads.get(tag);
        if (task != null) {
            task.setListener(listener);
            return;
        }
        ArrayList<CloudImageInfo> images = new ArrayList<>();
        // Only a CloudImageInfo is added, so other image types pass an empty list to the
        // conversion.
        if (info instanceof CloudImageInfo) {
            images.add((CloudImageInfo) info);
        }
        List<DownloadPhotoInfo> columnInfoList = TransmitServiceManager.toDownloadPhotoInfos(images, 6);
        if (columnInfoList.isEmpty()) {
            // If the conversion yields nothing, no task is created and no map entry is left
            // behind.
            return;
        }
        DownloadPhotoInfo downloadPhotoInfo = columnInfoList.get(0);
        // The target file path becomes the photo id, the same key the task is stored under in
        // activeDownloads.
        downloadPhotoInfo.photoId = tag;

        task = new DownloadTask(AppManager.getInstance().application,
                listener, downloadPhotoInfo, HttpClient.getInstance().getOkHttpClient());

        // The entry is stored before the task is submitted, so a second click while the task is
        // queued finds it; the listener removes it on success or error.
        activeDownloads.put(tag, task);
        ThreadPoolManager.getInstance().submitDirect(task, "down_origin_img");
    }

    /**
     * 获取原图文件
     */
    private static File getOriginImageFile(@NonNull AbsImageInfo info) {
        // A local library copy wins when its file exists; otherwise the cache path below is
        // returned, and it doubles as the download target.
        AbsImageInfo localItem = ImageManager.getInstance().getImageByKey(info.displayName);
        if (localItem != null && !TextUtils.isEmpty(localItem.path)) {
            File file = new File(localItem.path);
            if (file.exists()) {
                return file;
            }
        }
        // 获取缓存路径
        String cachePath = StoragePaths.getTmfsDir(".origin_img");
        // 根据源文件名/MD5编码文件名
        String fileName = info.displayName;
        // 没有显示名称时，用路径的MD5作为文件名
        if (TextUtils.isEmpty(fileName)) {
            fileName = Md5Util.encode(info.path);
        }
        // Example: a display name of IMG_1.jpg gives cachePath + separator + IMG_1.jpg.
        return new File(cachePath + File.separator + fileName);
    }

    private static void showOrDownloadOrigin(@NonNull final BaseFragmentActivity activity,
                                             @NonNull final AbsImageInfo info,
                                             @NonNull final RelativeLayout layout, @Nullable final TextView textView, @Nullable final PhotoView photoView,
                                             @NonNull final View.OnLongClickListener listener,
                                             final @NonNull PhotoViewListeners.OnViewTapListener tapListener) {
        // This file's path is also the key used in activeDownloads.
        File saveFile = getOriginImageFile(info);
        if (!saveFile.exists()) {
            downloadOriginImage(info, saveFile.getPath(), new OriginDownloadListener(activity, textView, saveFile, layout, listener, tapListener, photoView));
        } else {
            // The original is already on disk, so the button and the preview are hidden and the
            // image is shown directly.
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            if (photoView != null) {
                photoView.setVisibility(View.GONE);
            }
            showBigPhoto(activity, layout, saveFile.getPath(), listener, tapListener);
        }
    }

    /**
     * 增加一个查看原图的按钮
     */
    private static void addCheckOriginButton(@NonNull final BaseFragmentActivity activity,
                                             @NonNull final RelativeLayout layout, @NonNull final PhotoView photoView,
                                             @NonNull final AbsImageInfo info,
                                             @NonNull final View.OnLongClickListener listener,
                                             @NonNull final PhotoViewListeners.OnViewTapListener tapListener) {
        // More than two children is taken to mean the button has already been added, so a second
        // one is not stacked.
        if (layout.getChildCount() > 2) {
            return;
        }
        final TextView textView = new TextView(layout.getContext());
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(GalleryActionUtils.dpToPxNoActivity(110), GalleryActionUtils.dpToPxNoActivity(30));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // The bottom margin is the sum of two dp offsets plus the navigation bar height.
        params.bottomMargin = GalleryActionUtils.dpToPxNoActivity(66) + GalleryActionUtils.dpToPxNoActivity(65) + ScreenUtils.getNavigationBarHeight(layout.getContext());
        textView.setLayoutParams(params);
        textView.setIncludeFontPadding(false);
        textView.setBackground(ContextCompat.getDrawable(layout.getContext(), R.drawable.bg_half_transparent_2));
        int p = GalleryActionUtils.dpToPxNoActivity(5);
        textView.setPadding(p * 2, p, p * 2, p);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setText(R.string.check_origin_image);
        textView.setTextSize(12);
        textView.setOnClickListener(v -> {
            // Every click goes through showOrDownloadOrigin; clicks during an active download only
            // swap in the new listener.
            showOrDownloadOrigin(activity, info, layout, textView, photoView, listener, tapListener);
        });
        layout.addView(textView);
    }

    public static void checkOriginImage(@NonNull BaseFragmentActivity activity,
                                        @NonNull RelativeLayout layout,
                                        @NonNull PhotoView photoView,
                                        @NonNull AbsImageInfo info,
                                        @NonNull View.OnLongClickListener listener,
                                        @NonNull PhotoViewListeners.OnViewTapListener tapListener) {
        File saveFile = getOriginImageFile(info);
        if (!saveFile.exists()) {
            // With the original missing, the user has to tap the button before any download
            // begins.
            addCheckOriginButton(activity, layout, photoView, info, listener, tapListener);
        } else {
            TextView textView = null;
            int cc = layout.getChildCount();
            // With more than two children, a BigPhotoPageView means the original is already shown,
            // so nothing is done; otherwise the last TextView found is the button to hide. With
            // two or fewer children, textView stays null.
            if (cc > 2) {
                for (int i = 0; i < cc; i++) {
                    View view = layout.getChildAt(i);
                    if (view instanceof TextView) {
                        textView = (TextView) view;
                    } else if (view instanceof BigPhotoPageView) {
                        return;
                    }
                }
            }
            showOrDownloadOrigin(activity, info, layout, textView, photoView, listener, tapListener);
        }
    }

    /**
     * 下载原图的回调
     */
    static final class OriginDownloadListener implements TransmitDownloadListener {
        /**
         * These fields hold the views and callbacks needed after the download completes; textView
         * and photoView may be null.
         */
        final BaseFragmentActivity activity;
        final TextView textView;
        final File file;
        final RelativeLayout layout;
        final View.OnLongClickListener listener;
        final PhotoViewListeners.OnViewTapListener tapListener;
        final PhotoView photoView;

        OriginDownloadListener(BaseFragmentActivity activity,
                               TextView textView,
                               File file,
                               RelativeLayout layout,
                               View.OnLongClickListener listener,
                               PhotoViewListeners.OnViewTapListener tapListener,
                               PhotoView imageView) {
            this.activity = activity;
            this.textView = textView;
            this.file = file;
            this.layout = layout;
            this.listener = listener;
            this.tapListener = tapListener;
            this.photoView = imageView;
        }

        @Override
        public void onProgress(DownloadTask task, long currSize, long totalSize) {
            // Progress is only drawn while the activity is alive and always on the UI thread; 512
            // of 2048 bytes shows 25%.
            if (activity.isActivityAlive()) {
                activity.runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        if (textView != null) {
                            textView.setText((int) (currSize / (double) totalSize * 100) + "%");
                        }
                    }
                });
            }
        }

        @Override
        public void onError(DownloadTask task, final int errCode) {
            // The entry is removed first so that the next click can start a fresh download.
            activeDownloads.remove(file.getPath());
            String message = "onTaskError:" + errCode;
            if (activity.isActivityAlive()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                        ToastUtils.showTopTipByRes(R.string.str_topbar_download_failed,
                                ToastUtils.TipType.TYPE_ORANGE);
                    }
                });
            }
            // The failure is reported with its error code whether or not the activity is still
            // alive.
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionKey(47, errCode));
        }

        @Override
        public void onSuccess(DownloadTask task) {
            // Removing the entry on success means that any later request will find the file on
            // disk instead.
            activeDownloads.remove(file.getPath());
            if (activity.isActivityAlive()) {
                // UI updates only happen while the activity is alive; otherwise the file stays
                // cached and the next checkOriginImage shows it directly.
                activity.runOnUiThread(new DownloadFinishRunnable(this));
            }
            // Success is reported through the same key builder, with 0 in place of an error code.
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionKey(47, 0));
            String message = "down img finish:" + file.exists();
        }

        class DownloadFinishRunnable implements Runnable {
            final OriginDownloadListener outer;

            DownloadFinishRunnable(OriginDownloadListener listener) {
                outer = listener;
            }

            @Override
            public void run() {
                // 下载成功后再显示大图
                showBigPhoto(outer.activity, outer.layout, outer.file.getPath(), outer.listener, outer.tapListener);
                // The big view is added before the button and the preview are hidden, so the
                // preview stays visible until the original has been attached.
                if (outer.textView != null) {
                    // 去除下载按钮
                    outer.textView.setVisibility(View.GONE);
                }
                if (outer.photoView != null) {
                    outer.photoView.setVisibility(View.GONE);
                }
            }
        }
    }
}
