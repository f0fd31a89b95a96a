/*
 * Fragment base that keeps its MomentVideoPlayer behind a soft reference, so the player can be
 * reclaimed and subclasses must null-check player.get().
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.main.moment.MomentVideoPlayer;

import java.lang.ref.SoftReference;

public class MomentVideoView extends BaseFragment2 {

    protected SoftReference<MomentVideoPlayer> player;

    public void setPlayer(MomentVideoPlayer player) {
        this.player = new SoftReference<>(player);
    }
}
