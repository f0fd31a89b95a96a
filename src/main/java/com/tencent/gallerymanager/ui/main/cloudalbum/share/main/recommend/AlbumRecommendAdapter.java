/*
 * Recycler adapter that shows recommended cloud albums as a name and a cover image. Callers fill
 * the list returned by getAlbums and notify the adapter themselves; the constructor leaves the
 * list empty. A click forwards the holder's current adapter position to the onItemClick function,
 * which starts as the shared NoOpIntConsumer until setOnItemClick replaces it. A cover with an
 * empty path shows the default cover resource. Any other cover is loaded through Glide with an
 * ImageLoadKey, using that default as placeholder.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.recommend;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.PhotoSignSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

final class AlbumRecommendAdapter extends RecyclerView.Adapter<AlbumRecommendAdapter.AlbumHolder> {
   /**
    * Owned by the adapter but handed out mutable through getAlbums; anyone who changes it must
    * call a notify method.
    */
   private final List<CloudAlbum> albums = new ArrayList<>();
   /**
    * A no-op default lets clicks before setOnItemClick do nothing instead of hitting a null
    * callback.
    */
   private Function1<? super Integer, Unit> onItemClick = NoOpIntConsumer.INSTANCE;

   /**
    * The argument is only null-checked; albums starts empty.
    */
   public AlbumRecommendAdapter(ArrayList<AbsImageInfo> cloudImageInfos) {
      super();
      Intrinsics.checkNotNullParameter(cloudImageInfos, "cloudImageInfos");
   }

   @Override
   public int getItemCount() {
      return this.albums.size();
   }

   public final List<CloudAlbum> getAlbums() {
      return this.albums;
   }

   /**
    * The cast narrows the stored wildcard type so callers can invoke it with an Integer directly.
    */
   public final Function1<Integer, Unit> getOnItemClick() {
      return (Function1<Integer, Unit>) this.onItemClick;
   }

   @Override
   public void onBindViewHolder(AlbumRecommendAdapter.AlbumHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      CloudAlbum album = this.albums.get(position);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // The position is read when the click happens, not captured at bind time, so it tracks
            // moves since binding; RecyclerView reports NO_POSITION (-1) while the holder has no
            // settled position.
            AlbumRecommendAdapter.this.getOnItemClick().invoke(holder.getAdapterPosition());
         }
      });
      holder.getName().setText(album.getAlbumName());
      // A null or empty cover path falls back to the bundled default cover.
      if (TextUtils.isEmpty(album.getCoverPath())) {
         holder.getIcon().setImageResource(R.mipmap.album_cover_default);
      } else {
         // The key's size comes from the icon's current width and height, which are 0 before it
         // has been laid out. The sign type is derived from the album's source type, cover type
         // and secret flag.
         Intrinsics.checkNotNullExpressionValue(Glide.with(holder.getIcon().getContext()).load(new ImageLoadKey(album.toGlideKey(), album.getCoverPath(), holder.getIcon().getWidth(), holder.getIcon().getHeight(), album.getCoverId(), PhotoSignSet.PhotoSize.THUMBNAIL, CosDMConfig.getSignType(album.getSourceType(), album.getCoverType(), album.isSecret()))).placeholder(R.mipmap.album_cover_default).into(holder.getIcon()), "Glide.with(holder.cover.…      .into(holder.cover)");
      }

   }

   @Override
   public AlbumRecommendAdapter.AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_album, parent, false);
      Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(pare…are_album, parent, false)");
      return new AlbumRecommendAdapter.AlbumHolder(view);
   }

   public final void setOnItemClick(Function1<? super Integer, Unit> onItemClick) {
      Intrinsics.checkNotNullParameter(onItemClick, "<set-?>");
      this.onItemClick = onItemClick;
   }

   /**
    * Looks up the icon and name views once at creation, so binding needs no findViewById calls.
    */
   public static final class AlbumHolder extends RecyclerView.ViewHolder {
      private final ImageView icon;
      private final TextView name;

      public AlbumHolder(View view) {
         super(view);
         Intrinsics.checkNotNullParameter(view, "view");
         View child = view.findViewById(R.id.iv_icon);
         Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.iv_icon)");
         this.icon = (ImageView) child;
         child = view.findViewById(R.id.tv_name);
         Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.tv_name)");
         this.name = (TextView) child;
      }

      public final ImageView getIcon() {
         return this.icon;
      }

      public final TextView getName() {
         return this.name;
      }
   }
}
