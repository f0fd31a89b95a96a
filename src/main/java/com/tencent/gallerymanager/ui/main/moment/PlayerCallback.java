/*
 * Base listener for MomentVideoPlayer events; every method is empty, so a subclass overrides only
 * the events it needs, and each method receives the player that raised the event.
 */
package com.tencent.gallerymanager.ui.main.moment;

import android.os.Message;

/**
 * 播放器回调，各方法默认为空实现
 */
public class PlayerCallback {
    public void onPrepared(MomentVideoPlayer player) {}
    public void onStarted(MomentVideoPlayer player) {}
    public void onPaused(MomentVideoPlayer player) {}
    public void onStopped(MomentVideoPlayer player) {}
    public void onCompleted(MomentVideoPlayer player) {}
    public void onBuffering(MomentVideoPlayer player) {}
    public void onSeeked(MomentVideoPlayer player) {}
    public void onMessage(MomentVideoPlayer player, Message message) {}
    public void onReleased(MomentVideoPlayer player) {}
}
