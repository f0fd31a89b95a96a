/*
 * Shows the moment's contents as a horizontal strip of thumbnails that can be reordered by
 * dragging and tapped either to edit or to delete, depending on mode. The adapter has
 * contents.size() + 2 rows: a blank spacer at each end, with contents index i at adapter position
 * i + 1. The adapter is handed to MomentDragCallback for an ItemTouchHelper and implements
 * ContentDragListener. It swaps entries in contents during a move and reports the full new order
 * to ContentBarListener when the drag finishes.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 照片选择可编辑列表
 */
public class MomentContentBar extends RelativeLayout {

    private Context context;
    private HorizontalScrollView scrollView;
    private RecyclerView recyclerView;
    private GlideImageLoader imageLoader;
    private ContentAdapter adapter;
    /**
     * Every adapter position is this list's index plus one. Positions 0 and contents.size() + 1
     * are spacers with no entry here.
     */
    private ArrayList<ContentItem> contents;
    /**
     * Read once from the display metrics in the constructor; spacer widths are derived from it.
     */
    private int screenWidth;
    /**
     * Static, so it is computed once when the class loads and shared by every bar.
     */
    public static int thumbnailWidth = GalleryActionUtils.dpToPxNoActivity(60);

    private ViewClickCallback itemClickListener;
    private ContentBarListener contentBarListener;

    public MomentContentBar(Context context) {
        this(context, null);
    }

    public void setItemClickListener(ViewClickCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnContentBarListener(ContentBarListener contentBarListener) {
        this.contentBarListener = contentBarListener;
    }

    public MomentContentBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated into this view before the lookups. The touch helper is attached to
     * the recycler before the adapter is set, and both use the same ContentAdapter instance.
     */
    public MomentContentBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        LayoutInflater.from(this.context).inflate(R.layout.moment_edit_content_bar, this, true);
        scrollView = findViewById(R.id.thumbnail_scroll_view);
        RelativeLayout scrollParent = (RelativeLayout) findViewById(R.id.scroll_parent);
        recyclerView = (RecyclerView) findViewById(R.id.section_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        imageLoader = new GlideImageLoader(context);
        scrollView.setSmoothScrollingEnabled(true);
        adapter = new ContentAdapter();
        ContentAdapter contentAdapter = adapter;
        MomentDragCallback callback = new MomentDragCallback(contentAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);

    }

    /**
     * selected drives the edit marks in mode 1. isEnd switches the row to the ending tile drawn
     * from startIndex instead of a photo thumbnail.
     */
    public static class ContentItem {
        ContentInfo content;
        boolean selected;
        boolean isEnd;
    }

    public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentViewHolder> implements ContentDragListener {


        @Override
        public void onBindViewHolder(ContentViewHolder holder, int position) {
            // Positions past contents.size() + 1 lie outside the rows this adapter reports and are
            // skipped.
            if (contents == null || position < 0 || position > contents.size() + 1) {
                return;
            }

            // A spacer is half the screen width less 32dp. For example, a 1080px screen at density
            // 3 gives 1080 / 2 - 192 / 2 = 444px. Every mark and image is cleared because the
            // holder may have shown a real item before.
            if (position == 0 || position == contents.size() + 1) {
                ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
                params.width = screenWidth / 2 - GalleryActionUtils.dpToPxNoActivity(64) / 2;
                holder.thumbnail.setLayoutParams(params);
                holder.timeText.setText(null);
                holder.editMark.setVisibility(INVISIBLE);
                holder.handMark.setVisibility(INVISIBLE);
                holder.thumbnail.setImageBitmap(null);
                holder.thumbnail.setBackground(null);
                holder.deleteMark.setVisibility(INVISIBLE);
                return;
            }

            // Width is set back to thumbnailWidth because a recycled holder may still carry a
            // spacer's width.
            ViewGroup.LayoutParams layoutParams = holder.thumbnail.getLayoutParams();
            layoutParams.width = thumbnailWidth;
            holder.thumbnail.setLayoutParams(layoutParams);

            final ContentItem item = contents.get(position - 1);
            final ContentInfo content = item.content;
            if (!item.isEnd) {
                // startIndex is divided by 30 and shown with one decimal. For example, 45 becomes
                // "1.5s".
                holder.timeText.setText(String.format("%.1fs", content.startIndex / 30f));
                ImageInfo imageInfo = content.getImageInfo();
                holder.thumbnail.setBackground(null);
                imageLoader.displayThumbnail(holder.thumbnail, imageInfo);
                holder.handMark.setImageResource(R.mipmap.moment_edit_content_hand);
                // In mode 1, selected items show the edit and hand marks. In any other mode, every
                // photo row shows the delete mark instead.
                if (mode == 1) {
                    holder.editMark.setVisibility(item.selected ? VISIBLE : INVISIBLE);
                    holder.handMark.setVisibility(item.selected ? VISIBLE : INVISIBLE);
                    holder.deleteMark.setVisibility(INVISIBLE);
                } else {
                    holder.editMark.setVisibility(INVISIBLE);
                    holder.handMark.setVisibility(INVISIBLE);
                    holder.deleteMark.setVisibility(VISIBLE);
                }
            } else {
                // An ending tile with no content or startIndex of 0 or less shows "0.0s" with the
                // ending logo and an add icon. In mode 1 its hand mark is always visible, and it
                // never shows the delete mark.
                if (content == null || content.startIndex <= 0) {
                    holder.timeText.setText(String.format("%.1fs", 0f));
                    holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
                    holder.thumbnail.setBackgroundResource(R.drawable.moment_edit_content_bg);
                    holder.thumbnail.setImageResource(R.mipmap.moment_ending_logo_b);
                    holder.handMark.setImageResource(R.mipmap.moment_edit_content_end_add);
                    if (mode == 1) {
                        holder.editMark.setVisibility(item.selected ? VISIBLE : INVISIBLE);
                        holder.handMark.setVisibility(VISIBLE);
                        holder.deleteMark.setVisibility(INVISIBLE);
                    } else {
                        holder.editMark.setVisibility(INVISIBLE);
                        holder.handMark.setVisibility(INVISIBLE);
                        holder.deleteMark.setVisibility(INVISIBLE);
                    }
                } else {
                    // An ending tile with a positive startIndex uses the dark background and white
                    // logo. Outside mode 1 it shows the delete mark.
                    holder.timeText.setText(String.format("%.1fs", content.startIndex / 30f));
                    holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
                    holder.thumbnail.setBackgroundResource(R.drawable.moment_edit_content_bg_b);
                    holder.thumbnail.setImageResource(R.mipmap.moment_end_logo_w);
                    if (mode == 1) {
                        holder.editMark.setVisibility(item.selected ? VISIBLE : INVISIBLE);
                        holder.handMark.setVisibility(INVISIBLE);
                        holder.deleteMark.setVisibility(INVISIBLE);
                    } else {
                        holder.editMark.setVisibility(INVISIBLE);
                        holder.handMark.setVisibility(INVISIBLE);
                        holder.deleteMark.setVisibility(VISIBLE);
                    }
                }
            }
        }

        @Override
        public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.moment_edit_content_bar_item, null);
            return new ContentViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Two extra rows for the spacers; zero rows while contents is null.
            return contents != null ? contents.size() + 2 : 0;
        }

        @Override
        public void onItemMoved(int fromPosition, int toPosition) {
            // Moves are ignored when either position is 0 or at least contents.size(). With 5
            // contents (rows 1 to 5, spacers at 0 and 6), only rows 1 to 4 can move.
            if (toPosition == 0 || toPosition >= contents.size() || fromPosition == 0 || fromPosition >= contents.size()) {
                return;
            }

            fromPosition = fromPosition - 1;
            toPosition = toPosition - 1;

            // Adjacent swaps shift the run between the two indices by one step. For example,
            // moving index 1 to 3 in [A, B, C, D] gives [A, C, D, B]. The notify call then
            // converts both indices back to adapter positions.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(contents, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(contents, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition + 1, toPosition + 1);
            ReportFacade.addItem(82834);
        }

        @Override
        public void onDragStarted(int position, int action) {
            String message = "position" + position + " action" + action;
            if (contentBarListener != null) {
                contentBarListener.onContentBarReset();
            }
        }

        @Override
        public void onDragFinished(RecyclerView.ViewHolder holder) {
            String message = "position" + holder.getAdapterPosition();
            ArrayList<ContentInfo> contentInfos = new ArrayList<>();
            for (ContentItem item : contents) {
                contentInfos.add(item.content);
            }

            if (contentBarListener != null) {
                contentBarListener.onContentsChanged(contentInfos, holder.getAdapterPosition() - 1);
            }
        }

        public class ContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView thumbnail;
            public TextView timeText;
            public ImageView editMark;
            public ImageView handMark;
            public ImageView deleteMark;

            public ContentViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.thumbnail);
                timeText = itemView.findViewById(R.id.thumbnail_time);
                editMark = itemView.findViewById(R.id.thumbnail_edit_mark);
                handMark = itemView.findViewById(R.id.thumbnail_edit_mark_hand);
                deleteMark = itemView.findViewById(R.id.thumbnail_edit_del);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Subtracting one turns the layout position into a contents index. Spacers map to
                // -1 or contents.size() and are filtered out here.
                int position = getLayoutPosition() - 1;
                if (position >= 0 && position < contents.size()) {
                    // In mode 2, a selected content is reset rather than removed: startIndex goes
                    // to 0, its default element's end time collapses to its start, and the row is
                    // redrawn. An unselected content is removed unless only two or fewer remain.
                    if (mode == 2) {
                        ContentItem item = contents.get(position);
                        ContentInfo info = item.content;
                        if (info == null) {
                            return;
                        }
                        if (info.selected) {
                            info.startIndex = 0;
                            info.defaultElement.endTime = info.defaultElement.startTime;
                            if (contentBarListener != null) {
                                contentBarListener.onContentDeleted(info);
                            }
                            adapter.notifyItemChanged(position + 1);
                        } else {
                            if (contents.size() <= 2) {
                                // The cast requires the view's context to be an Activity. The
                                // dialog only informs; all three of its handlers do nothing.
                                CommonDialog.show((Activity) context, "至少要有一张照片", "",
                                        "知道了", "", R.mipmap.meta_icon_empty,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        },
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        },
                                        new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {

                                            }
                                        });
                                return;
                            }
                            // The listener hears about the deletion before the entry leaves
                            // contents and its row is removed.
                            if (contentBarListener != null) {
                                contentBarListener.onContentDeleted(info);
                            }
                            contents.remove(position);
                            adapter.notifyItemRemoved(position + 1);
                        }
                    } else {
                        // There is no null check here, so a click callback must be set before any
                        // tap outside mode 2.
                        itemClickListener.onItemClick(v, position);
                    }
                }
            }
        }
    }

    /**
     * Every value other than 1 shows delete marks when binding, and every value other than 2 sends
     * taps to itemClickListener.
     */
    public int mode = 1;

    /**
     * Hooks the adapter implements for dragging: a move between two adapter positions, the start
     * of a drag, and its end with the dragged holder.
     */
    public interface ContentDragListener {
        void onItemMoved(int fromPosition, int toPosition);

        void onDragStarted(int position, int action);

        void onDragFinished(RecyclerView.ViewHolder holder);
    }


    /**
     * onContentsChanged gets the full order after a drag and the dragged item's index.
     * onContentDeleted is called before a deletion or reset. onContentBarReset is called when a
     * drag starts.
     */
    public interface ContentBarListener {
        void onContentsChanged(ArrayList<ContentInfo> contentInfos, int position);

        void onContentDeleted(ContentInfo info);

        void onContentBarReset();
    }

}
