package com.tencent.gallerymanager.ui.main.moment.template;

import com.tencent.gallerymanager.ui.main.moment.music.AudioPcmDecoder;

import java.util.ArrayList;

/**
 * Observes and controls the music source of a moment.
 */
public interface MusicController {

    /** Decoded PCM music tracks. */
    ArrayList<AudioPcmDecoder> getTracks();

    /** Current music playback position. */
    long getPosition();

    /** Positions the music source at the given frame. */
    void seekTo(int frame);

    /** Mutes or unmutes the music source. */
    void setMuted(boolean mute);

    /** Starts music playback. */
    void start();
}
