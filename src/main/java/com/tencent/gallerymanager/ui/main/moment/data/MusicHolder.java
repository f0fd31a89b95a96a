/*
 * Wraps one MomentMusicInfo in a public field set by the constructor.
 */
package com.tencent.gallerymanager.ui.main.moment.data;

import com.tencent.gallerymanager.model.MomentMusicInfo;

public class MusicHolder {
    public MomentMusicInfo musicInfo;

    public MusicHolder(MomentMusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }
}
