/*
 * Receives the stream URL for an online track requested by MusicDownloadTask and records that URL
 * and the audition range on the wrapper's music info. It then downloads the file to savePath on
 * the calling thread and reports SUCCESS or FAIL to the fragment. On success it also stores an MD5
 * of the task's destination file.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.text.TextUtils;

import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDataManager;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDownloadResult;
import com.tencent.gallerymanager.util.GalleryActionUtils;

class MusicDownloadCallback extends MusicDataManager.SongUrlCallback {
    final MusicDownloadTask task;
    final String savePath;

    MusicDownloadCallback(MusicDownloadTask task, String musicID, String savePath) {
        super(musicID);
        this.task = task;
        this.savePath = savePath;
    }

    @Override
    public void onUrlReady(MusicDownloadResult downloadResult) {
        // A null result or an empty URL counts as failure: progress is cleared, the row is marked
        // failed, and FAIL is posted.
        if (downloadResult != null && !TextUtils.isEmpty(downloadResult.url)) {
            task.wrapper.musicInfo.path = downloadResult.url;
            task.wrapper.musicInfo.startTime = downloadResult.auditionBegin;
            task.wrapper.musicInfo.endTime = downloadResult.auditionEnd;
            GalleryActionUtils.DownloadResult result = GalleryActionUtils.downloadFile(task.wrapper.musicInfo.path, savePath);
            // Progress is cleared before the status is sent, so the row redraw shows the final
            // state.
            task.wrapper.playing = false;
            // downloadFailed is true on failure and false on success, as in MusicDownloadTask.
            task.wrapper.downloadFailed = result != GalleryActionUtils.DownloadResult.OK;
            if (result == GalleryActionUtils.DownloadResult.OK) {
                task.wrapper.musicInfo.md5 = FileHashUtil.getFileMd5(task.file);
            }
            task.fragment.sendStatus(task.position, result == GalleryActionUtils.DownloadResult.OK ?
                    MomentEditMusicFragment.MSG_DOWNLOAD_SUCCESS :
                    MomentEditMusicFragment.MSG_DOWNLOAD_FAIL);
        } else {
            task.wrapper.playing = false;
            task.wrapper.downloadFailed = true;
            task.fragment.sendStatus(task.position, MomentEditMusicFragment.MSG_DOWNLOAD_FAIL);
        }
    }
}
