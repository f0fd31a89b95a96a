/*
 * Fetches one song file on a pool thread for MomentMusicDialog, first deleting any file already at
 * the given path. It marks the wrapper as downloading, posts a row refresh to the dialog's
 * handler, and then handles two cases. Online songs get a URL from MusicDataManager, and
 * MusicUrlDownloadCallback downloads it; other songs download here from their path, with the
 * result sent through sendPlayMessage. It ends by clearing the wrapper's downloading mark.
 */
package com.tencent.gallerymanager.ui.main.moment.music;

import android.os.Message;
import android.text.TextUtils;

import com.tencent.gallerymanager.model.MomentMusicWrapper;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.io.File;

class MusicDownloadTask implements Runnable {
    final MomentMusicDialog dialog;
    final File file;
    final MomentMusicWrapper wrapper;
    final int position;
    final int tabIndex;

    MusicDownloadTask(MomentMusicDialog dialog, File file, MomentMusicWrapper wrapper, int position, int tabIndex) {
        this.dialog = dialog;
        this.file = file;
        this.wrapper = wrapper;
        this.position = position;
        this.tabIndex = tabIndex;
    }

    @Override
    public void run() {
        if (file != null && file.exists()) {
            file.delete();
        }

        boolean executeNative = wrapper.musicInfo.isOnline();
        String absPath;
        // The target is fileUrl when set; otherwise the song name is appended directly to the
        // music directory for its kind.
        if (TextUtils.isEmpty(wrapper.musicInfo.fileUrl)) {
            String dir = MusicUtils.getMusicDir(executeNative);
            absPath = dir + wrapper.musicInfo.name;
        } else {
            absPath = wrapper.musicInfo.fileUrl;
        }

        wrapper.playing = true;
        wrapper.downloadFailed = false;

        /// 通告刷新消息显示下载中
        Message message = dialog.handler.obtainMessage();
        // what 1 makes the handler redraw this row on page tabIndex, showing it as downloading.
        message.what = 1; /// loading
        message.arg1 = position;
        message.arg2 = tabIndex;
        dialog.handler.sendMessage(message);

        // Online songs first get a URL from MusicDataManager. MusicUrlDownloadCallback downloads it to
        // absPath.
        if (executeNative) {
            MusicDataManager.getInstance().getMusicUrl(wrapper.musicInfo.musicId, wrapper.musicInfo.title,
                    wrapper.musicInfo.author, new MusicUrlDownloadCallback(this, wrapper.musicInfo.musicId, absPath));
        } else {
            // With no source path, the download fails at once; arg2 0 makes the handler show the
            // failure tip.
            if (TextUtils.isEmpty(wrapper.musicInfo.path)) {
                wrapper.playing = false;
                wrapper.downloadFailed = true;
                dialog.sendPlayMessage(position, 0, wrapper);
            } else {
                // The download blocks this pool thread, and arg2 is 1 only when the result is OK.
                GalleryActionUtils.DownloadResult downloadResult = GalleryActionUtils.downloadFile(wrapper.musicInfo.path, absPath);
                wrapper.playing = false;
                wrapper.downloadFailed = (downloadResult != GalleryActionUtils.DownloadResult.OK);
                dialog.sendPlayMessage(position, (downloadResult != GalleryActionUtils.DownloadResult.OK) ? 0 : 1, wrapper);
            }
        }


        String tag = MomentMusicDialog.TAG;
        String logMessage = "alex:end:" + wrapper.musicInfo.name;
        // Uses the same hashCode key that prepareMusic marked.
        dialog.unmarkDownloading(wrapper.hashCode());
    }
}
