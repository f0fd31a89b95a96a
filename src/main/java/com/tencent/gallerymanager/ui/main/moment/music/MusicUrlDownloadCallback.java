package com.tencent.gallerymanager.ui.main.moment.music;

import android.text.TextUtils;

import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDownloadResult;
import com.tencent.gallerymanager.util.GalleryActionUtils;

/**
 * Receives the stream URL for an online song, downloads it to path, and reports the result through
 * the dialog.
 */
class MusicUrlDownloadCallback extends MusicDataManager.SongUrlCallback {
    final String path;
    final MusicDownloadTask task;

    MusicUrlDownloadCallback(MusicDownloadTask task, String musicId, String path) {
        super(musicId);
        this.task = task;
        this.path = path;
    }

    @Override
    public void onUrlReady(MusicDownloadResult musicDownloadResult) {
        // A missing result or an empty URL is sent as a failed play message.
        if (musicDownloadResult == null || TextUtils.isEmpty(musicDownloadResult.url)) {
            task.wrapper.playing = false;
            task.wrapper.downloadFailed = true;
            task.dialog.sendPlayMessage(task.position, 0, task.wrapper);
        } else {
            // The URL's start and end times become the clip bounds that reportPlayStats uses for
            // the song length.
            task.wrapper.musicInfo.path = musicDownloadResult.url;
            // 拿到 url带的 歌曲开始播放的时间 和结束播放的时间
            task.wrapper.musicInfo.startTime = musicDownloadResult.auditionBegin;
            task.wrapper.musicInfo.endTime = musicDownloadResult.auditionEnd;
            GalleryActionUtils.DownloadResult downloadResult = GalleryActionUtils.downloadFile(task.wrapper.musicInfo.path, path);
            task.wrapper.playing = false;
            task.wrapper.downloadFailed = (downloadResult != GalleryActionUtils.DownloadResult.OK);
            // md5 is set only after a successful download.
            if (downloadResult == GalleryActionUtils.DownloadResult.OK) {
                task.wrapper.musicInfo.md5 = FileHashUtil.getFileMd5(task.file);
            }
            task.dialog.sendPlayMessage(task.position, (downloadResult != GalleryActionUtils.DownloadResult.OK) ? 0 : 1, task.wrapper);
        }
    }
}
