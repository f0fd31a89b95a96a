/*
 * Downloads one track off the main thread for MomentEditMusicFragment. It picks a save path, marks
 * the wrapper as in progress and posts START. Online tracks are handed to MusicDataManager with a
 * MusicDownloadCallback; other tracks are downloaded directly from their stored path, and the task
 * posts SUCCESS or FAIL with the row position. Finally it releases the fragment's download claim
 * on the wrapper's hash.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.text.TextUtils;

import com.tencent.gallerymanager.model.MomentMusicWrapper;
import com.tencent.gallerymanager.ui.main.moment.music.MusicDataManager;
import com.tencent.gallerymanager.ui.main.moment.music.MusicUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.io.File;

class MusicDownloadTask implements Runnable {
    final MomentEditMusicFragment fragment;
    final File file;
    final MomentMusicWrapper wrapper;
    final int position;

    MusicDownloadTask(MomentEditMusicFragment fragment, File file, MomentMusicWrapper wrapper, int position) {
        this.fragment = fragment;
        this.file = file;
        this.wrapper = wrapper;
        this.position = position;
    }

    @Override
    public void run() {
        // Removes any existing file at the destination before the new download is written.
        if (file != null && file.exists()) {
            file.delete();
        }
        boolean isOnline = wrapper.musicInfo.isOnline();
        String savePath;
        // Without a fileUrl, the file goes under the online or local music directory, named after
        // the track. Example: the name song.mp3 gives getMusicDir(isOnline) + "song.mp3".
        if (TextUtils.isEmpty(wrapper.musicInfo.fileUrl)) {
            savePath = MusicUtils.getMusicDir(isOnline) + wrapper.musicInfo.name;
        } else {
            savePath = wrapper.musicInfo.fileUrl;
        }
        wrapper.playing = true;
        wrapper.downloadFailed = false;
        fragment.sendStatus(position, MomentEditMusicFragment.MSG_DOWNLOAD_START);
        if (isOnline) {
            MusicDataManager.getInstance().getMusicUrl(wrapper.musicInfo.musicId,
                    wrapper.musicInfo.title, wrapper.musicInfo.author, new MusicDownloadCallback(MusicDownloadTask.this,
                            wrapper.musicInfo.musicId, savePath));
        } else {
            // A track that is not online and has no source path cannot be fetched, so it fails at
            // once.
            if (TextUtils.isEmpty(wrapper.musicInfo.path)) {
                fragment.sendStatus(position, MomentEditMusicFragment.MSG_DOWNLOAD_FAIL);
            } else {
                GalleryActionUtils.DownloadResult result = GalleryActionUtils.downloadFile(wrapper.musicInfo.path, savePath);
                wrapper.playing = false;
                wrapper.downloadFailed = result != GalleryActionUtils.DownloadResult.OK;
                fragment.sendStatus(position, result == GalleryActionUtils.DownloadResult.OK ?
                        MomentEditMusicFragment.MSG_DOWNLOAD_SUCCESS :
                        MomentEditMusicFragment.MSG_DOWNLOAD_FAIL);
            }
        }
        // Releases the claim made by markDownloading, so the same wrapper can be downloaded again.
        fragment.removeDownloading(wrapper.hashCode());
    }
}
