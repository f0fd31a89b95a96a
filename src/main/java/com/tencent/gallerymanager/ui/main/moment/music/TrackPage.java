package com.tencent.gallerymanager.ui.main.moment.music;

/**
 * One page of the purchased-tracks answer: how many tracks it held, the server's total, and how
 * many are still to be fetched.
 */
public class TrackPage {
    public int count;
    public int total;
    public int remaining;
}
