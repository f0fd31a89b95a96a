package com.tencent.gallerymanager.config;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.c_2;
import com.bumptech.glide.f.e;
import com.bumptech.glide.m;
import com.tencent.gallerymanager.cache.DiskCacheFactory;

public class GlideConfiguration
  implements com.bumptech.glide.d.a_2
{
  public void a(Context paramContext, c_2 paramBuilder)
  {
    // The disk cache limit is 524288000 bytes, that is 500 × 1024 × 1024.
    paramBuilder.a(new DiskCacheFactory(paramContext, 524288000));
    paramBuilder.a(e.b(com.bumptech.glide.load.b_2.PREFER_RGB_565));
    paramBuilder.a(e.b(Bitmap.CompressFormat.JPEG));
  }

  public void a(Context paramContext, m paramGlide)
  {
  }
}
