/*
 * Renders ShareAlbumsTitle entries into a row whose root is expected to be a TextView, showing the
 * title text and an optional left icon. A drawable resource of -1 means no icon. Any other value
 * is looked up and shown at 12dp square. The no-icon branch clears compound drawables, so a
 * recycled row does not keep an icon from an earlier item.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.ShareAlbumsTitle;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import kotlin.jvm.internal.Intrinsics;

public final class TitleItemDelegate implements common.feed.list.ItemBinder<TitleItemDelegate.TitleHolder, ShareAlbumsTitle> {
   @Override
   public void onBindViewHolder(TitleItemDelegate.TitleHolder holder, ShareAlbumsTitle data) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      Intrinsics.checkNotNullParameter(data, "data");
      View itemView = holder.itemView;
      // When the inflated root is not a TextView, binding leaves the row untouched.
      if (itemView instanceof TextView) {
         Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
         TextView textView = (TextView) itemView;
         textView.setText(data.getText());
         // -1 marks a title without an icon.
         if (data.getDrawableLeftRes() != -1) {
            Drawable drawable = GalleryActionUtils.getDrawableRes(data.getDrawableLeftRes());
            // If the lookup yields null, the row's compound drawables stay as they were.
            if (drawable != null) {
               // setCompoundDrawables uses the bounds already on the drawable, so they are set
               // here to a 12dp by 12dp square converted to pixels.
               drawable.setBounds(0, 0, GalleryActionUtils.dpToPxNoActivity(12.0F), GalleryActionUtils.dpToPxNoActivity(12.0F));
               ((TextView) holder.itemView).setCompoundDrawables(drawable, null, null, null);
            }
         } else {
            ((TextView) holder.itemView).setCompoundDrawables(null, null, null, null);
         }

      }
   }

   @Override
   public TitleItemDelegate.TitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_title, parent, false);
      Intrinsics.checkNotNullExpressionValue(view, "view");
      return new TitleItemDelegate.TitleHolder(view);
   }

   public static final class TitleHolder extends RecyclerView.ViewHolder {
      public TitleHolder(View view) {
         super(view);
         Intrinsics.checkNotNullParameter(view, "view");
      }
   }
}
