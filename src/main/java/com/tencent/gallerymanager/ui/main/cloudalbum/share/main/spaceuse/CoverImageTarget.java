/*
 * Glide target that puts a loaded cover drawable into a space-use row's icon; SpaceUseAdapter
 * loads into it instead of into the ImageView directly.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.spaceuse;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import kotlin.jvm.internal.Intrinsics;

public final class CoverImageTarget extends SimpleTarget<Drawable> {
   final SpaceUseAdapter.SpaceUseHolder holder;

   CoverImageTarget(SpaceUseAdapter.SpaceUseHolder holder) {
      super();
      this.holder = holder;
   }

   @Override
   public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
      Intrinsics.checkNotNullParameter(resource, "resource");
      // Only success is handled, so failed or cleared loads leave the icon as it was.
      this.holder.getIcon().setImageDrawable(resource);
   }
}
