package com.tencent.gallerymanager.bean;

/**
 * One card of the smart-choice list: type 0 the welcome card, 1 an album to back up (albumCard),
 * 2 a photo to delete (photoCard), 3 a GIF made from a burst (gifCard).
 */
public class SmartCard {
    public int type;
    public AlbumCardInfo albumCard;
    public PhotoCardInfo photoCard;
    public GifCardInfo gifCard;
}
