/*
 * Adapter shared by both selection dialogs. The viewType chosen at construction fixes the layout
 * and the holder for every row: team rows bind TeamInfoHolder items and album rows bind
 * TeamAlbumInfoBean items. Each holder checks the item's type with instanceof before binding, and
 * forwards clicks to itemClickListener with its layout position. setItems replaces the whole list
 * and rebinds every row.
 */
package com.tencent.gallerymanager.business.galsavia.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.galsavia.bean.TeamAlbumInfoBean;
import com.tencent.gallerymanager.business.galsavia.bean.TeamInfoHolder;
import com.tencent.gallerymanager.glide.RoundedTransformation;
import com.tencent.gallerymanager.galsavia.url.SignedCosUrl;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.List;

public class TeamListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_TEAM = 0;
    public static final int VIEW_TYPE_ALBUM = VIEW_TYPE_TEAM + 1;
    private Context context;
    /**
     * Holds plain Objects, so one list type serves both modes. setItems copies into it, so later
     * changes to the caller's list are not seen.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Fixed for the adapter's lifetime. getItemViewType is not overridden, so RecyclerView sees a
     * single view type, and the i argument of onCreateViewHolder is ignored.
     */
    private int viewType = VIEW_TYPE_TEAM;
    private ViewClickCallback itemClickListener;

    public TeamListAdapter(Context context, int viewType, ViewClickCallback itemClickListener) {
        this.context = context;
        this.viewType = viewType;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewType == VIEW_TYPE_TEAM) {
            // This cast holds because onCreateViewHolder picks the holder class from the same
            // viewType field.
            TeamViewHolder holder = (TeamViewHolder) viewHolder;
            if (GalleryActionUtils.isValidIndex(i, this.items)) {
                holder.bindData(context, this.items.get(i));
            }
        } else if (viewType == VIEW_TYPE_ALBUM) {
            AlbumViewHolder holder = (AlbumViewHolder) viewHolder;
            if (GalleryActionUtils.isValidIndex(i, this.items)) {
                holder.bindData(context, this.items.get(i));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_TEAM) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_team_select, viewGroup, false);
            viewHolder = new TeamViewHolder(view);
        } else if (viewType == VIEW_TYPE_ALBUM) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.add_to_album_item, viewGroup, false);
            viewHolder = new AlbumViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Returns null for an out-of-range position; both dialogs check for null before using the
     * result.
     */
    public Object getItem(int position) {
        if (GalleryActionUtils.isValidIndex(position, this.items)) {
            return this.items.get(position);
        }
        return null;


    }

    class TeamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView teamNameView;
        private ImageView onlyReadView;
        private ImageView selectView;
        private final int greyTextColor, blackTextColor;

        public TeamViewHolder(@NonNull View itemView) {
            super(itemView);
            teamNameView = itemView.findViewById(R.id.tv_team_name);
            onlyReadView = itemView.findViewById(R.id.img_only_read);
            selectView = itemView.findViewById(R.id.img_select);
            // Parsed once per holder rather than on every bind.
            greyTextColor = Color.parseColor("#FF9b9b9b");
            blackTextColor = Color.parseColor("#FF000000");
            itemView.setOnClickListener(this);
        }

        private void bindData(Context context, Object object) {
            if (object != null && object instanceof TeamInfoHolder) {
                TeamInfoHolder teamInfoHolder = (TeamInfoHolder) object;
                if (null != teamNameView) {
                    teamNameView.setText(teamInfoHolder.teamInfo.teamName);
                }
                // A member without cloudAlbum gets grey text, the read-only icon and the
                // select-off icon. The icon may be overwritten by the check below.
                if (!teamInfoHolder.memberInfo.cloudAlbum) {
                    //不可用
                    updateTextStyle(true);
                } else {
                    //可用
                    updateTextStyle(false);
                }

                // Order matters: updateTextStyle has already set a default icon. For example, an
                // entry that is checked but lacks cloudAlbum ends with grey text and the select-on
                // icon, while one that is unchecked and lacks cloudAlbum keeps select-off.
                if (teamInfoHolder.checked) {
                    updateSelectIcon(true);
                } else if (teamInfoHolder.memberInfo.cloudAlbum) {
                    //可用
                    updateSelectIcon(false);
                }


            }
        }

        /**
         * Sets the select icon as well as the text colour, so it must run before updateSelectIcon.
         */
        private void updateTextStyle(boolean disable) {
            if (disable) {
                teamNameView.setTextColor(greyTextColor);
                onlyReadView.setVisibility(View.VISIBLE);
                selectView.setImageResource(R.drawable.icon_team_select_off);
            } else {
                teamNameView.setTextColor(blackTextColor);
                onlyReadView.setVisibility(View.GONE);
                selectView.setImageResource(R.drawable.icon_team_no_select);
            }
        }


        private void updateSelectIcon(boolean selected) {
            if (selected) {
                selectView.setImageResource(R.drawable.icon_team_select_on);
            } else {
                selectView.setImageResource(R.drawable.icon_team_no_select);
            }
        }

        @Override
        public void onClick(View v) {
            int pos = this.getLayoutPosition();
            if (GalleryActionUtils.isValidIndex(pos, TeamListAdapter.this.items)) {
                // Assumes team mode, where every item is a TeamInfoHolder. Taps on rows without
                // cloudAlbum are dropped, so TeamSelectDialog stays open.
                TeamInfoHolder teamInfoHolder = (TeamInfoHolder) TeamListAdapter.this.items.get(pos);
                if(teamInfoHolder.memberInfo.cloudAlbum) {
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(v, pos);
                    }
                }
            }
        }
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView albumImageView;
        private TextView albumNameView;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            albumImageView = itemView.findViewById(R.id.img_album);
            albumNameView = itemView.findViewById(R.id.tv_album_name);
            itemView.setOnClickListener(this);
        }

        private void bindData(Context context, Object object) {
            if (object != null && object instanceof TeamAlbumInfoBean) {
                TeamAlbumInfoBean albumInfoBean = (TeamAlbumInfoBean) object;
                if (null != albumNameView) {
                    albumNameView.setText(albumInfoBean.name);
                }

                // When cosInfo is null, no cover is requested and any earlier load is cleared.
                if (null != albumImageView) {
                    if (null == albumInfoBean.coverPic) {
                        //封面相关
                        com.bumptech.glide.Glide.with(this.itemView.getContext()).clear(albumImageView);
                    } else {
                        //显示封面
                        int radius = context.getResources()
                                .getDimensionPixelSize(R.dimen.add_corner_radius);
                        // Center-crops the image, then rounds all four corners with the
                        // add_corner_radius dimension. The image is not written to the disk cache,
                        // a placeholder shows while it loads, and it cross-fades in.
                        RequestOptions options = (RequestOptions) new RequestOptions().centerCrop();
                        options = options.apply(RequestOptions.bitmapTransform(new RoundedTransformation(context,
                                radius, radius, radius, radius)));
                        com.bumptech.glide.Glide.with(this.itemView.getContext())
                                .asDrawable()
                                .load(new SignedCosUrl(albumInfoBean.coverPic.sha + albumInfoBean.coverPic.queryParameters,
                                        albumInfoBean.coverPic, albumInfoBean.signInfo, false))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .apply(options)
                                .apply(RequestOptions.placeholderOf(R.drawable.btn_corner_item_defualt))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(albumImageView);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (null != itemClickListener) {
                // Forwards the position without checking it; the dialog's getItem handles
                // positions that are out of range.
                itemClickListener.onItemClick(v, this.getLayoutPosition());
            }
        }
    }

    public void setItems(List<? extends Object> items) {
        this.items.clear();
        // Passing null would make ArrayList.addAll throw. notifyDataSetChanged then rebinds all
        // visible rows.
        this.items.addAll(items);
        notifyDataSetChanged();
    }


}
