package com.tencent.gallerymanager.ui.main.story.video.audio;

import android.media.MediaFormat;

/**
 * One audio track placed on a video's timeline: its source file, the decoded PCM file it is
 * written to, the source format values read by the decoder, and where it starts on the timeline
 * (startTimeUs; AudioMixer and the layers that place it count it in milliseconds, 33 per frame).
 */
public class AudioSegment {
    protected String sourcePath;
    public String outputPath;
    protected String mime;
    protected MediaFormat format;
    protected int bitDepth;
    protected int bitRate;
    protected int channelCount;
    protected int sampleRate;
    public long startTimeUs;
}
