package com.tencent.gallerymanager.meme.model;

/**
 * Carries one meme id; the field is public and can be changed after construction.
 */
public class MemeIdHolder {
    public MemeIdHolder(int memeId) {
        this.memeId = memeId;
    }

    public int memeId;
}
