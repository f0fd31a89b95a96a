/*
 * Binds a wallpaper category tile. The thumbnail is loaded with rounded corners, the name is
 * chosen from the entry's groupId, and the status line shows either an in-progress text or the
 * photo count. The whole tile is clickable and reports through the click callback passed to the
 * base holder.
 */
package com.tencent.gallerymanager.ui.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.glide.RoundedTransformation;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageEntry;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class WallpaperCategoryHolder extends BaseViewHolder<ImageEntry>
{
    private TextView nameView;
    private TextView statusView;

    private ImageView thumbView;

    private Context context;

    public WallpaperCategoryHolder(View itemView, ViewClickCallback clickListener)
    {
        super(itemView, clickListener, null);
        context = itemView.getContext();
        itemView.setOnClickListener(this);

        thumbView = itemView.findViewById(R.id.iv_thumbnail);
        nameView = itemView.findViewById(R.id.tv_category_name);
        statusView = itemView.findViewById(R.id.tv_status);
    }

    public void bind(ImageEntry entry, GlideImageLoader<ImageEntry> glideImageLoader, boolean isEdit,
                     OptionType optionType, SelectionMatcher
                             selectionMatcher)
    {
        ViewGroup.LayoutParams lp = thumbView.getLayoutParams();
        // The thumbnail height is set to the tile's width while its own width stays as laid out,
        // and the same params supply the size in the image key.
        lp.height = this.itemView.getLayoutParams().width;

        if (entry != null)
        {
            if (entry.imageInfo != null)
            {
                // Six dp are converted to pixels and used for all four corner radii of the
                // rounding transform.
                int corners = GalleryActionUtils.dpToPxNoActivity(6.0f);
                // The request is keyed by Glide key, source path, thumbnail size, display name and
                // sign type. Disk caching is off and the image cross-fades in.
                Glide.with(context).asDrawable()
                        .load(new ImageLoadKey(entry.imageInfo.getGlideKey(), entry.imageInfo.getSourcePath(), lp.width, lp.height,
                                entry.imageInfo.getDisplayName(), PhotoSignSet.PhotoSize.THUMBNAIL, CosDMConfig.getSignType(entry.imageInfo)))
                        .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundedTransformation(context, corners, corners, corners, corners)))
                        .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .into(thumbView);
            }
            // Only groupIds 1000, 1002, 1, 65 and -1 have names. Any other id leaves the name text
            // as an earlier bind set it, because the default branch does nothing.
            switch (entry.groupId)
            {
                case 1000:
                    nameView.setText(context.getString(R.string.add_x_baby_wallpaper));
                    break;
                case 1002:
                    nameView.setText(context.getString(R.string.add_scenery_wallpaper));
                    break;
                case 1:
                    nameView.setText(context.getString(R.string.add_group_photo_wallpaper));
                    break;
                case 65:
                    nameView.setText(context.getString(R.string.add_selfies_wallpaper));
                    break;
                case -1:
                    nameView.setText(context.getString(R.string.all_photo));
                    break;
                default:
                    break;
            }
            // A checked entry shows the classifying text instead of the count. Otherwise itemCount
            // fills the count template, so 12 gives that template with 12 in place.
            if (entry.isChecked)
            {
                statusView.setText(context.getString(R.string.is_classifying));
            }
            else
            {
                statusView.setText(String.format(context.getString(R.string.x_zhang), entry.itemCount));
            }
        }
    }
}
