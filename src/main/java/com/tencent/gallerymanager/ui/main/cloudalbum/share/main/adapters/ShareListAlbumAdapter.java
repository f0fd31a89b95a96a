/*
 * Binds a ShareMainItem to an item_share_list_album row: cover image, tinted new-count badge,
 * error status line, album name, and a count or upload text. Covers load through Glide with 8dp
 * rounded corners into a CoverLoadTarget, or fall back to a default image when the cover key has
 * no variant. A row click clears the item's new count in both the data and the view. It then
 * passes the holder's layout position to onItemClick, a no-op until setOnItemClick replaces it.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import common.feed.list.ItemBinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.ShareMainItem;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ShareListAlbumAdapter implements ItemBinder<ShareListAlbumAdapter.ShareListAlbumHolder, ShareMainItem> {
    private Function1<? super Integer, Unit> onItemClick = AlbumItemDefaultClick.INSTANCE;

    public final Function1<Integer, Unit> getOnItemClick() {
        return (Function1<Integer, Unit>) onItemClick;
    }

    @Override
    public void onBindViewHolder(ShareListAlbumHolder shareListAlbumHolder, ShareMainItem shareMainItem) {
        Drawable drawable;
        final ShareMainItem data = shareMainItem;
        final ShareListAlbumHolder holder = shareListAlbumHolder;
        Intrinsics.checkNotNullParameter(shareListAlbumHolder, "holder");
        Intrinsics.checkNotNullParameter(data, "data");
        // TextUtils.isEmpty treats both null and "" as empty. In either case the default mipmap is
        // shown and Glide is not called.
        if (TextUtils.isEmpty(data.getCover().getVariant())) {
            shareListAlbumHolder.getCoverView().setImageResource(R.mipmap.album_cover_default);
        }else {
            // Before loading, the cover key is given the cover view's measured width and height
            // through rehash. The request is also limited to the view's current width and height.
            data.getCover().rehash(shareListAlbumHolder.getCoverView().getMeasuredWidth(), shareListAlbumHolder.getCoverView().getMeasuredHeight());
            RequestBuilder<Drawable> requestBuilder = Glide.with(holder.getCoverView().getContext()).load(data.getCover())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(GalleryActionUtils.dpToPxNoActivity(8.0f))).override(holder.getCoverView().getWidth(), holder.getCoverView().getHeight()));
            requestBuilder.into(new CoverLoadTarget(holder));
        }
        // mutate gives this view its own drawable state, so the tint does not spread to other
        // views that share the same background.
        drawable = holder.getNewCountView().getBackground().mutate();
        DrawableCompat.setTint(drawable, Color.parseColor("#EC1F5B"));
        holder.getNewCountView().setBackground(drawable);

        // Badge rules: 0 hides it, values above 99 show "99+", and any other value shows "+" and
        // the number. For example, 5 gives "+5" and 120 gives "99+".
        holder.getNewCountView().setVisibility(data.getNewCount() == 0 ? View.GONE : View.VISIBLE);
        if (data.getNewCount() > 99) {
            holder.getNewCountView().setText("99+");
        } else if (data.getNewCount() != 0) {
            holder.getNewCountView().setText("+"  + data.getNewCount());
        }
        // Status codes -1, 1 and 2 hide the status line. Any other code shows it with a 12dp error
        // icon on the left and the item's statusTips text.
        boolean bl =
                data.getStatus() == -1 || data.getStatus() == 2 || data.getStatus() == 1;
        holder.getStatusView().setVisibility(bl ? View.GONE : View.VISIBLE);
        if (!bl) {
            drawable = GalleryActionUtils.getDrawableRes(R.drawable.main_tips_error);
            {
                drawable.setBounds(0, 0, GalleryActionUtils.dpToPxNoActivity(12.0f), GalleryActionUtils.dpToPxNoActivity(12.0f));
                holder.getStatusView().setCompoundDrawables(drawable, null, null, null);
                holder.getStatusView().setText(data.getStatusTips());
            }
        }
        holder.getNameView().setText(data.getName());
        // Status 1 shows uploadText in place of the count; otherwise the
        // user_info_photo_count_suffix format is filled with count.
        holder.getCountTipsView().setText(data.getStatus() == 1 ? data.getUploadText() : String.format(GalleryActionUtils.getStringRes(
                R.string.user_info_photo_count_suffix), new Object[]{data.getCount()}));
        holder.itemView.setOnClickListener( new View.OnClickListener(){

            @Override
            public final void onClick(View v) {
                // Clearing newCount on the item itself keeps the badge hidden when the row is
                // bound again, not only until the next bind.
                data.setNewCount(0);
                holder.getNewCountView().setVisibility(View.GONE);
                holder.getNewCountView().setText("");
                // getLayoutPosition is the row's place in the whole list, including rows of other
                // types. The callback must map that position back to its own data.
                ShareListAlbumAdapter.this.getOnItemClick().invoke(holder.getLayoutPosition());
            }
        });
    }

    @Override
    public ShareListAlbumHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_share_list_album, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new ShareListAlbumHolder(view);
    }

    public final void setOnItemClick(Function1<? super Integer, Unit> function1) {
        Intrinsics.checkNotNullParameter(function1, "<set-?>");
        this.onItemClick = function1;
    }

    /**
     * Finds its five views once at creation, so binds do not repeat findViewById.
     */
    public static final class ShareListAlbumHolder
    extends RecyclerView.ViewHolder {
        private final ImageView coverView;
        private final TextView nameView;
        private final TextView newCountView;
        private final TextView statusView;
        private final TextView countTipsView;

        public ShareListAlbumHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            View view2 = view.findViewById(R.id.iv_cover);
            Intrinsics.checkNotNullExpressionValue(view2, "view.findViewById(R.id.iv_cover)");
            this.coverView = (ImageView) view2;
            view2 = view.findViewById(R.id.tv_new_count);
            Intrinsics.checkNotNullExpressionValue(view2, "view.findViewById(R.id.tv_new_count)");
            this.newCountView = (TextView) view2;
            view2 = view.findViewById(R.id.tv_status);
            Intrinsics.checkNotNullExpressionValue(view2, "view.findViewById(R.id.tv_status)");
            this.statusView = (TextView) view2;
            view2 = view.findViewById(R.id.tv_name);
            Intrinsics.checkNotNullExpressionValue(view2, "view.findViewById(R.id.tv_name)");
            this.nameView = (TextView) view2;
            view2 = view.findViewById(R.id.tv_count_tips);
            Intrinsics.checkNotNullExpressionValue(view2, "view.findViewById(R.id.tv_count_tips)");
            this.countTipsView = (TextView) view2;
        }

        public final ImageView getCoverView() {
            return this.coverView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final TextView getNewCountView() {
            return this.newCountView;
        }

        public final TextView getStatusView() {
            return this.statusView;
        }

        public final TextView getCountTipsView() {
            return this.countTipsView;
        }
    }
}
