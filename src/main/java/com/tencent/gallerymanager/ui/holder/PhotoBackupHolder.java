/*
 * Thumbnail cell for backup screens bound from TextItem. The mode given to the constructor sets
 * two flags. These decide which backup statuses are covered by a mask with wording instead of a
 * selection mark. In edit mode bind maps imageInfo.status to either the mask or the selection
 * look; outside edit mode every overlay is hidden and the thumbnail returns to full size.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.TextItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;

/**
 * 备份图片队列和 备份图片界面
 */
public class PhotoBackupHolder extends BaseViewHolder<TextItem> {

    // 缩略图
    public ImageView thumbView;
    /**
     * The two flags below are derived from this once in the constructor, so a different mode needs
     * a new holder.
     */
    private int mode = 0;

    // 选中的效果
    private ImageView markView;

    private ImageView maskView;

    // 遮蔽的文字显示
    private TextView maskWording;

    private boolean backupQueueMode = false; // 为 true 时显示“正在备份队列中”的遮罩

    private boolean hadBackupMode = false; // 为 true 时显示“已备份”的遮罩


    public PhotoBackupHolder(View itemView, ViewClickCallback listener, ViewLongClickCallback longCliCallback, int mode) {
        super(itemView, listener, longCliCallback);

        thumbView = itemView.findViewById(R.id.photo_thumb_iv);
        markView = itemView.findViewById(R.id.photo_thumb_mark_iv);
        maskView = itemView.findViewById(R.id.holder_select_mask);
        maskWording = itemView.findViewById(R.id.holder_select_mask_wording);
        thumbView.setOnClickListener(this);
        thumbView.setOnLongClickListener(this);

        ThumbLayoutConfig.getInstance(itemView.getContext()).getTimelineItemWidth();
        ThumbLayoutConfig.getInstance(itemView.getContext()).getAlbumItemWidth();


        this.mode = mode;
        // 23, 24 and 25 set both flags; 26 sets only backupQueueMode; any other value clears both.
        // Example: with mode 26 an item of status 2 gets no mask and stays selectable.
        switch (mode) {
            case 23:
            case 24:
            case 25:
                backupQueueMode = true;
                hadBackupMode = true;
                break;
            case 26:
                backupQueueMode = true;
                hadBackupMode = false;
                break;
            default:
                backupQueueMode = false;
                hadBackupMode = false;
                break;
        }
    }

    /**
     * @param show    true的时候 选择按钮 不可见
     * @param resWord 文字的资源
     */
    private void setMaskState(boolean show, int resWord) {
        // With show true the selection mark is hidden and the mask and wording appear.
        markView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        maskView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        maskWording.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (show) {
            // A masked item is shown at full size, never at the 0.8 selected scale.
            thumbView.setScaleX(1f);
            thumbView.setScaleY(1f);
            // A resWord of zero or less keeps the existing wording.
            if (resWord > 0) {
                maskWording.setText(resWord);
            }
        }
    }

    /**
     * 更新相片的勾选状态
     */
    private void updateSelectState(TextItem imageItem) {
        // Selected items shrink to 0.8 on each axis; clearAnimation keeps a running animation from
        // overriding the scale.
        if (imageItem.selected) {
            this.thumbView.clearAnimation();
            this.thumbView.setScaleX(0.8f);
            this.thumbView.setScaleY(0.8f);
            markView.setSelected(imageItem.selected);
        } else {
            this.thumbView.clearAnimation();
            this.thumbView.setScaleX(1f);
            this.thumbView.setScaleY(1f);
            markView.setSelected(imageItem.selected);
        }
    }

    public void bind(TextItem item, GlideImageLoader<TextItem> binder, boolean isEditMode, OptionType optionType, SelectionMatcher selectionMatcher) {
        // Only the thumbnail load is guarded here; the rest of bind still runs when these checks
        // fail.
        if (item != null && item.itemType == 1 && item.imageInfo != null && item.imageInfo.path != null && binder != null) {
            binder.displayThumbnail(thumbView, item.imageInfo);
        }
        if (isEditMode) {
            // In edit mode nothing changes when the item or its imageInfo is null.
            if (item != null && item.imageInfo != null) {
                // Statuses -1 and 3 are never masked. Statuses 0, 1 and 4 are masked with the
                // in-queue text when backupQueueMode is set, and 2 with the had-backup text when
                // hadBackupMode is set. Other values are unmasked. Selection scaling is applied
                // only when no mask is shown.
                switch (item.imageInfo.status) {
                    case -1:
                    case 3:
                        setMaskState(false, 0);
                        updateSelectState(item);
                        break;
                    case 0:
                    case 1:
                    case 4:
                        setMaskState(backupQueueMode, R.string.in_backup_queue);
                        if (!backupQueueMode) {
                            updateSelectState(item);
                        }
                        break;
                    case 2:
                        setMaskState(hadBackupMode, R.string.had_backup);
                        if (!hadBackupMode) {
                            updateSelectState(item);
                        }
                        break;
                    default:
                        setMaskState(false, 0);
                        updateSelectState(item);
                        break;
                }
            }
        } else {
            thumbView.setScaleX(1f);
            thumbView.setScaleY(1f);
            // Mask and wording become GONE while the mark is only INVISIBLE and keeps its space.
            maskView.setVisibility(View.GONE);
            maskWording.setVisibility(View.GONE);
            markView.setVisibility(View.INVISIBLE);
        }
    }
}
