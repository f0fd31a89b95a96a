/*
 * Configures Glide with a disk cache from ImageDiskCacheFactory at a fixed size. It makes decoding
 * default to RGB_565 and encoding default to JPEG. It registers no extra components.
 */
package com.tencent.gallerymanager.config;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Registry;
import com.tencent.gallerymanager.util.ImageDiskCacheFactory;

public class GlideConfiguration
  implements com.bumptech.glide.module.GlideModule
{
  public void applyOptions(Context paramContext, GlideBuilder paramBuilder)
  {
    paramBuilder.setDiskCache(new ImageDiskCacheFactory(paramContext, 524288000));
    // RGB_565 takes 2 bytes per pixel instead of 4 and keeps no alpha channel. JPEG encoding
    // likewise drops transparency.
    paramBuilder.setDefaultRequestOptions(RequestOptions.formatOf(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
        .encodeFormat(Bitmap.CompressFormat.JPEG));
  }

  public void registerComponents(Context paramContext, Glide glide, Registry paramGlide)
  {
  }
}
