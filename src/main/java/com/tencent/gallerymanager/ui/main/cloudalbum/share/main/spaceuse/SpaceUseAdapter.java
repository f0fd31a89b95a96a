/*
 * Adapter that shows each ShareAlbumSpaceUseBean as a cover, a name and a formatted size, reusing
 * the same row layout as the recommend list. ShareSpaceUseActivity fills the list from getItems
 * and refreshes the adapter. When the cover key's variant is empty, the default cover resource is
 * shown. Otherwise the key is resized to the icon and loaded through Glide with 4dp rounded
 * corners and an explicit size, and CoverImageTarget puts the result into the icon.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.spaceuse;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.Base64Codec;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class SpaceUseAdapter extends RecyclerView.Adapter<SpaceUseAdapter.SpaceUseHolder> {
   /**
    * Owned by the adapter but handed out mutable; after changing it, callers must notify the
    * adapter.
    */
   private final List<ShareAlbumSpaceUseBean> items = new ArrayList<>();

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   public final List<ShareAlbumSpaceUseBean> getItems() {
      return this.items;
   }

   @Override
   public void onBindViewHolder(SpaceUseAdapter.SpaceUseHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      ShareAlbumSpaceUseBean bean = this.items.get(position);
      holder.getName().setText(bean.getName());
      // The size text comes from Base64Codec.formatSize with a second argument of 2.
      holder.getSize().setText(Base64Codec.formatSize(bean.getSize(), 2));
      // A null or empty variant on the cover key shows the default cover with no Glide request.
      if (TextUtils.isEmpty(bean.getCover().getVariant())) {
         holder.getIcon().setImageResource(R.mipmap.album_cover_default);
      } else {
         // Updates the key held by the bean in place, passing the icon width for both arguments,
         // before that key is used for loading.
         bean.getCover().rehash(holder.getIcon().getWidth(), holder.getIcon().getWidth());
         // The 4dp corner radius is converted to pixels, and override asks Glide to decode at the
         // icon's current width and height.
         RequestBuilder request = Glide.with(holder.getIcon().getContext()).load(bean.getCover()).apply(RequestOptions.bitmapTransform(new RoundedCorners(GalleryActionUtils.dpToPxNoActivity(4.0F))).override(holder.getIcon().getWidth(), holder.getIcon().getHeight()));
         // The target only writes into this holder's icon when the load succeeds.
         CoverImageTarget target = new CoverImageTarget(holder);
         request.into(target);
         Intrinsics.checkNotNullExpressionValue(target, "Glide.with(holder.cover.… }\n                    })");
      }

   }

   @Override
   public SpaceUseAdapter.SpaceUseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_album, parent, false);
      Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(pare…are_album, parent, false)");
      return new SpaceUseAdapter.SpaceUseHolder(view);
   }

   /**
    * Looks up the icon, name and size views once at creation so binding can reuse them.
    */
   public static final class SpaceUseHolder extends RecyclerView.ViewHolder {
      private final ImageView icon;
      private final TextView name;
      private final TextView size;

      public SpaceUseHolder(View view) {
         super(view);
         Intrinsics.checkNotNullParameter(view, "view");
         View child = view.findViewById(R.id.iv_icon);
         Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.iv_icon)");
         this.icon = (ImageView) child;
         child = view.findViewById(R.id.tv_name);
         Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.tv_name)");
         this.name = (TextView) child;
         child = view.findViewById(R.id.tv_size);
         Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.tv_size)");
         this.size = (TextView) child;
      }

      public final ImageView getIcon() {
         return this.icon;
      }

      public final TextView getName() {
         return this.name;
      }

      public final TextView getSize() {
         return this.size;
      }
   }
}
