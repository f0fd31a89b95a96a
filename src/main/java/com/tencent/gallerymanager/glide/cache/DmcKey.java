package com.tencent.gallerymanager.glide.cache;

public class DmcKey {
    // XOR key for cached image bytes, replaced by GlideRequestHelper.setDmcKey
    public static byte key = 2;
}
