package com.tencent.gallerymanager.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part: the device's media engine. Robolectric's ShadowMediaPlayer plays only the data
 * sources a test registered (addMediaInfo) and, asked to start a player that was never given one,
 * fails on the missing media; this shadow (named in robolectric.properties) takes any data source as
 * a playable media (one second long), and leaves a player with no media as it is on start(), as the
 * device's engine does (no error, no callback, state unchanged).
 */
@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {

    @Override
    public void doSetDataSource(DataSource dataSource) {
        if (getMediaInfo(dataSource) == null) {
            addMediaInfo(dataSource, new MediaInfo());
        }
        super.doSetDataSource(dataSource);
    }

    @Implementation
    @Override
    protected void start() {
        if (getState() != State.IDLE) {
            super.start();
        }
    }
}
