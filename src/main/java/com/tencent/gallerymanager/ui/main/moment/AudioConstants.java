package com.tencent.gallerymanager.ui.main.moment;

/**
 * Tags put in front of the muxing error reports (item 80154, key 29/2), so the step that failed
 * can be told apart in the report.
 */
public class AudioConstants {
    /** Building the video track mixer failed. */
    public static final String prepareVideoErrorDetail = "prepareVideo";
    /** Creating, configuring or starting the video encoder failed. */
    public static final String encoderErrorDetail = "videoEncoder";
}
