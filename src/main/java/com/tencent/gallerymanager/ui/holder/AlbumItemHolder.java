/*
 * Binds one album cell from a CloudImageItem whose itemType is 1: the thumbnail through the
 * supplied loader, a bold name taken from the local or remote path, a count label, a cloud status
 * indicator, a GIF badge and a dot driven by isFavorite. In edit mode the holder passes itself to
 * the SelectionMatcher and then either applies the selected look or resets the thumbnail. Outside
 * edit mode it resets the thumbnail and hides the mask. setMaskState is a separate public entry
 * that swaps the selection mark for a mask with wording. Clicks and long clicks are taken only
 * from the thumbnail, with the holder itself as listener.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.CloudImageItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.ui.view.CloudLoadingView;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class AlbumItemHolder extends BaseViewHolder<CloudImageItem> {

    // 缩略图
    public CircleImageView thumbView;
    // 云同步状态
    private CloudLoadingView cloudLoadingView;
    // 是否是GIF
    private ImageView gifMarkView;

    /**
     * Selection mark whose selected flag mirrors item.selected; resetThumb hides it and
     * setMaskState shows it only while the mask is hidden.
     */
    private ImageView markView;
    /**
     * Shown only for the FIND_FAULT option type, and only while the item is selected.
     */
    private View faultView;
    /**
     * Mask overlay and its wording are shown by setMaskState(true, ...) and hidden when binding
     * outside edit mode.
     */
    private ImageView selectMaskView;
    private TextView selectMaskWording;

    private TextView nameView;
    private TextView countView;

    /**
     * Visibility follows item.isFavorite on every successful bind.
     */
    private View newRedDotView;

    /**
     * Every id must exist in the inflated layout, because bind and the helpers dereference these
     * fields without null checks.
     */
    public AlbumItemHolder(View view, ViewClickCallback listener, ViewLongClickCallback longCliCallback) {
        super(view, listener, longCliCallback);
        view.getContext();

        thumbView = view.findViewById(R.id.photo_thumb_iv);
        markView = view.findViewById(R.id.photo_thumb_mark_iv);
        faultView = view.findViewById(R.id.rel_photo_thumb_fault);
        cloudLoadingView = view.findViewById(R.id.photo_cloud_iv);
        gifMarkView = view.findViewById(R.id.photo_thumb_gif_mark_iv);
        selectMaskView = view.findViewById(R.id.iv_mask);
        selectMaskWording = view.findViewById(R.id.tv_mask_wording);

        // Only the thumbnail forwards taps, so touches elsewhere in the cell do not reach the
        // callbacks.
        thumbView.setOnClickListener(this);
        thumbView.setOnLongClickListener(this);

        nameView = view.findViewById(R.id.tv_name);
        newRedDotView = view.findViewById(R.id.new_red_dot);

        // 加粗
        TextPaint paint = nameView.getPaint();
        // The paint belongs to this TextView, so the fake bold set here lasts for the holder's
        // lifetime and is not redone per bind.
        if (paint != null) {
            paint.setFakeBoldText(true);
        }

        countView = view.findViewById(R.id.tv_count);

        ThumbLayoutConfig.getInstance(view.getContext()).getTimelineItemWidth();
        ThumbLayoutConfig.getInstance(view.getContext()).getAlbumItemWidth();
    }

    /**
     * 重置缩略图的大小
     */
    private void resetThumb() {
        // Clears the shrunken selected look and hides both overlays, so a recycled cell does not
        // keep the previous item's state.
        thumbView.setScaleX(1f);
        thumbView.setScaleY(1f);

        markView.setVisibility(View.INVISIBLE);
        faultView.setVisibility(View.INVISIBLE);
    }

    /**
     * 更新选择状态
     */
    private void updateSelectState(CloudImageItem imageItem, OptionType optionType) {
        // FIND_FAULT only toggles the fault overlay and leaves scale alone; other types scale the
        // thumbnail to 0.8 on each axis when selected and back to 1 otherwise. clearAnimation runs
        // first so a running animation does not overwrite the static scale.
        if (optionType == OptionType.FIND_FAULT) {
            if (imageItem.selected) {
                faultView.setVisibility(View.VISIBLE);
            } else {
                faultView.setVisibility(View.INVISIBLE);
            }
        } else {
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
    }

    public void bind(CloudImageItem item, GlideImageLoader<CloudImageItem> binder, boolean isEditMode, OptionType optionType, SelectionMatcher selectionMatcher) {
        // On any failed check the method returns before touching a view, so every view keeps what
        // the previous bind set.
        if (item == null || item.itemType != 1 || item.imageInfo == null || item.imageInfo.path == null || binder == null) {
            return;
        }

        binder.displayThumbnail(thumbView, item.imageInfo);

        // A non-empty localPath wins and uses the main font color; otherwise remotePath, or the
        // undefined-name string when both are empty, is shown in the sub color. Example: localPath
        // "" and remotePath "X" shows X in the sub color.
        if (TextUtils.isEmpty(item.localPath)) {
            if (TextUtils.isEmpty(item.remotePath)) {
                nameView.setText(GalleryActionUtils.getStringRes(R.string.undefine_name));
            } else {
                nameView.setText(item.remotePath);
            }
            nameView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
        } else {
            nameView.setText(item.localPath);
            nameView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_color));
        }

        // 照片数量
        countView.setText(item.duration + GalleryActionUtils.getStringRes(R.string.piece));

        // The first check that holds picks the indicator, so isSuccess takes precedence over
        // isShown and isPending. Status 3 gets the error icon only when none of those three hold;
        // any other case hides the view.
        if (item.imageInfo.isSuccess()) {
            cloudLoadingView.showLoadingAnimated();
        } else if (item.imageInfo.isShown()) {
            cloudLoadingView.showLoadingStatic();
        } else if (item.imageInfo.isPending()) {
            cloudLoadingView.showOk();
        } else if (item.imageInfo.status == 3) {
            cloudLoadingView.showError();
        } else {
            cloudLoadingView.hide();
        }

        // 判断 GIF 图
        if (ImageInfoUtils.isGif(item.imageInfo)) {
            gifMarkView.setVisibility(View.VISIBLE);
        } else {
            gifMarkView.setVisibility(View.GONE);
        }

        if (isEditMode) {
            // selectionMatcher is not null-checked and must be supplied in edit mode. It gets this
            // holder before matches decides between the selected look and a reset.
            selectionMatcher.bindViewHolder(item, optionType, this);

            if (selectionMatcher.matches(item, optionType)) {
                updateSelectState(item, optionType);
            } else {
                resetThumb();
            }
        } else {
            resetThumb();
            selectMaskView.setVisibility(View.INVISIBLE);
            selectMaskWording.setVisibility(View.INVISIBLE);
        }

        if (item.isFavorite) {
            newRedDotView.setVisibility(View.VISIBLE);
        } else {
            newRedDotView.setVisibility(View.GONE);
        }
    }

    public void setMaskState(boolean show, String wording, OptionType optionType) {
        // Ignored for FIND_FAULT. With show false the old wording stays on the hidden text view.
        if (optionType != OptionType.FIND_FAULT) {
            markView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            selectMaskView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            selectMaskWording.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            if (show) {
                selectMaskWording.setText(wording);
            }
        }
    }
}
