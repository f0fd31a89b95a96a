package com.tencent.gallerymanager.ui.view.downloadbtn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.service.downloadapp.DownloadAppUtils;
import com.tencent.gallerymanager.service.downloadapp.DownloadItem;
import com.tencent.gallerymanager.service.downloadapp.model.DownloadAppInfo;
import com.tencent.qqpim.discovery.AdDisplayModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * Button that downloads the app an ad promotes, through the app download service (the same task as
 * AdAppDetailActivity builds). States told to the listener: DownloadItem.DownloadStatus ordinal + 1
 * (1 idle, 2 downloading, 3 paused, 4 failed, 5 finished); events: 3 the user started the download,
 * 5 the download finished.
 */
public class DownloadButton extends TextView implements View.OnClickListener {

    public interface DownloadStateListener {
        void onDownloadStateChanged(int state);

        void onDownloadEvent(int event);
    }

    private AdDisplayModel adModel;
    private DownloadStateListener listener;
    private DownloadItem.DownloadStatus status = DownloadItem.DownloadStatus.STATUS_IDLE;

    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setText(R.string.download_now);
    }

    public void bind(AdDisplayModel model, DownloadStateListener stateListener) {
        adModel = model;
        listener = stateListener;
        status = DownloadItem.DownloadStatus.STATUS_IDLE;
        setText(R.string.download_now);
    }

    /** Starts the download of the bound ad's app. */
    public void start() {
        if (adModel == null) {
            return;
        }
        // A package already in the apk dir goes to the installer, and no download starts.
        boolean downloaded = DownloadAppUtils.fileExists(StoragePaths.getApkDir() + File.separator + adModel.w + ".apk");
        DownloadAppUtils.startNew(buildDownloadTask());
        notifyEvent(3);
        if (!downloaded) {
            updateStatus(DownloadItem.DownloadStatus.STATUS_DOWNLOADING, 0);
        }
    }

    public void pause() {
        if (adModel != null && status == DownloadItem.DownloadStatus.STATUS_DOWNLOADING) {
            DownloadAppUtils.sendRemoveMessage(buildDownloadTask());
            updateStatus(DownloadItem.DownloadStatus.STATUS_PAUSE, 0);
        }
    }

    public void resume() {
        if (adModel != null && status == DownloadItem.DownloadStatus.STATUS_PAUSE) {
            DownloadAppUtils.startResume(buildDownloadTask());
            updateStatus(DownloadItem.DownloadStatus.STATUS_DOWNLOADING, 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (status == DownloadItem.DownloadStatus.STATUS_IDLE) {
            start();
        } else if (status == DownloadItem.DownloadStatus.STATUS_PAUSE) {
            resume();
        } else if (status == DownloadItem.DownloadStatus.STATUS_FAIL && adModel != null) {
            DownloadAppUtils.startRetry(buildDownloadTask());
            updateStatus(DownloadItem.DownloadStatus.STATUS_DOWNLOADING, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadItem item) {
        if (item == null || item.name == null || adModel == null || !item.name.equalsIgnoreCase(adModel.w + ".apk")) {
            return;
        }
        boolean finished = item.status == DownloadItem.DownloadStatus.STATUS_FINISH
                && status != DownloadItem.DownloadStatus.STATUS_FINISH;
        updateStatus(item.status, item.progress);
        if (finished) {
            notifyEvent(5);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    private void updateStatus(DownloadItem.DownloadStatus newStatus, int progress) {
        status = newStatus;
        if (newStatus == DownloadItem.DownloadStatus.STATUS_DOWNLOADING) {
            // A download that has begun and reported no progress yet comes with -1.
            setText(Math.max(progress, 0) + "%");
        } else {
            setText(R.string.download_now);
        }
        if (listener != null) {
            listener.onDownloadStateChanged(newStatus.ordinal() + 1);
        }
    }

    private void notifyEvent(int event) {
        if (listener != null) {
            listener.onDownloadEvent(event);
        }
    }

    private DownloadAppInfo buildDownloadTask() {
        DownloadAppInfo downloadTask = new DownloadAppInfo();
        downloadTask.title = adModel.title;
        downloadTask.packageName = adModel.P;
        downloadTask.fileName = adModel.w + ".apk";
        downloadTask.downloadUrl = downloadTask.sourceUrl = adModel.O;
        downloadTask.adId = adModel.i;
        downloadTask.appName = adModel.w;
        return downloadTask;
    }
}
