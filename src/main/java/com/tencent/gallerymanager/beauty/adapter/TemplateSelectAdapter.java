/*
 * Feeds the item strip under an editing tab with one of three holder kinds, chosen by the mode
 * given at construction: 0 shows template previews, 1 filter thumbnails and 2 sticker images.
 * Items are stored as plain Objects. Each holder casts to its own type (TemplateInfo, an Integer
 * filter type or StickerInfo) and returns early on anything else. Callers load a list with
 * setItems and mark the chosen entry with setSelectedPos. While binding, the template and filter
 * holders compare that position with their own to draw the selection mask. Clicks on every holder
 * go to the shared ViewClickCallback with the layout position.
 */
package com.tencent.gallerymanager.beauty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateFileCache;
import com.tencent.gallerymanager.business.phototemplate.model.StickerInfo;
import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.glide.RoundedTransformation;
import com.tencent.gallerymanager.smartbeauty.FilterFactory;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;

public class TemplateSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 当前显示的项
    private ArrayList<Object> items = new ArrayList<>();

    // 当前选中的项index，初始为-1
    private int selectedPos = -1;

    /**
     * Context used to start Glide requests while binding; clear() sets it to null.
     */
    private Context context;

    // 当前展示模式
    private int mode;

    private ViewClickCallback listener;

    /**
     * The mode is fixed for the adapter's life. It picks the holder class in onCreateViewHolder
     * and the cast in onBindViewHolder, so the two always agree for modes 0 to 2.
     */
    public TemplateSelectAdapter(Context context, ViewClickCallback listener, int mode) {
        this.listener = listener;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Nullable
    public Object getItem(int position) {
        // Returns null for an out-of-range position instead of throwing.
        if (GalleryActionUtils.isValidIndex(position, items)) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A position outside items leaves the holder showing whatever it had before.
        if (!GalleryActionUtils.isValidIndex(position, items)) {
            return;
        }
        // 0: 模板, 1: 滤镜, 2: 贴纸
        switch (mode) {
            case 0:
                TemplateViewHolder templateHolder = (TemplateViewHolder) holder;
                templateHolder.bind(context, items.get(position));
                break;

            case 2:
                StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
                stickerViewHolder.bind(context, items.get(position));
                break;

            case 1:
                FilterViewHolder viewHolder = (FilterViewHolder) holder;
                viewHolder.bind(context, items.get(position));
                break;
        }
        return;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every mode inflates the same item_template_select layout; each holder then shows, hides
        // or restyles its views for its own kind.
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_select, parent, false);
        switch (mode) {
            case 0:
                return new TemplateViewHolder(item, listener);
            case 1:
                return new FilterViewHolder(item, listener);
            case 2:
                return new StickerViewHolder(item, listener);
        }
        // Any mode other than 0, 1 or 2 gets a sticker holder. onBindViewHolder has no case for
        // such modes, so those holders are never bound.
        return new StickerViewHolder(item, listener);
    }

    /**
     * Stickers are matched by id, so a different StickerInfo instance with the same id is still
     * found. Everything else uses equals; for example, an Integer filter type matches by value.
     * Returns -1 when nothing matches.
     */
    public int indexOfItem(Object object) {
        for (int index = 0; index < items.size(); index++) {
            Object item = items.get(index);
            boolean equals = false;
            if (item instanceof StickerInfo && object instanceof StickerInfo) {
                equals = ((StickerInfo) item).id == ((StickerInfo) object).id;
            } else {
                equals = item.equals(object);
            }
            if (equals) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Holder for template mode: a rounded preview loaded from the template's URL, a "none"
     * placeholder for templateId -1, a new-template tip and a selection mask.
     */
    class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView preview;
        private ImageView mask;
        private int padding;
        private TextView newTips;

        private LinearLayout noneLayout;

        private ViewClickCallback listener;

        public TemplateViewHolder(@NonNull View itemView, ViewClickCallback listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);

            preview = itemView.findViewById(R.id.image_preview);
            noneLayout = itemView.findViewById(R.id.layout_none_select);
            mask = itemView.findViewById(R.id.img_mask);
            newTips = itemView.findViewById(R.id.new_template_tips);
            // The mask image is set once here; bind only toggles the mask's visibility.
            mask.setImageResource(R.drawable.mask_select_rect_shape);
            TextView name = itemView.findViewById(R.id.tv_filter_name);

            // 4 dp converted to pixels, passed as all four arguments of RoundedTransformation when
            // a preview loads.
            padding = GalleryActionUtils.dpToPxNoActivity(4);
        }

        public void bind(@NonNull Context context, Object item) {
            if (null == item) {
                return;
            }

            TemplateInfo info = null;
            if (item instanceof TemplateInfo) {
                info = (TemplateInfo) item;
            }
            if (null == info) {
                return;
            }

            // 是无模板 none 项
            if (info.templateId == -1) {
                // A templateId of -1 only clears the preview, hides the new-template tip and shows
                // noneLayout; nothing is loaded.
                if (null != preview) {
                    preview.setImageDrawable(null);
                }
                if (null != noneLayout) {
                    noneLayout.setVisibility(View.VISIBLE);
                }
                if (null != newTips) {
                    newTips.setVisibility(View.GONE);
                }
            } else {
                if (null != newTips) {
                    // A sourceType of 0 hides the new-template tip; any other value shows it.
                    if (info.sourceType == 0) {
                        newTips.setVisibility(View.GONE);
                    } else {
                        newTips.setVisibility(View.VISIBLE);
                    }
                }
                if (null != noneLayout) {
                    noneLayout.setVisibility(View.GONE);
                }

                if (null != preview) {
                    // Previews load as bitmaps, sized to 70 dp square, with a gray placeholder
                    // while loading.
                    Glide.with(context)
                            .asBitmap()
                            .apply(
                                    RequestOptions.bitmapTransform(
                                            new RoundedTransformation(context, padding, padding, padding, padding)
                                    )
                            )
                            .override(GalleryActionUtils.dpToPxNoActivity(70), GalleryActionUtils.dpToPxNoActivity(70))
                            .placeholder(R.color.gray_bg_color)
                            .load(info.previewUrl)
                            .into(preview);
                }
            }

            if (null != mask) {
                // The mask shows only when selectedPos equals this holder's layout position.
                // setSelectedPos rebinds just the old and new rows, so other rows keep their
                // state.
                if (selectedPos == getLayoutPosition()) {
                    mask.setVisibility(View.VISIBLE);
                } else {
                    mask.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    /**
     * Holder for filter mode: the thumbnail and name come from FilterFactory for an Integer filter
     * type. The mask stays visible and changes its image to mark selection.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView preview;
        private ImageView mask;
        private TextView name;

        private ViewClickCallback listener;

        public FilterViewHolder(@NonNull View itemView, ViewClickCallback listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);

            preview = itemView.findViewById(R.id.image_preview);
            name = itemView.findViewById(R.id.tv_filter_name);
            mask = itemView.findViewById(R.id.img_mask);

            // The name label and mask are made visible once here; bind changes only the mask's
            // image.
            preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            name.setVisibility(View.VISIBLE);
            mask.setVisibility(View.VISIBLE);
        }

        public void bind(@NonNull Context context, Object item) {
            if (null == item) {
                return;
            }
            Integer filterType = null;
            if (item instanceof Integer) {
                filterType = (Integer) item;
            }
            if (null == filterType) {
                return;
            }

            if (preview != null) {
                preview.setImageResource(FilterFactory.getFilterThumbRes(filterType));
            }

            if (name != null) {
                name.setText(FilterFactory.getFilterName(filterType));
            }
            if (mask != null) {
                // The selected row gets the mask drawable; every other row gets the sample mask
                // mipmap.
                if (selectedPos == getLayoutPosition()) {
                    mask.setImageResource(R.drawable.mask);
                } else {
                    mask.setImageResource(R.mipmap.filter__sample_mask);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    /**
     * Holder for sticker mode: a padded, centered image read from the sticker's file path. Its
     * bind never looks at selectedPos.
     */
    class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView preview;

        private ViewClickCallback listener;

        public StickerViewHolder(@NonNull View itemView, ViewClickCallback listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);

            itemView.setBackgroundResource(R.drawable.beauty_tool_sticker_bg);
            preview = itemView.findViewById(R.id.image_preview);

            // 10 dp of padding on each side shrinks the image inside the sticker background set
            // just above.
            preview.setPadding(
                    GalleryActionUtils.dpToPxNoActivity(10),
                    GalleryActionUtils.dpToPxNoActivity(10),
                    GalleryActionUtils.dpToPxNoActivity(10),
                    GalleryActionUtils.dpToPxNoActivity(10)

            );
            preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            TextView name = itemView.findViewById(R.id.tv_filter_name);
        }

        public void bind(@NonNull Context context, Object item) {
            if (null == item) {
                return;
            }
            StickerInfo info = null;
            if (item instanceof StickerInfo) {
                info = (StickerInfo) item;
            }
            if (null == info) {
                return;
            }
            // For these requests Glide's disk cache is turned off while its memory cache stays on,
            // so a repeat bind can reuse a bitmap already decoded in memory.
            if (null != preview) {
                // Loads the sticker from the local path given by TemplateFileCache rather than from a
                // URL.
                Glide.with(context)
                        .asBitmap()
                        .override(GalleryActionUtils.dpToPxNoActivity(70), GalleryActionUtils.dpToPxNoActivity(70))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false)
                        .placeholder(R.color.gray_bg_color)
                        .load(TemplateFileCache.getInstance().getStickerPath(info))
                        .into(preview);
            }
        }

        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    /**
     * Drops the items, the callback and the context. Holders already created keep their own
     * listener reference; only holders created after this get null.
     */
    public void clear() {
        items.clear();
        listener = null;
        this.context = null;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to dataList do not show.
     * selectedPos is left unchanged.
     */
    public void setItems(ArrayList<? extends Object> dataList) {
        items.clear();
        items.addAll(dataList);
        notifyDataSetChanged();
    }

    public void setSelectedPos(int selected) {
        // Only the old and new rows are refreshed. For example, going from 1 to 4 rebinds rows 1
        // and 4. Repeating the current position does nothing.
        if (selectedPos != selected) {
            int oriIndex = selectedPos;
            selectedPos = selected;
            notifyItemChanged(oriIndex);
            notifyItemChanged(selectedPos);
        }
    }
}
