/*
 * Immutable value holding one shared album's name, cover image key and space size, as listed by
 * the space-use screen. equals and hashCode both use all three fields, so two beans match only
 * when name, cover and size all match. The constructor rejects a null name or cover.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.spaceuse;

import com.tencent.gallerymanager.glide.ImageLoadKey;

import kotlin.jvm.internal.Intrinsics;

public final class ShareAlbumSpaceUseBean {
   private final ImageLoadKey cover;
   private final String name;
   private final long size;

   public ShareAlbumSpaceUseBean(String name, ImageLoadKey cover, long size) {
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(cover, "cover");
      this.name = name;
      this.cover = cover;
      this.size = size;
   }

   @Override
   public boolean equals(Object other) {
      // Identical references return true at once without comparing fields.
      if (this != other) {
         if (other instanceof ShareAlbumSpaceUseBean) {
            ShareAlbumSpaceUseBean bean = (ShareAlbumSpaceUseBean) other;
            // The cover is compared through ImageLoadKey's own equals.
            if (Intrinsics.areEqual(this.name, bean.name) && Intrinsics.areEqual(this.cover, bean.cover) && this.size == bean.size) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public final ImageLoadKey getCover() {
      return this.cover;
   }

   public final String getName() {
      return this.name;
   }

   public final long getSize() {
      return this.size;
   }

   @Override
   public int hashCode() {
      String name = this.name;
      int coverHash = 0;
      int nameHash;
      if (name != null) {
         nameHash = name.hashCode();
      } else {
         nameHash = 0;
      }

      ImageLoadKey cover = this.cover;
      if (cover != null) {
         coverHash = cover.hashCode();
      }

      long size = this.size;
      // Uses the usual 31-multiplier combination, folding the long size into an int by XOR-ing its
      // high and low halves. For example, name hash 1, cover hash 2 and size 5 give (1*31+2)*31+5
      // = 1028.
      return ((nameHash * 31 + coverHash) * 31 + (int) (size ^ size >>> 32));
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("ShareAlbumSpaceUseBean(name=");
      builder.append(this.name);
      builder.append(", cover=");
      builder.append(this.cover);
      builder.append(", size=");
      builder.append(this.size);
      builder.append(")");
      return builder.toString();
   }
}
