package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.spaceuse;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.r.l.i_2;
import com.bumptech.glide.r.m.d_2;

import g.d0.d.Intrinsics;

/**
 * Keeps the holder it was created for and puts each loaded drawable into that holder's icon.
 */
public final class CoverImageTarget extends i_2<Drawable> {
   final SpaceUseAdapter.SpaceUseHolder holder;

   CoverImageTarget(SpaceUseAdapter.SpaceUseHolder holder) {
      super();
      this.holder = holder;
   }

   @Override
   public void b(Drawable resource, d_2<? super Drawable> transition) {
      Intrinsics.e(resource, "resource");
      this.holder.getIcon().setImageDrawable(resource);
   }
}
